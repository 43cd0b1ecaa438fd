/*
 * Holds one parsed order; BillingService builds it from the signed purchase data and passes it on
 * to InAppDispatcher.
 */
package hr.zalritro.dp.common.inapp;

/** One order of the store's signed purchase data. */
final class ProductRecord
{
    ProductRecord( PurchaseState purchaseState, String itemId, String notificationId, long purchaseTime, String userData )
    {
        this.purchaseState = purchaseState;
        this.itemId = itemId;
        this.notificationId = notificationId;
        this.purchaseTime = purchaseTime;
        this.userData = userData;
    }

    final PurchaseState purchaseState;
    final String itemId;
    /**
     * Null when the order has no notificationId, and then no confirmation is sent for it.
     */
    final String notificationId;
    final long purchaseTime;
    final String userData;
}
