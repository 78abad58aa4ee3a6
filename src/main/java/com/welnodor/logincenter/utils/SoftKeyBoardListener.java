/*
 * Detects the soft keyboard showing and hiding by watching the visible height of an activity's
 * window on every global layout pass. setListener builds an instance that registers a layout
 * listener on the decor view, and that registration is what keeps the instance alive. The first
 * pass records a baseline height. Later passes compare against the baseline, report a show or hide
 * once the change is more than 200 pixels, and then move the baseline.
 */
package com.welnodor.logincenter.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起
 */
public class SoftKeyBoardListener {
    private final View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first measured pass only records the baseline and reports nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (listener == null || rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // 可见高度变小超过 200，视为软键盘弹出；变大超过 200，视为收起
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        // The listener is set after the constructor registers, so any pass before that only
        // records the baseline.
        new SoftKeyBoardListener(activity).listener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
