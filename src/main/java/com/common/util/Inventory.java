package com.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The verified purchases the store reports as owned, by SKU. */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// Keyed by SKU: a second purchase of the same SKU replaces the first but keeps its
		// original position.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
