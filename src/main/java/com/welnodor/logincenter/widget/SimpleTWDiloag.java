/*
 * Shows a two-button confirmation dialog built from lc_tw_common_dialog_layout. The public method
 * forwards unchanged to showCustomDialog. That method hides the title or either button when its
 * text is empty, wires each button to dismiss the dialog and report OK or CANCEL through
 * DialogTWSimpleCallBack, and then shows it.
 */
package com.welnodor.logincenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;

public class SimpleTWDiloag {

    public static void oKCancelDialog(Context context, String title, String content, String ok,String cancel, DialogTWSimpleCallBack back) {
        showCustomDialog(context, title, content, ok, cancel, back);
    }

    /**
     * @param context
     * @param title   标题
     * @param content 提醒内容
     * @param ok      确认按钮
     * @param cancel  取消按钮
     */
    private static void showCustomDialog(Context context, String title, String content, String ok,
                                         String cancel, DialogTWSimpleCallBack callBack) {
        // Touches outside the dialog do not cancel it; the back key is left at the Dialog default
        // and closes it without calling the callback.
        final Dialog dialog = new Dialog(context, R.style.base_loading_dialog);
        dialog.setContentView(R.layout.lc_tw_common_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleTv = (TextView) dialog.findViewById(R.id.id_tv_common_dialog_title);
        TextView contentTv = (TextView) dialog.findViewById(R.id.id_tv_common_dialog_content);
        Button cancelBtn = (Button) dialog.findViewById(R.id.id_btn_common_dialog_cancel);
        Button okBtn = (Button) dialog.findViewById(R.id.id_btn_common_dialog_confirm);

        if (ObjectUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        // Content is hidden only when it is empty and a title is showing; with both empty, the
        // content view stays visible and blank.
        if (ObjectUtils.isEmpty(content) && titleTv.getVisibility() == View.VISIBLE) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
        }


        // An empty or null cancel hides that button, and ok below follows the same rule; passing
        // both empty leaves the dialog with no button to press.
        if (ObjectUtils.isNotEmpty(cancel)) {
            cancelBtn.setText(cancel);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        // Dismisses before notifying, and a null callBack just closes the dialog.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogTWSimpleCallBack.CANCEL);
                }
            }
        });

        if (ObjectUtils.isNotEmpty(ok)) {
            okBtn.setText(ok);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogTWSimpleCallBack.OK);
                }
            }
        });

        dialog.show();
    }


    /**
     * Codes passed to callBack: OK 0 from the confirm button, CANCEL 1 from the cancel button;
     * unlike DialogSimpleCallBack, no checkbox state is reported.
     */
    public interface DialogTWSimpleCallBack {
        int OK = 0;
        int CANCEL = 1;
        void callBack(int code);
    }

}
