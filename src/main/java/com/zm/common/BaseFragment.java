package com.zm.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.snackbar.Snackbar;
import com.zm.common.router.KueRouter;
import com.zm.common.util.ToastUtils;

/**
 * The base of every routed page. Its route params (the arguments) are injected into its
 * {@code @Autowired} fields when it is created. Visibility callbacks: {@link #onFragmentFirstVisible()}
 * once, then {@link #onVisible()} / {@link #onHidden()} whenever it is shown or hidden (resumed and not
 * hidden, nor inside a hidden parent).
 */
public class BaseFragment extends Fragment {

    private boolean visible = false;
    private boolean firstVisibleDone = false;

    public KueRouter getRouter() {
        return KueRouter.INSTANCE;
    }

    /** The fragment's view. */
    public View getRootView() {
        return getView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                ARouter.getInstance().inject(this);
            } catch (Exception e) {
                Log.w("BaseFragment", "inject " + getClass().getSimpleName() + ": " + e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible(isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible(isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible(hidden);
    }

    private void updateVisible(boolean hidden) {
        boolean now = isResumed() && !hidden;
        for (Fragment p = getParentFragment(); now && p != null; p = p.getParentFragment()) {
            if (p.isHidden()) now = false;
        }
        if (now == visible) return;
        visible = now;
        if (now) {
            if (!firstVisibleDone) {
                firstVisibleDone = true;
                onFragmentFirstVisible();
            }
            onVisible();
        } else {
            onHidden();
        }
    }

    /** Called the first time the page becomes visible. */
    public void onFragmentFirstVisible() {
    }

    /** Called each time the page becomes visible. */
    public void onVisible() {
    }

    /** Called each time the page stops being visible. */
    public void onHidden() {
    }

    /** Back pressed while this page is on top: true when the page handled it. */
    public boolean onBackPressed() {
        return false;
    }

    public void toast(@Nullable String msg) {
        ToastUtils.toast(msg);
    }

    public void toast(@StringRes int resId) {
        ToastUtils.toast(BaseApplication.app.getString(resId));
    }

    /** Shows [msg] in a snackbar on [view]; a toast when there is no place for a snackbar. */
    public void snackbar(@Nullable View view, @Nullable String msg) {
        if (view != null) {
            try {
                Snackbar.make(view, msg == null ? "" : msg, Snackbar.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
                Log.w("BaseFragment", "snackbar: " + e);
            }
        }
        toast(msg);
    }

    /** Hides the soft keyboard. */
    public void closeSoftInput() {
        Activity a = getActivity();
        if (a == null) return;
        View focus = a.getCurrentFocus();
        View v = focus != null ? focus : getView();
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
