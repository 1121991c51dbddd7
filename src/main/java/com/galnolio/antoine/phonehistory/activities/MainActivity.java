/*
 * Hosts two tabs, history and statistics, which the bottom bar switches between, and serves as the
 * controller that the fragments call to load data. On creation it registers itself with both
 * fragment classes, then adds or restores the fragments. It starts a full load from the system and
 * prepares an interstitial ad, which some visits to the statistics tab may show. The LoadingChain
 * class runs its async tasks in sequence, applications, then documents, then usage events, each
 * started from the previous task's result handler. Its final callback refreshes both fragments, as
 * does a RESULT_OK return from the whitelist screen.
 */
package com.galnolio.antoine.phonehistory.activities;

import android.annotation.SuppressLint;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.asynctasks.ApplicationsTask;
import com.galnolio.antoine.phonehistory.asynctasks.DocumentsTask;
import com.galnolio.antoine.phonehistory.asynctasks.EventsTasks;
import com.galnolio.antoine.phonehistory.fragments.Controller;
import com.galnolio.antoine.phonehistory.fragments.HistoryFragment;
import com.galnolio.antoine.phonehistory.fragments.StatisticsFragment;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, Controller {
	private final static String TAG = "MainActivity";

	/**
	 * Matched in onActivityResult to tell the whitelist screen's result apart from any other.
	 */
	public static final int WHITELIST_REQUEST_CODE = 501;

	private InterstitialAd mInterstitialAd;

	/**
	 * Not final because a recreated activity replaces both fields in onCreate with the instances
	 * the fragment manager restored.
	 */
	private HistoryFragment historyFragment = new HistoryFragment();
	private StatisticsFragment statisticsFragment = new StatisticsFragment();
	private final FragmentManager fragmentManager = getSupportFragmentManager();
	/**
	 * Fragment currently visible; each tab switch hides it before showing the target, so it has to
	 * stay in step with what is on screen.
	 */
	private Fragment active;


	/**
	 * True after a statistics visit showed an ad; showAdNow uses it to keep ads from appearing on
	 * every visit.
	 */
	private boolean adShown = false;
	/**
	 * Failed interstitial loads for this activity instance; it is never reset, so retries stop for
	 * good once it reaches five.
	 */
	private int failCount = 0;

	/**
	 * From API 22 the platform constant is used; older versions look the service up by its literal
	 * name, which is why the lint check is suppressed.
	 */
	@SuppressLint("WrongConstant")
	private static UsageStatsManager retrieveUsageStats(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ?
				(UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE) :
				(UsageStatsManager) context.getSystemService("usagestats");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Controller dependency injection
		HistoryFragment.controller = this;
		// Both fragment classes reach this activity through static fields, set here before any
		// fragment transaction or data load starts.
		StatisticsFragment.controller = this;

		//Set up the fragments, the history one is shown first
		active = historyFragment;

		// Both fragments are added once and the statistics one is hidden. Tab switches only hide
		// and show them, so neither is recreated and each keeps its state. A recreated activity
		// gets them back from the fragment manager, with the tab that was shown.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
					.add(R.id.main_container, historyFragment, "history")
					.add(R.id.main_container, statisticsFragment, "statistics")
					.hide(statisticsFragment)
					.commit();
		} else {
			historyFragment = (HistoryFragment) fragmentManager.findFragmentByTag("history");
			statisticsFragment = (StatisticsFragment) fragmentManager.findFragmentByTag("statistics");
			// Only one fragment is ever visible, so a hidden history fragment means statistics was
			// the tab on screen.
			active = historyFragment.isHidden() ? statisticsFragment : historyFragment;
		}


		setSupportActionBar(findViewById(R.id.toolbar));

		((BottomNavigationView)findViewById(R.id.bottom_bar)).setOnNavigationItemSelectedListener(this);

		//retrieve all the data from the system
		loadDataFromSystem();

		//load the Ad
		MobileAds.initialize(this);

		// Registers test device ids so that requests from those devices get test ads.
		MobileAds.setRequestConfiguration(
				new RequestConfiguration.Builder()
						.setTestDeviceIds(Arrays.asList(new String[]{"YOUR_TEST_DEVICE_ID"}))
						.build());


		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				Log.i(TAG, "loaded !! ");
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// Failures one to four each start a new load; after the fifth the ad stays
				// unloaded, and showAdNow then skips it because isLoaded is false.
				failCount++;
				Log.e(TAG, "Ad failed to load ("+failCount+" times) : "+adError.toString());
				if(failCount < 5){
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_whitelist : onWhitelistButtonClick(); return true;
			case R.id.item_about : onAboutButtonClick(); return true;
			case R.id.item_languages: onLanguagesButtonClick(); return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including the RESULT_CANCELED the whitelist screen sets by default,
		// leaves the shown data unchanged.
		if(requestCode == WHITELIST_REQUEST_CODE && resultCode == RESULT_OK){
			historyFragment.updateWholeEventList();
			statisticsFragment.updateData();
		}
	}

	public void onAboutButtonClick(){
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	public void onWhitelistButtonClick(){
		startActivityForResult(new Intent(this, WhitelistActivity.class), WHITELIST_REQUEST_CODE);
	}

	public void onLanguagesButtonClick(){
		Toast.makeText(this, R.string.coming_soon, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.item_history:
				fragmentManager.beginTransaction().hide(active).show(historyFragment).commit();
				active = historyFragment;
				return true;

			case R.id.item_statistics:
				fragmentManager.beginTransaction().hide(active).show(statisticsFragment).commit();
				active = statisticsFragment;
				// Only the statistics tab can trigger an ad.
				showAdNow();
				return true;
		}
		// Returning false tells the bottom bar not to mark an unknown item as selected.
		return false;
	}

	/**
	 * After an ad is shown, the next visit resets adShown to false unless Math.random() exceeds
	 * 0.9044, so the following visit can show one again. If no ad is loaded, nothing happens and
	 * adShown stays false.
	 */
	private void showAdNow(){
		if(adShown){  //return the ads
			adShown = Math.random() > 0.9044;
		}else{
			//Show the interstitial ad
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				adShown = true;
			}
		}
	}

	////// Method to load data when the app starts ///////

	/**
	 * Make the app load all the data that the application needs from the system
	 * The loading is made according to the applications time range
	 */
	private void loadDataFromSystem(){
		// Uses the history fragment's static time range and loads all three sources; the refresh
		// runs only after the events task, which is the last step, has finished.
		new LoadingChain(this, HistoryFragment.startTime, HistoryFragment.endTime, new LoadingChain.OnLoaded() {
			@Override
			public void onLoaded() {
				historyFragment.updateWholeEventList();
				statisticsFragment.updateData();
			}
		}).start(LoadingChain.FLAG_ALL);
	}


	///// Controller (Entry point for fragment) //////

	@Override
	public void loadEvents(long startTime, long endTime, final Runnable onResult) {
		// Applications are not reloaded here; flag 0b110 loads only documents and usage events for
		// the given range, then runs onResult.
		new LoadingChain(this, startTime, endTime, new LoadingChain.OnLoaded() {
			@Override
			public void onLoaded() {
				onResult.run();
			}
		}).start(LoadingChain.FLAG_EVENTS_ONLY);
	}

	/**
	 * Used to make the different loaders in the good order
	 */
	private static class LoadingChain {
		// Loadable from system flags
		public static final int FLAG_APPLICATIONS = 0b001;
		public static final int FLAG_DOCUMENTS = 0b010;
		public static final int FLAG_APP_USAGE = 0b100;

		// Some usefull combinaisons
		public static final int FLAG_ALL = FLAG_APPLICATIONS | FLAG_DOCUMENTS | FLAG_APP_USAGE;
		/**
		 * 0b110: the applications bit is clear, so start begins at the documents step.
		 */
		public static final int FLAG_EVENTS_ONLY = FLAG_DOCUMENTS | FLAG_APP_USAGE;

		/**
		 * The same range is passed to both the documents task and the events task.
		 */
		private long startTime, endTime;
		private Context context;

		private OnLoaded onLoaded;


		public LoadingChain(Context context, long startTime, long endTime, OnLoaded onLoaded) {
			this.context = context;
			this.startTime = startTime;
			this.endTime = endTime;
			this.onLoaded = onLoaded;
		}

		/**
		 * Starts at the lowest step whose bit is set; each later step begins from the previous
		 * task's handler. With flags 0 nothing runs and onLoaded is never called.
		 */
		public void start(int flags){
			if((flags & FLAG_APPLICATIONS) != 0){
				_loadApplications(flags);
			}else if((flags & FLAG_DOCUMENTS) != 0){
				_loadDocuments(flags);
			}else if((flags & FLAG_APP_USAGE) != 0){
				_loadApplicationEvents();
			}
		}

		/**
		 * When this task finishes, the chain moves on to the next step whose bit is set, skipping
		 * documents if its bit is clear.
		 */
		private void _loadApplications(final int flags){
			new ApplicationsTask(context).addResultHandler(new ApplicationsTask.ResultHandler() {
				@Override
				public void onResult() {
					if((flags & FLAG_DOCUMENTS) != 0){
						_loadDocuments(flags);
					}else if((flags & FLAG_APP_USAGE) != 0){
						_loadApplicationEvents();
					}
				}
			}).execute();
		}

		/**
		 * Reads flags again in its handler, so without FLAG_APP_USAGE the chain stops here and
		 * onLoaded is not called.
		 */
		private void _loadDocuments(final int flags){
			new DocumentsTask(context).setResultHandler(new DocumentsTask.ResultHandler() {
				@Override
				public void onResult() {
					if((flags & FLAG_APP_USAGE) != 0){
						_loadApplicationEvents();
					}
				}
			}).execute(startTime, endTime);
		}

		/**
		 * Always the final step: its handler is the only one that calls finish, so onLoaded fires
		 * only when FLAG_APP_USAGE is set.
		 */
		private void _loadApplicationEvents(){
			UsageStatsManager usageStatsManager = retrieveUsageStats(context);

			new EventsTasks(context, usageStatsManager)
					.setResultHandler(new EventsTasks.ResultHandler() {
						@Override
						public void onResult() {
							finish();
						}
					})
					.execute(startTime, endTime);
		}

		private void finish(){
			onLoaded.onLoaded();
		}

		interface OnLoaded{
			void onLoaded();
		}

	}

}
