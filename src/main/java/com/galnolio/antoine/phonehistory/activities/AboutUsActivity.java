/*
 * Sets up the about screen: a toolbar whose navigation arrow acts as back, and two rows, contact
 * us and rate us, that share the activity as their click listener.
 */
package com.galnolio.antoine.phonehistory.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.ContactUsDialog;
import com.galnolio.antoine.phonehistory.Utils;

/**
 * About screen: contact us and rate us.
 */
public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.tv_contact_us).setOnClickListener(this);
		findViewById(R.id.tv_rate_us).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the tapped view's id: contact us opens ContactUsDialog, rate us calls
		// Utils.rateUs, and any other id does nothing.
		switch (view.getId()) {
			case R.id.tv_contact_us:
				new ContactUsDialog(this).show();
				break;
			case R.id.tv_rate_us:
				Utils.rateUs(this);
				break;
		}
	}
}
