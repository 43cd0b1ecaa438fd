/*
 * Billing result codes whose declaration order defines their integer values, which ordinal() and
 * fromCode both rely on.
 */
package hr.zalritro.dp.common.inapp;

public enum ResponseCode
{
    /**
     * Reordering these changes the mapping from integers, including the check in
     * CheckBillingSupported that 0 means RESULT_OK.
     */
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCode fromCode( int index )
    {
        ResponseCode values[] = values();
        // Codes outside the range, such as 7 or -1, become RESULT_ERROR.
        if( index >= 0 && index < values.length )
            return values[index];
        else
            return RESULT_ERROR;
    }
}
