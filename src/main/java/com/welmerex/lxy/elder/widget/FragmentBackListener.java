/*
 * Declares a single no-argument onBack callback for implementers to provide.
 */
package com.welmerex.lxy.elder.widget;

public interface FragmentBackListener {
    void onBack();
}
