// Stand-in for Unity Ads' MetaData (an ad service, not served here): not Unity's code. The
// stand-in serves no ads, so nothing reads what is set.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return true;
    }

    public void commit() {
    }
}
