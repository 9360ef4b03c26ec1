/*
 * Holds a single intent action string constant named Fragment.
 */
package com.welmerex.lxy.elder.action;

public class IntentAction {

	
	public static final String Fragment = "com.welmerex.lxy.intent.action.Fragment";

	
}
