/*
 * Shows a lock-pattern screen that checks a drawn gesture against the one saved at setup and
 * reports a successful login. onCreateView inflates its own layout and wires the pattern view, the
 * two links and the reset navigation bar. It then decrypts the saved pattern from SPUtils and
 * parses it into lockPattern, switching to the normal login page when nothing is saved. Each
 * finished drawing arrives in onPatternDetected: a match posts a login event, while a miss locks
 * input and shows a dialog whose confirm choice re-enables drawing through GestureHandler after
 * 300 ms. The fifth miss instead offers another login method.
 */
package com.welnodor.logincenter.module.biometric.gesture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.ModalDirection;
import com.welnodor.logincenter.module.login.base.BaseLoginFragment;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.fragment.LoginTypeSelectFragment;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.List;

/**
 * 手势登录
 */
public class GestureLoginFragment extends BaseLoginFragment implements LockPatternView.OnPatternListener,View.OnClickListener {
    private final static String TAG = "GestureLoginFragment";
    private LockPatternView lockPatternView;
    private List<LockPatternView.Cell> lockPattern;
    /**
     * Count of wrong drawings so far; it is compared with gustrue_limit - 1, so with a limit of 5
     * the first four misses raise it from 0 to 4 and the fifth miss goes to onAuthenticationFail.
     */
    private int gustrue_count = 0;
    private static final int gustrue_limit = 5;
    private TextView tv_gustrue_forget;
    private TextView tv_gusture_tip;
    private TextView tv_login_switch;
    private View mView;
    private GestureHandler handler;
    /**
     * Read by initResetNavView to choose the reset layout; while true, a matching pattern produces
     * no login event.
     */
    private boolean isResetGesture = false;//是否是修改取消

    /**
     * 导航Reset页面相关
     */
    private RelativeLayout navContainerRl;
    private ImageView navBackIv;
    private TextView navTitleTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated here because attachLayoutRes returns 0 for this class.
        mView = inflater.inflate(R.layout.lc_fragment_gesture_login,container,false);

        // Created before any drawing can happen, since callBack posts its message to this handler.
        handler = new GestureHandler();
        gestureReset();

        tv_gusture_tip = mView.findViewById(R.id.tv_gusture_tip);
        tv_gustrue_forget = mView.findViewById(R.id.tv_gustrue_forget);
        tv_login_switch = mView.findViewById(R.id.tv_login_switch);
        //Reset导航视图相关
        navContainerRl = mView.findViewById(R.id.gesture_login_nav_container);
        navBackIv = mView.findViewById(R.id.gesture_login_nav_back_iv);
        // The back arrow of the reset navigation bar closes the whole host activity.
        navBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        navTitleTv = mView.findViewById(R.id.gesture_login_nav_title_tv);

