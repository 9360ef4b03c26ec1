// Stand-in for the Baidu map SDK's SDKInitializer (not served here): the map stand-in needs no
// setup, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
