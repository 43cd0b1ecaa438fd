/*
 * Holds one layout resource id as a non-final static int.
 */
package hr.zalritro.dp.common;

public final class LayoutIds {
	public static int sharedLocation = 2130903040;
}
