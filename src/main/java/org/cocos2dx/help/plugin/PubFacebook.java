/*
 * Wraps Facebook login, game-request invites and profile-picture download for one Android
 * activity, and keeps the token, user id and picture locations in shared preferences. The
 * constructor initialises the SDK, registers the callbacks and restores saved values with
 * of_load_info. A login started by of_login reports back only through onActivityResult, which the
 * host activity must forward. On success, of_login_succ_post stores the user id and asks the Graph
 * API for the picture URL. Its callback then starts a background thread that saves the picture to
 * the cache directory and saves the settings again. of_invite defers the invite dialog until a
 * login succeeds when no valid token exists.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class PubFacebook {
	/**
	 * Set to 1 by the login success callback, 2 by error and 3 by cancel, and reset to 0 by
	 * of_logout.
	 */
	int ii_login_state = 0;    	//1--好  2--坏  3--取消
	/**
	 * Set by of_invite when no valid token exists. It is consumed once on login success and
	 * cleared on cancel or error, so a failed login drops the pending invite.
	 */
	boolean ib_need_invite_when_logined = false;

	Activity activity;
	public String is_token = "";
	public String is_user_id = "";
	public String is_user_pic_path_local = "";
	public String is_user_pic_server = "";

	public PubFacebook(Activity ac) {
		activity = ac;
		FacebookSdk.sdkInitialize(activity);
		callbackManager = CallbackManager.Factory.create();

		requestDialog = new GameRequestDialog(activity);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {						
			}
			public void onCancel() {
			}
			public void onError(FacebookException error) {
			}
		});
		
		// Instance field initialisers run before the constructor body, so mCallBackManager and
		// mCallBack are already non-null here even though they are declared lower down.
		LoginManager.getInstance().registerCallback(this.mCallBackManager, this.mCallBack);
		AccessToken.refreshCurrentAccessTokenAsync();
		
		
		of_load_info();
	}

	public void of_login() {
		Log.d("ori_ad_facebook", "PubFacebook.of_login()");

		LoginManager.getInstance().logInWithReadPermissions(
				activity,
				Arrays.asList("public_profile"
						));
	}

	public void of_logout() {
		Log.d("ori_ad_facebook", "PubFacebook.of_logout()");
		LoginManager.getInstance().logOut();

		this.ii_login_state = 0;
		is_token = "";
		is_user_id = "";
		is_user_pic_path_local = "";
		is_user_pic_server = "";
		// Writes the now-empty strings to preferences, so of_load_info in a later session restores
		// nothing.
		of_save_info();
	}

	/**
	 * Returns 1 only for a current, unexpired SDK token with a non-empty user id. The stored
	 * is_token field is not consulted.
	 */
	public int of_is_logining() {
		AccessToken aToken = AccessToken.getCurrentAccessToken();
		if(aToken == null)
			return 0;
		if(aToken.isExpired())
			return 0;

		String userId = aToken.getUserId();
		if(userId.length() <= 0)
			return 0;

		return 1;
	}


	private CallbackManager mCallBackManager = CallbackManager.Factory.create();
	FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult result) {
			Log.d("ori_ad_facebook", "PubFacebook.onSuccess()");

			// The token is set before of_login_succ_post so that its of_save_info call persists
			// it. That save happens only when the user id is non-empty.
			is_token = result.getAccessToken().getToken();

			of_login_succ_post(result);

			// of_login_succ_post returns as soon as the Graph request is queued, so the state and
			// any pending invite are handled before the picture URL arrives.
			ii_login_state = 1;
			if(ib_need_invite_when_logined)
			{
				ib_need_invite_when_logined = false;
				of_invite_do();
			}
		}

		@Override
		public void onCancel() {
			Log.d("ori_ad_facebook", "PubFacebook.onCancel()");

			ii_login_state = 3;
			ib_need_invite_when_logined = false;
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("ori_ad_facebook", "PubFacebook.onError()");

			ii_login_state = 2;
			ib_need_invite_when_logined = false;
		}
	};

	/**
	 * This is the only path by which LoginManager results reach mCallBack, so the host activity
	 * must call it from its own onActivityResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mCallBackManager.onActivityResult(requestCode, resultCode, data);
	}


	CallbackManager callbackManager;
	GameRequestDialog requestDialog;

	public void of_invite() {
		Log.d("ori_ad_facebook", "PubFacebook.of_invite()");

		if(of_is_logining() != 1)
		{
			ib_need_invite_when_logined = true;
			of_login();
		}
		else {
			of_invite_do();

		}
	}


	public void of_invite_do()
	{
		Log.d("ori_ad_facebook", "PubFacebook.of_invite_do()");

		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage("Come play this level with me.")
				.build();
		requestDialog.show(content);
	}

	/**
	 * Each call starts a new thread. Any download or file error is printed there and not reported
	 * to the caller.
	 */
	public void of_down_pic(final String as_user_id)
	{
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					of_down_pic_do(as_user_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(runnable).start();
	}

	public String of_get_user_pic()
	{
		try
		{
			String filePath = is_user_pic_path_local;

			File f = new File(filePath);
			// A file of 100 bytes or less is treated as missing, and so is an empty stored path
			// because new File("") does not exist. In both cases the method returns "".
			if(f.exists() && f.isFile() && f.length() > 100)
			{
				return filePath;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";

	}

	public void of_down_pic_do(String as_user_id) throws Exception
	{
		// Skips the download when no URL is stored, for example after of_logout has reset it to
		// "".
		if(is_user_pic_server.length() < 10)
			return;
		
		String url = is_user_pic_server;
		// The file is named by user id, so user 123 gets facebook_123.png in the cache directory,
		// and a later download for the same id overwrites it.
		String fileName = "facebook_" + as_user_id + ".png" ;
		String filePath = activity.getCacheDir().getPath() + "/" + fileName;
		
		URL fileUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
		conn.setConnectTimeout(3000);
		conn.setDoInput (true);
		conn.setUseCaches (false);
		
		try (InputStream is = conn.getInputStream ())
		{
			// If decoding yields null, compress throws, and the exception reaches the catch in
			// of_down_pic with the saved local path left unchanged.
			Bitmap mBitmap  = BitmapFactory.decodeStream(is);

			try (FileOutputStream fos = new FileOutputStream(filePath))
			{
				mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos); 
				fos.flush();
			}
		}
		finally
		{
			conn.disconnect();
		}

		
		// The path is recorded and saved only after the file has been written and closed.
		is_user_pic_path_local = filePath;
		of_save_info();
	}
	 
	public void of_login_succ_post(LoginResult loginResult) {
		// The picture request uses the SDK's current token rather than the loginResult argument.
		AccessToken aToken = AccessToken.getCurrentAccessToken();
		if(aToken == null)
			return;
		if(aToken.isExpired())
			return;

		is_user_id = aToken.getUserId();
		if(is_user_id.length() <= 0)
			return;
		
		of_save_info();
		
		Bundle param = new Bundle();
		// With redirect set to false, the Graph API returns JSON whose data.url holds the 256x256
		// picture URL instead of the image bytes.
		param.putBoolean("redirect", false);
		param.putString("height", "256");
		param.putString("type", "normal");
		param.putString("width", "256");				 

		GraphRequest meRequest = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + is_user_id +"/picture",
				param,
				HttpMethod.GET,
				new GraphRequest.Callback() {
		    @Override  
		    public void onCompleted(GraphResponse response) {  
		        if (response == null) {  
		            return;  
		        }  
		        FacebookRequestError error = response.getError(); 
		        if (error != null) {  
		        	return;
		        }  
		        
		        JSONObject jobj = response.getJSONObject();  
		        if (jobj == null) { 
		        	return;
		        }  
		        
		        try {
		        	JSONObject jobjData = jobj.getJSONObject("data");

					is_user_pic_server = jobjData.getString("url");

					// The download runs on another thread, so this save stores the server URL with
					// the old local path. The thread saves again once the file is written.
					of_down_pic(is_user_id);
			        of_save_info();
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
		    }  
		});  

		meRequest.executeAsync();

		

	}

	public void of_save_info()
	{
		SharedPreferences settings = activity.getSharedPreferences("pub_config_1", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("facebook_current_token"                  , is_token);
		editor.putString("facebook_current_user_id"                , is_user_id);
		editor.putString("facebook_current_user_pic_path_local"    , is_user_pic_path_local);
		editor.putString("facebook_current_user_pic_server"        , is_user_pic_server);

		// commit writes synchronously. It runs on the caller's thread, which includes the download
		// thread.
		editor.commit();
	}

	public void of_load_info()
	{
		SharedPreferences settings = activity.getSharedPreferences("pub_config_1", Activity.MODE_PRIVATE);

		// Each key falls back to "" when absent, so a first run leaves every field empty.
		is_token = settings.getString("facebook_current_token", "");
		is_user_id = settings.getString("facebook_current_user_id", "");
		is_user_pic_path_local = settings.getString("facebook_current_user_pic_path_local", "");
		is_user_pic_server = settings.getString("facebook_current_user_pic_server", "");
	}
}
