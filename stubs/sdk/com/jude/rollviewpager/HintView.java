// Part of the stand-in for the RollViewPager library (outside UI code, not served here): the page
// hint a RollPagerView shows over its pages.
package com.jude.rollviewpager;

public interface HintView {

    /** Called with the number of distinct pages whenever they change. */
    void initView(int length);

    /** Called with the distinct page now shown. */
    void setCurrent(int current);
}
