// Stand-in for the RollViewPager library's RollPagerView (outside UI code, not served here): a
// ViewPager that, once resume() is called and there are two or more pages, moves on one page
// every play delay and loops from the last page to the first, with a point hint over the bottom
// right. Touching it holds the play until the finger lifts.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {

    private final ViewPager viewPager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PagerAdapter adapter;

    private HintView hintView;

    private int playDelay = 3000;

    private boolean playing;

    private boolean held;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (playing && !held && adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            if (playing) {
                handler.postDelayed(this, playDelay);
            }
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int real = realCount();
                if (hintView != null && real > 0) {
                    hintView.setCurrent(position % real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Near either end of the repeated pages, jump back to the same page in the middle.
                int real = realCount();
                if (state == ViewPager.SCROLL_STATE_IDLE && real > 1 && adapter != null) {
                    int current = viewPager.getCurrentItem();
                    if (current < real || current >= adapter.getCount() - real) {
                        viewPager.setCurrentItem(middle(current % real), false);
                    }
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        onDataSetChanged();
    }

    public void setPlayDelay(int delay) {
        playDelay = delay;
    }

    /** How long, in ms, one page takes to slide to the next. */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            field.set(viewPager, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // keep the pager's own duration
        }
    }

    /** Shows the hint over the pages; null removes it. */
    public void setHintView(HintView hintView) {
        if (this.hintView != null) {
            removeView((View) this.hintView);
        }
        this.hintView = hintView;
        if (hintView != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_PARENT_RIGHT);
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            lp.setMargins(margin, margin, margin, margin);
            addView((View) hintView, lp);
            initHint();
        }
    }

    /** Starts (or restarts) the play. */
    public void resume() {
        pause();
        playing = true;
        handler.postDelayed(next, playDelay);
    }

    /** Stops the play. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(next);
    }

    /** Called by LoopPagerAdapter when its pages change: back to the first page. */
    public void onDataSetChanged() {
        int real = realCount();
        if (real > 1) {
            viewPager.setCurrentItem(middle(0), false);
        }
        initHint();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            held = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            held = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, playDelay);
        }
    }

    private void initHint() {
        if (hintView != null) {
            int real = realCount();
            hintView.initView(real);
            if (real > 0) {
                hintView.setCurrent(viewPager.getCurrentItem() % real);
            }
        }
    }

    private int realCount() {
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private int middle(int realPosition) {
        return realCount() * (LoopPagerAdapter.LOOPS / 2) + realPosition;
    }
}
