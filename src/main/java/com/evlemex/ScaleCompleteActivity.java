package com.evlemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Last scale-setup screen: hip and waist are stored, so Done marks the scale as activated in the
 * "wactivate" preferences (logout removes the mark) and returns to the home screen.
 */
public class ScaleCompleteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scale_complete);
		Button done = (Button) findViewById(R.id.btnDone);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSharedPreferences("wactivate", MODE_PRIVATE).edit()
						.putBoolean("activated", true).commit();
				Intent intent = new Intent(ScaleCompleteActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
