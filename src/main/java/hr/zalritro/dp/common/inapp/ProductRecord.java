package hr.zalritro.dp.common.inapp;

/** One order of the store's signed purchase data. */
final class ProductRecord
{
    ProductRecord( PurchaseState state, String iid, String nid, long time, String data )
    {
        purchaseState = state;
        itemId = iid;
        notificationId = nid;
        purchaseTime = time;
        userData = data;
    }

    final PurchaseState purchaseState;
    final String itemId;
    final String notificationId;
    final long purchaseTime;
    final String userData;
}
