package com.welmerex.lxy.elder;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabHost/ShadowTabSpec fake addTab, setIndicator and setCurrentTab
 * (no tab indicator view ever reaches the TabWidget). Registering these empty shadows replaces
 * them, so the real android.widget.TabHost code runs. Enabled in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
