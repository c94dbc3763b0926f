/*
 * Main screen that arms or disarms an alarm system by text message. Tapping lock or unlock reads
 * the stored phone number and the activation or disarm code from Prefs and sends the code to that
 * number with SmsManager. If the terms are not accepted or either value is not 1 to 16 characters
 * long, it opens SettingsActivity instead. The sent and delivered outcomes come back as broadcasts
 * to two receivers, which are registered on the first send and unregistered in onDestroy. showMsg
 * is static, so SettingsActivity uses it too.
 */
package com.garvorix.Alarmes24sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * SMS arm/disarm
 * 
 * Arms/disarms an alarm system 
 * using SMS messages.
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener {
	// Company home-page address
	final static String URL_COMPANY = "http://www.alarm-company.example";
	// Request code for SettingsActivity intent
	final static int SETTINGS_REQUEST = 1;
	
	/**
	 * SettingsActivity uses this request code when it starts TermsActivity, and checks it again in
	 * its onActivityResult.
	 */
	final static int TERMS_REQUEST = 2;

	/**
	 * Created in onCreate; each click reads the values again, so whatever SettingsActivity saved
	 * is used on the next tap.
	 */
	Prefs prefs;


	// UI references
	ImageView imgSettings;
	ImageView imgLock;
	ImageView imgUnlock;
	ImageView imgLogo;
	
	/**
	 * Handles the SMS_SENT broadcast fired through sentPI, where getResultCode carries the send
	 * outcome; result codes other than the five listed show no dialog.
	 */
	BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode())
			{
				case Activity.RESULT_OK:
					showMsg(MainActivity.this, 
							getResources().getString(R.string.success), 
							getResources().getString(R.string.msgSentSuccessfully));
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					showMsg(MainActivity.this, 
							getResources().getString(R.string.failure), 
							getResources().getString(R.string.msgSendingFailed));
					break;
			}
		}
	};
	
	/**
	 * Handles the SMS_DELIVERED broadcast; a successful delivery stays silent and only
	 * RESULT_CANCELED shows the failure dialog.
	 */
	BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode())
			{
				case Activity.RESULT_OK:
					break;
				case Activity.RESULT_CANCELED:
					showMsg(MainActivity.this, 
							getResources().getString(R.string.failure), 
							getResources().getString(R.string.msgSendingFailed));
					break;
			}
		}
	};
	
	// Set once sendSMS has registered the two receivers above.
	boolean receiversRegistered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		imgSettings = findViewById(R.id.imgSettings);
		imgSettings.setOnClickListener(this);

		imgLock = findViewById(R.id.imgLock);
		imgLock.setOnClickListener(this);
		
		imgUnlock = findViewById(R.id.imgUnlock);
		imgUnlock.setOnClickListener(this);		

		imgLogo = findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(this);
		
		prefs = new Prefs(this);		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId())  
		{
			// Show alarm settings...
			case R.id.imgSettings:
				showSettings();
				break;
				
			// Open the company's home-page address...
			case R.id.imgLogo:
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_COMPANY));
				startActivity(browserIntent);
			} 
			break;

			// Lock alarm...
			case R.id.imgLock: 
				// Arming needs accepted terms plus a phone number and activation code of 1 to 16
				// characters each, the same bounds SettingsActivity enforces. A key never saved
				// reads as "" (length 0), so it fails the check and opens settings instead of
				// sending.
				if (prefs.getValue(Prefs.KEY_TERMS_ACCEPTED, false) && 
						prefs.getValue(Prefs.KEY_PHONENO, "").length() >= 1 && 
						prefs.getValue(Prefs.KEY_PHONENO, "").length() <= 16 && 
						prefs.getValue(Prefs.KEY_ACTIVATION_CODE, "").length() >= 1 && 
						prefs.getValue(Prefs.KEY_ACTIVATION_CODE, "").length() <= 16)
				{
					sendSMS(prefs.getValue(Prefs.KEY_PHONENO, ""), prefs.getValue(Prefs.KEY_ACTIVATION_CODE, ""));
				} 
				else 
				{
					showSettings();
				}
				break;

			// Unlock alarm...
			case R.id.imgUnlock:
				// Same rule as locking, but it checks the disarm code and sends that code instead.
				if (prefs.getValue(Prefs.KEY_TERMS_ACCEPTED, false) && 
						prefs.getValue(Prefs.KEY_PHONENO, "").length() >= 1 && 
						prefs.getValue(Prefs.KEY_PHONENO, "").length() <= 16 && 
						prefs.getValue(Prefs.KEY_DISARM_CODE, "").length() >= 1 && 
						prefs.getValue(Prefs.KEY_DISARM_CODE, "").length() <= 16)
				{
					sendSMS(prefs.getValue(Prefs.KEY_PHONENO, ""), prefs.getValue(Prefs.KEY_DISARM_CODE, ""));
				} 
				else 
				{
					showSettings();
				}
				break;
				
			default:
				break;
		}
	}
	
	private void showSettings() 
	{
		// Launch the SettingsActivity screen... 
		Intent settingsIntent = new Intent(this, SettingsActivity.class);		
		// CLEAR_TOP reuses an existing SettingsActivity in this task instead of stacking a second
		// copy.
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(settingsIntent, SETTINGS_REQUEST);
	}
	
	/**
	 * The settings result is not examined; the next lock or unlock tap reads the saved values
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);  
	}

	@Override
	protected void onDestroy()
	{
		// Calling unregisterReceiver for a receiver that was never registered throws, so this flag
		// guards activities that never sent a message.
		if (receiversRegistered)
		{
			unregisterReceiver(smsSentReceiver);
			unregisterReceiver(smsDeliveredReceiver);
		}
		super.onDestroy();
	}

	
	private void sendSMS(String phoneNumber, String message)
	{		
		Toast.makeText(this, R.string.sendingSms, Toast.LENGTH_SHORT).show();

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// The sent and delivered broadcasts carry the actions matched by the IntentFilters below,
		// so the receivers get them only after they are registered.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,	new Intent(DELIVERED), 0);

		// Both receivers are registered on the first send only; onDestroy unregisters them.
		if (!receiversRegistered)
		{
			// ---when the SMS has been sent---
			registerReceiver(smsSentReceiver, new IntentFilter(SENT));
			// ---when the SMS has been delivered---
			registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));
			receiversRegistered = true;
		}
					
		// The code is sent as the message body; passing null as the service centre uses the
		// phone's default.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}
	
	/**
	 * Builds a one-button alert dialog; the empty OK listener simply lets the button dismiss it.
	 */
	public static void showMsg(Context ctx, String title, String msg) 
	{		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

}
