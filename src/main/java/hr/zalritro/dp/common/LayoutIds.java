package hr.zalritro.dp.common;

public final class LayoutIds {
	public static int layoutMain = 2130903040;
}
