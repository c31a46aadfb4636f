package com.jalmevel.game.supers.agent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Screen base of the SDK. Inflates getLayoutId() and runs onInitView once per view, runs
 * onLazyInitView/lazyInit the first time the page is visible, and reports onSupportVisible /
 * onSupportInvisible on resume, pause and show/hide (a ViewPager2 page is visible only while it
 * is the resumed one). start/pop keep a stack of screens in the container the root screen was
 * loaded into; a page without its own stack (a pager page) pushes onto its parent's stack.
 */
public abstract class AgentFragment extends Fragment {

    protected AppCompatActivity _mActivity;
    /** Back pops this screen when it was pushed with start; tab roots set it false. */
    protected boolean mSuperBackPressedSupport = true;
    protected boolean initView = false;
    protected boolean loaded = false;

    /** Container of the stack this screen lives in (0: not on a stack, e.g. a pager page). */
    private int mStackContainerId = 0;
    private boolean mPushed = false;
    private boolean mResumed = false;
    private boolean mSupportVisible = false;
    private Bundle mSavedState;

    public abstract int getLayoutId();

    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    public void lazyInit() {
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** True when the back press was consumed. */
    public boolean onBackPressedSupport() {
        if (mSuperBackPressedSupport && mPushed) {
            pop();
            return true;
        }
        return false;
    }

    public void setMSuperBackPressedSupport(boolean mSuperBackPressedSupport) {
        this.mSuperBackPressedSupport = mSuperBackPressedSupport;
    }

    public void setInitView(boolean initView) {
        this.initView = initView;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = (AppCompatActivity) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedState = savedInstanceState;
        // A pushed screen must not let touches fall through to the one below it.
        if (mPushed) view.setClickable(true);
        initView = true;
        onInitView(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initView = false;
        loaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        dispatchVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        dispatchVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible();
    }

    private boolean computeVisible() {
        if (!mResumed || isHidden() || getView() == null) return false;
        Fragment parent = getParentFragment();
        if (parent instanceof AgentFragment) return ((AgentFragment) parent).computeVisible();
        return parent == null || (parent.isResumed() && !parent.isHidden());
    }

    void dispatchVisible() {
        boolean visible = computeVisible();
        if (visible != mSupportVisible) {
            mSupportVisible = visible;
            if (visible) {
                if (!loaded) {
                    loaded = true;
                    onLazyInitView(mSavedState);
                    lazyInit();
                }
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof AgentFragment) ((AgentFragment) child).dispatchVisible();
            }
        }
    }

    // ---------------------------------------------------------------- fragment stack

    /** Loads f as the first screen of a stack in containerId of this fragment's view. */
    public void loadRootFragment(int containerId, AgentFragment f) {
        loadRoot(getChildFragmentManager(), containerId, f);
    }

    static void loadRoot(FragmentManager fm, int containerId, AgentFragment f) {
        f.mStackContainerId = containerId;
        fm.beginTransaction().add(containerId, f, f.getClass().getName()).commitAllowingStateLoss();
    }

    /** The screen that owns the stack: this one, or the nearest parent that sits on a stack. */
    private AgentFragment stackHost() {
        AgentFragment host = this;
        while (host.mStackContainerId == 0 && host.getParentFragment() instanceof AgentFragment) {
            host = (AgentFragment) host.getParentFragment();
        }
        return host;
    }

    /** Pushes f above the current top screen of this screen's stack. */
    public void start(AgentFragment f) {
        AgentFragment host = stackHost();
        push(host.getParentFragmentManager(), host.mStackContainerId, f);
    }

    /** Closes this screen and opens f in its place. */
    public void startWithPop(AgentFragment f) {
        AgentFragment host = stackHost();
        FragmentManager fm = host.getParentFragmentManager();
        int containerId = host.mStackContainerId;
        if (host.mPushed) fm.popBackStackImmediate();
        push(fm, containerId, f);
    }

    /** Closes the top screen of this screen's stack, showing the one below. */
    public void pop() {
        AgentFragment host = stackHost();
        FragmentManager fm = host.getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (host.getActivity() != null) {
            host.getActivity().finish();
        }
    }

    private static void push(FragmentManager fm, int containerId, AgentFragment f) {
        f.mStackContainerId = containerId;
        f.mPushed = true;
        Fragment top = topOf(fm, containerId);
        androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
        tx.add(containerId, f, f.getClass().getName());
        if (top != null) tx.hide(top);
        tx.addToBackStack(f.getClass().getName()).commitAllowingStateLoss();
    }

    private static Fragment topOf(FragmentManager fm, int containerId) {
        List<Fragment> ls = fm.getFragments();
        for (int i = ls.size() - 1; i >= 0; i--) {
            Fragment f = ls.get(i);
            if (f.getId() == containerId && !f.isHidden()) return f;
        }
        return null;
    }

    /** Gives the back press to the visible screen (its visible children first). */
    static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> ls = fm.getFragments();
        for (int i = ls.size() - 1; i >= 0; i--) {
            Fragment f = ls.get(i);
            if (!(f instanceof AgentFragment) || !f.isAdded() || f.isHidden() || !f.isResumed()) continue;
            if (dispatchBackPressed(f.getChildFragmentManager())) return true;
            return ((AgentFragment) f).onBackPressedSupport();
        }
        return false;
    }

    public SupportDelegate getSupportDelegate() {
        return new SupportDelegate();
    }

    /** The fragment-stack calls, reached as supportDelegate.start(f). */
    public class SupportDelegate {
        public void start(AgentFragment f) {
            AgentFragment.this.start(f);
        }
    }

    public void hideSoftInput() {
        View v = getView();
        if (v == null || _mActivity == null) return;
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
