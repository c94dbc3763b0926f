/*
 * Shows the terms page from the app's assets in a WebView and records the user's choice. The page
 * is picked from the device language each time the screen resumes. Accept and Reject both commit
 * the KEY_TERMS_ACCEPTED flag and finish with RESULT_OK. SettingsActivity then reads that flag to
 * decide whether to stay open.
 */
package com.garvorix.Alarmes24sms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

/**
 * SMS arm/disarm...
 * Terms and conditions dialog
 * 
 */
public class TermsActivity extends Activity implements View.OnClickListener {
		
	Button btnAccept;
	Button btnReject;
	
	WebView webView;
	
	Prefs prefs;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_terms);
		
		btnAccept = findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(this);		
		
		btnReject = findViewById(R.id.btnReject);
		btnReject.setOnClickListener(this);		
		
		webView = findViewById(R.id.webView);
		
		prefs = new Prefs(this);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads one asset page when the default locale's display-language name contains "da", and
		// the other page otherwise.
		if (Locale.getDefault().getDisplayLanguage().indexOf("da") != -1)
			// Terms in Danish language
			webView.loadUrl("file:///android_asset/garantia1.html"); 
		else
			webView.loadUrl("file:///android_asset/garantia.html");
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId())  
		{
			case R.id.btnAccept:
				prefs.setValue(Prefs.KEY_TERMS_ACCEPTED, true);
		        // Commit the changes we've made...
		        prefs.save();
		        
		        setResult(Activity.RESULT_OK);        
		        
				finish();
				break;
				
			case R.id.btnReject:
				// Writing false explicitly also revokes any earlier acceptance, so lock and unlock
				// open settings again instead of sending.
				prefs.setValue(Prefs.KEY_TERMS_ACCEPTED, false);
		        // Commit the changes we've made...
		        prefs.save();
		        
		        setResult(Activity.RESULT_OK);        
				
				finish();				
				break;
		}
		
	}			

}
