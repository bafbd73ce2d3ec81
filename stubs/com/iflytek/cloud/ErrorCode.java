/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The recogniser heard no speech. */
    public static final int NO_SPEECH = 10118;
}
