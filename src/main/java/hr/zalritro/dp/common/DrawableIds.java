/*
 * Holds two drawable resource ids as non-final static ints.
 */
package hr.zalritro.dp.common;

public final class DrawableIds {
	public static int iconPrimary = 2130837504;
	public static int iconSecondary = 2130837505;
}
