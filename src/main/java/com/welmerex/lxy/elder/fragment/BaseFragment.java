package com.welmerex.lxy.elder.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's own support fragments that build their views in onCreateView
 * (TabFragment, SearchHistoryFragment, SearchResultFragment).
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
