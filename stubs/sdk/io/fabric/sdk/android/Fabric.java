// Stand-in for Fabric: the entry point that starts kits such as Crashlytics. Here with() starts
// nothing and keeps nothing; it returns a fresh, empty Fabric each time.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
