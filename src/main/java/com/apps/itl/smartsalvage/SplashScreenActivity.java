/*
 * Shows an animated splash screen, then syncs server data into the local database before choosing
 * the next screen. With a network it downloads the salvage list and replaces the stored SLVG rows;
 * without one it waits three seconds. Both paths end in closeActivity, which sends users to
 * LoginActivity unless a false login flag is stored. When that flag is false, it chains two more
 * tasks that refresh the bid counts and the bids, then opens MainActivity. The tasks run one after
 * another because each is started from the previous onPostExecute, and each reads the user ID from
 * the first stored CurrentUsers row.
 */
package com.apps.itl.smartsalvage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.DatabaseObjects.SbidCount;
import com.apps.itl.smartsalvage.services.GetCount;
import com.apps.itl.smartsalvage.services.GetSbid;
import com.apps.itl.smartsalvage.services.GetSlvg;
import com.orm.query.Select;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity{

	//Controls
	private Thread mSplashThread;


	//Other Variables
	public static final String MyPREFERENCES = "LoginPrefs" ;
	public static final String defaultPREFERENCES = "defPrefs" ;
	/**
	 * Both are opened in onCreate before any task starts, so closeActivity and the task callbacks
	 * can rely on them being set.
	 */
	SharedPreferences sharedPreferences,defaultPreferenceInstance;
	private final String TAG = "SMPLOG" ;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Asks for a 32-bit RGBA surface once the window exists.
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FIreing the layout
		setContentView(R.layout.activity_splash_screen);

		// Shared Preferences
		sharedPreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		defaultPreferenceInstance = getApplicationContext().getSharedPreferences(defaultPREFERENCES,Context.MODE_PRIVATE);
		// Stores true under the defPrefs key on every start, before any network work.
		defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES,true).apply();



		// Started before the network check so the animations play while a task runs or the timer
		// waits.
		StartAnimations();

		// Check Network Connection
		if(isNetworkAvailable()){
			// Starts the chain; its result callback calls closeActivity, so routing waits until
			// the download finishes or fails.
			new GetSlvgList().execute("");
		} else {
			// Display Snackbar
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.lin_lay);
			Snackbar.make(linearLayout, "No Internet Connection", Snackbar.LENGTH_LONG).show();
			// Without a network the sync is skipped and routing follows a fixed three-second
			// delay, leaving time for the snackbar on the splash.
			Thread timer = new Thread() {

				@Override
				public void run() {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// This sits in finally so routing happens even if the sleep is
						// interrupted. The routing starts screens and tasks, so it runs on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeActivity();
							}
						});
					}
				}
			};
			timer.start();
		}

	}

	/**
	 * Fades the layout with R.anim.alpha and moves the logo with R.anim.translate, clearing each
	 * view's current animation before starting the new one.
	 */
	private void StartAnimations() {

		//Alpha Animation
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);

		// Translate Animation
		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		ImageView iv = (ImageView) findViewById(R.id.img_sp_logo);
		iv.clearAnimation();
		iv.startAnimation(anim);


	}

	/**
	 * The LoginPrefs key defaults to true when absent, so a first run goes to login. A stored
	 * false skips login and starts the bid refresh, whose last step opens MainActivity.
	 */
	public void closeActivity(){
		Log.d(TAG,"Close activity started");
		Intent intent = new Intent();

		//New user
		if(sharedPreferences.getBoolean(MyPREFERENCES,true)){
			intent.setClass(this,LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			new GetSbidCount().execute("");
		}
	}

	/**
	 * Returns true whenever the system reports an active network, without checking that it is
	 * connected; null means there is none.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	//All Service Calls

	private class GetSlvgList extends AsyncTask<String,Void,String> {
		public GetSlvg getslvg;
		@Override
		protected void onPreExecute(){
			Log.d(TAG, "GetSLVG has began");
		}

		@Override
		protected String doInBackground(String... args) {
			getslvg = new GetSlvg();
			String res ="";
			// Any exception, whether from reading the stored user or from the call, is logged and
			// leaves res empty, which then fails to parse in onPostExecute.
			try{
				Log.d(TAG, "tying background");
				Select<CurrentUsers> select = Select.from(CurrentUsers.class);
				CurrentUsers user = select.first();
				res = getslvg.Call(user.userID.toString());
				Log.d(TAG, "result from getslvg is " + res);
			}catch(Exception ex){
				Log.d(TAG,"exception occured is : " + ex.toString());
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result){
			Log.d(TAG,"result on post exec is " + result);
			try {
				JSONArray jsonArray = new JSONArray(result);
				// The old rows are deleted only after the response parses. An empty or invalid
				// response keeps the stored salvages.
				if(Select.from(SLVG.class).list().size() > 0){
					SLVG.deleteAll(SLVG.class);
				}
				// get throws JSONException for an absent key, which ends the loop after the old
				// rows are deleted, so only the records saved before that point remain.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SLVG record = new SLVG();
					// Setting record values
					record.DataType = jsonObject.get("DATA_TYPE").toString();
					record.MaxUserSbidValue = jsonObject.get("MAX_USER_SBID_VALUE").toString();
					record.SbidHighValue = jsonObject.get("SBID_HIGH_VALUE").toString();
					record.SbidUserId = jsonObject.get("SBID_USER_ID").toString();
					record.Atch1 = jsonObject.get("STRING_ATCH1").toString();
					record.Atch2 = jsonObject.get("STRING_ATCH2").toString();
					record.Atch3 = jsonObject.get("STRING_ATCH3").toString();
					record.Atch4 = jsonObject.get("STRING_ATCH4").toString();
					record.Atch5 = jsonObject.get("STRING_ATCH5").toString();
					record.Atch6 = jsonObject.get("STRING_ATCH6").toString();
					record.SlvgId = jsonObject.get("SLVG_ID").toString();
					record.SlvgCompId = jsonObject.get("SLVG_COMP_ID").toString();
					record.SlvgDate = jsonObject.get("SLVG_DATE").toString();
					record.SlvgVehNb = jsonObject.get("SLVG_VEHICLE_NB").toString();
					record.SlvgVehMake = jsonObject.get("SLVG_VEHICLE_MAKE").toString();
					record.SlvgVehType = jsonObject.get("SLVG_VEHICLE_TYPE").toString();
					record.SlvgChasisNb = jsonObject.get("SLVG_CHASIS_NB").toString();
					record.SlvgValue = jsonObject.get("SLVG_VALUE").toString();
					record.SlvgCcy = jsonObject.get("SLVG_CCY").toString();
					record.SlvgMinBid = jsonObject.get("SLVG_MIN_BID").toString();
					record.SlvgUserName = jsonObject.get("SLVG_USER_NAME").toString();
					record.SlvgMblNb = jsonObject.get("SLVG_MOBILE_NB").toString();
					record.SlvgLocation = jsonObject.get("SLVG_LOCATION").toString();
					record.SlvgSts = jsonObject.get("SLVG_STS").toString();
					record.InsuranceCompName = jsonObject.get("SLVG_COMP_NAME").toString();
					record.SlvgStsDesc = jsonObject.get("SLVG_STS_DESC").toString();
					record.IausSts = jsonObject.get("IAUS_STS").toString();
					record.IausStsDesc = jsonObject.get("IAUS_STS_DESC").toString();
					record.SlvgPreferredTime = jsonObject.get("SLVG_PREFERRED_TIME").toString();
					record.SlvgContactIns = jsonObject.get("SLVG_INSURANCE_CONTACT").toString();
					record.SlvgMobileIns = jsonObject.get("SLVG_INSURANCE_MOBILE").toString();
					record.SlvgBidEndDate = jsonObject.get("SLVG_BID_END_DATE").toString();
					// Saving record
					record.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG,e.toString());
			}

			// Routing runs whether or not parsing succeeded.
			closeActivity();
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}

	/**
	 * Fetches the active, lost and won bid counts for the stored user, replaces the SbidCount
	 * rows, then starts GetSbidData.
	 */
	private class GetSbidCount extends AsyncTask<String,Void,String> {
		public GetCount getcount;
		@Override
		protected void onPreExecute(){}

		@Override
		protected String doInBackground(String... args) {
			getcount = new GetCount();
			String res ="";
			try{
				Select<CurrentUsers> select = Select.from(CurrentUsers.class);
				CurrentUsers user = select.first();
				res = getcount.Call(user.userID);
				Log.d(TAG, "Response from GetSbidCount is: " + res);
			}catch(Exception ex){
				Log.d(TAG,"exception occured is : " + ex.toString());
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result){
			Log.d(TAG,result);
			try {
				JSONArray jsonArray = new JSONArray(result);
				// Rows are cleared only once the response parses as an array; an absent key
				// partway through leaves only the counts saved so far.
				if(Select.from(SbidCount.class).list().size() > 0){
					SbidCount.deleteAll(SbidCount.class);
				}
				for (int i =0; i< jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SbidCount count = new SbidCount();
					count.ActiveBids = jsonObject.get("BIDS_ACTIVE_COUNT").toString();
					count.LostBids = jsonObject.get("BIDS_LOST_COUNT").toString();
					count.WonBids = jsonObject.get("BIDS_WON_COUNT").toString();
					count.save();
					Log.d(TAG,"There is record on ActiveBids is: "+count.ActiveBids);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Sits outside the try, so the bid download follows even when the counts fail to
			// parse.
			new GetSbidData().execute("");
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}

	/**
	 * Last task in the chain: replaces the Sbid rows with the user's bids, then sets the routing
	 * flags and opens MainActivity.
	 */
	private class GetSbidData extends AsyncTask<String,Void,String> {
		public GetSbid getsbid;
		@Override
		protected void onPreExecute(){
		}

		@Override
		protected String doInBackground(String... args) {
			getsbid = new GetSbid();
			String res ="";
			try{
				Select<CurrentUsers> select = Select.from(CurrentUsers.class);
				CurrentUsers user = select.first();
				res = getsbid.Call(user.userID);
				Log.d(TAG, "Response from GetSbidCount is: " + res);
			}catch(Exception ex){
				Log.d(TAG,"exception occured is : " + ex.toString());
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result){
			Log.d(TAG,result);



			try {
				JSONArray jsonArray = new JSONArray(result);
				if(Select.from(Sbid.class).list().size() > 0){
					Sbid.deleteAll(Sbid.class);
				}
				for (int i =0; i< jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Sbid sbid = new Sbid();
					sbid.SbidId = jsonObject.get("SBID_ID").toString();
					sbid.SbidSlvgId = jsonObject.get("SBID_SLVG_ID").toString();
					sbid.SbidDate = jsonObject.get("SBID_DATE").toString();
					sbid.SbidValue = jsonObject.get("SBID_VALUE").toString();
					sbid.SbidSts = jsonObject.get("SBID_STS").toString();
					sbid.save();
					Log.d(TAG,"There is record on : "+sbid.SbidId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whatever the parse result. Storing false makes the next closeActivity skip
			// login. The splash is finished after MainActivity starts, so back does not return to
			// it.
			sharedPreferences.edit().putBoolean(MyPREFERENCES,false).apply();
			defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES,true).apply();
			Intent intent = new Intent();
			intent.setClass(SplashScreenActivity.this,MainActivity.class);
			startActivity(intent);
			SplashScreenActivity.this.finish();
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
}
