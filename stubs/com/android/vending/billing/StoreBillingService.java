// Stand-in for the Play Store's billing service (see README): it supports billing, offers any SKU
// and is paid nothing; a purchase is owned only when a test's own call to pay() makes it so.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0, RESULT_ITEM_NOT_OWNED = 8;
	final Context context;
	final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // token -> {type, json, signature, sku}

	public StoreBillingService(Context context) {
		this.context = context;
	}

	/** A test's own call: the player pays for the purchase json, signed by signature; returns the screen's answer. */
	public synchronized Intent pay(String type, String json, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(json);
		owned.put(purchase.getString("purchaseToken"), new String[] {type, json, signature, purchase.getString("productId")});
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	public synchronized boolean owns(String sku) {
		return owned.values().stream().anyMatch(purchase -> purchase[3].equals(sku));
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	/**
	 * Always OK here, even for an owned SKU, where the Play Store answers item already owned.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * Ignores continuationToken and leaves out INAPP_PURCHASE_ITEM_LIST, which the Play Store also
	 * returns.
	 */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(type)) {
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