        lockPatternView = mView.findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);

        tv_gustrue_forget.setOnClickListener(this);
        tv_login_switch.setOnClickListener(this);

        // Must run after the views above are found, because it sets their visibility and the
        // prompt text.
        initResetNavView(isResetGesture);

        // The pattern is stored encrypted under the gesture_pattern key and decrypted here into
        // the string form that LockPatternView.stringToPattern parses.
        String gesturePattern = AESHelper.Decrypt(SPUtils.getInstance().getString("gesture_pattern"));
        //如果没有设置手势密码（或存的不是加密后的手势密码），则跳转普通登录页面。
        if(gesturePattern == null || gesturePattern.length() == 0){
            switchPage(LoginByNormalFragment.class,null);
        }
        // Kept as a list of cells so onPatternDetected can compare it with a new drawing using
        // List.equals.
        lockPattern = LockPatternView.stringToPattern(gesturePattern);

        return mView;
    }

    /**
     * 重置导航视图
     * @param isReset
     */
    private void initResetNavView(boolean isReset){
        // Reset mode shows the navigation bar, hides the forget and switch links, and asks for the
        // old gesture; the normal mode does the reverse.
        if(isReset){
            navContainerRl.setVisibility(View.VISIBLE);
            tv_gustrue_forget.setVisibility(View.GONE);
            tv_login_switch.setVisibility(View.GONE);
            tv_gusture_tip.setText("请输入原手势密码");

        }else {
            navContainerRl.setVisibility(View.GONE);
            tv_gustrue_forget.setVisibility(View.VISIBLE);
            tv_login_switch.setVisibility(View.VISIBLE);
            tv_gusture_tip.setText("请输入手势密码");
        }
    }

    @Override
    protected int attachLayoutRes() {
        // Returns 0 because onCreateView inflates lc_fragment_gesture_login itself.
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onPatternStart() {

        // Clears any earlier prompt as soon as the user starts drawing.
        tv_gusture_tip.setText("");
        LogUtils.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        LogUtils.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        LogUtils.e(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        LogUtils.d(TAG, "onPatternDetected");
        // List.equals requires the same cells in the same order, so the same dots drawn in a
        // different order count as a miss.
        if (pattern.equals(lockPattern)) {//密码正确
            if(!isResetGesture) {
                onAuthenticationSucceeded();
                resetView();
            }
        } else if (gustrue_count == gustrue_limit - 1) {//密码错误5次，直接进入普通登录页面
            onAuthenticationFail();
        } else  {//累计密码错误4次-1次
            // Marks the drawing as wrong and blocks input until the dialog's callback re-enables
            // it.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.disableInput();
            SimpleDiloag.oKCancelDialog(activity, "", getString(R.string.lc_text_auth_error_hint),
                    activity.getString(R.string.text_dialog_btn_know),null,callBack);
            tv_gusture_tip.setVisibility(View.GONE);
            tv_gusture_tip.setTextColor(getResources().getColor(R.color.gusture_tips));
            // Raised only on this branch; for example, after three misses the count is 3, and the
            // next miss shows this dialog again and makes it 4.
            gustrue_count++;
        }
    }

    /**
     * Only which == 0 schedules the unlock. The 300 ms delay leaves the wrong pattern on screen
     * briefly before GestureHandler clears it.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isPwd) {
            if(which == 0){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //execute the task
                        handler.sendMessage(new Message());
                    }
                }, 300);
            }
        }
    };
    /**
     * Every message it receives clears the drawn pattern and re-enables input; the message
     * contents are ignored.
     */
    public class GestureHandler extends Handler {
        public GestureHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
        }
    }
    public void resetView() {
        lockPatternView.clearPattern();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.tv_gustrue_forget) {
            LoginTypeSwitchClick();
        }else if(id == R.id.tv_login_switch) {
            changeAccountClick();
        }
    }
    /**
     * 忘记密码
     */
    private void LoginTypeSwitchClick(){

        // The modal is as tall as the screen when the status bar is visible; otherwise the action
        // bar height is subtracted from the screen height.
        pushModalFragment(ModalDirection.BOTTOM, BarUtils.isStatusBarVisible(getActivity())? ScreenUtils.getScreenHeight():ScreenUtils.getScreenHeight()-BarUtils.getActionBarHeight(),LoginTypeSelectFragment.newInstance());

    }

    /**
     * 切换普通登录
     */
    private void changeAccountClick() {

        switchPage(LoginByNormalFragment.class,null);

    }


    /**
     * 登录成功
     */
    private void onAuthenticationSucceeded() {

        // Posts a LoginEven carrying this name and a false flag for listeners of the login flow.
        postEven(new LoginEven("onAuthenticationSucceeded",false));

    }

    private void onAuthenticationFail() {

        // Shown only after the fifth miss; its single option leads to another login method.
        SimpleDiloag.oKCancelDialog(activity,getString(R.string.lc_text_auth_fail),
                getString(R.string.lc_text_morethan_count_hint), activity.getString(R.string.lc_text_otherway),null,otherWayCallBack);
    }

    private SimpleDiloag.DialogSimpleCallBack otherWayCallBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isPwd) {
            // On which == 0, clears the drawing before leaving for the normal login page.
            if(which == 0){
                resetView();
                switchPage(LoginByNormalFragment.class,null);
            }
        }
    };


    private void gestureReset() {

    }
}
