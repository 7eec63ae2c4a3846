package com.norvolio.wapplugin.support;

public class Constants {

	/**
	 * ISO country codes of the countries where in-app billing is sold.
	 */
	public static final String[] SUPPORT_IN_APP_BILLING = { "AR", "AT", "AU",
			"BE", "BR", "CA", "CH", "CZ", "DE", "DK", "ES", "FI", "FR", "GB",
			"HK", "IE", "IL", "IN", "IT", "JP", "KR", "MX", "NL", "NO", "NZ",
			"PL", "PT", "RU", "SE", "SG", "TW", "US" };
}
