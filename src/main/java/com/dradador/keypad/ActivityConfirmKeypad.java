package com.dradador.keypad;

import android.os.Vibrator;

/**
 * Second step of setting a new code: the same keypad, on which the code from the
 * "new_password" extra is entered again. A match is stored as "password" and closes this
 * screen; a mismatch vibrates and clears the entry for another try.
 */
public class ActivityConfirmKeypad extends ActivityCreateKeypad2 {

	@Override
	public void submitIfFull() {

		Vibrator vibro = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (enteredDigits.length() == maxDigits) {
			if (enteredDigits.toString().equals(
					getIntent().getStringExtra("new_password"))) {
				settingsPrefs.edit()
						.putString("password", enteredDigits.toString()).apply();
				finish();
			} else {
				vibro.vibrate(300);
				resetTask.run();
			}
		}

	}
}
