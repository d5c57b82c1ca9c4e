/*
 * Lets the user pick a timer value from 1 to 60 on a circular seek bar, then starts or stops
 * TimerService. setupSeekBar preselects the value saved in AppPrefs, switching the start label to
 * resume and showing the stop button, or defaults to 15. Starting sends the displayed value to the
 * service and closes the screen; stopping uses the inherited stopTimer and closes it too. A new
 * intent restarts the activity.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.AppPrefs;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.CircularSeekBar;
import com.zallafen.insurance.android.agentapp.components.TimerService;

public class TimerActivity extends AgentBaseActivity {

	private Button startButton;
	private Button stopButton;

	private TextView progressText;
	private CircularSeekBar seekBar;
	private TextView cancelTextView;

	private void setupSeekBar() {
		try {
			// Sets the top of the range to 60; onProgressChanged keeps the bottom at 1.
			seekBar.setMax(60);
			String timer = AppPrefs.getTimerValue(this);
			// A saved value above zero means a timer is running, so the screen opens in resume
			// mode with stop available.
			if (timer != null && Integer.valueOf(timer) > 0) {
				seekBar.setProgress(Integer.valueOf(timer));
				progressText.setText(timer);
				startButton.setText(AppConstants.RESUME_TIMER_LABEL);
				stopButton.setVisibility(View.VISIBLE);
			} else {
				seekBar.setProgress(15);
				progressText.setText("15");
			}

			seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
				@Override
				public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean status) {
					try {
						// Clamps the value to at least 1: dragging to 0 snaps the bar back to 1
						// and shows "1".
						if (progress <= 1) {
							progress = 1;
							seekBar.setProgress(1);
						}
						progressText.setText(String.valueOf(progress));
					} catch (Exception e) {
						Log.v("TimerActivity", e.getMessage() != null ? e.getMessage() : "");
					}

				}

				@Override
				public void onStartTrackingTouch(CircularSeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(CircularSeekBar seekBar) {

				}
			});

			// Listeners are attached after the preselection, so the initial setProgress calls do
			// not go through the clamping listener.
			startButton.setOnClickListener(view -> startTimer(view));

			stopButton.setOnClickListener(view -> stopTimer(view));

			cancelTextView.setOnClickListener(v -> {
				onCancelClicked(v);
			});
		} catch (Exception e) {
			Log.v("TimerActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private void bindViews() {
		try {
			progressText = findViewById(R.id.progress_tv);
			seekBar = findViewById(R.id.circularSeekBar);
			cancelTextView = findViewById(R.id.cancel_textview);
			cancelTextView.setPaintFlags(cancelTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			startButton = findViewById(R.id.start_timer);
			stopButton = findViewById(R.id.stop_timer);
		} catch (Exception e) {
			Log.v("TimerActivity", e.getMessage() != null ? e.getMessage() : "");
		}

	}

	private void startTimer(View view) {
		Intent timerIntent = new Intent(this.getApplicationContext(), TimerService.class);
		// Sends the displayed text, which already holds the clamped value, rather than reading the
		// seek bar again.
		timerIntent.putExtra(AppConstants.TIMER_VALUE_KEY, progressText.getText());
		timerIntent.putExtra(AppConstants.TIMER_ON_KEY, true);
		startService(timerIntent);
		this.finish();
	}

	private void stopTimer(View view) {
		try {
			// Calls the inherited no-argument stopTimer, an overload distinct from this click
			// handler.
			stopTimer();
			showLongToast(getString(R.string.timer_has_been_stopped));
			this.finish();
		} catch (Exception e) {
			Log.v("TimerActivity", e.getMessage() != null ? e.getMessage() : "");
		}

	}

	private void onCancelClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColorRes(this, R.color.statusbar_color_yellow1);
		setContentView(R.layout.activity_timer);
		try {
			bindViews();
			setupSeekBar();
		} catch (Exception e) {
			Log.v("TimerActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Restarts with getIntent(), which still returns the intent that first launched the
		// activity because setIntent is not called.
		this.finish();
		startActivity(this.getIntent());
	}
}
