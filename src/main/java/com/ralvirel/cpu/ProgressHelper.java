package com.ralvirel.cpu;

import android.app.Activity;
import android.os.Handler;

import mbanje.kurt.fabbutton.FabButton;

/**
 * Simple class encapsulating the code needed to show indeterminate and determinate progress
 */
public class ProgressHelper {

	private final FabButton button;
	private final Activity activity;
	/**
	 * Created when the helper is constructed, so it posts to that thread's looper.
	 */
	private Handler handler = new Handler();
	private int currentProgress = 0;

	public ProgressHelper(FabButton button, Activity activity) {
		this.button = button;
		this.activity = activity;
	}

	/**
	 * Method returning a runnable to update progress.
	 * @param activity Activity running the helper
	 * @return Runnable that updates progress bar every 50ms
	 */
	private Runnable getRunnable(final Activity activity) {
		// Each step adds one to the progress and applies it on the UI thread. It reschedules
		// itself 50 ms later.
		return new Runnable() {
			public void run() {
				currentProgress = currentProgress+1;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						button.setProgress(currentProgress);
						// Starting from 0, steps continue until progress reaches 101, which is
						// about 5 seconds.
						if (currentProgress <= 100) {
							handler.postDelayed(getRunnable(activity), 50);
						}
					}
				});

			}
		};
	}

	/**
	 * Display and start mocking indeterminate progress
	 */
	public void startIndeterminate() {
		button.showProgress(true);
	}

	/**
	 * Initialize progress system and start mocking real progress.
	 */
	public void startDeterminate() {
		button.resetIcon();
		button.showShadow(false);
        currentProgress = 0;
		button.showProgress(true);
		button.setProgress(currentProgress);
		// The first step runs on the calling thread. Later steps run through the handler.
		getRunnable(activity).run();
	}

}
