/*
 * Lists the whitelisted applications and lets the user remove them one at a time. Each removal
 * updates the stored whitelist, reloads the list from it, and sets RESULT_OK so the caller knows
 * to refresh its history. The inner ViewInterface class holds the recycler view, its adapter and
 * the empty-state view.
 */
package com.galnolio.antoine.phonehistory.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.whitelist.Adapter;
import com.galnolio.antoine.phonehistory.UI.whitelist.ViewHolder;
import com.galnolio.antoine.phonehistory.data_access.Service;
import com.galnolio.antoine.phonehistory.model.Application;

import java.util.List;

/**
 * Receives remove requests from list rows through the adapter, which is given this activity as its
 * handler.
 */
public class WhitelistActivity extends AppCompatActivity implements ViewHolder.Handler {
	private ViewInterface viewInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whitelist);

		// Must come after setContentView because the ViewInterface constructor looks up its views
		// by id.
		viewInterface = new ViewInterface();

		// By default, we do not have to reload the history.
		setResult(RESULT_CANCELED);

		// Load data on the screen
		loadApplicationWhitelist();
	}

	/**
	 * Reads the whitelist again from the Service on each call, so the screen always shows what is
	 * stored now.
	 */
	private void loadApplicationWhitelist(){
		Service service = new Service(this);

		//Load the application whitelist into the viewInterface;
		List<Application> applicationWhitelist = service.getApplicationWhitelist();
		viewInterface.setApplicationWhitelist(applicationWhitelist);
	}

	@Override
	public void unWhitelistApplication(Application application) {
		// The result stays RESULT_OK for the rest of this screen's life, even if the list becomes
		// empty afterwards.
		Service service = new Service(this);

		// Remove the application from the whitelist
		service.unWhitelistApplication(application);

		// We have to reload the event list
		setResult(RESULT_OK);

		// Reload the application list
		loadApplicationWhitelist();
	}

	/**
	 * Wraps the view setup so the activity code only hands it lists to display.
	 */
	private class ViewInterface{
		private Adapter adapter;
		private View viewEmpty;

		public ViewInterface(){
			RecyclerView recyclerView = findViewById(R.id.recycler_view);
			viewEmpty = findViewById(R.id.tv_empty);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// The toolbar's navigation button behaves like the back button, so the result set so
			// far is returned to the caller.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			adapter = new Adapter();
			adapter.setHandler(WhitelistActivity.this);

			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(WhitelistActivity.this));
			recyclerView.setAdapter(adapter);
		}

		public void setApplicationWhitelist(List<Application> applicationWhitelist) {
			// An empty list shows the empty view and hides nothing else; the adapter still
			// receives the empty list, so no stale rows remain.
			viewEmpty.setVisibility(applicationWhitelist.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.setWhiteList(applicationWhitelist);
		}
	}

}
