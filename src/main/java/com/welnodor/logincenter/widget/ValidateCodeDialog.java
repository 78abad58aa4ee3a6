/*
 * Shows a modal code-entry dialog whose submit button unlocks once the PIN field holds at least
 * six characters. The static method named like the class only forwards to showValidateDialog. A
 * text watcher stores the latest qualifying text in a one-slot array, which the submit listener
 * reads after dismissing the dialog and passes to the callback together with OK. The close icon
 * dismisses the dialog and finishes the context, so the context must be an Activity.
 */
package com.welnodor.logincenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;

public class ValidateCodeDialog {

    public interface DialogSimpleCallBack {
        int OK = 0;
        int CANCEL = 1;
        void callBack(int code, String codeValue);
    }

    public static void ValidateCodeDialog(Context context, String title, String content, String ok, DialogSimpleCallBack back) {
        showValidateDialog(context, title, content, ok, back);
    }

    /**
     * @param context
     * @param title   标题
     * @param content 提醒内容
     * @param ok      确认按钮
     */
    private static void showValidateDialog(Context context, String title, String content, String ok, DialogSimpleCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.base_loading_dialog);
        dialog.setContentView(R.layout.sc_verification_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleTv = (TextView) dialog.findViewById(R.id.dialog_title_tv);
        titleTv.setText(title);
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        contentTv.setText(content);
        ImageView closeImv = (ImageView) dialog.findViewById(R.id.close_imv);
        Button submitBtn = (Button) dialog.findViewById(R.id.submit_btn);
        submitBtn.setText(ok);
        // The view is cast to PinEntryEditText, so the layout must hold that type at this id;
        // afterwards it is used only through EditText methods.
        EditText pinEntryEditText = (PinEntryEditText) dialog.findViewById(R.id.txt_pin_entry);
        contentTv.setGravity(Gravity.CENTER);

        // A one-element array lets the anonymous listeners share a changing value, since locals
        // they capture must be effectively final.
        final String[] codeValue = new String[1];
        pinEntryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing "12345" keeps submit disabled; the sixth character enables it
                // and stores "123456". Deleting back to five characters disables it but leaves the
                // stored value as it was.
                if (!ObjectUtils.isEmpty(editable.toString()) && 6 <= editable.length()) {
                    submitBtn.setEnabled(true);
                    codeValue[0] = editable.toString();
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        });

        closeImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is sent on close, and CANCEL is not used anywhere in this file;
                // instead the context is cast to Activity and finished.
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callBack(DialogSimpleCallBack.OK, codeValue[0]);
                }
            }
        });
        dialog.show();
    }

}
