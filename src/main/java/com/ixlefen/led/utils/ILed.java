package com.ixlefen.led.utils;

/**
 * Implementers must define both methods; interface methods are implicitly public and abstract.
 */
public interface ILed {
    public void onThreadStoped();
    public void onThreadCanceled();
}
