/*
 * Settings screen for the alarm's phone number and its activation and disarm codes. Each time the
 * screen resumes it fills the fields from Prefs and opens TermsActivity if the terms are not yet
 * accepted. Done checks that each trimmed field has 1 to 16 characters, then saves, commits and
 * finishes. When TermsActivity returns without acceptance, this screen finishes as well, so the
 * user goes back to the main screen.
 */
package com.garvorix.Alarmes24sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * SMS arm/disarm...
 * Settings dialog
 * 
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
		
	EditText txtPhoneNo;	
	EditText txtActivationCode;
	EditText txtDisarmCode;
	ImageView imgInfo;
	Button btnDone;
	Button btnUserTerms;
	
	Prefs prefs;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		txtPhoneNo = findViewById(R.id.txtPhoneNo);
		txtActivationCode = findViewById(R.id.txtActivationCode);
		txtDisarmCode = findViewById(R.id.txtDisarmCode);
		
		btnDone = findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
		
		btnUserTerms = findViewById(R.id.btnUserTerms);
		btnUserTerms.setOnClickListener(this);	
		
		imgInfo = findViewById(R.id.imgInfo);
		imgInfo.setOnClickListener(this);
		
		prefs = new Prefs(this);
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();		
		txtPhoneNo.setText(prefs.getValue(Prefs.KEY_PHONENO, ""));
		txtActivationCode.setText(prefs.getValue(Prefs.KEY_ACTIVATION_CODE, ""));
		txtDisarmCode.setText(prefs.getValue(Prefs.KEY_DISARM_CODE, ""));
		
		// Runs on every resume, so the terms keep reappearing each time this screen is shown until
		// they are accepted.
		if (!prefs.getValue(Prefs.KEY_TERMS_ACCEPTED, false))
		{
			showTerms();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())  
		{
			case R.id.imgInfo:
			{
				// The about text joins three string resources with a blank line between each.
				String aboutUs = String.format("%s\n\n%s\n\n%s", 
						getResources().getString(R.string.gsmAppVersion),
						getResources().getString(R.string.gsmAppProvidedBy),
						getResources().getString(R.string.appDevBy));
				
				MainActivity.showMsg(this, getResources().getString(R.string.about), aboutUs);
				break;
			}
			
			case R.id.btnDone:
				saveSettings();
				break;
			
			case R.id.btnUserTerms:
				showTerms();
				break;
		}
		
	}			
	
	private void showTerms() 
	{
		// Launch the TermsActivity screen... 
		Intent termsIntent = new Intent(this, TermsActivity.class);		
		// CLEAR_TOP keeps a single TermsActivity in the task.
		termsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(termsIntent, MainActivity.TERMS_REQUEST);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);  
				
		// TermsActivity returns RESULT_OK for both accept and reject, so the stored flag, not the
		// result code, tells which button was pressed. For example, Reject stores false, so this
		// branch finishes settings too.
		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
				case MainActivity.TERMS_REQUEST:
					// Kill settings activity as well if terms are not
					// accepted
					if (!prefs.getValue(Prefs.KEY_TERMS_ACCEPTED, false)) 
					{
						setResult(Activity.RESULT_OK); 
						finish();
					}
					break;					
			}	
		}
	}	
	
	private void saveSettings()
	{
		// Do some validation...
		if (txtPhoneNo.getText().toString().trim().length() < 1 || txtPhoneNo.getText().toString().trim().length() > 16)
		{
			MainActivity.showMsg(this, 
					getResources().getString(R.string.error), 
					getResources().getString(R.string.validPhoneNo));
			return;
		}
		else if (txtActivationCode.getText().toString().trim().length() < 1 || txtActivationCode.getText().toString().trim().length() > 16)
		{
			MainActivity.showMsg(this, 
					getResources().getString(R.string.error), 
					getResources().getString(R.string.validActivationCode));
			return;
		}
		else if (txtDisarmCode.getText().toString().trim().length() < 1 || txtDisarmCode.getText().toString().trim().length() > 16)
		{
			MainActivity.showMsg(this, 
					getResources().getString(R.string.error), 
					getResources().getString(R.string.validDisarmCode));
			return;
		}
		
        // The trimmed strings are saved, matching what was validated and the length check in
        // MainActivity.
        prefs.setValue(Prefs.KEY_PHONENO, txtPhoneNo.getText().toString().trim());
        prefs.setValue(Prefs.KEY_ACTIVATION_CODE, txtActivationCode.getText().toString().trim());
        prefs.setValue(Prefs.KEY_DISARM_CODE, txtDisarmCode.getText().toString().trim());

        // Commit the changes we've made...
        prefs.save();
        
        // MainActivity ignores this result and reads Prefs again on its next click.
        setResult(Activity.RESULT_OK);        

        // Leave settings window...
		finish();				
	}

}
