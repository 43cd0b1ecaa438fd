package hr.zalritro.dp.common;

public final class AttrIds {
	public static int iconLogo = 2130968591;
	public static int priceKey = 2130968579;
	public static int layoutDialog = 2130968577;
	public static int colorAccent = 2130968576;
	public static int colorText = 2130968587;
	public static int titleText = 2130968585;
	public static int dimenPadding = 2130968590;
	public static int stringHint = 2130968578;
	public static int messageText = 2130968597;
	public static int styleButton = 2130968589;
	public static int idProgress = 2130968593;
	public static int idRetry = 2130968580;
	public static int idCancel = 2130968596;
	public static int idOk = 2130968594;
	public static int messageOffline = 2130968586;
	public static int messageLicenseLimit = 2130968584;
	public static int idContainer = 2130968592;
	public static int idStatus = 2130968581;
	public static int buttonBuy = 2130968588;
	public static int idEditText = 2130968583;
	public static int idRoot = 2130968595;
	public static int idHeader = 2130968582;
}
