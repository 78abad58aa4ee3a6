/*
 * Dialog subclass for entering a verification code, built around a layout that init inflates and
 * show attaches. Every constructor funnels into init, which fills the optional title and content,
 * keeps submit disabled until the PIN field holds at least six characters, and records that text
 * in codeValue. Pressing submit passes codeValue to the listener set through
 * setOnSubmitClickListener without dismissing, so the caller decides when to close the dialog. The
 * close icon dismisses it and finishes the owning Activity.
 */
package com.welnodor.logincenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;

public class VerificationCodeDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the Activity cast in the close listener and for the window service lookup in show.
     */
    private Context context;
    private View dialogView;
    private TextView titleTv;
    private TextView contentTv;
    private PinEntryEditText pinEntryEditText;
    private Button submitBtn;
    private OnClickListener confirmClick;
    /**
     * Written only by the text watcher, and only with text of six or more characters; null until
     * then.
     */
    private String codeValue;
    public VerificationCodeDialog(@NonNull Context context) {
        super(context);
        init(context, null, null);
    }

    public VerificationCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context, null, null);
    }

    public VerificationCodeDialog(@NonNull Context context, String title, String content) {
        super(context);
        init(context, title, content);
    }

    protected VerificationCodeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context, null, null);
    }

    private void init(Context context, String title, String content) {
        this.context = context;
        // Inflated with no parent, so it is not yet the dialog's content; show attaches it with
        // setContentView.
        dialogView = LayoutInflater.from(context).inflate(R.layout.sc_verification_dialog_layout, null);
        titleTv = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
        // A null or empty title or content leaves the text the layout defines.
        if (ObjectUtils.isNotEmpty(title)) {
            titleTv.setText(title);
        }

        contentTv = (TextView) dialogView.findViewById(R.id.content_tv);
        if (ObjectUtils.isNotEmpty(content)) {
            contentTv.setText(content);
        }

        submitBtn = (Button) dialogView.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        // Starting disabled means onClick cannot run before the watcher has set codeValue.
        submitBtn.setEnabled(false);

        pinEntryEditText = (PinEntryEditText) dialogView.findViewById(R.id.txt_pin_entry);
        pinEntryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!ObjectUtils.isEmpty(editable.toString()) && 6 <= editable.length()) {
                    submitBtn.setEnabled(true);
                    codeValue = editable.toString();
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        });

        // The context is cast to Activity here, so a non-Activity context throws
        // ClassCastException when the icon is tapped.
        dialogView.findViewById(R.id.close_imv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((Activity)context).finish();
            }
        });

        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Only exactly six characters pass: a seven-character entry enables the button, but the
        // click is ignored here.
        if (codeValue.length() != 6) {
            return ;
        }
        if (confirmClick != null) {
            confirmClick.click(codeValue);
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public VerificationCodeDialog setOnSubmitClickListener(OnClickListener confirmClick) {
        this.confirmClick = confirmClick;
        return this;
    }

    @Override
    public void show() {
        // The content view is set after super.show(); the window width is then fixed at three
        // quarters of the display, e.g. 1080 px gives (int)(1080 * 0.75) = 810 px, and the window
        // is centred.
        super.show();
        this.setContentView(dialogView);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.75);
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Receives the submitted six-character code string.
     */
    public interface OnClickListener {
        void click(String codeValue);
    }
}
