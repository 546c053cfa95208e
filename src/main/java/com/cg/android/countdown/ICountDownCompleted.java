/*
 * Completion callback; the host activity is passed to each page's CountdownRunnable as this type.
 */
package com.cg.android.countdown;

public interface ICountDownCompleted {

    public void Countdowncomplete();
}
