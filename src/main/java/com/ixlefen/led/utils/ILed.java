/*
 * Two callbacks, invoked when a thread stops or is canceled.
 */
package com.ixlefen.led.utils;

public interface ILed {
    public void onThreadStoped();
    public void onThreadCanceled();
}
