/*
 * Robolectric tests cover the settings screen and the terms screen, reached from the main screen.
 * Each started intent is followed by starting the target activity through start(), so each screen
 * runs its normal lifecycle; results are handed back with receiveResult because no real activity
 * stack returns them. Preferences, launching and clicking come from MainActivityTest's helpers.
 * One test changes the JVM-wide default locale, so every test saves it and restores it afterwards.
 */
package com.garvorix.Alarmes24sms;

import static com.garvorix.Alarmes24sms.MainActivityTest.click;
import static com.garvorix.Alarmes24sms.MainActivityTest.launch;
import static com.garvorix.Alarmes24sms.MainActivityTest.prefs;
import static com.garvorix.Alarmes24sms.MainActivityTest.sms;
import static com.garvorix.Alarmes24sms.MainActivityTest.start;
import static com.garvorix.Alarmes24sms.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * JUnit makes a new instance for each test, so this captures the default locale before that
	 * test runs.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Follows the activity that {@code from} started, as Android would start it. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Comparing class names first makes a wrong target fail with a clear assertion instead of
		// a cast error inside start().
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** Settings opened from the main screen's settings image. */
	private static SettingsActivity openSettings(MainActivity main) {
		click(main, R.id.imgSettings);
		return follow(main, SettingsActivity.class);
	}

	/**
	 * Only fills the fields; nothing is stored until Done is clicked.
	 */
	private static void type(Activity settings, String phoneNo, String activationCode, String disarmCode) {
		((EditText) settings.findViewById(R.id.txtPhoneNo)).setText(phoneNo);
		((EditText) settings.findViewById(R.id.txtActivationCode)).setText(activationCode);
		((EditText) settings.findViewById(R.id.txtDisarmCode)).setText(disarmCode);
	}

	private static String text(Activity settings, int id) {
		return ((EditText) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowTheStoredValues() throws Exception {
		store(true, "+4512345678", "ARM1", "OFF1");
		SettingsActivity settings = openSettings(launch());
		assertEquals("+4512345678", text(settings, R.id.txtPhoneNo));
		assertEquals("ARM1", text(settings, R.id.txtActivationCode));
		assertEquals("OFF1", text(settings, R.id.txtDisarmCode));
		// With the terms already accepted, opening settings starts no further activity.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void withoutTermsSettingsOpenTermsAndARejectionClosesBoth() throws Exception {
		// Nothing is stored, so the terms are not accepted and settings opens the terms screen
		// straight away.
		SettingsActivity settings = openSettings(launch());
		TermsActivity terms = follow(settings, TermsActivity.class);
		click(terms, R.id.btnReject);
		assertTrue(terms.isFinishing());
		// The default of true means a false result can only come from a stored rejection.
		assertFalse(prefs().getValue(Prefs.KEY_TERMS_ACCEPTED, true));

		// The result code is the same as in the accepting test, where settings stays open; here
		// the stored flag is false and settings finishes with RESULT_OK.
		shadowOf(settings).receiveResult(terms.getIntent(), Activity.RESULT_OK, null);
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void doneStoresTheTrimmedValuesAndCloses() throws Exception {
		store(true, "", "", "");
		SettingsActivity settings = openSettings(launch());
		// Leading and trailing spaces are typed so the stored values prove trimming.
		type(settings, " +4587654321 ", " ARM2", "OFF2 ");
		click(settings, R.id.btnDone);
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("+4587654321", prefs().getValue(Prefs.KEY_PHONENO, null));
		assertEquals("ARM2", prefs().getValue(Prefs.KEY_ACTIVATION_CODE, null));
		assertEquals("OFF2", prefs().getValue(Prefs.KEY_DISARM_CODE, null));
	}

	@Test
	public void doneRejectsAnEmptyOrTooLongFieldAndStoresNothing() throws Exception {
		// The last column names the string resource expected as the error message, resolved by
		// name further down.
		String[][] cases = {
				// phone, activation, disarm, message
				{"", "ARM2", "OFF2", "validPhoneNo"},
				{"+4587654321", "12345678901234567", "OFF2", "validActivationCode"},
				{"+4587654321", "ARM2", "", "validDisarmCode"},
		};
		store(true, "+4512345678", "ARM1", "OFF1");
		SettingsActivity settings = openSettings(launch());
		// The same screen is reused for every row, since a rejected Done leaves it open and the
		// next row types over the fields.
		for (String[] c : cases) {
			type(settings, c[0], c[1], c[2]);
			click(settings, R.id.btnDone);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Error", shadowOf(dialog).getTitle());
			// getIdentifier looks up the resource id from its name at run time and returns 0 if no
			// such string exists.
			int message = settings.getResources().getIdentifier(c[3], "string", settings.getPackageName());
			assertEquals(settings.getString(message), shadowOf(dialog).getMessage());
		}
		// After three rejections the screen is still open and the originally stored values are
		// unchanged.
		assertFalse(settings.isFinishing());
		assertEquals("+4512345678", prefs().getValue(Prefs.KEY_PHONENO, null));
		assertEquals("ARM1", prefs().getValue(Prefs.KEY_ACTIVATION_CODE, null));
		assertEquals("OFF1", prefs().getValue(Prefs.KEY_DISARM_CODE, null));
	}

	@Test
	public void infoShowsTheAboutDialog() throws Exception {
		store(true, "", "", "");
		SettingsActivity settings = openSettings(launch());
		click(settings, R.id.imgInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(dialog).getTitle());
		// The expected message is three strings separated by blank lines.
		assertEquals(settings.getString(R.string.gsmAppVersion) + "\n\n" + settings.getString(R.string.gsmAppProvidedBy)
				+ "\n\n" + settings.getString(R.string.appDevBy), shadowOf(dialog).getMessage());
	}

	@Test
	public void userTermsButtonOpensTheTerms() throws Exception {
		store(true, "", "", "");
		SettingsActivity settings = openSettings(launch());
		click(settings, R.id.btnUserTerms);
		follow(settings, TermsActivity.class);
	}

	@Test
	public void termsLoadTheDanishPageForADanishLocale() throws Exception {
		SettingsActivity settings = openSettings(launch());
		TermsActivity terms = follow(settings, TermsActivity.class);
		// Under the default locale the terms screen loads garantia.html from the assets.
		assertEquals("file:///android_asset/garantia.html", shadowOf(terms.webView).getLastLoadedUrl());

		// The locale is changed after the first terms screen was created, so only the terms screen
		// started next sees it; restoreLocale undoes it after the test.
		Locale.setDefault(new Locale("da", "DK"));
		click(settings, R.id.btnUserTerms);
		terms = follow(settings, TermsActivity.class);
		assertEquals("file:///android_asset/garantia1.html", shadowOf(terms.webView).getLastLoadedUrl());
	}

	@Test
	public void acceptingTheTermsAndSavingLetsTheMainScreenArm() throws Exception {
		MainActivity main = launch();
		SettingsActivity settings = openSettings(main);
		TermsActivity terms = follow(settings, TermsActivity.class);
		click(terms, R.id.btnAccept);
		assertTrue(terms.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		// The accept result is handed to settings by hand; unlike the rejecting case, settings
		// stays open for input.
		shadowOf(settings).receiveResult(terms.getIntent(), Activity.RESULT_OK, null);
		assertFalse(settings.isFinishing());

		type(settings, "+4587654321", "ARM2", "OFF2");
		click(settings, R.id.btnDone);
		// Main gets the settings result by hand as well; the arm click must then send ARM2, the
		// code just saved, since nothing was stored at launch.
		shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK, null);
		click(main, R.id.imgLock);
		assertEquals("ARM2", sms().getLastSentTextMessageParams().getText());
	}
}
