/*
 * Base class for the passport screen fragments. getRootView inflates a layout into a new
 * FragmentLayout, routes touches on the content to onTouch, which hides the keyboard, and then
 * runs initView to hide the bottom background according to the theme. The fragment registers with
 * the host's back manager while attached, reports page appear and disappear to Statistics on
 * resume and pause, and dismisses with a slide animation plus a back-stack pop. handleError moves
 * error display onto the UI thread.
 */
package com.youku.usercenter.passport.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.util.ThemeUtil;

public class BaseFragment extends Fragment implements View.OnTouchListener, onBackPressedListener {

    private static final String TAG = "passport.BaseFragment";

    /**
     * Set only when the host activity implements IFragmentBackManager, and null otherwise.
     */
    private IFragmentBackManager mBackManager;

    /**
     * Null until getRootView runs, so initView and other view lookups need it to have been built
     * first.
     */
    protected FragmentLayout mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IFragmentBackManager) {
            mBackManager = (IFragmentBackManager) activity;
            addOnBackListener(this);
        }
    }

    protected View getRootView(LayoutInflater inflater, ViewGroup container,
                               int resource) {
        mRootView = new FragmentLayout(getActivity());
        // Any Throwable from inflation or initView is printed, and the FragmentLayout is still
        // returned, possibly empty, so the result is never null.
        try {
            View view = inflater.inflate(resource, container, false);
            mRootView.addView(view);
            // Touches on the content reach onTouch, which hides the keyboard and consumes the
            // event.
            view.setOnTouchListener(this);
            initView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mRootView;
    }

    @TargetApi(23)
    private void setPaddingForStatusBar(View view) {
        // Adds the status bar height to the existing top padding on API 23 and above only, and
        // gives the view a white background when it has none.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        int paddingTop = ThemeUtil.getStatusBarHeight(getActivity());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + paddingTop,
                view.getPaddingRight(), view.getPaddingBottom());
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.pageAppearDonotSkip(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.pageDisAppear(getActivity());
    }

    protected boolean isActivityAvaiable() {
        boolean activityAlive = true;
        Activity activity = getActivity();
        if (activity == null) {
            activityAlive = false;
        } else if (Build.VERSION.SDK_INT >= 17 && (activity.isFinishing() || activity.isDestroyed())) {
            activityAlive = false;
        } else if (activity.isFinishing()) {
            activityAlive = false;
        }
        // The activity must be alive and the fragment must also be added to it.
        return activityAlive && isAdded();
    }

    protected void initView() {
        try {
            View divider = mRootView.findViewById(R.id.passport_bottom_bg);
            // The bottom background view is hidden only when the configured theme reports no
            // bottom background. Lookup or config failures are logged and leave the view
            // unchanged.
            if (divider != null && !PassportManager.getInstance().getConfig().mTheme.withBottomBg()) {
                divider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

	public void dismiss() {
		dismiss(true);
	}

	protected void dismiss(boolean animate) {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
            if (animate) {
                // The same slide-in and slide-out pair is used for both the enter and pop
                // animations.
                fragmentTransaction.setCustomAnimations(
                        R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
                        R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
            }
            fragmentTransaction.remove(this);
            // The commit tolerates an already saved state, and the back-stack pop follows the
            // removal. An IllegalStateException from either step is only logged.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            Logger.printStackTrace(e);
        }
	}

    private void addOnBackListener(onBackPressedListener listener) {
        if (mBackManager != null) {
            mBackManager.addOnBackListener(listener);
        }
    }

    private void removeOnBackListener(onBackPressedListener listener) {
        if (mBackManager != null) {
            mBackManager.removeOnBackListener(listener);
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SysUtil.hideSoftKeyboard(getActivity());
		return true;
	}

	@Override
	public void onDetach() {
        removeOnBackListener(this);
		super.onDetach();
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	public static class FragmentLayout extends FrameLayout {
		/**
		 * Screen width in pixels, read on first use and cached from then on. It is not re-read
		 * afterwards.
		 */
		private int mWidth = -1;

		public FragmentLayout(Context context) {
			super(context);
		}

		public FragmentLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		public float getXFraction() {
			int screenWidth = getScreenWidth();
			// For example, x = 540 on a 1080-pixel screen gives 0.5, and a width of 0 returns 0 to
			// avoid dividing by zero.
			return screenWidth == 0 ? 0 : getX() / screenWidth;
		}

		public void setXFraction(float xFraction) {
			int screenWidth = getScreenWidth();
			// The xFraction getter and setter let an animator slide the view by fractions of the
			// screen width. For example, 1.0 on a 1080-pixel screen puts the view at x = 1080,
			// just past the right edge.
			setX((screenWidth > 0) ? (xFraction * screenWidth) : 0);
		}

		private int getScreenWidth() {
			if (this.mWidth < 0) {
				this.mWidth = getResources().getDisplayMetrics().widthPixels;
			}
			return this.mWidth;
		}
	}

    /**
     * Subclasses can override this to change how errors are shown. The default passes the error to
     * MiscUtil.handleError with the current activity.
     */
    protected void onHandleError(int aErrorCode, String aErrorMessage) {
        MiscUtil.handleError(getActivity(), aErrorCode, aErrorMessage);
    }

    /**
     * The error is posted to the UI thread. If the fragment has no activity, for example after
     * detach, the error is dropped silently.
     */
    public final void handleError(final int aErrorCode, final String aErrorMessage) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onHandleError(aErrorCode, aErrorMessage);
                }
            });
        }
    }

	/**
	 * Implemented by host activities to collect back-press listeners, so attached fragments can
	 * receive back presses and be notified when the first fragment is added or the last one
	 * removed.
	 */
	public interface IFragmentBackManager {

        void addOnBackListener(onBackPressedListener listener);

        void removeOnBackListener(onBackPressedListener listener);

		void onFirstFragmentAdded();

		void onAllFragmentsRemoved();
	}
}
