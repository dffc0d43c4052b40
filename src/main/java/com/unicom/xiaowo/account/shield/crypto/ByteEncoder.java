/*
 * One-line Base64, so the result can be URL-encoded as a single value.
 */
package com.unicom.xiaowo.account.shield.crypto;

import android.util.Base64;

public class ByteEncoder {

    /**
     * Base64 without line breaks.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
