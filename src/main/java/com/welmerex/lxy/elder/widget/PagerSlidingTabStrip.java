/*
 * setViewPager registers one PageListener with the pager and builds a TextView tab for each
 * adapter page inside a horizontal LinearLayout. As the pager moves, the listener records the page
 * and scroll fraction, scrolls the strip to keep that tab in view, and invalidates so that
 * dispatchDraw can place the indicator; on selection it restyles the tabs. Each pager event is
 * then passed on to the optional delegate listener. Setters can be called before or after
 * setViewPager: the text and background setters restyle existing tabs, the colour-resource setters
 * redraw, and tabs built later pick up the stored values.
 */
package com.welmerex.lxy.elder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. The selected
 * tab's text takes the checked colour and an indicator line under the tabs follows the pager as it
 * scrolls; tapping a tab selects its page. Tabs share the strip's width evenly and the strip
 * scrolls when they don't fit.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final PageListener pageListener = new PageListener();
    /**
     * Gets every pager event after the strip has handled it; null means none.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private LinearLayout tabsContainer;
    private ViewPager pager;

    /**
     * Holds the adapter count at the last notifyDataSetChanged; drawing and styling loop over this
     * rather than over the container's children.
     */
    private int tabCount;
    private int currentPosition = 0;
    /**
     * The fraction from 0 to 1 by which the pager has moved from currentPosition towards the next
     * page.
     */
    private float currentPositionOffset = 0f;

    private Paint rectPaint;

    private int indicatorColor = 0xFF666666;
    /**
     * ARGB; an alpha of 0x1A is 26 of 255, so the underline is a faint tint over what lies behind
     * it.
     */
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    /**
     * The distance kept between the strip's left edge and the tab it scrolls to, except for the
     * first tab at rest.
     */
    private int scrollOffset;
    private int lastScrollX = 0;

    private int tabTextSize = 14;
    private int tabCheckedTextColor = 0xFF666666;
    private int tabUncheckedTextColor = 0xFF666666;
    private int tabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width, so the equal weights from
        // addTab split all of it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Converted once at construction; at density 3.0 these are 6, 3, 36 and 156 pixels.
        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        tabPadding = dp(12);
        scrollOffset = dp(52);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter, which must already be set.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Call this again after the adapter's pages or titles change. It rebuilds every tab, shows a
     * null title as empty, and resets currentPosition to the pager's page.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's resulting onPageSelected restyles the tabs, so the click does no
                // styling itself.
                pager.setCurrentItem(position);
            }
        });
        // A width of 0 with weight 1 gives each tab an equal share of the container.
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        int selected = pager != null ? pager.getCurrentItem() : 0;
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // A value of 0 keeps whatever background a tab already has; selection is read from the
            // pager itself rather than from currentPosition.
            if (tabBackgroundResId != 0) {
                v.setBackgroundResource(tabBackgroundResId);
            }
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
                tab.setTextColor(i == selected ? tabCheckedTextColor : tabUncheckedTextColor);
                // setSelected also lets state-list drawables or colours on the tab react.
                tab.setSelected(i == selected);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        // E.g. a tab at left 400 px with offset 0 and scrollOffset 156 scrolls to 244. The first
        // tab at rest scrolls to 0, and HorizontalScrollView clamps values past either end.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Lines are drawn after the tabs, so they stay visible over opaque tab backgrounds.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no tabs nothing is drawn, not even the underline.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the indicator under the current tab, moved towards the next one while scrolling
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Blends towards the next tab by the scroll fraction: at 0.25, with tabs at 0–200 and
            // 200–400, the line spans 50 to 250.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            rectPaint.setColor(indicatorColor);
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // the underline across the whole strip
        rectPaint.setColor(underlineColor);
        // Drawn after the indicator, so it lies over it where they overlap at the bottom. It spans
        // the whole container and scrolls with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The scroll follows the same fraction of the current tab's width, e.g. 0.5 of a
                // 200 px tab shifts the target by 100 px.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the pager comes to rest, the strip settles on its current tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Selection clears the fraction, so the indicator sits fully under the chosen tab
            // until the next scroll event.
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColorResource(int resId) {
        // Takes a colour resource id, while the text-colour setters take an ARGB value.
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Applies to existing tabs now and to tabs built later; passing 0 leaves the current
     * backgrounds in place.
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setTabCheckedTextColor(int color) {
        this.tabCheckedTextColor = color;
        updateTabStyles();
    }

    public void setTabUncheckedTextColor(int color) {
        this.tabUncheckedTextColor = color;
        updateTabStyles();
    }

    /**
     * Tab text size in sp.
     */
    public void setTextSize(int textSizeSp) {
        this.tabTextSize = textSizeSp;
        updateTabStyles();
    }
}
