/*
 * Builds and shows modal confirmation dialogs from one shared layout, with a single confirm
 * button, a confirm/cancel pair, or a stacked column of three or four buttons. The public methods
 * are thin overloads. They fill in defaults (no icon, checkbox hidden, centered content) and
 * forward to the eleven-argument showCustomDialog. That method inflates the layout, sets view
 * visibility from which strings are empty, wires the click listeners and shows the dialog. Each
 * button first dismisses the dialog, then reports a DialogSimpleCallBack code together with the
 * checkbox's checked state.
 */
package com.welnodor.logincenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;

public class SimpleDiloag {

    public static void oKCancelDialog(Context context, String title, String content, String confirmText, DialogSimpleCallBack back) {
        showCustomDialog(context, content, confirmText,
                context.getString(R.string.text_dialog_btn_confirm),
                context.getString(R.string.text_dialog_btn_cancel), back);
    }

    /**
     * Passing an empty cancel text makes showCustomDialog hide the two-button row and show only
     * the lone okOneBtn.
     */
    public static void oKDialog(Context context, String title, String content, String confirmText, DialogSimpleCallBack back) {
        showCustomDialog(context, title, content, confirmText,
                "", back);
    }

    public static void oKCancelDialog(Context context, String title, String content, String confirmText, String cancelText, DialogSimpleCallBack back) {
        showCustomDialog(context, 0,
                title, content, confirmText, null, cancelText, null,
                false, Gravity.CENTER, back);
    }

    /**
     * Same as the previous overload, but lets the caller show the checkbox, whose state reaches
     * the callback.
     */
    public static void oKCancelDialog(Context context, String title, String content, String confirmText, String cancelText, boolean showCheck, DialogSimpleCallBack back) {
        showCustomDialog(context, 0,
                title, content, confirmText, null, cancelText, null,
                showCheck, Gravity.CENTER, back);
    }

    /**
     * A non-zero drawable id makes the icon view visible; 0 keeps it hidden.
     */
    public static void oKCancelDialog(Context context, @DrawableRes int icon, String title, String content, String confirmText, String cancelText, DialogSimpleCallBack back) {
        showCustomDialog(context, icon,
                title, content, confirmText, null, cancelText, null,
                false, Gravity.CENTER, back);
    }

    /**
     * A non-empty otherText switches to the stacked column (confirm, other, cancel); the fourth
     * button stays hidden because fourthText is null.
     */
    public static void thirdButtonDialog(Context context, String title, String content, String confirmText, String otherText, String cancelText, boolean showCheck, DialogSimpleCallBack back) {
        showCustomDialog(context, 0,
                title, content, confirmText, otherText, cancelText, null,
                showCheck, Gravity.CENTER, back);
    }

    /**
     * Fills all four stacked buttons and left-aligns the content; every other overload centers it.
     */
    public static void fourthButtonDialog(Context context, String title, String content, String confirmText,
                                          String otherText, String cancelText,  String fourthText, boolean showCheck, DialogSimpleCallBack back) {
        showCustomDialog(context, 0,
                title, content, confirmText, otherText, cancelText, fourthText,
                showCheck, Gravity.LEFT, back);
    }

    /* * @param context
    * @param title   标题
    * @param content 提醒内容
    * @param ok      确认按钮
    * @param cancel  取消按钮**/
    private static void showCustomDialog(Context context, String title, String content, String ok, String cancel, DialogSimpleCallBack back) {
        // Delegates with no icon, no other or fourth text, the checkbox hidden and centered
        // content, so only whether cancel is empty decides between the button pair and the single
        // confirm button.
        showCustomDialog(context, 0,
                title, content, ok, null, cancel, null,
                false, Gravity.CENTER, back);
    }

