/*
 * Purchase states matched by position: index 0 is PURCHASED, 1 is CANCELED and 2 is REFUNDED.
 */
package hr.zalritro.dp.common.inapp;

public enum PurchaseState
{
    PURCHASED, CANCELED, REFUNDED;

    public static PurchaseState fromIndex( int index )
    {
        PurchaseState values[] = values();
        // Any index outside 0..2, such as -1 or 3, maps to CANCELED.
        if( index >= 0 && index < values.length )
            return values[index];
        else
            return CANCELED;
    }
}
