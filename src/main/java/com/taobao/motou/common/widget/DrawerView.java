/*
 * Slides this layout's content vertically between an expanded position (scrollY 0) and a collapsed
 * bar position (scrollY equal to minus getMaxScrollOffset), driven by drag, fling, tap or a call
 * to showPlayBar. During a drag the touch listener moves the content directly with scrollTo; on
 * release it starts a Scroller animation toward one end. computeScroll steps that animation and
 * fades the play_bar child through changeBarAlpha. When the animation ends, computeScroll stores
 * the settled end in mScrollOffset and reports it through OnScrollListener. setRootView must be
 * called, because every range limit comes from the root's visible rect, and each change in the
 * root's measured height collapses the drawer.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.taobao.motou.common.R;
import com.taobao.motou.share.util.ResUtils;

/**
 * 抽屉控件
 */
public class DrawerView extends RelativeLayout {
    private View mTopBar;
    // 播放控制区
    private View mPlayContainer;
    private PlayControllerBar mPlayBar;

    /**
     * Pixel height of the collapsed bar, subtracted both in getMaxScrollOffset and in the alpha
     * formula.
     */
    private int mBarHeight;
    
    // 上滑结束后滚动的距离
    private int mScrollOffset;

    // 滑动工具
    private Scroller mScroller;
    // 速度跟踪器
    private VelocityTracker mVelocityTracker;
    // 是否处于滑动中
    private boolean mIsDragging;
    /**
     * True only while the Scroller still yields frames; computeScroll handles the end of an
     * animation only when this and mIsDragging are both set, so setting mIsDragging also asks for
     * that end to be reported.
     */
    private boolean mIsScrolling;

    // 滑动半径
    private int mMinxDragingSlop;

    /**
     * Y of the previous event, refreshed after every MOVE so each step scrolls by the incremental
     * delta, while mFirstDownY stays fixed at DOWN for the slop test.
     */
    private int mDownY;
    private int mFirstDownY;
    private int mTopToolHeight;

    /**
     * In pixels per second, because the tracker is computed with units of 1000.
     */
    private final int MIN_VELOCITY = 3000;

    private int mRootViewHeight;
    /**
     * Global visible rect of the root view, whose bottom sets the collapse range; until
     * setRootView's listener fills it, bottom is 0 and getMaxScrollOffset is negative.
     */
    private Rect mRootRect = new Rect();

    private OnScrollListener mOnScrollListener;

