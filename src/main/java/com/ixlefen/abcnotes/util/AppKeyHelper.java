package com.ixlefen.abcnotes.util;

/**
 * Holds the store's public key for the billing helper. No key is shipped here, so it is null.
 */
public class AppKeyHelper {
    public static String getBase64PublicKey() {
        return null;
    }
}
