package com.velsavio.ads.ulam;

public class AdapterUtils {

    public enum AdFormat {
        None,
        Banners,
        Interstitials,
        OfferWalls,
        RewardedVideos
    }

    /**
     * These explicit ints are what the adapters' load methods return, so each constant must keep
     * its number.
     */
    public enum AdLoadState {
        Requested(0),
        RequestFailed(1),
        Available(2),
        NotAvailable(3);

        private final int value;

        AdLoadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final int MAX_CONNECT_RETRIES = 8;

    // Exponential backoff is calculated with base 2, meaning each successive delay is about
    // double the previous delay.
    private static final int EXPONENTIAL_BACKOFF_BASE = 2;
    private static final int EXPONENTIAL_BACKOFF_SCALE = 100;

    /**
     * Calculate the amount of time in milliseconds based on an exponential back-off.  For example,
     * an input value of 3 returns 800: 2^3 * 100 == 800
     */
    public static long calculateExponentialBackoffDelay(int retryCount) {
        // The delay doubles per retry: 0 gives 100 ms, and MAX_CONNECT_RETRIES (8) gives 2^8 * 100
        // = 25600 ms. The double from Math.pow is truncated to a long.
        return (long)(Math.pow(EXPONENTIAL_BACKOFF_BASE, retryCount) * EXPONENTIAL_BACKOFF_SCALE);
    }
}