	public DrawerView(Context context) {
		super(context);
        initView(context);
	}
	
	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView(context);
	}
	
    public DrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
	
    /**
     * Dimensions are read in pixels, and the touch listener is installed on this view itself.
     */
    private void initView(Context context) {
        mBarHeight = ResUtils.getDimensionPixelSize(R.dimen.sketch_128);
        mTopToolHeight = ResUtils.getDimensionPixelSize(R.dimen.sketch_88);
        mMinxDragingSlop = ResUtils.getDimensionPixelSize(R.dimen.sketch_10);
        mScroller = new Scroller(context);
        setOnTouchListener(mOnTouchListener);
    }
    
    /**
     * The listener stays registered, so every later change in the root's height refreshes
     * mRootRect and collapses again via showPlayBar(true); if the observer is not alive nothing is
     * registered.
     */
    public void setRootView(final View view) {
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mRootViewHeight != view.getMeasuredHeight()) {
                        mRootViewHeight = view.getMeasuredHeight();
                        view.getGlobalVisibleRect(mRootRect);
                        showPlayBar(true);
                    }
                }
            });
        }
    }

	public void setOnScrollListener(OnScrollListener scroller) {
		this.mOnScrollListener = scroller;
	}

    /**
     * True from the moment a drag passes the slop until computeScroll clears both flags at the end
     * of the following animation.
     */
    public boolean isScrolling() {
        return mIsDragging || mIsScrolling;
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so play_bar is looked up here; the touch and alpha
		// code dereference mTopBar.
		addBar(getContext());
	}

    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public void computeScroll() {
	    // While the Scroller runs, each frame scrolls, refades the bar and schedules the next
	    // frame.
	    if (mScroller.computeScrollOffset()) {
	        if (!mIsScrolling) {
	            mIsScrolling = true;
	        }
	        scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
	        changeBarAlpha();
	        postInvalidate();
	    } else if (mIsDragging && mIsScrolling) {
	        mIsScrolling = false;
	        mIsDragging = false;
	        boolean isBar = false;
	        // A final Y below -1 counts as collapsed, so mScrollOffset snaps to the exact
	        // collapsed end; a final Y of 0 or -1 counts as expanded.
	        if (mScroller.getFinalY() < -1){
	            isBar = true;
	            mScrollOffset = -getMaxScrollOffset();
	        } else {
	            mScrollOffset = 0;
	        }
	        if (mOnScrollListener != null) {
	        	mOnScrollListener.onScrollComplete(isBar);
	        }
	        
	        // 恢复透明度
	        if (getAlpha() < 0.01) {
        	    setAlpha(1.0f);
	        }
	    }
	}
	
    /** 控制中心展开 */
    private void showControllView() {
    	// The distance is -scrollY, so the animation ends at 0; for example scrollY -600 with a
    	// maximum of 1000 moves 600, which is more than 500, so it takes 800 ms.
    	int viewHeight = -getScrollY();
        int duration =  Math.abs(viewHeight) > getMaxScrollOffset() / 2 ? 800 : 500;
        mScroller.startScroll(0, getScrollY(), 0, viewHeight, duration);
        invalidate();
    }

    /** 收起 */
    private void hiddenControllView() {
        // Ends at -getMaxScrollOffset(): scrollY -200 with a maximum of 1000 gives a distance of
        // 800 and a run of 800 ms; any running animation is stopped first.
        int viewHeight = getMaxScrollOffset() + getScrollY();
        int duration =  Math.abs(viewHeight) > getMaxScrollOffset() / 2 ? 800 : 500;
        mScroller.abortAnimation();
        mScroller.startScroll(0, getScrollY(), 0, -viewHeight, duration);
        invalidate();
    }
    
    /**
     * isAuto collapses. Otherwise it expands, and only from bar style. Whenever an animation
     * starts, mIsDragging is set so the end of the animation is reported.
     */
    public void showPlayBar(boolean isAuto) {
        if (isAuto) {
            hiddenControllView();
        } else {
            mOnClickListener.onClick(null);
        }
        if (isAuto || isBarStyle()) {
            mIsDragging = true;
        }
    }

    /**
     * Example: root bottom 1920, tool height 132, bar height 192 give a maximum downward shift of
     * 1596 px.
     */
    private int getMaxScrollOffset() {
        return mRootRect.bottom - mTopToolHeight - mBarHeight;
    }
    
	private Rect getVisibleFrame() {
	    // 获取窗口可见区域
		ViewParent v = this;
	    // Climbs to the topmost ViewGroup ancestor and returns its window's visible display frame.
	    while(v.getParent() != null 
	    		&& v.getParent() instanceof ViewGroup){
	        v = v.getParent();
	    }
        Rect curWndFrame = new Rect();
        if(v instanceof ViewGroup)
        {
        	((ViewGroup) v).getWindowVisibleDisplayFrame(curWndFrame);
        }
        return curWndFrame;
	}
    
    /**
     * 滚动过程中改变topbar透明度
     * */
    private void changeBarAlpha() {
        // Example with a measured height of 1000 and a bar of 128: offsets up to 500 give alpha 0,
        // 600 gives 1200/872 - 1 ≈ 0.38, and 872 gives 1.
        float offset  = Math.abs(getScrollY());
        float alpha = 0f;
        if (offset > getMeasuredHeight()/2) {
            alpha = offset*2/((float)getMeasuredHeight()-mBarHeight) -1;
        }
        mTopBar.setAlpha(alpha);
        // 显示topbar
        if (mTopBar.getVisibility() != View.VISIBLE && alpha > 0f) {
            mTopBar.setVisibility(View.VISIBLE);
        } 
        // 隐藏topbar
        if (alpha < 0.01) {
            mTopBar.setVisibility(View.GONE);
        } 
    }
    
    private void addBar(Context context) {
        // play_bar is the bar faded by changeBarAlpha and hit-tested by the touch listener;
        // bar_container is looked up inside it.
        mTopBar = findViewById(R.id.play_bar);
        mPlayContainer = mTopBar.findViewById(R.id.bar_container);
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
    }
    
    public boolean isBarStyle() {
        // True once the settled offset is at the collapsed end or beyond. mScrollOffset changes
        // only on release and at the end of an animation, so during an animation this still
        // reflects the previous state.
        return mScrollOffset < (-getMaxScrollOffset() + 1);
    }

        // touch事件
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches above the bar region are consumed while expanded and passed on while
            // collapsed, unless a drag is already in progress.
            boolean ret = !isBarStyle();
            Rect rect = new Rect();
            mTopBar.getGlobalVisibleRect(rect);
            if ((event.getY() + mTopToolHeight) < rect.top && !mIsDragging) {
                return ret;
            }

            // Obtained lazily, then fed every event that reaches the switch.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int) event.getY();
                mFirstDownY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getY();
                // 判断竖直滑动是否大于半径
                if (Math.abs(moveY - mFirstDownY) > mMinxDragingSlop
                        && !mIsDragging) {
                    mIsDragging = true;
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScrollStart();
                    }
                }
                // Moving the finger down 20 px from scrollY -100 gives -120, shifting the content
                // further toward the collapsed end.
                int dy = moveY - mDownY;
                int offsetY = getScrollY() - dy;
                // Clamped to the range from -getMaxScrollOffset() to 0.
                if (offsetY > 0) {
                    offsetY = 0;
                } else if (offsetY < -getMaxScrollOffset()) {
                    offsetY = -getMaxScrollOffset();
                }
                changeBarAlpha();
                scrollTo(0, offsetY);
                mDownY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released after a drag or a fast flick. A fast upward flick (velocity below
                // -3000) expands, and so does a slow release that is less than half collapsed. For
                // example, velocity 1000 with scrollY -200 and height 1000 expands; everything
                // else collapses, including a velocity of exactly 3000.
                if (showFling()) {
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    mScrollOffset = getScrollY();
                    boolean isSmallFling = Math.abs(velocityY) > MIN_VELOCITY && velocityY < 0;
                    boolean isBigFling =  Math.abs(velocityY) < MIN_VELOCITY && mScrollOffset > -getMeasuredHeight()/2;
                    boolean needHidden = !isSmallFling && !isBigFling;
                    if (needHidden) {
                        hiddenControllView();
                    } else {
                        showControllView();
                    }
                } else {
                    // A plain tap expands the drawer only if it is collapsed.
                    showPlayBar(false);
                }
                break;
            default:
                break;
            }
            return true;
        }
    };

    private boolean showFling() {
        // Velocity is computed per second before it is compared with MIN_VELOCITY.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocityY = (int) mVelocityTracker.getYVelocity();
        return mIsDragging || Math.abs(velocityY) > MIN_VELOCITY;
    }

    // topbar显示切换监听
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the bar and animates to scrollY 0, but only from the settled collapsed state;
            // showPlayBar(false) reuses this with a null view.
            if (isBarStyle()) {
                mTopBar.setVisibility(View.GONE);
                showControllView();
            }
        }
    };

    /**
     * onScrollStart fires once per drag after the slop is passed; onScrollComplete gets true when
     * the drawer settled collapsed.
     */
    public interface OnScrollListener {
        public void onScrollStart();
        public void onScrollComplete(boolean isBar);
    }
}
