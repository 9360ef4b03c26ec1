/*
 * Callback interface reporting new and previous scroll positions of ObservableScrollView.
 */
package com.welmerex.lxy.elder.ui;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                         int oldy);
}
