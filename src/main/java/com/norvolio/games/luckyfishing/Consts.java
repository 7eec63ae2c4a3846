package com.norvolio.games.luckyfishing;

import com.norvolio.wapplugin.support.Constants;

public class Consts {

	/**
	 * The one list of in-app billing countries, kept by the wap plug-in.
	 */
	public static final String[] SUPPORT_IN_APP_BILLING = Constants.SUPPORT_IN_APP_BILLING;
}
