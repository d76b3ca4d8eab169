/*
 * Full-screen popup dialog fragment that joins the back-press dispatch of its host activity when
 * that activity implements BaseFragment.IFragmentBackManager. It registers itself on attach and
 * unregisters on detach. A back press removes the fragment through its own transaction, and a
 * touch routed to onTouch hides the soft keyboard.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;

public class BaseDialogFragment extends DialogFragment implements View.OnTouchListener, onBackPressedListener {
	private static final String TAG = "BaseDialogFragment";

	/**
	 * Stays null when the host activity does not implement the back manager, and the add and
	 * remove helpers then do nothing.
	 */
	private BaseFragment.IFragmentBackManager mBackManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        if (activity instanceof BaseFragment.IFragmentBackManager) {
            mBackManager = (BaseFragment.IFragmentBackManager) activity;
            addOnBackListener(this);
        }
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

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate: ");
	}

	@Override
	public void dismiss() {
		// This replaces the default dialog dismissal with a plain remove transaction.
		// commitAllowingStateLoss lets it run after the activity has saved its state, and any
		// IllegalStateException is only logged.
		try {
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager == null) {
				return;
			}
			FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
			fragmentTransaction.remove(this);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			Logger.printStackTrace(e);
		}
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.passport_popup_dialog);
        Window win = dialog.getWindow();
        // Zero decor padding together with MATCH_PARENT on both dimensions makes the dialog window
        // cover the whole screen.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        return dialog;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SysUtil.hideSoftKeyboard(getActivity());
		// Returning true consumes the touch, so the touched view does not handle it further.
		return true;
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
}
