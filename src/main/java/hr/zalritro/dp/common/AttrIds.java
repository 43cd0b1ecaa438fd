/*
 * Holds resource ids as static ints that other classes pass to getString, setTitle and similar
 * lookups; for example, LicenseDialogPresenter reads messageOffline, messageLicenseLimit,
 * buttonBuy and titleText from here. The fields are not final, so they are not compile-time
 * constants: each use reads the current field value instead of having it inlined.
 */
package hr.zalritro.dp.common;

public final class AttrIds {
	public static int iconLogo = 2130968591;
	public static int priceKey = 2130968579;
	public static int notificationTitle = 2130968577;
	public static int appTitle = 2130968576;
	public static int colorText = 2130968587;
	public static int titleText = 2130968585;
	public static int dimenPadding = 2130968590;
	public static int dataFolder = 2130968578;
	public static int messageText = 2130968597;
	public static int paymentCodeMessage = 2130968589;
	public static int idProgress = 2130968593;
	public static int idRetry = 2130968580;
	public static int cancel = 2130968596;
	public static int idOk = 2130968594;
	public static int messageOffline = 2130968586;
	public static int messageLicenseLimit = 2130968584;
	public static int idContainer = 2130968592;
	public static int idStatus = 2130968581;
	public static int buttonBuy = 2130968588;
	public static int dataFolderFailed = 2130968583;
	public static int open = 2130968595;
	public static int idHeader = 2130968582;
}
