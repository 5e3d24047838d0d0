/*
 * Holds one store purchase: the exact signed JSON and its signature, kept for re-verification,
 * plus fields parsed from that JSON.
 */
package com.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store signed it: its JSON and the signature over that JSON. */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mOrderId;
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		// productId is the only required field; getString throws JSONException without it, and
		// IabHelper turns that into a bad-data result. The other fields use optString and fall
		// back to an empty string.
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
