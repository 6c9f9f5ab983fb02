/*
 * Unlocks by drawn gesture. On creation it loads a gesture library from a file in the app's
 * private files directory; if that load fails, it opens CreateGestureActivity and closes itself.
 * Each gesture drawn on the overlay is matched against the library, and a good enough best match
 * closes the activity with RESULT_OK.
 */
package com.evrotia.screenguru.finger.unlockgesture;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;

import com.evrotia.screenguru.finger.R;

import java.util.ArrayList;

public class GestureUnlockActivity extends Activity implements
		GestureOverlayView.OnGesturePerformedListener {
	/**
	 * Set in onCreate, so it stays null until this activity has been created at least once.
	 */
	public static String GESTURE_PATH;
	public static final String GESTURE_NAME = "/FINGER";

	private GestureOverlayView gestures;
	private GestureLibrary defaultLib;
	private GestureLibrary mLibrary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GESTURE_PATH = getFilesDir().toString() + GESTURE_NAME;
		setContentView(R.layout.gesture_unlock);

		gestures = findViewById(R.id.gestures);
		gestures.addOnGesturePerformedListener(this);
		mLibrary = GestureLibraries.fromFile(GESTURE_PATH);
		if (!mLibrary.load()) {
			Intent intent = new Intent(GestureUnlockActivity.this,
					CreateGestureActivity.class);
			this.startActivity(intent);
			finish();
		}
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);
			// Only the first prediction, which is the highest-scoring one, is tested. A score of
			// 2.0 or less leaves the activity open for another try.
			if (prediction.score > 2.0) {
				setResult(RESULT_OK, null);
				finish();
			}
		}
	}
}
