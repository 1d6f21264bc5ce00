/*
 * Collects a waist measurement, stores it in centimetres under the key waist in the private
 * wactivate preferences, then opens ScaleCompleteActivity. The unit is read from the switch's
 * label at click time, and inches are converted before storing. Invalid input only shows a toast
 * and stays on this screen.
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

public class ScaleWaistActivity extends BaseActivity {
	

	Switch unitSwitch;
	EditText waisttxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wscale_waist);
		waisttxt=(EditText)findViewById(R.id.editText1);
		unitSwitch = (Switch)findViewById(R.id.switch1);
		Button  b = (Button)findViewById(R.id.button1);
		// Set before the listener is attached, so this call does not relabel the switch; its text
		// comes from the layout until the user toggles it, and the click handler branches on that
		// text, not on the checked state.
		unitSwitch.setChecked(true);
		// Set an OnChangeListener
		unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		      boolean isChecked) {
		        if (isChecked) {
		           // The toggle is enabled
		        	unitSwitch.setText("inches");
		        } else {
		           // The toggle is disabled
		        	unitSwitch.setText("cms");
		        }
		    }
		});
		
		
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Exact, case-sensitive match on the label; any other label text takes the inches
				 // branch.
				 if((unitSwitch.getText().toString()).equals("cms")){
					 // Only a number passes, as Float.parseFloat reads it; anything else gets the
					 // message.
					 if(waisttxt.getText().toString().matches(ScaleHipActivity.NUMBER)){
						 SharedPreferences.Editor editor ;
							
					    	SharedPreferences sharedPreferences = getSharedPreferences("wactivate", MODE_PRIVATE);
				                editor = sharedPreferences.edit();
				                editor.putFloat("waist", Float.parseFloat(waisttxt.getText().toString()));
				                
				                // commit writes synchronously, so the value is stored before the
				                // next screen starts and can be read there.
				                editor.commit(); 
							 
				        	Intent i =new Intent(ScaleWaistActivity.this,ScaleCompleteActivity.class);
				        	startActivity(i);
					 }else{
						 Toast.makeText(getApplicationContext(), "Enter valid value", 
								   Toast.LENGTH_SHORT).show();
					 }
				    	
				    }else{
				    	// Same number check as the centimetre branch. For example, 32 entered here
				    	// is stored as 32 * 2.54 = 81.28.
				    	if(waisttxt.getText().toString().matches(ScaleHipActivity.NUMBER)){
				    	// Inches are stored as centimetres
				    	Double cms = Double.parseDouble(waisttxt.getText().toString())*2.54;
				    	SharedPreferences.Editor editor ;
						
				    	SharedPreferences sharedPreferences = getSharedPreferences("wactivate", MODE_PRIVATE);
			                editor = sharedPreferences.edit();
			                // Converted as a Double, then narrowed to float so both branches store
			                // the same type under the same key.
			                editor.putFloat("waist", cms.floatValue());
			                editor.commit(); 
			                Intent i =new Intent(ScaleWaistActivity.this,ScaleCompleteActivity.class);
				        	
				        	startActivity(i);
				    	}else{
				    		Toast.makeText(getApplicationContext(), "Enter valid value", 
									   Toast.LENGTH_SHORT).show();
				    	}
				    }
			}
			
			
		});
		
	}
}
