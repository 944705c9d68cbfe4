package com.syvitia.sdk.account.emailauthentication;

public class IGGEmailVerficationCodeSenderResult {
    /**
     * Countdown in seconds.
     */
    private int countdown;

    /**
     * Return countdown.
     *
     * @return Countdown in seconds.
     */
    public int getCountdown() {
        return countdown;
    }

    /**
     * Set countdown.
     *
     * @param countdown Countdown in seconds.
     */
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Get a countdown timer that is created according to the countdown in the object.
     * @return IGGEmailVerficationCodeResendingCountdownTimer
     */
    public IGGEmailVerficationCodeResendingCountdownTimer getCountdownTimer() {
        // Converts seconds to milliseconds, for example 60 gives 60000. A value of 0 yields a
        // timer that finishes as soon as it is started.
        return new IGGEmailVerficationCodeResendingCountdownTimer(this.countdown * 1000);
    }
}
