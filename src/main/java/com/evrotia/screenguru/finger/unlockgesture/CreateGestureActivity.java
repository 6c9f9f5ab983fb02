package com.evrotia.screenguru.finger.unlockgesture;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;

import com.evrotia.screenguru.finger.R;

/**
 * Records the unlock gesture: the user draws on gestures_overlay, and done stores the drawing as
 * the only entry of the library that GestureUnlockActivity loads, then closes.
 */
public class CreateGestureActivity extends Activity implements
		GestureOverlayView.OnGesturePerformedListener {
	private static final String ENTRY_NAME = "finger";

	private Gesture mGesture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_gesture);

		GestureOverlayView overlay = findViewById(R.id.gestures_overlay);
		overlay.addOnGesturePerformedListener(this);

		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mGesture != null) {
					// A new library replaces the file, so only the latest gesture unlocks.
					GestureLibrary library = GestureLibraries.fromFile(getFilesDir()
							.toString() + GestureUnlockActivity.GESTURE_NAME);
					library.addGesture(ENTRY_NAME, mGesture);
					library.save();
				}
				finish();
			}
		});
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		mGesture = gesture;
	}
}
