/*
 * Guides a user through drawing a new gesture twice and saves it encrypted when both drawings
 * match. initViews sets STEP_1, and updateView applies the UI for whichever step is currently set.
 * onPatternDetected rejects drawings under four cells, records the first valid drawing and moves
 * to STEP_3, then compares the next drawing and moves to STEP_4. At STEP_4 a match stores the
 * encrypted pattern string under gesture_pattern and posts a completion event, while a mismatch
 * shows an error and re-enables drawing after 300 ms through myHandler. The buttons overwrite the
 * saved entry with an empty string, and the skip path asks for confirmation before calling
 * loginSuccess(false).
 */
package com.welnodor.logincenter.module.biometric.gesture;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.module.login.base.BaseLoginFragment;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.List;

public class GestureSetupFragment extends BaseLoginFragment implements LockPatternView.OnPatternListener, View.OnClickListener {

    private final static String TAG = "GestureSetupFragment";
    private LockPatternView lockPatternView;
    /**
     * The first valid drawing; while null, the next drawing of four or more cells is taken as the
     * first one.
     */
    private List<LockPatternView.Cell> choosePattern;
    private TextView tv_gusture_tip;
    private TextView tvGustureConfirm;
    private TextView tv_gusture_error_tip;
    private TextView tv_btn_dynamic;
    private TextView tv_btn_next;
    /**
     * Current stage of the flow; updateView reads it, and onPatternDetected, onClick and
     * onAuthenticationSucceeded set it.
     */
    private int step;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    /**
     * Set by onPatternDetected just before STEP_4, so updateView knows whether the second drawing
     * matched.
     */
    private boolean confirm = false;
    private Button btn_cancle;

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_fragment_gesture_setup;
    }

    @Override
    protected void initViews() {

        lockPatternView = mRootView.findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);

        tv_gusture_tip = mRootView.findViewById(R.id.tv_gusture_tip);//绘制解锁图案
        tvGustureConfirm = mRootView.findViewById(R.id.tv_gusture_confirm);//再次绘制手势
        tv_gusture_error_tip = mRootView.findViewById(R.id.tv_gusture_error_tip);
        tv_btn_dynamic = mRootView.findViewById(R.id.tv_btn_dynamic);
        tv_btn_next = mRootView.findViewById(R.id.tv_btn_next);
        btn_cancle = mRootView.findViewById(R.id.sa_btn_cancle);

        // Starting at STEP_1 clears any earlier choosePattern and confirm before the buttons are
        // wired.
        step = STEP_1;
        updateView();
        tv_btn_dynamic.setOnClickListener(this);
        tv_btn_next.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
    }

    private void updateView() {
        switch (step) {
            case STEP_1:
                tv_btn_next.setVisibility(View.GONE);
                tv_gusture_error_tip.setVisibility(View.INVISIBLE);
                // Dropping the first drawing and the match flag makes the next valid drawing start
                // the flow over.
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                tv_gusture_tip.setVisibility(View.VISIBLE);
                // isHuaWei10 returns false, so only the else branches of these checks run.
                if(isHuaWei10()){

                }else {
                    tvGustureConfirm.setVisibility(View.GONE);
                }
                break;

            case STEP_3:
                tv_gusture_error_tip.setVisibility(View.INVISIBLE);
                // After the first drawing the button reads as the identification action and
                // becomes visible.
                tv_btn_next.setText(getText(R.string.lc_text_identification));
                tv_btn_next.setVisibility(View.VISIBLE);
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                if(isHuaWei10()){

                }else {
                    tv_gusture_tip.setVisibility(View.GONE);
                    tvGustureConfirm.setVisibility(View.VISIBLE);
                }


                break;
            case STEP_2: {
                tv_btn_next.setVisibility(View.VISIBLE);
                tv_btn_next.setText(getText(R.string.lc_text_next_step));
                // In this step the button is shown but disabled.
                tv_btn_next.setEnabled(false);
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                if (isHuaWei10()) {

                } else {
                    tv_gusture_tip.setVisibility(View.GONE);
                    tvGustureConfirm.setVisibility(View.VISIBLE);

                }
                break;
            }
            case STEP_4:
                if (confirm) {

                    // The pattern is turned into a string, encrypted with AESHelper and saved
                    // under the same key that the login screen decrypts.
                    SPUtils.getInstance().put("gesture_pattern",
                            AESHelper.Encrypt(LockPatternView.patternToString(choosePattern)));
                    onAuthenticationSucceeded();
                    lockPatternView.clearPattern();
                } else {
                    // On a mismatch choosePattern is kept, so the next drawing is compared with
                    // the first drawing again instead of replacing it.
                    tv_btn_next.setText(getText(R.string.lc_text_identification));
                    tv_btn_next.setEnabled(true);
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.disableInput();
                    showGesturetMessage(getString(R.string.lc_text_picture_different),
                            getResources().getColor(R.color.gusture_tips));
                    // The 300 ms delay keeps the wrong pattern visible before myHandler clears it
                    // and unlocks input.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // execute the task
                            myHandler.sendMessage(new Message());
                        }
                    }, 300);

                }
                break;
        }

    }

    private boolean isHuaWei10() {
        return false;

    }

    private void showGesturetMessage(String message, int color) {
        tv_gusture_error_tip.setText(message);
        tv_gusture_error_tip.setTextColor(color);
        tv_gusture_error_tip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_btn_dynamic) {
            // Overwrites the saved entry with an empty string, then asks the user to confirm
            // skipping setup.
            SPUtils.getInstance().put("gesture_pattern", "");
            //是否确定要跳过设置免密码吗?
            SimpleDiloag.oKCancelDialog(activity,"","",
                    activity.getString(R.string.lc_text_if_skip_set_free_password),skipSetupCallBack);

        }else if(id == R.id.tv_btn_next){
            // Overwrites the saved entry with an empty string and returns to STEP_1, which also
            // drops the first drawing.
            SPUtils.getInstance().put("gesture_pattern", "");
            step = STEP_1;
            updateView();

        }else if(id == R.id.sa_btn_cancle){
        SPUtils.getInstance().put("gesture_pattern", "");

        }
    }
    private SimpleDiloag.DialogSimpleCallBack skipSetupCallBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isPwd) {
            // Only which == 0 completes the skip, by calling loginSuccess with false.
            if(which == 0){
                loginSuccess(false);
            }
        }
    };
    /**
     * Each message clears the drawing and re-enables input, undoing the lock set on a short or
     * mismatched drawing.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            lockPatternView.clearPattern();
            lockPatternView.enableInput();

            super.handleMessage(msg);
        }

    };

    @Override
    public void onPatternStart() {
        LogUtils.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        LogUtils.d(TAG, "onPatternCleared");

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        LogUtils.d(TAG, "onPatternCellAdded");

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        LogUtils.d(TAG, "onPatternDetected");
        // A drawing of three cells, for example, is rejected without touching choosePattern or
        // step, so the user stays at the same stage.
        if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.disableInput();
            showGesturetMessage(getString(R.string.lc_text_least_four_points),getResources().getColor(R.color.gusture_tips));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    myHandler.sendMessage(new Message());
                }
            }, 300);
        } else if (choosePattern == null) {
            // Stores a new ArrayList holding the cells, so the first drawing is kept in its own
            // list rather than the one passed in.
            choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
            LogUtils.d(TAG, "choosePattern recorded");
            step = STEP_3;
            updateView();
        } else {//第二次绘制密码

            LogUtils.d(TAG, "choosePattern recorded");
            LogUtils.d(TAG, "pattern received");

            // Comparison uses List.equals, so the same cells in a different order count as a
            // mismatch.
            if (choosePattern.equals(pattern)) {
                LogUtils.d(TAG, "pattern matched");
                confirm = true;
            } else {
                confirm = false;
            }
            step = STEP_4;
            updateView();

        }
    }


    private void onAuthenticationSucceeded() {
        postEven(new LoginEven("setupAuthenticationComplete", false));
        // Sets step back to STEP_1 without calling updateView, so the screen is not redrawn here.
        step = STEP_1;

    }


}
