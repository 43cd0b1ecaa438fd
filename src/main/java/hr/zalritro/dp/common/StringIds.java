package hr.zalritro.dp.common;

public final class StringIds {
	public static int sender = 2131099650;
	public static int stringError = 2131099649;
	public static int stringRetry = 2131099651;
	public static int place = 2131099652;
	public static int stringPrompt = 2131099648;
	/** The push sender id string (R.string.gcm_sender_id), looked up by this name. */
	public static int l = 2130968598;

}
