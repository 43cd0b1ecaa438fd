package hr.zalritro.dp.common.inapp;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Forwards billing callbacks to the currently registered handler, if any.
 */
public class InAppDispatcher {

    /**
     * The forward methods read this without taking the class lock; only setHandler, clearHandler
     * and RestoreTask hold it.
     */
    static PurchaseObserver handler;

    /**
     * This function registers a handler for the callback functions.
     * @param handler_ The new handler
     */
    public static synchronized void setHandler(PurchaseObserver handler_) {
        handler = handler_;
    }

    /**
     * This function clears the handler for the callback functions.
     */
    public static synchronized void clearHandler() {
        handler = null;
    }

    public static void forwardFlag(boolean supported) {
        // Every forward call silently drops the event when no handler is registered.
        if (handler != null) {
            handler.onSupportedChanged(supported);
        }
    }

    public static void forwardResult(ResponseCode code) {
        if (handler != null) {
            handler.onRestoreResponse(code);
        }
    }

    public static void forwardPurchase(PurchaseRequest request, ResponseCode code) {
        if (handler != null) {
            handler.onPurchaseResponse(request, code);
        }
    }

    public static void forwardIntent(PendingIntent pendingIntent, Intent intent) {
        if (handler != null) {
            handler.launchIntent(pendingIntent, intent);
        }
    }

    public static void restoreItems(ArrayList items, String itemGroupId, String packageName) {
        // Each call starts its own thread, so restore callbacks reach the handler from that thread
        // rather than the caller's.
        Thread thread = new Thread(new RestoreTask(items, itemGroupId, packageName));
        thread.start();
    }
}
