// Stand-in for the Baidu SDK enum CoordType: the coordinate system name handed to
// SDKInitializer.setCoordType. Only the value the app uses is present.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
