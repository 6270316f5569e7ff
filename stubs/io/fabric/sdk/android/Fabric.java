// Stand-in for the crash-reporting SDK (not served by any registry): starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
