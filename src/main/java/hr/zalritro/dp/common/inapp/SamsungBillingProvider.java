/*
 * Adapts a billing library client to BillingProvider, answering info, purchase and restore
 * requests through Natives. queueInfo only collects ids; requestInfo then either posts a fetch to
 * the UI thread when no item table exists, or reports every queued id at once from the cached
 * table. reportInfoFailure nulls the table so the next request fetches again. init must run first,
 * since it supplies the activity used for all UI-thread posting.
 */
package hr.zalritro.dp.common.inapp;

import android.app.Activity;

import hr.zalritro.dp.common.Natives;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public final class SamsungBillingProvider extends BillingProvider {

    public static String itemGroupId="ITEM_GROUP_ID_PLACEHOLDER";
    Hashtable<String, com.samsungapps.plasma.i> itemsById;
    com.samsungapps.plasma.ac samsungClient = null;
    int pendingCount=0;
    private Activity activity;
    /**
     * Ids queued since the last report; duplicates collapse, and the set is emptied after each
     * report.
     */
    HashSet<String> requestedIds = new HashSet<String>();

    // Replaces the cached item information with the given list, keyed by item id
    static void storeItemInfo(SamsungBillingProvider provider, ArrayList list) {
        provider.itemsById.clear();
        for (com.samsungapps.plasma.i info : (ArrayList<com.samsungapps.plasma.i>) list) {
            provider.itemsById.put(info.f(), info);
        }
    }

    static void resetItemInfo(SamsungBillingProvider provider) {
        provider.itemsById = null;
    }
    
    void reportInfoResults() {
        for (String id : requestedIds) {
            if (itemsById.containsKey(id)) {
                com.samsungapps.plasma.i info = itemsById.get(id);
                Natives.setInfoResult(true, id, info.b(), info.e(), info.c(), info.d(), "Samsung");
            } else {
                // An id absent from the table is reported as failed with null details.
                Natives.setInfoResult(false, id, null, null, null, 0.0, "Zalritro");
            }
        }
        requestedIds.clear();
    }

    // The item list could not be fetched: each requested id fails, and the next request fetches again
    void reportInfoFailure() {
        for (String id : requestedIds) {
            Natives.setInfoResult(false, id, null, null, null, 0.0, "Zalritro");
        }
        requestedIds.clear();
        resetItemInfo(this);
    }

    @Override
    public int queueInfo(String id) {
        requestedIds.add(id);
        return 1;
    } 
        
    @Override
    public int purchase(String id, String purchaseText, String itemName, String code, String userData,
                        String purchaseType, double price, double tax, double shipping) {
        // The table must already exist from requestInfo; a found id is also queued, and an empty
        // string from a() falls through to the failure report below.
        if (itemsById.containsKey(id)) {
            requestedIds.add(id);
            com.samsungapps.plasma.i info = itemsById.get(id);
            String samsungId = info.a();
            if (samsungId.length() > 0) {
                SamsungIdRunnable runnable = new SamsungIdRunnable(this, samsungId);
                activity.runOnUiThread(runnable);
                return 0;
            }
        }
        // Unknown ids and empty a() values fail at once and return -1, while 0 means the work was
        // posted to the UI thread.
        Natives.setPaymentResult(false, id, "", null, "Samsung");
        return -1;   
    } 

    @Override
    public void dispose() {
        samsungClient = null;
    }

    @Override
    public boolean init(BillingManager mgr) {
        activity = mgr.getParentActivity();
        samsungClient = new com.samsungapps.plasma.ac(itemGroupId, activity);
        samsungClient.a(new SamsungPurchaseListener(this));
        samsungClient.a();
        return true;
    }

    @Override
    public int restore() {
        SamsungRequestRunnable runnable = new SamsungRequestRunnable(this);
        activity.runOnUiThread(runnable);
        return 1;
    }

    @Override
    public int requestInfo() {
        // The empty table is created before posting, so a second call before the fetch fills it
        // reports every queued id as failed instead of posting again.
        if (itemsById == null) {
            itemsById = new Hashtable<String, com.samsungapps.plasma.i>();
            SamsungStatusRunnable runnable = new SamsungStatusRunnable(this);
            activity.runOnUiThread(runnable);
        }
        else {
            reportInfoResults();
        }
        return 1;
    }
}
