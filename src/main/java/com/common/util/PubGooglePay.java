/*
 * Runs in-app purchases through an IabHelper on behalf of an AppActivity and reports each outcome
 * back to it through static AppActivity calls. The constructor starts an asynchronous setup. The
 * setup listener sets the ready flags and queries the inventory. That query's listener consumes
 * every owned item that is_subs does not list as a subscription. of_buy starts the purchase flow
 * only once setup has succeeded, and its listener forwards the result, sends verification and
 * analytics data, and consumes one-time items. The activity must forward onActivityResult so the
 * helper can finish a flow, and onDestroy nulls mHelper, which every callback checks first.
 */
package com.common.util;

import android.content.Intent;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.help.plugin.DreamPub;
import org.cocos2dx.help.plugin.PubAdjust;
import org.json.JSONObject;

public class PubGooglePay {

    static final String TAG = "google Iab Helper";
    /**
     * Request code given to launchPurchaseFlow; onActivityResult hands results to the helper,
     * which decides whether they belong to this flow.
     */
    static final int RC_REQUEST = 9001111;
    private boolean is_debug_log = false;
    private AppActivity activity;
    private String BASE64KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAokCPtrYY++eLwAIPyKBdoLS5i5ZyW65cbY+TKR9Rihfc7d5cG8iWzC/mt1avJX9EF0aCOyH5sj9iKwGfixHc/vp5Na4qhNIu+DGBqXYO49C2ol4LXJuVlhxwYyMB/XfE3nQRvpizM8no3NAKGrN+xjem+2ZyAQSJhI9N41/JV0lHxxlvYWH0zyt+IDhgHErDpL/h3OVcrDcLjaMYwRKzSzrqKvArIRUCumLbH/WkHJ+F09YJDmQysMmnfHC5tMwj6LcFEksA6Z0JdezxVlk321s9kC3iQe8EYBnqhsu2yP14Gy1/J3xh66dHsDxtbmpuBRgDQ2AdQ9U4jMKA5x79nQIDAQAB";
    public IabHelper mHelper;
    /**
     * Set only after setup succeeds; of_buy needs it, and onResume needs it together with
     * is_setup_finish.
     */
    public boolean is_ready = false; 
    /**
     * Set on any setup outcome, success or failure.
     */
    public boolean is_setup_finish = false; 
    /**
     * Last inventory returned by the startup query, stored only when that query succeeds.
     */
    Inventory local_inventory = null;

    public PubGooglePay(AppActivity ac) {
        try{
            activity = ac;
            // Setup runs asynchronously, so is_ready stays false until listener_setup reports
            // success.
            mHelper = new IabHelper(activity, BASE64KEY);
            mHelper.enableDebugLogging(is_debug_log);
            mHelper.startSetup(listener_setup);
        }
        catch(Exception e){
            // If construction or setup start throws, is_ready stays false, so every later of_buy
            // reports buyItemFail.
            e.printStackTrace();
        }
    }

    //不显示提示
    void of_alert(String message) {
    }

    /**
     * Holds the setup failure message and stays empty after a successful setup.
     */
    public String is_setup_result = "";
    private IabHelper.OnIabSetupFinishedListener listener_setup = new IabHelper.OnIabSetupFinishedListener()
    {
        public void onIabSetupFinished(IabResult result){
        	// Set before the success check so it records that setup ended even when it failed.
        	is_setup_finish = true;

            if (!result.isSuccess()){
                of_alert("Problem setting up in-app billing: " + result);
                is_setup_result = result.getMessage();
                return;
            }
            // mHelper can already be null here if onDestroy ran before this callback arrived.
            if (mHelper == null) {
            	of_alert("Unable to connect to google service.");
                return;
            }
            is_ready = true;

            try{
            	// Startup query; an exception is only printed, so leftover one-time items stay
            	// unconsumed until a later query.
            	mHelper.queryInventoryAsync(listener_query);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    //查询库存，消耗非订阅商品
    private IabHelper.QueryInventoryFinishedListener listener_query = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null){
            	 return;
            }
            if (result.isFailure()) {
                // A failed startup query is reported to AppActivity the same way as a failed
                // purchase.
                AppActivity.buyItemFail( ); 
            } else { 

				local_inventory = inventory; 
				for (Purchase purchase : inventory.getAllPurchases()) {
					String ls_id = purchase.getSku();

                    // Only non-subscription items are consumed, so they can be bought again;
                    // subscriptions remain owned.
                    if( is_subs(ls_id) == false )//如果买的不是订阅
					{
                        try{
							// An exception here is printed and the loop moves on to the next
							// purchase.
							mHelper.consumeAsync(purchase, listener_consume);
						}
						catch(Exception e)  {
							e.printStackTrace();
						}
					} 
				}
            } 
        } 
    };

