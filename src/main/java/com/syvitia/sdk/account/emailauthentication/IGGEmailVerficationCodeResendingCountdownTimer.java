package com.syvitia.sdk.account.emailauthentication;

import android.os.CountDownTimer;
import android.util.Log;

public class IGGEmailVerficationCodeResendingCountdownTimer {
    private static final String TAG = "EmailVerficationCode";
    /**
     * Total time count(unit in milliseconds).
     */
    private long millisInFuture;
    /**
     * Started state.
     */
    private boolean started;
    /**
     * Listener to listen ticks and finish event.
     */
    IGGEmailVerficationCodeResendingCountdownTimerListener listener;
    /**
     * CountdownTicker.
     */
    private CountdownTicker ticker;

    /**
     * IGGEmailVerficationCodeResendingCountdownTimer's listener.
     */
    public interface IGGEmailVerficationCodeResendingCountdownTimerListener {

        /**
         * On tick
         *
         * @param millisUntilFinished
         */
        void onTick(long millisUntilFinished);

        /**
         * On finish.
         */
        void onFinish();
    }

    /**
     * Return a IGGEmailVerficationCodeResendingCountdownTimer.
     *
     * @param millisInFuture The total time(unit in milliseconds).
     */
    public IGGEmailVerficationCodeResendingCountdownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        Log.w(TAG, "millisInFuture:" + millisInFuture);
        this.started = false;
        // The ticker is built once with a fixed 1000 ms tick interval.
        ticker = new CountdownTicker(millisInFuture, 1000);
    }

    /**
     * start timer(countdown).
     * @param listener  The listener to listen ticks and finish event.
     */
    public synchronized void start(IGGEmailVerficationCodeResendingCountdownTimerListener listener) {
        // Only the first call takes effect, and later calls are ignored even after the countdown
        // finished. A new countdown needs a new timer object.
        if (!this.started) {
            this.started = true;
            this.listener = listener;
            // Under one second, for example a countdown of 0, onFinish runs at once on the
            // caller's thread and no ticks are sent.
            if (this.millisInFuture < 1000) {
                Log.w(TAG, "millisInFuture < 1000");
                listener.onFinish();
            } else {
                this.ticker.start();
            }
        }
    }

    /**
     * stop the timer.
     */
    public void stop() {
        synchronized (this) {
            // Repeated calls do nothing once the ticker has been dropped.
            if (this.ticker != null) {
                Log.i(TAG, "timer.cancel()");
                this.ticker.cancel();
                this.ticker = null;
            }
        }
    }

    /**
     * Use a CountDownTimer to implement the CountdownTicker.
     */
    private class CountdownTicker extends CountDownTimer {

        /**
         * Define a autonomic CountdownTicker.
         *
         * @param millisInFuture The total time(unit in milliseconds).
         * @param countDownInterval   The interval of ticks.
         */
        public CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "finish");
            // The ticker is released before the listener runs, so a stop call from inside the
            // listener finds nothing left to cancel.
            stop();
            listener.onFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "timer run......");
            // The listener was set by start, which is the only way the ticker begins running.
            listener.onTick(millisUntilFinished);
        }
    }
}
