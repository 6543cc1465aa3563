/*
 * Lets the user type a new four-digit code on a ten-key keypad and passes it to
 * ActivityConfirmKeypad for confirmation. Each digit press restarts that key's frame animation,
 * can play a click sound, and calls appendDigit, which updates enteredDigits, digitCount and the
 * four indicator dots together. It then calls scheduleConfirm, which posts confirmTask 80 ms
 * later; submitIfFull opens the confirm screen with the code under "new_password" once exactly
 * four digits are held. Keys can show custom images whose paths are read from preferences. An
 * incoming or active phone call closes the screen, and onDestroy removes that phone listener and
 * releases the sound player.
 */
package com.dradador.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradador.ios.water.R;
import com.dradador.main.main.DeviceReceiver;

import java.io.File;
import java.util.Calendar;

@SuppressWarnings("unused")
public class ActivityCreateKeypad2 extends Activity {
	/**
	 * The delete key. It is also looked up as backBtnIndicator with the same id, so the visibility
	 * changes in updatePasswordDots show and hide this key.
	 */
	ImageView backBtn;
	ImageView cancelBtn;
	ImageView backBtnIndicator;
	private RelativeLayout oneButton;
	private RelativeLayout twoButton;
	private RelativeLayout threeButton;
	private RelativeLayout fourButton;
	private RelativeLayout fiveButton;
	private RelativeLayout sixButton;
	private RelativeLayout sevenButton;
	private RelativeLayout eightButton;
	private RelativeLayout nineButton;
	private RelativeLayout zeroButton;
	/**
	 * Digits typed so far, at most maxDigits long. digitCount must match its length, so
	 * appendDigit, the delete key, the long press and resetTask each change both values.
	 */
	StringBuilder enteredDigits;
	private int digitCount;
	private SharedPreferences imagePrefs;
	SharedPreferences settingsPrefs;
	/**
	 * Each of these is taken from its key's background right after setBackgroundResource, and that
	 * key's click restarts it.
	 */
	private AnimationDrawable oneAnim;
	private AnimationDrawable twoAnim;
	private AnimationDrawable threeAnim;
	private AnimationDrawable fourAnim;
	private AnimationDrawable fiveAnim;
	private AnimationDrawable sixAnim;
	private AnimationDrawable sevenAnim;
	private AnimationDrawable eightAnim;
	private AnimationDrawable nineAnim;
	private AnimationDrawable zeroAnim;
	private AnimationDrawable backAnim;
	private AnimationDrawable cancelAnim;
	/**
	 * Created in onCreate and released in onDestroy. It plays only while soundOn is true.
	 */
	private MediaPlayer clickSound;
	ImageView passImage1;
	ImageView passImage2;
	ImageView passImage3;
	ImageView passImage4;
	/**
	 * Preferences file holding "list_image_btns", a colon-separated list of image paths for the
	 * digit keys.
	 */
	public static String prefsName = "MY_PREFS";
	/**
	 * Length of the code. appendDigit refuses digits beyond it, and submitIfFull acts only at
	 * exactly this length.
	 */
	int maxDigits = 4;
	int privateMode = Context.MODE_PRIVATE;
	boolean adminActive = false;
	/**
	 * lockIfIdle compares elapsed seconds against this value plus 2, so it needs 62 seconds since
	 * the last unlock.
	 */
	private int unlockTimeoutSeconds = 60;
	private int resumeTimeoutSeconds = 30;
	private int[] dotColors = { Color.BLUE, Color.RED, Color.GREEN,
			Color.CYAN, };
	/**
	 * Read from "sound_on" in onCreate, with true used when the setting is absent.
	 */
	public boolean soundOn = true;
	DevicePolicyManager devicePolicy;
	ComponentName adminComponent;
	PhoneCallListener phoneListener;

	String savedImages;

	/**
	 * "None" means the key has no custom image. The ten digit paths are overwritten from
	 * preferences only when the stored list has at least ten entries.
	 */
	String oneImagePath = "None";
	String twoImagePath = "None";
	String threeImagePath = "None";
	String fourImagePath = "None";
	String fiveImagePath = "None";
	String sixImagePath = "None";
	String sevenImagePath = "None";
	String eightImagePath = "None";
	String nineImagePath = "None";
	String zeroImagePath = "None";
	String spareImagePath1 = "None";
	String spareImagePath2 = "None";
	String spareImagePath3 = "None";
	String spareImagePath4 = "None";
	String spareImagePath5 = "None";
	String spareImagePath6 = "None";
	String spareImagePath7 = "None";
	String spareImagePath8 = "None";
	String spareImagePath9 = "None";
	String spareImagePath10 = "None";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("hanv9488", "create keypad activity");
		// Must run before any findViewById call below, since those views come from this layout.
		setContentView(R.layout.activity_create_keypad_2);
		
