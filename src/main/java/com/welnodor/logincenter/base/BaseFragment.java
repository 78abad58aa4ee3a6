/*
 * Base for the login fragments: onAttach keeps the host as BaseActivity, onCreateView inflates the
 * subclass layout and then calls initViews, and loading indicators are delegated to the host.
 * pushModalFragment adds a fragment over the content area and, if it is a BaseFragment, hands it a
 * height that its onCreateView applies as a bottom-anchored height. popModalFragment removes the
 * current fragment again.
 */
package com.welnodor.logincenter.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welnodor.logincenter.model.ModalDirection;

/**
 * Fragment 基类：加载布局、加载框、弹出式 Fragment
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected BaseActivity activity;
    private int modalHeight;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a BaseActivity, so these
        // fragments can only live in such activities.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        // The height is applied only when it is positive and the inflated root got FrameLayout
        // params; a height of 0 keeps the layout's own height.
        if (modalHeight > 0 && mRootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
            params.height = modalHeight;
            params.gravity = Gravity.BOTTOM;
        }
        initViews();
        return mRootView;
    }

    protected abstract int attachLayoutRes();

    protected abstract void initViews();

    /**
     * Valid only after onCreateView has set mRootView.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    protected void showLoading() {
        activity.showLoading();
    }

    protected void hideLoading() {
        activity.hideLoading();
    }

    /**
     * 在页面上方弹出一个 Fragment
     *
     * @param direction 弹出方向
     * @param height    高度（像素）
     */
    protected void pushModalFragment(ModalDirection direction, int height, Fragment fragment) {
        // modalHeight has to be set before the transaction runs the new fragment's onCreateView.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).modalHeight = height;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 关闭弹出的 Fragment
     */
    protected void popModalFragment() {
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