    //购买流程回调
    private IabHelper.OnIabPurchaseFinishedListener listener_purchase = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d("XXXXX ori_ad_facebook", "XXXXX onIabPurchaseFinished: begin");

            if (mHelper == null)
            	return;
 
            // On failure only buyItemFail is sent; no tracking, no-ad flag or consume happens.
            if (result.isFailure() ) {
                of_alert("Error purchasing: " + result);

                 AppActivity.buyItemFail( ); 
                 Log.d("XXXXX ori_ad_facebook", "XXXXX onIabPurchaseFinished: "+" AppActivity.buyItemFail();");
            } else {

				// Stays empty when purchase is null, so buyItemOk then receives an empty id.
				String ls_goodid = "";
				if (purchase != null) {
					ls_goodid = purchase.getSku(); 
                    of_adjust_verify(purchase);
					of_send_gameanalysis_purchase(purchase);
				}

                // buyItemOk and the no-ad flag run for every successful purchase, whether one-time
                // or subscription.
                AppActivity.buyItemOk( ls_goodid );//购买成功
                 DreamPub.of_noad_set();
                 Log.d("XXXXX ori_ad_facebook", "XXXXX onIabPurchaseFinished: AppActivity.buyItemOk(ls_goodid); " + ls_goodid);

				if( purchase != null  )
					try {
						// One-time items are consumed after the success report so the same SKU can
						// be bought again.
						if( is_subs(ls_goodid) == false )//如果买的不是订阅
							mHelper.consumeAsync(purchase, listener_consume);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
            }
        }
    };

    //结束一次性购买商品
    private IabHelper.OnConsumeFinishedListener listener_consume = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // of_alert does nothing, so the consume result is discarded.
            of_alert("single consume finished: " + result);
        }
    };
    //结束一次性购买商品
    private IabHelper.OnConsumeMultiFinishedListener listener_consumes = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> list,	List<IabResult> results) {
			// Result count goes to the empty of_alert and is not used further.
			of_alert("batch consume finished: " + results.size()); 
		}
    };


    public void of_buy(String is_good_id) {
        Log.d("XXXXX ori_ad_facebook", "XXXXX of_buy  id =  "+is_good_id);
        try{
            // Both early checks answer with buyItemFail, so the caller always gets a reply.
            if (mHelper == null) { 
                AppActivity.buyItemFail( );
                return;
            }
             if (is_ready == false) { 
                AppActivity.buyItemFail( );
                return;
            }
            // The result arrives in listener_purchase once the activity forwards its
            // onActivityResult.
            mHelper.launchPurchaseFlow(activity, is_good_id, RC_REQUEST, listener_purchase);
        }
        catch(Exception e){
            // Any launch exception shows a toast and reports buyItemFail.
            e.printStackTrace(); 
            DreamPub.of_toast(activity,"Unable to connect to google service.");
            AppActivity.buyItemFail( );
            Log.d("XXXXX ori_ad_facebook", "XXXXX catch (Exception localException) ");
        }
    }

    /**
     * 订单制提交给GA
     */
    private void of_send_gameanalysis_purchase(Purchase purchase){
        try{
            String originalPurchase = purchase.getOriginalJson();
            String cart = purchase.getSku();//购买商品名（id）
            String signature = purchase.getSignature();
            // The price comes from the PubAdjust event registered for this SKU; with no event,
            // nothing is sent to GameAnalytics.
            PubAdjust.PubAdjustEvent event = DreamPub._adjust.of_get_by_id(purchase.getSku());
            if( event == null ) return;
            // The cast truncates, so 2.50 dollars gives 250 cents and any fraction of a cent is
            // dropped.
            int money_cent = (int) ( event.money_dollar * 100.0);
            // Sends the amount in USD cents together with the receipt JSON and its signature.
            GameAnalytics.addBusinessEventWithCurrency("USD", money_cent, "MONEY", cart, "BUY", originalPurchase, "google_play", signature);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Skips the first 11 characters, parses the rest as JSON and converts price_amount_micros to
     * cents: 1990000 micros divided by 10000 gives 199. It returns 100 only if an exception occurs
     * before optInt, and 0 when the key is missing.
     */
    private int of_get_price_cent(String value){
        int ret =  100;
        try{
            String ls = value.substring(11);
            JSONObject obj = new JSONObject(ls);
            ret = obj.optInt("price_amount_micros");
            ret = ret / 10000;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true only when the helper handled the result; otherwise the caller keeps default
     * handling.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
    	
		Log.d("google Iab Helper", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// After onDestroy nothing is handled here.
		if (mHelper == null)  return false ;
		
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		} else {
			Log.d("google Iab Helper", "onActivityResult handled by IABUtil.");
			return true;
		}
    }

    public void onDestroy(){
        Log.d("google Iab Helper", "Destroying helper.");
        if (mHelper != null) {
            try{
                // If an async operation is still running, dispose throws; the exception is printed
                // and mHelper is still set to null below.
                mHelper.dispose();
            }
            catch(IabHelper.IabAsyncInProgressException e){
                e.printStackTrace();
            }
            mHelper = null;
        }
    }

    private void of_adjust_verify(Purchase purchase){
        // Passes the order id, SKU, token and developer payload to the PubAdjust verification.
        if(purchase == null) return;
        try{
            DreamPub._adjust.of_verify(purchase.getOrderId(),purchase.getSku(),purchase.getToken(),purchase.getDeveloperPayload());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Re-reads owned subscriptions each time the activity resumes, using a synchronous query on
     * the calling thread; it is skipped unless setup succeeded.
     */
    public void onResume(){

        if (mHelper == null) return;
		if (is_ready == false) return;
		if (is_setup_finish == false) return;
        
        // Stays "vipcancel" when no subscription SKU is owned; if several are owned, the last
        // match in list order wins.
        String vip = "vipcancel";//用于查询是否购买了订阅
        Log.d("XXXXX ori_ad_facebook", "XXXXX of_query_vip: onResume");
        try{
                Inventory inventory =   mHelper.queryInventory();
                List<Purchase> purchases = inventory.getAllPurchases();
                for (Purchase purchase : purchases) {
                    String ls_sku = purchase.getSku();
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_1.0199") ){
                        vip = "query_vip1";
                        DreamPub.of_noad_set();
                    }
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_2.0799") ){
                        vip = "query_vip2";
                        DreamPub.of_noad_set();
                    }
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_5.1699") ){
                        vip = "query_vip5";
                        DreamPub.of_noad_set();
                    }
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_4.2499") ){
                        vip = "query_vip4";
                        DreamPub.of_noad_set();
                    }
                    Log.d("XXXXX","XXXXX vip query  " +
                            "purchase.sku = " + ls_sku);
                }
                Log.d("XXXXX","XXXXX vip query vip = " + vip);
                // The status is sent through buyItemOk even when it is "vipcancel", so the
                // receiver tells the cases apart by the string.
                AppActivity.buyItemOk( vip );//通知订阅状态
        }catch(Exception e){
            // A failed query is only logged, and no status is sent.
            e.printStackTrace();
            Log.d("XXXXX ori_ad_facebook", "XXXXX of_query_vip: onResume--exception "+e.toString());
        }
    }
    /**
     * Asynchronous form of the onResume check with the same SKU-to-status mapping; a failed result
     * is only logged.
     */
    private IabHelper.QueryInventoryFinishedListener query_vip = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null)return;

            if (result.isFailure()) {
                Log.d("XXXXX ori_ad_facebook", "XXXXX of_query_vip: onQueryInventoryFinished "+" result.isFailure() ");
            } else {
                String vip = "vipcancel";//用于查询是否购买了订阅

                List<Purchase> purchases = inventory.getAllPurchases();
                for (Purchase purchase : purchases) {
                    String ls_sku = purchase.getSku();
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_1.0199") ){
                        vip = "query_vip1";
                        DreamPub.of_noad_set();
                    }
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_2.0799") ){
                        vip = "query_vip2";
                        DreamPub.of_noad_set();
                    }
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_5.1699") ){
                        vip = "query_vip5";
                        DreamPub.of_noad_set();
                    }
                    if( ls_sku.equalsIgnoreCase("g7_cpba1705002.vip_4.2499") ){
                        vip = "query_vip4";
                        DreamPub.of_noad_set();
                    }
                    Log.d("XXXXX","XXXXX vip query  " +
                            "purchase.sku = " + ls_sku);
                }

                Log.d("XXXXX","XXXXX vip query vip = " + vip);
                AppActivity.buyItemOk( vip );//通知订阅状态
            }
        }
    };

    String as_good_id_verity = "";
    /**
     * Case-insensitive match against the four subscription SKUs; sku must not be null, and any
     * other id counts as a one-time item.
     */
    public boolean is_subs(String sku){
        if( sku.equalsIgnoreCase("g7_cpba1705002.vip_1.0199") ){
            return true;
        }else if( sku.equalsIgnoreCase("g7_cpba1705002.vip_2.0799") ){
            return true;
        }else if( sku.equalsIgnoreCase("g7_cpba1705002.vip_5.1699") ){
            return true;
        }else if( sku.equalsIgnoreCase("g7_cpba1705002.vip_4.2499") ){
            return true;
        }
        return false;
    }


}
