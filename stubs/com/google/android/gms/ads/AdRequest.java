// Plain ad stand-in (the ads library is not served by any registry): an empty ad request.
package com.google.android.gms.ads;

/**
 * Carries nothing; AdView only records it.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
