// Stand-in for Crashlytics: the crash-reporting kit the app hands to Fabric.with. Here it
// reports nothing and has no state.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