		enteredDigits = new StringBuilder();

		settingsPrefs = getSharedPreferences("hpv.main.preferences",
				privateMode);
		soundOn = settingsPrefs.getBoolean("sound_on", true);

		// One player is shared by every key, so a quick second press replays the same sound.
		clickSound = MediaPlayer.create(this, R.raw.hash);
		// get main buttons
		oneButton = findViewById(R.id.one_btn);
		// The background must be set before the cast on the next line, which works only if this
		// drawable is an AnimationDrawable.
		oneButton.setBackgroundResource(R.drawable.frame_anim1);
		oneAnim = (AnimationDrawable) oneButton.getBackground();
		oneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// start animation
				if (oneAnim.isRunning()) {
					// start() has no effect on an AnimationDrawable that is already running, so
					// stopping it first makes a repeated press replay from the first frame.
					oneAnim.stop();
					oneAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					oneAnim.start();
					if (soundOn)
						clickSound.start();
				}
				// The code is checked 80 ms after the press. This lets the fourth dot be drawn
				// before the screen moves on.
				appendDigit("1");
				scheduleConfirm();
			}
		});
		// Keys two through zero repeat key one's pattern, differing only in drawable and digit.
		twoButton = findViewById(R.id.two_btn);
		twoButton.setBackgroundResource(R.drawable.frame_anim2);
		twoAnim = (AnimationDrawable) twoButton.getBackground();
		twoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (twoAnim.isRunning()) {
					twoAnim.stop();
					twoAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					twoAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("2");
				scheduleConfirm();
			}
		});
		threeButton = findViewById(R.id.three_btn);
		threeButton.setBackgroundResource(R.drawable.frame_anim3);
		threeAnim = (AnimationDrawable) threeButton.getBackground();
		threeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (threeAnim.isRunning()) {
					threeAnim.stop();
					threeAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					threeAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("3");
				scheduleConfirm();
			}
		});
		fourButton = findViewById(R.id.four_btn);
		fourButton.setBackgroundResource(R.drawable.frame_anim4);
		fourAnim = (AnimationDrawable) fourButton.getBackground();
		fourButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fourAnim.isRunning()) {
					fourAnim.stop();
					fourAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					fourAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("4");
				scheduleConfirm();
			}
		});
		fiveButton = findViewById(R.id.five_btn);
		fiveButton.setBackgroundResource(R.drawable.frame_anim5);
		fiveAnim = (AnimationDrawable) fiveButton.getBackground();
		fiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fiveAnim.isRunning()) {
					fiveAnim.stop();
					fiveAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					fiveAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("5");
				scheduleConfirm();
			}
		});
		sixButton = findViewById(R.id.six_btn);
		sixButton.setBackgroundResource(R.drawable.frame_anim6);
		sixAnim = (AnimationDrawable) sixButton.getBackground();
		sixButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sixAnim.isRunning()) {
					sixAnim.stop();
					sixAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					sixAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("6");
				scheduleConfirm();
			}
		});
		sevenButton = findViewById(R.id.seven_btn);
		sevenButton.setBackgroundResource(R.drawable.frame_anim7);
		sevenAnim = (AnimationDrawable) sevenButton.getBackground();
		sevenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sevenAnim.isRunning()) {
					sevenAnim.stop();
					sevenAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					sevenAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("7");
				scheduleConfirm();
			}
		});
		eightButton = findViewById(R.id.eight_btn);
		eightButton.setBackgroundResource(R.drawable.frame_anim8);
		eightAnim = (AnimationDrawable) eightButton.getBackground();
		eightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eightAnim.isRunning()) {
					eightAnim.stop();
					eightAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					eightAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("8");
				scheduleConfirm();
			}
		});
		nineButton = findViewById(R.id.nine_btn);
		nineButton.setBackgroundResource(R.drawable.frame_anim9);
		nineAnim = (AnimationDrawable) nineButton.getBackground();
		nineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nineAnim.isRunning()) {
					nineAnim.stop();
					nineAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					nineAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("9");
				scheduleConfirm();
			}
		});
		zeroButton = findViewById(R.id.zero_btn);
		zeroButton.setBackgroundResource(R.drawable.frame_anim0);
		zeroAnim = (AnimationDrawable) zeroButton.getBackground();
		zeroButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zeroAnim.isRunning()) {
					zeroAnim.stop();
					zeroAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					zeroAnim.start();
					if (soundOn)
						clickSound.start();
				}
				appendDigit("0");
				scheduleConfirm();
			}
		});
		backBtn = findViewById(R.id.back_btn);
		backBtn.setBackgroundResource(R.drawable.frame_anim_del);
		backAnim = (AnimationDrawable) backBtn.getBackground();
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On an empty buffer the press does nothing, with no sound or animation, which
				// also keeps digitCount from going below zero.
				if (enteredDigits.length() > 0) {
					digitCount--;
					enteredDigits.deleteCharAt(enteredDigits.length() - 1);
					// When this removes the last digit, updatePasswordDots(0) hides this key and
					// shows the cancel key again.
					updatePasswordDots(digitCount);

					if (backAnim.isRunning()) {
						backAnim.stop();
						backAnim.start();
						if (soundOn)
							clickSound.start();
					} else {
						backAnim.start();
						if (soundOn)
							clickSound.start();
					}
				}
			}
		});
		cancelBtn = findViewById(R.id.cancel_btn);
		cancelBtn.setBackgroundResource(R.drawable.frame_anim_cancel);
		cancelAnim = (AnimationDrawable) cancelBtn.getBackground();
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelAnim.isRunning()) {
					cancelAnim.stop();
					cancelAnim.start();
					if (soundOn)
						clickSound.start();
				} else {
					cancelAnim.start();
					if (soundOn)
						clickSound.start();
				}
				// Closes the keypad without saving the digits typed so far.
				finish();
			}
		});
		backBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// reset
				digitCount = 0;
				// Replaces the buffer instead of clearing it, and resets the count and dots
				// together. Returning false leaves the long press unconsumed, so a click can still
				// follow on release; with the buffer already empty, that click does nothing.
				enteredDigits = new StringBuilder();
				updatePasswordDots(digitCount);
				return false;
			}
		});

		// read button image preferences
		imagePrefs = getSharedPreferences(prefsName, privateMode);
		// When nothing is saved, "" splits into a one-element array, so the length check below
		// fails and every path stays "None".
		savedImages = imagePrefs.getString("list_image_btns", "");
		String[] imgarr = savedImages.split(":");

		// Needs at least ten entries: entries 0–8 go to keys one to nine and entry 9 goes to zero.
		// For "a:b:c:d:e:f:g:h:i:j" imgarr.length is 10, so key one gets "a" and zero gets "j";
		// any further entries are ignored.
		if (imgarr.length > 9) {
			oneImagePath = imgarr[0];
			twoImagePath = imgarr[1];
			threeImagePath = imgarr[2];
			fourImagePath = imgarr[3];
			fiveImagePath = imgarr[4];
			sixImagePath = imgarr[5];
			sevenImagePath = imgarr[6];
			eightImagePath = imgarr[7];
			nineImagePath = imgarr[8];
			zeroImagePath = imgarr[9];

		}

		// set the button background
		if (oneImagePath.equals("None") || oneImagePath == null)
			oneButton.setBackgroundResource(R.drawable.frame_anim1);
		else {

			// A custom image is used only if its file exists. Otherwise the key falls back to its
			// frame animation, the same as for "None".
			if ((new File(oneImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(oneImagePath);
				oneButton.setBackgroundDrawable(d);

			} else {
				oneButton.setBackgroundResource(R.drawable.frame_anim1);

			}
		}
		if (twoImagePath.equals("None") || twoImagePath == null)
			twoButton.setBackgroundResource(R.drawable.frame_anim2);
		else {

			if ((new File(twoImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(twoImagePath);
				twoButton.setBackgroundDrawable(d);

			} else {
				twoButton.setBackgroundResource(R.drawable.frame_anim2);

			}
		}
		if (threeImagePath.equals("None") || threeImagePath == null)
			threeButton.setBackgroundResource(R.drawable.frame_anim3);
		else {

			if ((new File(threeImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(threeImagePath);
				threeButton.setBackgroundDrawable(d);

			} else {
				threeButton.setBackgroundResource(R.drawable.frame_anim3);

			}
		}
		if (fourImagePath.equals("None") || fourImagePath == null)
			fourButton.setBackgroundResource(R.drawable.frame_anim4);
		else {

			if ((new File(fourImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(fourImagePath);
				fourButton.setBackgroundDrawable(d);

			} else {
				fourButton.setBackgroundResource(R.drawable.frame_anim4);

			}
		}
		if (fiveImagePath.equals("None") || fiveImagePath == null)
			fiveButton.setBackgroundResource(R.drawable.frame_anim5);
		else {

			if ((new File(fiveImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(fiveImagePath);
				fiveButton.setBackgroundDrawable(d);

			} else {
				fiveButton.setBackgroundResource(R.drawable.frame_anim5);

			}
		}
		if (sixImagePath.equals("None") || sixImagePath == null)
			sixButton.setBackgroundResource(R.drawable.frame_anim6);
		else {

			if ((new File(sixImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(sixImagePath);
				sixButton.setBackgroundDrawable(d);

			} else {
				sixButton.setBackgroundResource(R.drawable.frame_anim6);

			}
		}
		if (sevenImagePath.equals("None") || sevenImagePath == null) {
			// The img_btn7 log lines record which branch key seven took: 4 for no path, 1 for a
			// path, 2 when its file exists, 3 when it does not.
			Log.d("img_btn7", "4");
			sevenButton.setBackgroundResource(R.drawable.frame_anim7);
		} else {
			Log.d("img_btn7", "1");
			if ((new File(sevenImagePath)).exists()) {
				Log.d("img_btn7", "2");
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(sevenImagePath);
				sevenButton.setBackgroundDrawable(d);

			} else {
				Log.d("img_btn7", "3");
				sevenButton.setBackgroundResource(R.drawable.frame_anim7);

			}
		}
		if (eightImagePath.equals("None") || eightImagePath == null)
			eightButton.setBackgroundResource(R.drawable.frame_anim8);
		else {

			if ((new File(eightImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(eightImagePath);
				eightButton.setBackgroundDrawable(d);

			} else {
				eightButton.setBackgroundResource(R.drawable.frame_anim8);

			}
		}
		if (nineImagePath.equals("None") || nineImagePath == null)
			nineButton.setBackgroundResource(R.drawable.frame_anim9);
		else {

			if ((new File(nineImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(nineImagePath);
				nineButton.setBackgroundDrawable(d);

			} else {
				nineButton.setBackgroundResource(R.drawable.frame_anim9);

			}
		}
		if (zeroImagePath.equals("None") || zeroImagePath == null)
			zeroButton.setBackgroundResource(R.drawable.frame_anim0);
		else {

			if ((new File(zeroImagePath)).exists()) {
				@SuppressWarnings("deprecation")
				Drawable d = Drawable.createFromPath(zeroImagePath);
				zeroButton.setBackgroundDrawable(d);

			} else {
				zeroButton.setBackgroundResource(R.drawable.frame_anim0);

			}
		}

		// get password indicators
		passImage1 = findViewById(R.id.imgpass1);
		passImage2 = findViewById(R.id.imgpass2);
		passImage3 = findViewById(R.id.imgpass3);
		passImage4 = findViewById(R.id.imgpass4);
		// Same id as backBtn, so this names the delete key itself.
		backBtnIndicator = findViewById(R.id.back_btn);

		// The listener stays registered for this activity's lifetime and closes the keypad on a
		// call.
		phoneListener = new PhoneCallListener();
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// onDestroy removes the listener again.
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No options menu is created for this screen.
		return false;
	}

	// closes the keypad when a call rings or is taken
	class PhoneCallListener extends PhoneStateListener {

		/**
		 * Ringing and off-hook both close the keypad and discard any partial code. Idle and any
		 * other state are ignored.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				finish();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Locks the device through DevicePolicyManager when both the last unlock and the last resume,
	 * stored as seconds in "recent_unlock" and "recent_resume", are old enough. Missing values
	 * read as 0.
	 */
	void lockIfIdle() {
		settingsPrefs = getSharedPreferences("hpv.main.preferences",
				privateMode);
		int recentUnlock = settingsPrefs.getInt("recent_unlock", 0);
		int recentResume = settingsPrefs.getInt("recent_resume", 0);
		Calendar cal = Calendar.getInstance();
		// Calendar.HOUR is the 0–11 hour within AM or PM, so totalSecs runs from 0 to 43199.
		int hrs = cal.get(Calendar.HOUR);
		int mins = cal.get(Calendar.MINUTE);
		int secs = cal.get(Calendar.SECOND);
		int totalSecs = ((hrs * 3600) + (mins * 60) + secs);
		// Example: at 3:10:05, totalSecs is 3*3600+10*60+5 = 11405. With recent_unlock 11340 (65 ≥
		// 62) and recent_resume 11370 (35 ≥ 30), both tests pass.
		if ((totalSecs - recentUnlock >= unlockTimeoutSeconds + 2)
				&& totalSecs - recentResume >= resumeTimeoutSeconds) {
			// then lock
			devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(this, DeviceReceiver.class);

			// lockNow is called only when DeviceReceiver is an active device admin; otherwise
			// nothing happens.
			adminActive = devicePolicy.isAdminActive(adminComponent);
			if (adminActive) {
				devicePolicy.lockNow();
			}
		}
	}

	/**
	 * Wraps lockIfIdle so it can be posted to a Handler.
	 */
	Runnable idleLockTask = new Runnable() {
		@Override
		public void run() {
			lockIfIdle();
		}

	};

	/**
	 * A new Handler binds to the calling thread's looper. Calls come from click handlers, so
	 * confirmTask runs on the UI thread. Every key press posts its own task, and each task
	 * re-checks the current length when it runs.
	 */
	public void scheduleConfirm() {
		// check the entered code shortly after the key press
		Handler uiHandler = new Handler();
		uiHandler.postDelayed(confirmTask, 80);
	}

	public void submitIfFull() {

		// The test is exact equality, so with one to three digits the task just returns.
		if (enteredDigits.length() == maxDigits) {
			Intent confirmIntent = new Intent(this, ActivityConfirmKeypad.class);
			confirmIntent.putExtra("new_password", enteredDigits.toString());
			startActivity(confirmIntent);
			// Finishing removes this screen, so leaving the confirm screen does not return here.
			finish();
		}

	}

	/**
	 * Clears the buffer, the dots and the count together so the three stay in step.
	 */
	Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			enteredDigits.setLength(0);
			updatePasswordDots(0);
			digitCount = 0;
		}

	};

	/**
	 * Runs submitIfFull once the delay set in scheduleConfirm has passed.
	 */
	private Runnable confirmTask = new Runnable() {
		@Override
		public void run() {
			submitIfFull();
		}

	};

	/**
	 * The count is raised first and lowered again if it passes maxDigits. Example: with four
	 * digits held, a fifth press makes digitCount 5, which fails the test, so it drops back to 4
	 * and the digit is not added.
	 */
	public void appendDigit(String digit) {
		digitCount++;
		if (digitCount <= maxDigits) {
			updatePasswordDots(digitCount);
			enteredDigits.append(digit);
		} else {
			digitCount--;
		}
	}

	/**
	 * For 1 to 4, that many dots are filled from the left, the delete key shows and cancel hides.
	 * For example, 2 fills dots one and two and leaves three and four open.
	 */
	public void updatePasswordDots(Integer filledDots) {
		if (filledDots == 1) {
			passImage1.setImageResource(R.drawable.feelpass);
			passImage2.setImageResource(R.drawable.openpass);
			passImage3.setImageResource(R.drawable.openpass);
			passImage4.setImageResource(R.drawable.openpass);
			backBtnIndicator.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);

		} else if (filledDots == 2) {
			passImage1.setImageResource(R.drawable.feelpass);
			passImage2.setImageResource(R.drawable.feelpass);
			passImage3.setImageResource(R.drawable.openpass);
			passImage4.setImageResource(R.drawable.openpass);
			backBtnIndicator.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);

		} else if (filledDots == 3) {
			passImage1.setImageResource(R.drawable.feelpass);
			passImage2.setImageResource(R.drawable.feelpass);
			passImage3.setImageResource(R.drawable.feelpass);
			passImage4.setImageResource(R.drawable.openpass);
			backBtnIndicator.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);

		} else if (filledDots == 4) {
			passImage1.setImageResource(R.drawable.feelpass);
			passImage2.setImageResource(R.drawable.feelpass);
			passImage3.setImageResource(R.drawable.feelpass);
			passImage4.setImageResource(R.drawable.feelpass);
			backBtnIndicator.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);

		} else {
			// Covers 0 and any value outside 1–4: all dots open, the delete key hidden and cancel
			// shown.
			passImage1.setImageResource(R.drawable.openpass);
			passImage2.setImageResource(R.drawable.openpass);
			passImage3.setImageResource(R.drawable.openpass);
			passImage4.setImageResource(R.drawable.openpass);
			backBtnIndicator.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes the keypad without passing on any digits.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		// clickSound cannot be used after this call.
		clickSound.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * This and the neighbouring lifecycle overrides only call the framework method and add nothing
	 * to it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
