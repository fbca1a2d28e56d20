// Stand-in for the StartApp SDK, which no registry serves: it loads no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }
}
