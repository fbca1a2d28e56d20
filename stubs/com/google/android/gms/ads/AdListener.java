// Stand-in for the AdMob SDK, which no registry serves: it loads no ad.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
