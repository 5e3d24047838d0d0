/*
 * Connects the game to Google Play Games leaderboards through GameHelper. Sign-in, score
 * submission and display requests are posted as messages to myHandler, which runs them on the
 * thread whose looper created this object. When the player is not signed in, a requested show or
 * submit is noted in ggs_connect_succ_do, with current_index and current_score holding the pending
 * score. onSignInSucceeded first submits every score from the listener and then replays the
 * pending action. Leaderboard ids are read from the listener once, at construction, while scores
 * are fetched again at each sign-in success.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.common.util.GameHelper;
import com.common.util.GameHelperListener;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

public class PubGoogleLeaderboard implements GameHelperListener {

    public GameHelper mHelper;
	public static final int MESSAGE_SUBMIT_SCORE = 80001;
	public static final int MESSAGE_SIGNIN = 80002;
	public static final int MESSAGE_SHOW_LEADERBOARD = 80003;
	
	/**
	 * Holds the pending submission while sign-in runs. Only one is kept, so a later of_submit
	 * while signed out replaces an earlier one.
	 */
	public int current_index = -1;
	public long current_score = -1;
	
	LeaderListener listener;
	
	/**
	 * A Handler built without arguments binds to the looper of the thread that constructs this
	 * object.
	 */
	public  Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case MESSAGE_SIGNIN:
			{
				of_private_signin();
			}
				break;
			case MESSAGE_SUBMIT_SCORE:
			{
				Bundle bd = msg.getData();	
				of_private_submit_score(bd);
			}
				break;
			case MESSAGE_SHOW_LEADERBOARD:
			{
				of_private_show_leaderboard();
			}
				break;
			default:
				break;
			}        	
        }
    };

	/**
	 * Request code passed with every leaderboard intent started by this class.
	 */
	static final int RC_REQUEST = 9002222;

	public ArrayList<String> id_list;
	public ArrayList<Long> score_list;
	
	Activity activity;

    public PubGoogleLeaderboard(Activity activity, LeaderListener l) {	
    	this.activity = activity;
    	this.listener = l;    	
    	// The listener's list order defines the index used by of_submit and pairs with of_get_score_list.
    	id_list = this.listener.of_get_ids_list();
    	
		try {
			// If GameHelper creation or setup throws, mHelper stays null, and every method that
			// checks it becomes a no-op.
			mHelper = new GameHelper(this.activity, 1);
			mHelper.setup(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void of_set_listener(LeaderListener l)
    {
    	listener = l;
    }
    
	public void of_signin()
	{
		myHandler.sendEmptyMessage(MESSAGE_SIGNIN);
	}
	
	public void of_show()
	{
		myHandler.sendEmptyMessage(MESSAGE_SHOW_LEADERBOARD);
	}
	
	/**
	 * score is unboxed when stored or bundled, so it must not be null.
	 */
	public void of_submit(int index, Long score)
	{
		if(mHelper == null)
			return;
		if(!mHelper.isSignedIn())
		{
			current_index = index;
			current_score = score;
			ggs_connect_succ_do = 2;
			of_signin();
			return;
		}
		
    	Bundle bd = new Bundle();
    	bd.putInt("index", index);
    	bd.putLong("score" , score);
    	 
    	Message msg = new Message(); 
    	msg.setData(bd);
    	msg.what = MESSAGE_SUBMIT_SCORE;
    	myHandler.sendMessage(msg);
	}
	
	public void of_submit_without_login(int index, Long score)
	{
		if(mHelper == null)
			return;
		if(!mHelper.isSignedIn())
		{
			return;
		}
		
		// Reaches of_submit only when already signed in, so it posts the submit message directly
		// and never triggers sign-in.
		of_submit(index, score);
	}
	
	public void of_submit_without_signin(int index, Long score)
	{
		if(mHelper == null)
			return;
		if(!mHelper.isSignedIn())
		{
			return;
		}
		
    	Bundle bd = new Bundle();
    	bd.putInt("index", index);
    	bd.putLong("score" , score);
    	 
    	Message msg = new Message(); 
    	msg.setData(bd);
    	msg.what = MESSAGE_SUBMIT_SCORE;
    	myHandler.sendMessage(msg);		
	}

	public static boolean isConnectedToInternet(Context con){  
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager)con.getSystemService(Activity.CONNECTIVITY_SERVICE);  
		
		android.net.NetworkInfo[] infos = manager.getAllNetworkInfo();  
		if(infos != null){  
			for(android.net.NetworkInfo ni : infos){  
				// Returns true as soon as any network reports CONNECTED. It returns false when the
				// array is null or empty.
				if(ni.getState() == android.net.NetworkInfo.State.CONNECTED){  
					return true;  
				}  
			}  
		}  
		return false;  
	}
    
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    	if(mHelper == null)
    		return;
    	
		mHelper.onActivityResult(requestCode, responseCode, intent);
	}    
    
	public int ggs_connect_succ_do = 0; // 1---需要显示  2---需要提交分数
	public int ggs_signin_count = 0;
	
	public boolean ggs_connect_succed = false;
	
	@Override
	public void onSignInFailed() {
		Log.i("XXXXX","XXXXX  onSignInFailed () called " + ggs_signin_count );
		
		ggs_connect_succed = false;
		// ggs_connect_succ_do is left as it is, so a pending show or submit still runs on a later
		// successful sign-in.
		ggs_signin_count ++;
	}


	@Override
	public void onSignInSucceeded() {
		Log.i("XXXXX","XXXXX  onSignInSucceeded () called " );
	
		// The batch submission runs before the pending action. With ids [A,B], listener scores
		// [10,20] and a pending (1,25), it sends A=10 and B=20 and then posts 25 for B.
		of_private_submit_score_all();
		
		if(ggs_connect_succ_do == 1)
		{
			of_private_show_leaderboard_only_show();
			Log.i("XXXXX","XXXXX  onSignInSucceeded () called, of_submit_score_all of_show_leaderboard_private " );
		}
		if(ggs_connect_succ_do == 2)
		{
			// Signed in by now, so of_submit posts the submit message instead of starting another
			// sign-in.
			of_submit(current_index, current_score);
		}
		
		ggs_connect_succ_do = 0;
		
		ggs_connect_succed = true;
	}
	
	public void OnStart()
	{
		if(mHelper == null)
			return;
		
	    try {
	    	mHelper.onStart(this.activity);
	    } catch (Exception e) {	    	
	    	e.printStackTrace();
	    }
	}
	
	public void OnStop()
	{
		if(mHelper == null)
			return;

		mHelper.onStop();
	}
	
	public void OnGoogleDialog(float xx, int pay_tag, Object obj){
		
	}

	public interface LeaderListener {		
		public ArrayList<String> of_get_ids_list();
		public ArrayList<Long> of_get_score_list();
		
	}
	
	private void of_private_signin()
	{
		if(mHelper == null)
			return;

		try {
			mHelper.beginUserInitiatedSignIn();	
	    } catch (Exception e) {
			Log.e("XXXXX","XXXXX of_signin " + e.toString());
	    	e.printStackTrace();
	    }
	}

	private void of_private_submit_score(Bundle bd)
	{
		if(mHelper == null)
			return;
		int index = bd.getInt("index");
		long score = bd.getLong("score");
		// Out-of-range indexes are dropped silently, including the default -1 of current_index.
		if(index < 0 || index >= id_list.size())
			return;
		
		String id = id_list.get(index); 
	
		try {
			Games.Leaderboards.submitScore(mHelper.getApiClient(), id, score);	
			
			Log.i("XXXXX","XXXXX of_submit_score -   " + id + " score = " + score);
	    } catch (Exception e) {
			Log.e("XXXXX","XXXXX of_submit_score "     + e.toString());
	    	e.printStackTrace();
	    }

	}

	private void of_private_show_leaderboard()
	{
		if(mHelper == null)
			return;
		
		if(!mHelper.isSignedIn())
		{
			// Records a pending show so that onSignInSucceeded opens the leaderboard once sign-in
			// completes.
			ggs_connect_succ_do = 1;
			of_signin();
			return;
		}
		else
		{
			of_private_show_leaderboard_only_show();
		}		
	}
	
	public boolean of_is_signed()
	{
		if(mHelper == null)
			return false;
		
		return mHelper.isSignedIn();
	}

	private void of_private_show_leaderboard_only_show()
	{
		try {
			// With two or more ids it shows the all-leaderboards screen, with exactly one it opens
			// that board, and with none it falls back to the all-leaderboards screen.
			if(id_list.size() > 1)
			{
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), RC_REQUEST);
			}
			else if(id_list.size() > 0)
			{
				String id_string  = id_list.get(0);
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), id_string), RC_REQUEST);
			}
			else
			{
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), RC_REQUEST);
			}
	    } catch (Exception e) {
	    	Log.e("XXXXX","XXXXX of_show_leaderboard_private " + e.toString());
	    	e.printStackTrace();
	    }		
	}

	private void of_private_submit_score_all()
	{
		if(mHelper == null)
			return;
		score_list = listener.of_get_score_list();
		if(id_list == null || score_list == null)
			return;
		if(id_list.size() < 1)
			return;
		// The lists are paired by position, so a size mismatch skips the whole batch. An exception
		// partway through the loop stops the remaining submissions.
		if(id_list.size() != score_list.size())
			return;
		
		try
		{
			for(int i = 0; i < id_list.size(); i++)
			{
				String id = id_list.get(i);
				long score = score_list.get(i);
				Games.Leaderboards.submitScore(mHelper.getApiClient(), id, score);
			}				
	    } catch (Exception e) {
	    	Log.e("XXXXX","XXXXX of_submit_score_all " + e.toString());
	    	e.printStackTrace();
	    }
	}

}
