/*
 * Decodes a URL-safe Base64 token without line wraps into text, using the platform's default
 * charset.
 */
package com.cyvotor.yt;

import android.util.Base64;

// Undoes the conversion service's encoding of its download token (URL-safe Base64).
class KeyDecrypter {
    static String decrypt(String key) {
        return new String(Base64.decode(key, Base64.URL_SAFE | Base64.NO_WRAP));
    }
}
