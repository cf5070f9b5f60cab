// Stand-in for Fabric (the crash and analytics service can't be had here): it logs the kits that
// it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) Log.i("Fabric", "Kit " + kit.getClass().getSimpleName());
    }
}
