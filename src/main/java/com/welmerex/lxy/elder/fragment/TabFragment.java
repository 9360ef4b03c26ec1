/*
 * Serves as the base for tab pages whose host activity must implement TabCallback; onCreate checks
 * this and throws if it does not. Subclasses use the final helpers to ask the host to update the
 * tips of their own tab, found by this fragment's tag, or to switch to another tab. A bundle can
 * come from performNewBundle or from the arguments under Intent_Extra_Bundle_PerformNewBundle. It
 * reaches onNewBundle at once if the fragment is resumed, or else on the next onResume, and is
 * then cleared so it is delivered once.
 */
package com.welmerex.lxy.elder.fragment;

import android.app.Activity;
import android.os.Bundle;

public class TabFragment extends BaseFragment {
    private static final String TAG = "TabFragment";
    private static final boolean DEBUG = false;
    private TabCallback mTabTipsCallback;
    private Bundle mNewBundle;
    public static final String Intent_Extra_Bundle_PerformNewBundle = "com.house365.newhouse.ui.fragment.TabFragment.Intent_Extra_Bundle_PerformNewBundle";



    protected final void setMyTabTips(boolean isVisible) {
        if (mTabTipsCallback != null) {
            // Passes null where the other overload passes a boxed count.
            mTabTipsCallback.onUpdateTabTips(getTag(), isVisible, null);
        }
    }

    protected final void setMyTabTips(boolean isVisible, int number) {
        if (mTabTipsCallback != null) {
            mTabTipsCallback.onUpdateTabTips(getTag(), isVisible, number);
        }
    }

    protected final void setCurrentTab(String tag) {
        // A request for the tab that is already this one is ignored. getTag() is dereferenced
        // here, so the fragment must have a tag.
        if (mTabTipsCallback != null && !getTag().equals(tag)) {
            mTabTipsCallback.onSetCurrentTab(tag, null);
        }
    }

    protected final void setCurrentTab(String tag, Bundle bundle) {
        if (mTabTipsCallback != null && !getTag().equals(tag)) {
            mTabTipsCallback.onSetCurrentTab(tag, bundle);
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof TabCallback) {
            mTabTipsCallback = (TabCallback) getActivity();
        } else {
            throw new IllegalStateException("FragmentActivity must implement the TabCallback.");
        }

        if (getArguments() != null) {
            mNewBundle = getArguments().getBundle(Intent_Extra_Bundle_PerformNewBundle);
        }
    }

    public void onNewBundle(Bundle bundle) {
    }

    public final void performNewBundle(Bundle bundle) {
        mNewBundle = bundle;
        if (isResumed()) {
            onNewBundle(mNewBundle);
            mNewBundle = null;
        }
    }

    @Override
    public void onResume() {
        if (mNewBundle != null) {
            onNewBundle(mNewBundle);
            mNewBundle = null;
        }
        super.onResume();
    }

     public interface TabCallback {
        public void onUpdateTabTips(String tag, boolean isVisible, Integer number);
        public void onSetCurrentTab(String tag, Bundle bundle);

    }

}
