// Stand-in for the ironSource ad SDK (an ad service, not served here): not ironSource's code.
package com.ironsource.mediationsdk;

public class IronSource {
    /** The stand-in serves no ads, so the consent has nothing to change. */
    public static void setConsent(boolean consent) {
    }
}
