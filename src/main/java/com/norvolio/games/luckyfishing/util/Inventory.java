/*
 * Maps each sku to its purchase. addPurchase is package-private, so only code in this package
 * fills the map, and getPurchase returns null for an sku that is not owned.
 */
package com.norvolio.games.luckyfishing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	private Map<String, Purchase>	purchases	= new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
