/*
 * Holds the shared value for a request id that is not known.
 */
package hr.zalritro.dp.common.inapp;

public final class Constants
{
    /**
     * The request classes return this from execute when no request id is available.
     */
    public static long UNKNOWN_ID = -1L;

    public Constants()
    {
    }
}
