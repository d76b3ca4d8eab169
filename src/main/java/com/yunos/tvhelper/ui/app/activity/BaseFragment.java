package com.yunos.tvhelper.ui.app.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Fragment that tracks its own state (stat()) and passes its view events to the views of its own
 * view tree that implement UiAppDef.IFragmentEvtListener(Ex). The listening views are collected
 * once the view is created; views inside the views of child fragments are left to those
 * fragments.
 */
public class BaseFragment extends Fragment {

    private String tag() {
        return LogEx.tag(this);
    }

    private UiAppDef.FragmentStat mStat = UiAppDef.FragmentStat.IDLE;

    private List<UiAppDef.IFragmentEvtListener> mEvtListeners = new LinkedList<>();

    public UiAppDef.FragmentStat stat() {
        return mStat;
    }

    /**
     * The hosting activity, which must be a BaseActivity.
     */
    public BaseActivity activity() {
        return (BaseActivity) getActivity();
    }

    public View view() {
        return getView();
    }

    /**
     * The root view as the given class; asserts that it is one.
     */
    public <T extends View> T view(Class<T> clz) {
        View v = getView();
        AssertEx.logic(clz.getSimpleName() + " expected", clz.isInstance(v));
        return clz.cast(v);
    }

    /**
     * The page holding this fragment: the nearest PageFragment among this fragment and its
     * parents, or null.
     */
    @Nullable
    public PageFragment page() {
        Fragment f = this;
        while (null != f && !(f instanceof PageFragment)) {
            f = f.getParentFragment();
        }
        return (PageFragment) f;
    }

    /**
     * page() if it is of the given class, else null.
     */
    @Nullable
    public <T extends PageFragment> T page(Class<T> clz) {
        PageFragment page = page();
        return clz.isInstance(page) ? clz.cast(page) : null;
    }

    /**
     * The arguments bundle; with create, an empty one is set when there is none. Without create,
     * missing arguments give an empty bundle that is not kept.
     */
    @NonNull
    public Bundle getArgumentsEx(boolean create) {
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
            if (create) {
                setArguments(args);
            }
        }
        return args;
    }

    /**
     * Back press from the activity. Child BaseFragments get it first, the last added first; true
     * means handled.
     */
    public boolean onBackPressed() {
        if (!isAdded()) {
            return false;
        }

        List<Fragment> children = getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment f = children.get(i);
            if (f instanceof BaseFragment && f.isAdded() && ((BaseFragment) f).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the activity saves its state; what is put into outState comes back in
     * activity().fragmentSavedStat() after a re-creation.
     */
    public void onSaveStateToActivity(@NonNull Bundle outState) {
        for (UiAppDef.IFragmentEvtListener l : mEvtListeners) {
            if (l instanceof UiAppDef.IFragmentEvtListenerEx) {
                ((UiAppDef.IFragmentEvtListenerEx) l).onFragmentSaveStateToActivity(this, outState);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mStat = UiAppDef.FragmentStat.ATTACHED;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStat = UiAppDef.FragmentStat.CREATED;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedIf();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // for subclasses whose onViewCreated does not call super
        onViewCreatedIf();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStat = UiAppDef.FragmentStat.RESUMED;
        for (UiAppDef.IFragmentEvtListener l : mEvtListeners) {
            l.onFragmentResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (UiAppDef.FragmentStat.RESUMED == mStat) {
            for (UiAppDef.IFragmentEvtListener l : mEvtListeners) {
                l.onFragmentPause(this);
            }
            mStat = mStat.prevStat();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mStat.haveView()) {
            for (UiAppDef.IFragmentEvtListener l : mEvtListeners) {
                l.onFragmentDestroyView(this);
            }
            mStat = UiAppDef.FragmentStat.CREATED;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStat = UiAppDef.FragmentStat.ATTACHED;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mStat = UiAppDef.FragmentStat.IDLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (UiAppDef.IFragmentEvtListener l : mEvtListeners) {
            if (l instanceof UiAppDef.IFragmentEvtListenerEx) {
                ((UiAppDef.IFragmentEvtListenerEx) l).onFragmentConfigurationChanged(this, newConfig);
            }
        }
    }

    private void onViewCreatedIf() {
        if (!mStat.haveView() && null != getView()) {
            mStat = UiAppDef.FragmentStat.VIEW_CREATED;
            mEvtListeners = collectEvtListeners();
            for (UiAppDef.IFragmentEvtListener l : mEvtListeners) {
                l.onFragmentViewCreated(this);
            }
        }
    }

    /**
     * Listening views of this fragment's view tree, outer ones first.
     */
    private List<UiAppDef.IFragmentEvtListener> collectEvtListeners() {
        Set<View> childRoots = new HashSet<>();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (null != f.getView()) {
                childRoots.add(f.getView());
            }
        }
        List<UiAppDef.IFragmentEvtListener> res = new LinkedList<>();
        collect(getView(), childRoots, res);
        return res;
    }

    private static void collect(View v, Set<View> childRoots, List<UiAppDef.IFragmentEvtListener> res) {
        if (v instanceof UiAppDef.IFragmentEvtListener) {
            res.add((UiAppDef.IFragmentEvtListener) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (!childRoots.contains(child)) {
                    collect(child, childRoots, res);
                }
            }
        }
    }
}
