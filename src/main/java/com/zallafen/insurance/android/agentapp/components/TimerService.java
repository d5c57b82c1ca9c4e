/*
 * Runs an idle countdown as a started service. When the countdown runs out, it sends the user to
 * the PIN screen if a passcode exists and the timer setting is on. Each start intent either
 * restarts the countdown with a minute count or cancels it. While the countdown runs, each tick
 * writes the remaining minutes into the preferences. Only one countdown is kept at a time, and a
 * new start replaces the old one.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.Logger;

import com.zallafen.insurance.android.agentapp.activities.EnterPINActivity;

public class TimerService extends Service {

    private Handler handler = new Handler();
    private IdleCountDown countDownTimer = null;

    /**
     * This field is static, so every reader shares it, and each start command overwrites it.
     */
    public static long timeoutMillis = 30*1000;           // idle timeout, replaced by the minutes passed in the start intent
    public static long tickIntervalMillis = 60*1000;      // timer callback at 60 seconds interval
    public static long graceMillis = 15*1000;             // allowed grace time

    /**
     * Starts at 0 and is kept between starts, so an intent without a timer value reuses the last
     * minute count.
     */
    private int minutes;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.logVerbose("Timer Service", "Time Serice is destroyed");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent.hasExtra(AppConstants.TIMER_VALUE_KEY) && intent.getStringExtra(AppConstants.TIMER_VALUE_KEY) != null) {
            // The value must be a decimal string; anything else makes Integer.valueOf throw
            // NumberFormatException.
            minutes = Integer.valueOf(intent.getStringExtra(AppConstants.TIMER_VALUE_KEY));
        }
        // Example: a value of "5" gives 5 * 60 * 1000 = 300000 ms.
        timeoutMillis = this.minutes * 60 * 1000;
        if(intent.hasExtra(AppConstants.TIMER_ON_KEY)) {
            if(countDownTimer != null) {
                countDownTimer.cancel(); // cancel previous count down timer
                // The countdown covers the timeout plus one tick plus the grace time. For 5
                // minutes that is 300000 + 60000 + 15000 = 375000 ms.
                long duration = timeoutMillis + tickIntervalMillis + graceMillis;
                countDownTimer = new IdleCountDown(duration, tickIntervalMillis);
                countDownTimer.start();
            }
            else {
                long duration = timeoutMillis + tickIntervalMillis + graceMillis;
                countDownTimer = new IdleCountDown(duration, tickIntervalMillis);
                countDownTimer.start();
            }
            // The raw string from the intent is saved, not the computed milliseconds.
            AppPrefs.saveTimerValue(intent.getStringExtra(AppConstants.TIMER_VALUE_KEY), this);
        }
        else {
            if(countDownTimer != null) {
                countDownTimer.cancel(); // cancel previous count down timer
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it, so a
        // countdown lost that way stays lost.
        return START_NOT_STICKY;
    }

    class IdleCountDown extends CountDownTimer {

        IdleCountDown(long millisFuture, long countDownInterval) {
            super(millisFuture, countDownInterval);
        }

        private void onIdleExpired() {
            // The stored remaining value is reset to 0 before the passcode and setting checks.
            AppPrefs.saveTimerValue("0", TimerService.this);
            if(AppPrefs.getAgentApp(getApplicationContext()).getUserInfo().isPasscodeExists() && AppPrefs.isSettingEnabled(AppPrefs.timerEnable, TimerService.this)) {
                    Intent pinIntent = new Intent(TimerService.this, EnterPINActivity.class);
                    pinIntent.putExtra("FROM", "Timer Service");
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    pinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(pinIntent);
            }
            // stopSelf leads to onDestroy, which cancels the countdown so no further ticks fire.
            stopSelf();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Trace for 375000 ms: the tick near 375000 gives 6 and stores 5, then 5 stores 4, and
            // so on until the tick near 75000 gives 1 and triggers expiry. That tick comes about
            // 300000 ms, or 5 minutes, after the start.
            long minutes = (millisUntilFinished / 60000L);
            if (minutes == 1 || minutes == 0) {
                // Expiry runs through the service's handler, and returning here stops this tick
                // from storing a value.
                handler.post(() -> onIdleExpired());
                return;
            }
            long min = minutes - 1;
            AppPrefs.saveTimerValue(""+min, TimerService.this);
        }

        @Override
        public void onFinish() {
        }
    }
}
