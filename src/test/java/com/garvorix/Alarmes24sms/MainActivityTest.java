/*
 * Robolectric tests drive the main screen by clicking its images, then check the SMS recorded by
 * the shadow SmsManager, the activity started next and the latest dialog. Each test stores the
 * four preferences before launching, so the new activity finds them, and drains the main looper
 * after every start, click or report so that posted work runs before any assertion. Sent and
 * delivered reports are simulated as ordered broadcasts that carry a result code. The static
 * helpers are also used by SettingsActivityTest.
 */
package com.garvorix.Alarmes24sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as Android does: the package manager's launch intent for the package. */
	static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolving the class through the launch intent ties the test to the manifest's launcher
		// entry; if that entry is not MainActivity, the cast below throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (MainActivity) start(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Creates, starts and resumes the activity for the intent, as Android would, and lets it settle. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, post-create, resume and makes the activity visible; idle()
		// then runs whatever those callbacks posted to the main looper.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Without this, a message sent in an earlier test would satisfy or break the null check in a
	 * later one.
	 */
	@Before
	public void forgetSentMessages() {
		// SmsManager.getDefault() keeps one instance, and its record, from test to test.
		sms().clearLastSentTextMessageParams();
	}

	/**
	 * All four values are written and saved in one step, so every test starts from a complete,
	 * known set.
	 */
	static void store(boolean terms, String phoneNo, String activationCode, String disarmCode) {
		Prefs prefs = prefs();
		prefs.setValue(Prefs.KEY_TERMS_ACCEPTED, terms);
		prefs.setValue(Prefs.KEY_PHONENO, phoneNo);
		prefs.setValue(Prefs.KEY_ACTIVATION_CODE, activationCode);
		prefs.setValue(Prefs.KEY_DISARM_CODE, disarmCode);
		prefs.save();
	}

	static Prefs prefs() {
		return new Prefs(RuntimeEnvironment.getApplication());
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click lets handlers posted by the click run before the test asserts on
		// toasts, SMS or started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Class<?> nextStarted(Activity activity) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
		// the next start or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown in the current test.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void startShowsTheFourImagesAndTheSettingsMenu() throws Exception {
		MainActivity main = launch();
		for (int id : new int[] {R.id.imgSettings, R.id.imgLogo, R.id.imgLock, R.id.imgUnlock}) {
			assertNotNull(((ImageView) main.findViewById(id)).getDrawable());
		}
		// The window fills its options panel through onCreatePanelMenu.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.imgSettings)).getMenu();
		assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
	}

	@Test
	public void armSendsTheActivationCodeToTheStoredNumber() throws Exception {
		store(true, "+4512345678", "ARM1", "OFF1");
		click(launch(), R.id.imgLock);
		assertEquals("Sending SMS…", ShadowToast.getTextOfLatestToast());
		assertEquals("+4512345678", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("ARM1", sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void disarmSendsTheDisarmCode() throws Exception {
		store(true, "+4512345678", "ARM1", "OFF1");
		click(launch(), R.id.imgUnlock);
		assertEquals("OFF1", sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void armAndDisarmOpenSettingsUntilTermsAndCodesAreValid() throws Exception {
		// Each row breaks exactly one requirement: terms not accepted, empty phone, a 17-character
		// activation code, and an empty disarm code; the last row clicks unlock so the disarm path
		// is covered too.
		String[][] cases = {
				// terms, phone, activation, disarm, image clicked
				{"false", "+4512345678", "ARM1", "OFF1", "lock"},
				{"true", "", "ARM1", "OFF1", "lock"},
				{"true", "+4512345678", "12345678901234567", "OFF1", "lock"},
				{"true", "+4512345678", "ARM1", "", "unlock"},
		};
		for (String[] c : cases) {
			store(Boolean.parseBoolean(c[0]), c[1], c[2], c[3]);
			MainActivity main = launch();
			click(main, c[4].equals("lock") ? R.id.imgLock : R.id.imgUnlock);
			assertEquals(SettingsActivity.class, nextStarted(main));
		}
		// Checked once after the loop: none of the four invalid setups may have sent a message.
		assertNull(sms().getLastSentTextMessageParams());
	}

	/**
	 * The initial result code of an ordered broadcast is what a receiver reads through
	 * getResultCode, so resultCode stands for the outcome of the send or delivery.
	 */
	private static void report(String action, int resultCode) {
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(
				new Intent(action), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sentAndDeliveryReportsShowTheirDialogs() throws Exception {
		store(true, "+4512345678", "ARM1", "OFF1");
		click(launch(), R.id.imgLock);

		// Three reports in turn: a failed delivery, a successful send, then a send error; each
		// must replace the latest dialog with a new one that has the expected title.
		report("SMS_DELIVERED", Activity.RESULT_CANCELED);
		assertEquals("Failure", dialogTitle());
		report("SMS_SENT", Activity.RESULT_OK);
		assertEquals("Success", dialogTitle());
		report("SMS_SENT", SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("Failure", dialogTitle());
	}

	@Test
	public void unlistedCodesAndASuccessfulDeliveryStaySilent() throws Exception {
		store(true, "+4512345678", "ARM1", "OFF1");
		click(launch(), R.id.imgLock);

		report("SMS_DELIVERED", Activity.RESULT_OK);
		// RESULT_FIRST_USER + 100 is a code the screen is expected to ignore, like a successful
		// delivery.
		report("SMS_SENT", Activity.RESULT_FIRST_USER + 100);
		assertNull(dialogTitle());
	}

	@Test
	public void aReportShowsOneDialogHoweverOftenArmIsPressedAndNoneOnceTheScreenIsGone() throws Exception {
		store(true, "+4512345678", "ARM1", "OFF1");
		// Built directly rather than through launch() so the controller stays available for
		// destroy().
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.imgLock);
		// Two presses before a single report: exactly one dialog is expected, not one per press.
		click(main.get(), R.id.imgLock);
		report("SMS_SENT", Activity.RESULT_OK);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// After destroy, a failed delivery must add no dialog, so the count stays at 1.
		main.destroy();
		report("SMS_DELIVERED", Activity.RESULT_CANCELED);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void logoOpensTheCompanyPage() throws Exception {
		MainActivity main = launch();
		click(main, R.id.imgLogo);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(MainActivity.URL_COMPANY, view.getDataString());
	}
}
