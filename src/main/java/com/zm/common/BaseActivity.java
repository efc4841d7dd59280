package com.zm.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zm.common.router.KueRouter;

import java.util.ArrayList;

/**
 * Hosts the routed fragments: every FRAGMENT route pushed through {@link KueRouter} is shown in this
 * activity's content container, on a stack of its own (push hides the top, back removes it and shows
 * the one below).
 */
public class BaseActivity extends AppCompatActivity {

    /** The BaseActivity in front (the last created or resumed one still alive). */
    public static FragmentActivity activity;
    /** The same activity, under the name some callers use. */
    public static FragmentActivity context;

    public static FragmentActivity getActivity() {
        return activity;
    }

    private static final ArrayList<BaseActivity> alive = new ArrayList<>();

    /** One routed page: its path and its fragment. */
    private static final class Page {
        final String path;
        final Fragment fragment;

        Page(String path, Fragment fragment) {
            this.path = path;
            this.fragment = fragment;
        }
    }

    private final ArrayList<Page> stack = new ArrayList<>();

    protected KueRouter mRouter = KueRouter.INSTANCE;

    public KueRouter getRouter() {
        return mRouter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive.remove(this);
        alive.add(this);
        setCurrent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        alive.remove(this);
        alive.add(this);
        setCurrent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive.remove(this);
        if (activity == this) {
            setCurrent(alive.isEmpty() ? null : alive.get(alive.size() - 1));
        }
    }

    private static void setCurrent(BaseActivity a) {
        activity = a;
        context = a;
        if (a != null) KueRouter.INSTANCE.setContext(a);
    }

    /** The fragment on top of this activity's stack, or null. */
    @Nullable
    public Fragment topFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).fragment;
    }

    /** The route path of the top fragment, or null. */
    @Nullable
    public String topPath() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).path;
    }

    /** Shows [fragment] on top of the stack, hiding the current top. */
    public void pushFragment(String path, Fragment fragment, boolean enterAnim, boolean exitAnim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnim ? android.R.anim.fade_in : 0, exitAnim ? android.R.anim.fade_out : 0,
                enterAnim ? android.R.anim.fade_in : 0, exitAnim ? android.R.anim.fade_out : 0);
        Fragment top = topFragment();
        if (top != null) ft.hide(top);
        ft.add(android.R.id.content, fragment, path);
        ft.commitAllowingStateLoss();
        stack.add(new Page(path, fragment));
    }

    /** Puts [fragment] in place of the top one, which leaves the stack. */
    public void replaceFragment(String path, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) ft.remove(stack.remove(stack.size() - 1).fragment);
        ft.add(android.R.id.content, fragment, path);
        ft.commitAllowingStateLoss();
        stack.add(new Page(path, fragment));
    }

    /** Removes the top fragment and shows the one below; with one page left the activity finishes. */
    public void popFragment() {
        if (stack.size() <= 1) {
            finish();
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(stack.remove(stack.size() - 1).fragment);
        ft.show(topFragment());
        ft.commitAllowingStateLoss();
    }

    /** Goes back to the page of [path] when it is on the stack, removing the pages above it. */
    public boolean popTo(String path) {
        int index = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).path.equals(path)) {
                index = i;
                break;
            }
        }
        if (index < 0) return false;
        if (index == stack.size() - 1) return true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        while (stack.size() > index + 1) {
            ft.remove(stack.remove(stack.size() - 1).fragment);
        }
        ft.show(topFragment());
        ft.commitAllowingStateLoss();
        return true;
    }

    /** Back goes to the top fragment first; when it does not handle it, the top page is left. */
    @Override
    public void onBackPressed() {
        Fragment top = topFragment();
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) return;
        if (stack.size() > 1) {
            popFragment();
        } else {
            super.onBackPressed();
        }
    }
}
