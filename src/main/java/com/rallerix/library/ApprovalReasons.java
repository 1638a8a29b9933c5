package com.rallerix.library;

/**
 * Signal levels (0..4, WifiController.calculateSignalLevel) the engine compares against.
 */
public class ApprovalReasons {
    public static final int LEVEL_HIGH = 3;
}
