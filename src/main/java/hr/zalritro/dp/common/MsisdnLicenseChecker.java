/*
 * Runs the license check for partner builds as a BaseTask. For negative states it either passes a
 * stored MSISDN to the native layer or, with none stored, turns Wi-Fi off through
 * ActivationClient, calls the server's register endpoint with the device ID, and restores Wi-Fi.
 * If the network switch fails, it shows an ActivationDialogPresenter dialog across several calls
 * and maps the answer to a TaskResult.
 */
package hr.zalritro.dp.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import hr.zalritro.dp.error.Base64Codec;

/** Provides MSISDN activation for partner builds. */
public final class MsisdnLicenseChecker extends BaseTask {

    /** Showing dialog state. */
    private DialogState dialogState = new DialogState();

    /** Middleware interface. */
    private ActivationClient client;

    /** Creates an activation checker with given context. */
    public MsisdnLicenseChecker(Context context) {
        super(context);
        // One ActivationClient is kept for the task's lifetime, so its Wi-Fi flags carry over from
        // disableWifi to restoreWifi.
        client = new ActivationClient(context);
    }

    /** Attempts to activate with server. */
    private boolean tryActivateWithServer() {
        boolean result = false;
        // The register URL combines the client's base URL, this device ID and the configured price
        // code.
        final String deviceID = Callback.instance().getDeviceID();
        final String url = client.buildRegisterUrl(deviceID);
        if (client.openRequest("GET", url)) {
            final JSONObject json = client.sendAndParseJson();
            if (json != null) {
                try {
                    // A reply counts only when status equals ok, ignoring case, the response
                    // object is present and blocked is false. A missing key throws JSONException,
                    // and the method then returns false.
                    if (json.getString("status").equalsIgnoreCase("ok")) {
                        final JSONObject response = json.getJSONObject("response");
                        if (response == null) {
                            return result;
                        }
                        if (response.getBoolean("blocked")) {
                            return result;
                        }
                        final String msisdn = response.getString("msisdn");
                        // The MSISDN is saved before the native call, so later runs take the
                        // stored path in execute instead of contacting the server.
                        client.saveMsisdn(msisdn);
                        // Here the MSISDN goes to the native layer as received, whereas execute
                        // encodes a stored MSISDN first.
                        Natives.setActivationCode(msisdn, "ActivateWithMSISDN");
                        result = true;
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        }
        return result;
    }

    @Override
    public final TaskResult execute() {
        // Negative states need activation, 0 succeeds at once, and positive states give NO_RESULT.
        if (this.state < 0) {
            final String msisdn = client.getMsisdn();
            // With a stored MSISDN, the code is handed over and the method falls through to
            // NO_RESULT, leaving the final answer to a later call.
            if (msisdn.length() > 0) {
                /*
                 * An MSISDN is already stored. Pass it on encoded.
                 */
                Natives.setActivationCode(Base64Codec.encodeActivationCode(msisdn.getBytes()), "ActivateWithMSISDN");
            } else {
                /*
                 * Not yet activated. Run activation.
                 */
                if (client.disableWifi()) {
                    final boolean activated = tryActivateWithServer();
                    // Wi-Fi is restored whatever the server answered, before the result is
                    // returned.
                    client.restoreWifi();
                    return activated ? TaskResult.SUCCESS : TaskResult.FAIL;
                }
                /* Switching to the mobile network failed. Cannot try to activate with server. */
                DialogStatus status;
                if (this.state >= 0) {
                    status = DialogStatus.OK;
                } else if (this.state < -3) {
                    status = DialogStatus.FAILED;
                } else {
                    // This is the same multi-call dialog cycle as in LicenseChecker: request the
                    // dialog when there is none, report IN_PROGRESS, then read the answer and
                    // reset to NO_DIALOG.
                    status = this.dialogState.getStatus();
                    if (status != DialogStatus.NO_DIALOG) {
                        if (status != DialogStatus.IN_PROGRESS) {
                            dialogState.setStatus(DialogStatus.NO_DIALOG);
                        }
                    } else {
                        dialogState.requestDialog(new ActivationDialogPresenter(this));
                        status = DialogStatus.IN_PROGRESS;
                    }
                }
                // An OK answer falls through to NO_RESULT, so the next call tries the network
                // switch again.
                if (status == DialogStatus.IN_PROGRESS) {
                    return TaskResult.NO_RESULT;
                } else if (status == DialogStatus.FAILED) {
                    return TaskResult.FAIL;
                }
            }
        } else if (this.state == 0) {
            return TaskResult.SUCCESS;
        }
        return TaskResult.NO_RESULT;
    }
}
