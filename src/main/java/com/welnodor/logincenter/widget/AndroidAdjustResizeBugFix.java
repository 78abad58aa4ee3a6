/*
 * Shrinks an activity's content view to the window area the soft keyboard leaves visible, via a
 * global-layout listener on the first child of android.R.id.content that acts only when the
 * visible bottom changes.
 */
package com.welnodor.logincenter.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（透明状态栏）时 adjustResize 不生效：按可见区域高度调整内容布局
 */
public class AndroidAdjustResizeBugFix {
    private final View childOfContent;
    private int usableHeightPrevious;

    /**
     * Call after setContentView, since the constructor needs a child in the content frame; the
     * listener keeps the instance alive.
     */
    public static void assistActivity(Activity activity) {
        new AndroidAdjustResizeBugFix(activity);
    }

    private AndroidAdjustResizeBugFix(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
            int fullHeight = childOfContent.getRootView().getHeight();
            // More than a quarter covered counts as a keyboard, e.g. root 2000 px, bottom 1200:
            // 800 is over 500, so height becomes 1200; bottom 1900 hides only 100, so
            // MATCH_PARENT.
            params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : FrameLayout.LayoutParams.MATCH_PARENT;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
