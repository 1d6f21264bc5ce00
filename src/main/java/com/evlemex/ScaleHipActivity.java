/*
 * Reads a hip measurement, converts it to centimetres when needed, stores it as the float "hip" in
 * the "wactivate" preferences and opens ScaleWaistActivity. The unit comes from the switch's text,
 * not its checked state. Only the exact text "cms" means centimetres; anything else is read as
 * inches.
 */
package com.evlemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

public class ScaleHipActivity extends BaseActivity {
	/** A number as Float.parseFloat reads it from these fields: "40", "40.5", ".5", "-3". */
	static final String NUMBER = "-?(\\d+\\.?\\d*|\\.\\d+)";
	EditText hiptxt;
	Switch unitSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wscale_hip);
		hiptxt = (EditText) findViewById(R.id.editText1);
		unitSwitch = (Switch) findViewById(R.id.switch1);
		// Called before the listener is attached, so it changes no text; until the user toggles,
		// the switch shows its layout text.
		unitSwitch.setChecked(true);
		unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The toggle is enabled
					unitSwitch.setText("inches");
				} else {
					// The toggle is disabled
					
					unitSwitch.setText("cms");
				}

			}
		});

		Button button = (Button) findViewById(R.id.button1);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unitSwitch.getText().toString().equals("cms")) {
					// Only a number passes, as Float.parseFloat reads it.
					if (hiptxt.getText().toString().matches(NUMBER)) {
						SharedPreferences.Editor editor = getSharedPreferences(
								"wactivate", MODE_PRIVATE).edit();
						editor.putFloat("hip",
								Float.parseFloat(hiptxt.getText().toString()));

						// commit() stores the value synchronously before ScaleWaistActivity
						// starts.
						editor.commit();
						Intent activate = new Intent(ScaleHipActivity.this,
								ScaleWaistActivity.class);
						startActivity(activate);
					} else {
						Toast.makeText(getApplicationContext(),
								"Enter valid value", Toast.LENGTH_SHORT).show();
					}

				} else {

					// matches needs the whole string to fit NUMBER, so empty input or trailing
					// spaces fail and show the toast.
					if (hiptxt.getText().toString().matches(NUMBER)) {
						// Converts inches to centimetres, so 10 becomes 25.4.
						Double valueincms = Double.parseDouble(hiptxt.getText()
								.toString()) * 2.54;

						SharedPreferences.Editor editor = getSharedPreferences(
								"wactivate", MODE_PRIVATE).edit();
						editor.putFloat("hip", valueincms.floatValue());

						editor.commit();
						Intent activate = new Intent(ScaleHipActivity.this,
								ScaleWaistActivity.class);
						startActivity(activate);
					} else {
						Toast.makeText(getApplicationContext(),
								"Enter valid value", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

	}

}
