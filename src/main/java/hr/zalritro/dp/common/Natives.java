/*
 * Declares the Java entry points into the native library: setup and shutdown, frame rendering,
 * input, network and battery state, GPS data, profile storage, billing results and HTTP state
 * dispatch. Each method has only a native body here.
 */
package hr.zalritro.dp.common;

/**
 * The class Natives represents the main connector to the native libraries.
 */

public class Natives {

    /* -----------------------------------------------
     * Static Constructor
     * -----------------------------------------------
     */
    static {
        // Runs once when the class is first used, so the library is loaded before any native call;
        // if the library cannot be found, class initialization fails.
        System.loadLibrary("Dontpanic");
    }

    /* -----------------------------------------------
     * Native methods
     * -----------------------------------------------
     */
    static native void initDir(String cfgDir, String executionDir, String publicDir);
    static native int init(int width, int height, boolean useOpenGl, int screenDpi);
    static native boolean initialized ();
    static native void exit();
    static native void initWrapper(Object wrapper);
    static native void clearWrapper();
    /**
     * Only initBilling, finishRestore, setInfoResult and setPaymentResult are public; all the
     * other entry points are reachable only from this package.
     */
    public static native void initBilling(Object billing);
    static native void initHttpWrapper(Object wrapper);
    static native void initTextInput(Object wrapper);
    static native int soft_frame(Object bitmap, boolean fullFrame);
    static native int backgroundFrame();
    static native void opengl_frame();
    static native int process_inputs(int width, int height);
    static native int background(boolean background);
    public static native void finishRestore();
    static native boolean canUseAPI ();

    static native void touch(int[] ids, float[] x, float[] y);

    static native boolean key(int keyCode, int metaState, boolean down);

    static native void setNetworkState(int networkType);

    static native void setBatteryLevel(int battery);



    /* -----------------------------------------------
     * GPS Position interface
     * -----------------------------------------------
     */

    static native void setGpsStatus (boolean gps);

    static native void startSatellites(int msec);
    static native void endSatellites();
    /**
     * Satellite fixes pass latitude and longitude as float, while setLocation below uses double.
     */
    static native void satelliteData(boolean fix,float latitude, float longitude, int satelliteCount, float error);

    /**
     * Profile values are addressed by a profile name plus a key; the getters hand the caller's
     * default value to the native side together with the key.
     */
    static native void setProfileString(String profileName, String key, String value);
    static native void setProfileInt(String profileName, String key, int value);
    static native String getProfileString(String profileName, String key, String defaultValue);
    static native int    getProfileInt(String profileName, String key, int defaultValue);

       /* ----------------------------------------------
     * HTTP wrapper interface
     * ----------------------------------------------
     */
    static native void dispatchState (long object, short state, byte[] responseData, int arrayLength);


    /* -----------------------------------------------
     * Process the user request
     * -----------------------------------------------
     */

    static native void processRequest (String command, int requestId, String payload);

    static native void setMessagingDeviceToken(int type, String token);
    static native void setActivationCode (String defName, String code);

    static native int activateState();

    public static native void setInfoResult(boolean result, String itemId, String name, String currency, String priceText, double price, String storeId);

    public static native void setPaymentResult(boolean result, String paymentTransactionIdentifier, String paymentReceiptID, String paymentReceiptData, String storeId);
    
    static native void setLocation (double latitude, double longitude, long time, float altitude, float speed, float bearing, double accuracy);
    
    /**
     * Passes a rectangle as its x and y origin plus width and height.
     */
    static native void invalidate(int x, int y, int width, int height);
}
