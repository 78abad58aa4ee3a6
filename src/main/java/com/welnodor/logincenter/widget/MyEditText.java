/*
 * Formats the field's text as groups of 3-4-4 characters separated by spaces, and moves the cursor
 * to follow. The view registers itself as its own TextWatcher. beforeTextChanged records the old
 * length and space count, onTextChanged decides whether to reformat, and afterTextChanged rewrites
 * the text. The rewrite runs these callbacks again.
 */
package com.welnodor.logincenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welnodor.logincenter.utils.LogUtils;

// 自动在输入框加入空格让手机号更好看
@SuppressLint("AppCompatCustomView")
public class MyEditText extends EditText implements TextWatcher {
    private boolean delete = false;
    private int oldLength = 0;
    private static final String TAG = "MyEdittext";
    private boolean isChange = true;
    private int lastLength;
    private int curLength = 0;
    private int emptyNumB = 0;
    private int emptyNumA = 0;

    public MyEditText(Context context) {
        super(context);
        this.addTextChangedListener(this);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(this);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // emptyNumB counts spaces in the old text; it is compared later with emptyNumA to work out
        // how far the cursor must move.
        oldLength = s.length();
        emptyNumB = 0;
        for (int i = 0; i < s.toString().length(); i++) {
            if (s.charAt(i) == ' ') {
                emptyNumB++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        curLength = s.length();
        // Reformatting happens only when the length changed and is above 3; typing "1234"
        // qualifies, "123" needs no space yet.
        if (curLength != oldLength && curLength > 3) {
            isChange = true;
        } else {
            isChange = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // A lone "0" or space is cleared, so the text cannot start with either.
        if (s.toString().length() == 1 && ("0".equals(str) || " ".equals(str))) {
            s.clear();
        }
        if (isChange) {
            // lastLength is the length at the previous reformat, not oldLength, so delete reflects
            // growth since then.
            if (curLength - lastLength < 0) {
                delete = true;
            } else {
                delete = false;
            }
            lastLength = curLength;
            int selectionEnd = this.getSelectionEnd();
            String content = s.toString().replaceAll(" ", "");
            LogUtils.i(TAG, "content:" + content);
            StringBuffer sb = new StringBuffer(content);
            int j = 0;
            emptyNumA = 0;
            // 按 3-4-4 分组插入空格
            for (int i = 0; i < content.length(); i++) {
                // Indexes 2, 6 and 10 of the space-free text turn "13812345678" into "138 1234
                // 5678"; j offsets each insert by the spaces already added.
                if (i == 2 || i == 6 || i == 10) {
                    sb.insert(i + j + 1, " ");
                    j++;
                    emptyNumA++;
                }
            }
            LogUtils.i(TAG, "result content:" + sb.toString());
            String finalResult = sb.toString();
            // Text that ends on a group boundary, such as "138", would get a trailing space, so it
            // is dropped.
            if (finalResult.endsWith(" ")) {
                finalResult = finalResult.substring(0, finalResult.length() - 1);
                emptyNumA--;
            }
            s.replace(0, s.length(), finalResult);
            if (emptyNumA > emptyNumB) {
                selectionEnd += (emptyNumA - emptyNumB);
            }
            if (selectionEnd > s.length()) {
                selectionEnd = s.length();
            } else if (selectionEnd < 0) {
                selectionEnd = 0;
            }
            // A cursor just after a space steps back over it on deletion and forward on insertion.
            if (selectionEnd > 1) {
                if (s.charAt(selectionEnd - 1) == ' ') {
                    if (delete) {
                        selectionEnd -= 1;
                    } else {
                        selectionEnd += 1;
                    }
                }
            }
            this.setSelection(selectionEnd);
            isChange = false;
        }
    }
}
