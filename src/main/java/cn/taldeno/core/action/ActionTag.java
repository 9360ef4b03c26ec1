package cn.taldeno.core.action;

/**
 * Broadcast actions of the framework. initTags prefixes them with the app tag, so two apps built on
 * the framework never answer each other's broadcasts.
 */
public class ActionTag {

	private static final String LOGGED_OUT = ".intent.action.LOGGED_OUT";

	/** Sent to close every BaseCommonActivity (MainActivity sends it on the second back press). */
	public static String INTENT_ACTION_LOGGED_OUT = "cn.taldeno.core" + LOGGED_OUT;

	public static void initTags(String appTag) {
		INTENT_ACTION_LOGGED_OUT = appTag + LOGGED_OUT;
	}
}
