/*
 * Binds to the Play Store's billing service, buys items through the store's purchase screen, and
 * reads or consumes owned items. Setup checks API 3 support and keeps the service only when the
 * answer is OK. A purchase and the two async queries share one in-progress slot, claimed by
 * flagStartAsync and released by flagEndAsync. A purchase releases it in handleActivityResult; the
 * others release it on their worker thread. Every purchase, whether bought or queried, must pass
 * verifyPurchase against the key given to the constructor before it reaches a listener or an
 * Inventory.
 */
package com.common.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (API 3) through the store's billing service. A purchase whose signature
 * fails the app's public key is refused. Async operations run one at a time and answer on the main thread.
 */
public class IabHelper {
	/**
	 * Store codes are zero or positive; the negative codes are the helper's own, so IabResult can
	 * carry both kinds in one int.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0, BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
			BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3, IABHELPER_REMOTE_EXCEPTION = -1001,
			IABHELPER_BAD_RESPONSE = -1002, IABHELPER_VERIFICATION_FAILED = -1003,
			IABHELPER_SEND_INTENT_FAILED = -1004, IABHELPER_USER_CANCELLED = -1005;
	static final String ITEM_TYPE_INAPP = "inapp", ITEM_TYPE_SUBS = "subs", TAG = "IabHelper";

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false, mDisposed = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Null when idle, otherwise the name of the running operation; read and written only inside
	 * the synchronized flag methods.
	 */
	String mAsyncOperation = null;
	/**
	 * Remembered so handleActivityResult can tell the purchase screen's result from other activity
	 * results.
	 */
	int mRequestCode;
	/**
	 * Non-null exactly while a purchase waits for its result; handleActivityResult clears it.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) { super(message); }
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection arriving after dispose is ignored, and the listener is not called.
				if (mDisposed) return;
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable so a null binder reports the same failure as a store that
				// refuses.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) response = service.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				boolean ok = response == BILLING_RESPONSE_RESULT_OK;
				// mService stays null unless billing is supported, and launchPurchaseFlow and
				// service() rely on that to refuse work.
				mService = ok ? service : null;
				logDebug("Setup finished: " + response);
				listener.onIabSetupFinished(new IabResult(response, ok ? "Setup successful." : "billing unavailable"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If the bind cannot start, the listener is answered synchronously, before startSetup
		// returns.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable"));
		}
	}

	/** An operation still running gets no answer. */
	public void dispose() throws IabAsyncInProgressException {
		// Setting mDisposed first stops late service connections and queued async answers from
		// reaching listeners.
		mDisposed = true;
		mService = null;
		mPurchaseListener = null;
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
			throws IabAsyncInProgressException {
		// Checked before the slot is claimed, so an unset-up helper throws without blocking later
		// operations.
		if (mService == null) throw new IllegalStateException("IAB helper is not set up.");
		flagStartAsync("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		int response = IABHELPER_SEND_INTENT_FAILED;
		try {
			// The developer payload is sent empty.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// On success the result arrives later through the activity's onActivityResult,
				// which must pass it to handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException | RemoteException e) {
			e.printStackTrace();
		}
		// Failures go through handleActivityResult so the listener is answered and the slot is
		// released the same way as a real result. If getBuyIntent threw, the response is still
		// IABHELPER_SEND_INTENT_FAILED and the listener gets that code. A non-zero store code is
		// passed through as a failure.
		handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", response));
	}

	/** False for a result that is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// A result is claimed only once: the listener is cleared below, so a repeated result with
		// the same code returns false.
		if (requestCode != mRequestCode || listener == null) return false;
		mPurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		if (data == null) data = new Intent();
		// A missing code counts as OK, so the resultCode and data checks below decide.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Cancellation is tested first. For example, RESULT_OK with store code 1 ends as
		// IABHELPER_USER_CANCELLED, not as a purchase problem.
		if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (purchaseData == null || dataSignature == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data.");
		} else if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(purchaseData, dataSignature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
			}
		}
		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Runs synchronously on the calling thread and asks the service for one-time items, then
	 * subscriptions. The first non-OK response or remote error throws, discarding purchases
	 * gathered so far. A purchase that fails verification is only logged and left out. Inventory
	 * keys by SKU, so a later entry with the same SKU replaces an earlier one.
	 */
	public Inventory queryInventory() throws IabException {
		Inventory inv = new Inventory();
		for (String itemType : new String[] {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
			try {
				Bundle ownedItems = service().getPurchases(3, mContext.getPackageName(), itemType, null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(response, "Error refreshing inventory.");
				List<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < dataList.size(); i++) {
					if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i)))
						inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
					else
						Log.w(TAG, "Signature verification failed: " + dataList.get(i));
				}
			} catch (RemoteException e) {
				throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception.");
			} catch (JSONException e) {
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
			}
		}
		return inv;
	}

	/**
	 * The AsyncOperation constructor claims the slot on the caller's thread, so
	 * IabAsyncInProgressException reaches the caller before any thread starts.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		new Thread(new AsyncOperation("refresh inventory") {
			Inventory inv;

			void work() throws IabException {
				inv = queryInventory();
			}

			void answer() {
				listener.onQueryInventoryFinished(result, inv);
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		new Thread(new AsyncOperation("consume") {
			void work() throws IabException {
				try {
					// Uses the purchase token; a purchase parsed without one sends an empty token.
					int response = service().consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					if (response != BILLING_RESPONSE_RESULT_OK)
						throw new IabException(response, "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception.");
				}
			}

			void answer() {
				listener.onConsumeFinished(purchase, result);
			}
		}).start();
	}

	/**
	 * Any failure, such as a malformed key, bad Base64 or an empty signature, returns false
	 * instead of throwing. The data is hashed as its UTF-8 bytes, so it must be the exact JSON
	 * string the store signed.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}
	}

	IInAppBillingService service() throws IabException {
		// mService is read once, so a disconnect on another thread after the check cannot hand a
		// null service to the caller.
		IInAppBillingService service = mService;
		if (service == null) throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable");
		return service;
	}

	/** Works off the main thread, then ends the operation and answers on the main thread. */
	abstract class AsyncOperation implements Runnable {
		/**
		 * Stays OK unless work() throws, in which case the exception's result replaces it.
		 */
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "OK");

		AsyncOperation(String operation) throws IabAsyncInProgressException {
			flagStartAsync(operation);
		}

		abstract void work() throws IabException;

		abstract void answer();

		public void run() {
			try {
				work();
			} catch (IabException e) {
				result = e.getResult();
			}
			// The slot is freed before the answer is posted, so a listener can start the next
			// operation from inside its callback.
			flagEndAsync();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Checked on the main thread at answer time, so an operation that finishes
					// after dispose stays silent.
					if (!mDisposed) answer();
				}
			});
		}
	}

	/**
	 * Synchronized because worker threads release the slot while the main thread may be claiming
	 * it.
	 */
	synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start " + operation + ": " + mAsyncOperation + " is in progress.");
		mAsyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	synchronized void flagEndAsync() {
		mAsyncOperation = null;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
