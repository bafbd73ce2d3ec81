/*
 * Shared constants: integer message type codes, string key names, and two action strings that
 * ScanActivity matches against MessageEvent actions to finish on handshake or report a lost
 * connection.
 */
package com.cyleto.smarttranslate.service;

/**
 * 常量
 */

public interface Constants {
    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names
    public static final String DEVICE_ADDR = "deviceAddr";
    public static final String TOAST = "toast";

    public static final String HAND_SHANK_OK = "HAND_SHANK_OK";
    public static final String CONN_LOST = "CONN_LOST";
}