    private static void showCustomDialog(Context context, @DrawableRes int icon, String title, String content, String ok, String other, String cancel, String fourthText, boolean showCheck, int gravity, DialogSimpleCallBack callBack) {
        // Touches outside the dialog do not cancel it, but setCancelable is not called, so the
        // back key can still close it without any callback.
        final Dialog dialog = new Dialog(context, R.style.base_loading_dialog);
        dialog.setContentView(R.layout.lc_common_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout layout = dialog.findViewById(R.id.top_layout);
        TextView titleTv = (TextView) dialog.findViewById(R.id.id_tv_common_dialog_title);
        TextView contentTv = (TextView) dialog.findViewById(R.id.id_tv_common_dialog_content);
        CheckBox nextCb = (CheckBox) dialog.findViewById(R.id.next_cb);
        Button cancelBtn = (Button) dialog.findViewById(R.id.id_btn_common_dialog_cancel);
        Button okBtn = (Button) dialog.findViewById(R.id.id_btn_common_dialog_confirm);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.id_tv_common_dialog_icon);
        contentTv.setGravity(gravity);
        LinearLayout buttonThridLyaout = dialog.findViewById(R.id.button_thrid_layout);
        Button oneBtn = (Button) dialog.findViewById(R.id.id_btn_one);
        Button twoBtn = (Button) dialog.findViewById(R.id.id_btn_two);
        Button thridBtn = (Button) dialog.findViewById(R.id.id_btn_thrid);
        Button fourthBtn = (Button) dialog.findViewById(R.id.id_btn_fourth);
        Button okOneBtn = (Button) dialog.findViewById(R.id.id_btn_common_dialog_confirm_one);
        // The icon id doubles as a flag: 0 means no icon.
        if (icon != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(icon);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (ObjectUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        // Content is hidden only when it is empty and a title is showing; with title and content
        // both empty, the content view stays visible with empty text.
        if (ObjectUtils.isEmpty(content) && titleTv.getVisibility() == View.VISIBLE) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
        }

        if (showCheck) {
            nextCb.setVisibility(View.VISIBLE);
        } else {
            nextCb.setVisibility(View.GONE);
        }

        // Three button modes. A non-empty other selects the stacked column: oneBtn=ok,
        // twoBtn=other, thridBtn=cancel, and fourthBtn only if fourthText is non-empty. Otherwise
        // a non-empty cancel shows the cancel/confirm row, and an empty or null cancel leaves only
        // okOneBtn, as when oKDialog passes "".
        if (ObjectUtils.isNotEmpty(other)) {
            layout.setVisibility(View.GONE);
            okOneBtn.setVisibility(View.GONE);
            buttonThridLyaout.setVisibility(View.VISIBLE);
            oneBtn.setText(ok);
            twoBtn.setText(other);
            thridBtn.setText(cancel);
            if (ObjectUtils.isNotEmpty(fourthText)) {
                fourthBtn.setText(fourthText);
            } else {
                fourthBtn.setVisibility(View.GONE);
            }
        } else {
            if (ObjectUtils.isNotEmpty(cancel)) {
                layout.setVisibility(View.VISIBLE);
                okOneBtn.setVisibility(View.GONE);
                cancelBtn.setText(cancel);
            } else {
                layout.setVisibility(View.GONE);
                okOneBtn.setVisibility(View.VISIBLE);
            }
        }



        // Every listener below follows the same pattern: dismiss, then report its code with
        // nextCb's checked state; a null callback just closes the dialog.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.CANCEL, nextCb.isChecked());
                }
            }
        });

        // A null ok hides only the row's confirm button; an empty string leaves both confirm
        // buttons with the layout's own text, and a non-empty one labels both.
        if (ok == null) {
            okBtn.setVisibility(View.GONE);
        } else if (ObjectUtils.isNotEmpty(ok)) {
            okBtn.setText(ok);
            okOneBtn.setText(ok);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.OK, nextCb.isChecked());
                }
            }
        });
        // oneBtn and okOneBtn report OK just like okBtn, so the callback cannot tell which confirm
        // button was pressed.
        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.OK, nextCb.isChecked());
                }
            }
        });
        // OTHER comes only from the stacked column's second button.
        twoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.OTHER, nextCb.isChecked());
                }
            }
        });
        // The stacked column's cancel reports the same CANCEL code as the row's cancelBtn.
        thridBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.CANCEL, nextCb.isChecked());
                }
            }
        });
        // FOURTH comes only from this button, which is hidden unless fourthText is non-empty.
        fourthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.FOURTH, nextCb.isChecked());
                }
            }
        });
        okOneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.OK, nextCb.isChecked());
                }
            }
        });
        dialog.show();
    }

    /**
     * Result codes: OK 0 from any confirm button, CANCEL 1 from either cancel button, OTHER 2,
     * FOURTH 3. isChecked is read from the checkbox even when it is hidden, in which case it keeps
     * the layout's initial state.
     */
    public interface DialogSimpleCallBack {
        int OK = 0;
        int CANCEL = 1;
        int OTHER = 2;
        int FOURTH = 3;
        void callBack(int code, boolean isChecked);
    }

    /**
     * Resolves four string resource ids and forwards to the string overload that shows the
     * cancel/confirm row; getString throws if any id is not a valid string resource.
     */
    public static void oKCancelDialog(Context mContext, int title, int content, int ok, int cancel, DialogSimpleCallBack back) {
        oKCancelDialog(mContext,
                mContext.getResources().getString(title),
                mContext.getResources().getString(content),
                mContext.getResources().getString(ok),
                mContext.getResources().getString(cancel), back);
    }
}
