package hr.zalritro.dp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

import hr.zalritro.dp.error.Base64Codec;

/** Provides HTTP based MSISDN activation access. */
public final class ActivationClient {
    // Static holder for MSISDN across the application.
    public static String cachedMsisdn = "";

    // Proxy parameters.
    private String proxyHost    = "203.0.113.1";
    private int    proxyPort    = 8080;
    private String baseUrl      = "http://203.0.113.2/api";
    private String chargeUrlFormat = "%s/charge/%s/%s?price=hr_%s";
    private String checkUrlFormat = "%s/check/%s/%s?price=hr_%s";
    private String registerUrlFormat = "%s/register/%s?price=%s";
    private String username     = "USERNAME_PLACEHOLDER";
    private String password     = "PASSWORD_PLACEHOLDER";
    private String priceCode    = "hr_3190";

    /**
     * Indicates we need to use a proxy server. This is controlled by caller via {@link #disableWifi()} and {@link #restoreWifi()}
     * methods.
     */
    private boolean useProxy     = false;

    /**
     * Internal Wi-Fi connectivity flag.
     * 
     * @see #disableWifi()
     * @see #restoreWifi()
     */
    private boolean wifiWasConnected = false;

    // Activation client context.
    private final Context context;
    private ResponseBuffer responseBuffer;
    private HttpCallback httpCallback;

    /**
     * Creates an activation client instance with given activity context.
     * 
     * @param context current activity context (not a {@code null} reference)
     */
    public ActivationClient(Context context) {
        // Save the context.
        this.context = context;
        // Initialize the internals.
        this.responseBuffer = new ResponseBuffer(this);
        // Prepare the HTTP downloader.
        this.httpCallback = new HttpCallback(this.responseBuffer);
        // Set up the service parameters; the preferences may point the server and proxy elsewhere.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.baseUrl        = settings.getString("hr.zalritro.dp.vip.baseUrl", "http://203.0.113.2/api");
        this.username       = "CREDENTIAL_PLACEHOLDER";
        this.password       = "CREDENTIAL_PLACEHOLDER";
        this.proxyHost      = settings.getString("hr.zalritro.dp.vip.proxyHost", "203.0.113.1");
        this.proxyPort      = settings.getInt("hr.zalritro.dp.vip.proxyPort", 8080);
        this.priceCode      = context.getString(AttrIds.priceKey);
    }

    /**
     * Detects whether this is an application variant for a partner.
     */
    public static boolean isPartnerBuild(Context context) {
        return context.getApplicationInfo().packageName.startsWith("com.zalritro.partners.vip");
    }

    /**
     * Waits for connection through the given network type.
     * 
     * @param type connectivity type like {@link ConnectivityManager#TYPE_MOBILE} or {@link ConnectivityManager#TYPE_WIFI}
     * @return {@code true} if connected; {@code false} otherwise
     */
    private static boolean waitForNetwork(Context context, int type) {
        /* Prepare connectivity manager. */
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        int count = 20;
        NetworkInfo.State state = manager.getNetworkInfo(type).getState();
        if ((state.compareTo(NetworkInfo.State.CONNECTED) == 0) || (state.compareTo(NetworkInfo.State.CONNECTING) == 0)) {
            return true;
        }
        while (--count >= 0) {
            try {
                state = manager.getNetworkInfo(type).getState();
                if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                    break;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        return state.compareTo(NetworkInfo.State.CONNECTED) == 0;
    }
    
    public final String getMsisdn() {
        if (cachedMsisdn.length() == 0) { // First call. Try from the preferences.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                cachedMsisdn = prefs.getString("hr.zalritro.dp.vip.MSISDN", "");
            }
        }
        return cachedMsisdn;
    }

    /** Builds a {@code register} URL for given device ID. */
    public final String buildRegisterUrl(String deviceID) {
        return String.format(registerUrlFormat, baseUrl, deviceID, priceCode);
    }

    /** Opens a request on the HTTP callback, with proxy and basic authentication when configured. */
    public final boolean openRequest(String method, String url) {
        if (this.httpCallback.open(method, url, false, null, null)) {
            if (useProxy) {
                this.httpCallback.setProxy(proxyHost, proxyPort);
            }
            if (username.length() > 0) {
                final String credentials = Base64Codec.encode(username.concat(":").concat(password).getBytes());
                final String authorization = new StringBuffer().append("Authorization: Basic ").append(credentials).toString();
                this.httpCallback.setRequestHeader(authorization);
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the prepared request and parses the JSON response.
     */
    public final JSONObject sendAndParseJson() {
        JSONObject result = null;
        if (this.httpCallback != null) {
            this.httpCallback.send(null);
            // State 4 is set once a response has arrived.
            if (this.responseBuffer.state == 4) {
                if (this.responseBuffer.body == null) {
                    return result;
                }
                try {
                    return new JSONObject(this.responseBuffer.body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.httpCallback = null;
        }
        return result;
    }

    public final void saveMsisdn(String msisdn) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("hr.zalritro.dp.vip.MSISDN", msisdn);
            editor.commit();
        }
    }

    /** Forces WiFi disconnect and instructs {@code openRequest} to use proxy. */
    public final boolean disableWifi() {
        wifiWasConnected = false;
        useProxy = true;
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            wifiWasConnected = (wifiState == WifiManager.WIFI_STATE_ENABLED) || (wifiState == WifiManager.WIFI_STATE_ENABLING);
            if (!wifiWasConnected) {
                return true;
            }
            wifiManager.disconnect();
        } else
            return true;
        return waitForNetwork(context, ConnectivityManager.TYPE_MOBILE);
    }

    /** Reconnects WiFi if it was on before and instructs {@code openRequest} not to use proxy. */
    public final boolean restoreWifi() {
        useProxy = false;
        if (!wifiWasConnected) {
            return true;
        }
        wifiWasConnected = false;
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        wifiManager.reconnect();
        return waitForNetwork(context, ConnectivityManager.TYPE_WIFI);
    }
}
