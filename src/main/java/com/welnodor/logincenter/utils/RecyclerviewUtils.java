/*
 * Caps a RecyclerView's layout height at a set number of equal-height rows plus its vertical
 * padding.
 */
package com.welnodor.logincenter.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerviewUtils{

    /**
     * 按显示数量固定 RecyclerView 的高度
     * @param mRvFolder           要设置高度的 RecyclerView
     * @param displayCount        固定高度只显示 _displayCount 数量item
     * @param itemsHeightOfPixels item高度 pixels
     */
    public static final void setFolderHeight(RecyclerView mRvFolder,int displayCount,int itemsHeightOfPixels){
        // No adapter or zero items leaves the height unchanged.
        if (mRvFolder.getAdapter() != null && mRvFolder.getAdapter().getItemCount() != 0) {
            int recordCount = mRvFolder.getAdapter().getItemCount();
            recordCount = Math.min(displayCount, recordCount);
            ViewGroup.LayoutParams layoutParams = mRvFolder.getLayoutParams();
            // E.g. 10 items, displayCount 4, 48 px rows, padding 8 and 8: 4 * 48 + 16 = 208 px.
            layoutParams.height = itemsHeightOfPixels * recordCount + mRvFolder.getPaddingTop() + mRvFolder.getPaddingBottom();
        }
    }

}
