/*
 * Renders bytes as lowercase hex, two digits per byte, without separators.
 */
package com.ai.bss.infrastructure.util;

import java.util.HexFormat;

public class HexStringUtil {

    public static String encodeHex(byte[] data) {
        return HexFormat.of().formatHex(data);
    }
}
