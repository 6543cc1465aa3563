/*
 * Drives the keypad activities under Robolectric and checks what a user or the system would
 * observe: filled code dots, whether cancel or delete is shown, started intents, stored
 * preferences, vibration, media player state and keyguard lock. Each test builds an activity,
 * clicks views by id, then advances the main looper so posted confirm checks run before reading
 * results. The confirm tests chain both screens: the intent the create keypad starts becomes the
 * confirm keypad's launch intent. Preferences are written into the application's shared
 * preferences, which the activities read.
 */
package com.dradador.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.dradador.ios.water.R;
import com.dradador.main.main.DeviceReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The keypad as the launcher starts it; Robolectric stands in for the device. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
	/**
	 * Gives each test its own files for the saved key images; they are deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Holds the shadow of every MediaPlayer created during the current test, in creation order;
	 * the sound tests read entry 0 as the key click player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void describeTheClickSound() {
		// Robolectric's MediaPlayer only prepares a source it has media info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30, 0));
		// Registered before the activity is built, so players created while it starts are also
		// captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * setup() takes the activity through create, start and resume, so views and listeners exist
	 * before any click.
	 */
	private static ActivityCreateKeypad2 start() {
		return Robolectric.buildActivity(ActivityCreateKeypad2.class).setup().get();
	}

	/**
	 * performClick runs the click listener at once; only work the keypad posts to the looper waits
	 * for submitted.
	 */
	private static void press(Activity keypad, int... ids) {
		for (int id : ids) {
			keypad.findViewById(id).performClick();
		}
	}

	/** Lets the posted confirm checks run; returns what the keypad started, if anything. */
	private static Intent submitted(Activity keypad) {
		// Runs every main-looper task due within 100 ms. getNextStartedActivity removes the intent
		// it returns and gives null when nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(keypad).getNextStartedActivity();
	}

	/**
	 * The started intent carries "new_password", so the confirm screen expects exactly the code
	 * pressed here.
	 */
	private static ActivityConfirmKeypad confirmScreenFor(int... ids) {
		ActivityCreateKeypad2 create = start();
		press(create, ids);
		return Robolectric.buildActivity(ActivityConfirmKeypad.class, submitted(create)).setup().get();
	}

	/**
	 * A dot counts as filled only if its drawable came from R.drawable.feelpass; any other
	 * drawable counts as empty, giving a result from 0 to 4.
	 */
	private static int filledDots(Activity keypad) {
		int filled = 0;
		for (int id : new int[] { R.id.imgpass1, R.id.imgpass2, R.id.imgpass3, R.id.imgpass4 }) {
			ImageView dot = keypad.findViewById(id);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.feelpass) {
				filled++;
			}
		}
		return filled;
	}

	/**
	 * Cancel and delete swap places: exactly one of them is visible, and cancel shows only while
	 * no digit is entered.
	 */
	private static void assertCancelShown(Activity keypad, boolean shown) {
		assertEquals(shown ? View.VISIBLE : View.GONE, keypad.findViewById(R.id.cancel_btn).getVisibility());
		assertEquals(shown ? View.GONE : View.VISIBLE, keypad.findViewById(R.id.back_btn).getVisibility());
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Holds the stored "password", the "sound_on" switch and the idle lock times used below.
	 */
	private static SharedPreferences settings() {
		return prefs("hpv.main.preferences");
	}

	@Test
	public void fourDigitsGoToTheConfirmScreenAndAFifthIsIgnored() {
		ActivityCreateKeypad2 keypad = start();
		press(keypad, R.id.zero_btn, R.id.seven_btn);
		assertEquals(2, filledDots(keypad));
		assertCancelShown(keypad, false);
		// With "07" entered, 1 and 0 fill the fourth dot; 9 is a fifth press and is dropped, so
		// the extra is "0710".
		press(keypad, R.id.one_btn, R.id.zero_btn, R.id.nine_btn);
		assertEquals(4, filledDots(keypad));
		Intent next = submitted(keypad);
		assertEquals(ActivityConfirmKeypad.class.getName(), next.getComponent().getClassName());
		assertEquals("0710", next.getStringExtra("new_password"));
		assertTrue(keypad.isFinishing());
	}

	@Test
	public void deleteRemovesTheLastDigitAndALongPressClearsAll() {
		ActivityCreateKeypad2 keypad = start();
		// 1, 2, delete leaves "1"; 3 makes "13", and the long press then clears all of it.
		press(keypad, R.id.one_btn, R.id.two_btn, R.id.back_btn);
		assertEquals(1, filledDots(keypad));
		press(keypad, R.id.three_btn);
		keypad.findViewById(R.id.back_btn).performLongClick();
		assertEquals(0, filledDots(keypad));
		assertCancelShown(keypad, true);
		// 4, 5, 6, delete leaves "45"; 7 and 8 complete "4578".
		press(keypad, R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.back_btn, R.id.seven_btn, R.id.eight_btn);
		assertEquals("4578", submitted(keypad).getStringExtra("new_password"));
	}

	@Test
	public void cancelClosesTheKeypad() {
		ActivityCreateKeypad2 keypad = start();
		press(keypad, R.id.cancel_btn);
		assertTrue(keypad.isFinishing());
	}

	@Test
	public void aKeyPressAnimatesAndClicks() {
		ActivityCreateKeypad2 keypad = start();
		press(keypad, R.id.five_btn);
		assertTrue(((AnimationDrawable) keypad.findViewById(R.id.five_btn).getBackground()).isRunning());
		// STARTED shows the click sound was played for the press.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void soundOffKeepsTheKeysSilent() {
		settings().edit().putBoolean("sound_on", false).commit();
		ActivityCreateKeypad2 keypad = start();
		press(keypad, R.id.five_btn);
		// The player is still created and prepared, but with sound off it is never started.
		assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());
	}

	@Test
	public void savedImagesReplaceTheKeysThatHaveAFile() throws Exception {
		File image = folder.newFile("one.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Ten colon-separated entries, one per key in order. The first names a real PNG, so key
		// one gets a bitmap. "None" and a path to a file that does not exist both leave the
		// animated background.
		prefs("MY_PREFS").edit().putString("list_image_btns",
				image + ":None:" + folder.getRoot() + "/gone.png:None:None:None:None:None:None:None").commit();
		ActivityCreateKeypad2 keypad = start();
		assertTrue(keypad.findViewById(R.id.one_btn).getBackground() instanceof BitmapDrawable);
		assertTrue(keypad.findViewById(R.id.two_btn).getBackground() instanceof AnimationDrawable);
		assertTrue(keypad.findViewById(R.id.three_btn).getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void fewerThanTenSavedImagesAreIgnored() throws Exception {
		File image = folder.newFile("one.png");
		// Only nine entries, so the whole list is ignored, even though the first names an existing
		// file.
		prefs("MY_PREFS").edit().putString("list_image_btns",
				image + ":None:None:None:None:None:None:None:None").commit();
		ActivityCreateKeypad2 keypad = start();
		assertTrue(keypad.findViewById(R.id.one_btn).getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void aRingingCallClosesTheKeypadWhichStopsListeningOnceDestroyed() {
		// The controller is kept so the test can drive the activity on to destroy; setCallState
		// notifies the registered phone listener.
		ActivityController<ActivityCreateKeypad2> controller = Robolectric.buildActivity(ActivityCreateKeypad2.class).setup();
		TelephonyManager phone = controller.get().getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// LISTEN_NONE shows the listener was unregistered during teardown.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
	}

	@Test
	public void anAnsweredCallClosesTheKeypadButIdleDoesNot() {
		ActivityCreateKeypad2 keypad = start();
		TelephonyManager phone = keypad.getSystemService(TelephonyManager.class);
		// An idle call state leaves the keypad open; only ringing or off-hook close it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(keypad.isFinishing());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(keypad.isFinishing());
	}

	@Test
	public void confirmingTheSameCodeStoresIt() {
		ActivityConfirmKeypad confirm = confirmScreenFor(R.id.two_btn, R.id.zero_btn, R.id.two_btn, R.id.six_btn);
		// Pressing 2, 0, 2, 6 again matches "2026", so it is stored under "password".
		press(confirm, R.id.two_btn, R.id.zero_btn, R.id.two_btn, R.id.six_btn);
		submitted(confirm);
		assertEquals("2026", settings().getString("password", null));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void anotherCodeVibratesAndClearsForARetry() {
		ActivityConfirmKeypad confirm = confirmScreenFor(R.id.two_btn, R.id.zero_btn, R.id.two_btn, R.id.six_btn);
		// "2027" differs from "2026" in the last digit, so the screen vibrates, clears the dots
		// and stores nothing. The retry below with the matching code is then accepted.
		press(confirm, R.id.two_btn, R.id.zero_btn, R.id.two_btn, R.id.seven_btn);
		submitted(confirm);
		assertTrue(shadowOf(confirm.getSystemService(Vibrator.class)).isVibrating());
		assertEquals(0, filledDots(confirm));
		assertCancelShown(confirm, true);
		assertNull(settings().getString("password", null));
		assertFalse(confirm.isFinishing());
		press(confirm, R.id.two_btn, R.id.zero_btn, R.id.two_btn, R.id.six_btn);
		submitted(confirm);
		assertEquals("2026", settings().getString("password", null));
	}

	/** The time of day in seconds, counted as lockIfIdle counts it. */
	private static int secondsOfDay() {
		Calendar cal = Calendar.getInstance();
		// Calendar.HOUR uses the 12-hour clock, 0 to 11. For example, 3:05:10 PM gives 3*3600 +
		// 5*60 + 10 = 11110.
		return cal.get(Calendar.HOUR) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}

	private static boolean locked(Activity keypad) {
		return keypad.getSystemService(KeyguardManager.class).isKeyguardLocked();
	}

	private static void enableAdmin(Activity keypad) {
		// Marks DeviceReceiver as an active device admin in the shadow policy manager.
		shadowOf(keypad.getSystemService(DevicePolicyManager.class))
				.setActiveAdmin(new ComponentName(keypad, DeviceReceiver.class));
	}

	@Test
	public void theIdleLockLocksWithTheAdminActive() {
		ActivityCreateKeypad2 keypad = start();
		// Last unlock 62 s ago and last resume 30 s ago; with the admin active, one run of the
		// task locks.
		settings().edit().putInt("recent_unlock", secondsOfDay() - 62)
				.putInt("recent_resume", secondsOfDay() - 30).commit();
		enableAdmin(keypad);
		// The task is run directly rather than waiting for the looper to run it.
		keypad.idleLockTask.run();
		assertTrue(locked(keypad));
	}

	@Test
	public void theIdleLockWaitsForTheAdminAndARecentUnlockToPass() {
		ActivityCreateKeypad2 keypad = start();
		// Both times 100 s ago, but no admin is active yet, so the first run does not lock.
		settings().edit().putInt("recent_unlock", secondsOfDay() - 100)
				.putInt("recent_resume", secondsOfDay() - 100).commit();
		keypad.idleLockTask.run();
		assertFalse(locked(keypad));
		enableAdmin(keypad);
		// Now the admin is active, but the unlock is stamped at the current second, so the second
		// run still does not lock.
		settings().edit().putInt("recent_unlock", secondsOfDay()).commit();
		keypad.idleLockTask.run();
		assertFalse(locked(keypad));
	}
}
