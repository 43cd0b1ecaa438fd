/*
 * Replays a list of product records to the registered purchase observer on whatever thread runs
 * it, then tells native code the restore has finished. It holds the InAppDispatcher class lock
 * throughout, the lock setHandler and clearHandler also take, so the handler cannot change
 * mid-loop; with no handler, nothing is dispatched and finishRestore is not called.
 */
package hr.zalritro.dp.common.inapp;

import hr.zalritro.dp.common.Natives;

import java.util.ArrayList;
import java.util.Iterator;

final class RestoreTask implements Runnable {
    private final ArrayList items;
    private final String packageName;
    private final String accountId;

    RestoreTask(ArrayList list, String packageName, String accountId) {
        this.items = list;
        this.packageName = packageName;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        synchronized (InAppDispatcher.class) {
            PurchaseObserver handler = InAppDispatcher.handler;
            if (handler != null) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    ProductRecord rec = (ProductRecord) it.next();
                    PurchaseObserver h = InAppDispatcher.handler;

                    PurchaseState state = rec.purchaseState;
                    String itemId = rec.itemId;
                    String notificationId = rec.notificationId;
                    long purchaseTime = rec.purchaseTime;
                    String userData = rec.userData;

                    // Each record's state, item id and notification id go out with the two
                    // constructor strings.
                    h.dispatchPurchaseStateChanged(state, itemId, notificationId, packageName, accountId);
                }
                Natives.finishRestore();
            }
        }
    }
}
