/*
 * Lets the user pick which household member to log in as, using the LoginUser list from the Intent
 * that fills a master and a spouse radio button with masked names. Pressing next maps the checked
 * button to a LoginUser. If that user has no bound phone, a bind web page opens with
 * OPEN_WEBVIEW_BIND_PHONE_TAG and onActivityResult finishes the flow; otherwise the activity
 * finishes at once. Each successful exit goes through setLoginSuccess, which returns a UserInfo
 * with the chosen userTicket. The back key and the back icon both ask for confirmation before
 * finishing with no result.
 */
package com.welnodor.logincenter.module.twlogin;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.utils.NotchScreenUtil;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;

public class TWSelectHouseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys the launching screen fills; USER_LIST_DATA_TAG holds an ArrayList of
     * LoginInfo.LoginUser read back as Serializable.
     */
    public static String USER_LIST_DATA_TAG = "user_list_data_tag";// 微信登录绑定时 接口返回的userInfo
    public static String IS_NEET_BIND_WECHAT_TAG = "is_neet_bind_wechat_tag";// isNeedBindWechat  是否微信绑定登录
    public static String IS_FIRST_BIND_WECHAT_TAG = "is_first_bind_wechat_tag";// isFirstBindWechat 是否第一次绑定微信
    /**
     * Request code for the bind page opened from onClick; on RESULT_OK the checked user's ticket
     * is returned.
     */
    public static final int OPEN_WEBVIEW_BIND_PHONE_TAG = 443;
    /**
     * Handled in onActivityResult, where the ticket comes back under "tag_web_result_user_ticket".
     */
    public static final int OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG = 444;
    private RelativeLayout mToolbar;
    private ImageView mBackImageView;
    private View mLineView;
    private TextView mTitleTextView;

    private Button nextButton;
    private RadioGroup selectHouseRg;
    private RadioButton selectMasterRb;
    private RadioButton selectSpouseRb;

    private ArrayList<LoginInfo.LoginUser> userList = null;
    private boolean isNeetBindWechat = false;//微信是否可绑定登录设置项
    private boolean isFirstBindWechat = false;//微信登录后是否第一次绑定（判断是手机号绑定还是户主绑定）
    /**
     * Overwritten on each next press and by the web result for OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG.
     */
    private String userTicket = "";//通过H5返回 回调回来的userticket

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_tw_activity_select_house;
    }

    @Override
    protected void initViews() {
        selectHouseRg = (RadioGroup) findViewById(R.id.select_type_rg);
        selectMasterRb = (RadioButton) findViewById(R.id.select_house_master_rb);
        selectSpouseRb = (RadioButton) findViewById(R.id.select_house_spouse_rb);
        nextButton = (Button) findViewById(R.id.btn_next);
        // pageThemes 0 selects the default button background; any other value selects the red
        // variant.
        if (AppModule.getInstance().pageThemes == 0) {
            nextButton.setBackgroundResource(R.drawable.btn_bg_enabled);
        } else {
            nextButton.setBackgroundResource(R.drawable.btn_bg_enabled_red);
        }
        initToolBarView();
        initData();
        initListerer();
        //zhugeSDK
        ZhugeSDKHelper.trackPageView("LoginCenter_身份选择", "LoginCenter", "无");
    }

    private void initListerer() {
        nextButton.setOnClickListener(this);
        selectHouseRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // A check on either button enables next; nothing in this class disables it again.
                nextButton.setEnabled(true);
            }
        });
    }

    protected void initData() {
        isNeetBindWechat = getIntent().getBooleanExtra(IS_NEET_BIND_WECHAT_TAG, false);
        isFirstBindWechat = getIntent().getBooleanExtra(IS_FIRST_BIND_WECHAT_TAG, false);
        userList = (ArrayList<LoginInfo.LoginUser>) getIntent().getSerializableExtra(USER_LIST_DATA_TAG);
        if (null != userList && userList.size() > 0) {
            // Each entry writes to the master or spouse button according to isMaster, so if two
            // entries share a kind, the later name is shown.
            for (LoginInfo.LoginUser loginUser : userList) {
                String userName = loginUser.getName();
                if (StringUtils.isEmpty(userName)) {
                    if (loginUser.isMaster()) {
                        selectMasterRb.setText("");
                    } else {
                        selectSpouseRb.setText("");
                    }
                } else {
                    if (userName.length() > 1) {//第二个字符换为*号
                        // Masks only the second character, e.g. "Lina" becomes "L*na". A
                        // one-character name is shown unchanged.
                        userName = new StringBuffer(userName).replace(1, 2, "*").toString();
                    }
                    if (loginUser.isMaster()) {
                        selectMasterRb.setText(userName);
                    } else {
                        selectSpouseRb.setText(userName);
                    }
                }
            }
        }
    }

    protected void initToolBarView() {
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        // Uses the notch height when it is non-zero, otherwise the status bar height. The top_view
        // spacer is sized to it so the toolbar sits below the system bar.
        int statusBarHeight = NotchScreenUtil.getHasNotchSize(mContext);
        if (statusBarHeight == 0) {
            statusBarHeight = BarUtils.getStatusBarHeight();
        }
        View topView = findViewById(R.id.top_view);
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        params.height = statusBarHeight;
        topView.setLayoutParams(params);
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView = findViewById(R.id.view_line);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(R.string.lc_tw_text_title_select_house);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBackImageView)) {//后退验证
            showBackDialog();
        } else if (v.equals(nextButton)) {//下一步验证
            LoginInfo.LoginUser user = getSelectUser();
            // Stored so that a later web result without a ticket falls back to this user's ticket.
            userTicket = user.getUserTicket();
            if (!user.isBindPhone()) {
                //户主跳转绑定账号
                int bindType = user.isMaster() ? 1 : 2;
                WebUtil.openBindAdaByATL(TWSelectHouseActivity.this, user.getUserTicket(), bindType, OPEN_WEBVIEW_BIND_PHONE_TAG);
            } else {
                // 直接成功并返回
                setLoginSuccess(user.getUserTicket());
            }
        }
    }

    /**
     * 链接H5 - 登录成功
     *
     * @param userTicket
     */
    private void setLoginSuccess(String userTicket) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(4);//微信登录标识
        userInfo.setUserTicket(userTicket);
        Intent intent = new Intent();
        // The caller reads the result under "tag_result_user_info"; loginType 4 is fixed whichever
        // path led here.
        intent.putExtra("tag_result_user_info", userInfo);
        // The flag read from the launching Intent is passed back unchanged with the result.
        intent.putExtra(IS_NEET_BIND_WECHAT_TAG, isNeetBindWechat);
        setResult(RESULT_OK, intent);
        finish();
    }

    private LoginInfo.LoginUser getSelectUser() {
        // The checked id R.id.select_house_master_rb returns the first master. Any other id,
        // including -1 when nothing is checked, returns the first non-master. An empty or absent
        // list yields null.
        int id = selectHouseRg.getCheckedRadioButtonId();
        if (null != userList && userList.size() > 0) {
            for (LoginInfo.LoginUser loginUser : userList) {
                if (id == R.id.select_house_master_rb) {
                    if (loginUser.isMaster()) {
                        return loginUser;
                    }
                } else {
                    if (!loginUser.isMaster()) {
                        return loginUser;
                    }
                }
            }
        }
        return null;
    }

    //回退弹出确认Dialog
    private void showBackDialog() {
        SimpleDiloag.oKCancelDialog(mContext, getString(R.string.lc_tw_text_dialog_title), getString(R.string.lc_tw_text_wechat_select_house_cancel_content),
                getString(R.string.lc_tw_text_wechat_select_house_cancel_yes), getString(R.string.lc_tw_text_wechat_select_house_cancel_no), callBack);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the confirmation dialog replaces the
                // default finish.
                showBackDialog();
                return true;
            default:
                break;
        }
        return false;
    }


    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int result, boolean isNeet) {
            switch (result) {
                // Confirming finishes without setResult, which Android reports to the caller as
                // RESULT_CANCELED.
                case 0://确定
                    finish();
                    break;
                case 1://取消
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            //先绑定后登录时，微信绑定或登录
            case OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG: {
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        // With no Intent, userTicket keeps the value from the last next press.
                        userTicket = data.getStringExtra("tag_web_result_user_ticket");
                    }
                    if (!StringUtils.isEmpty(userTicket)) {
                        // 直接成功并返回
                        setLoginSuccess(userTicket);
                    } else {
                        setLoginSuccess(userTicket);
                    }
                }
                break;
            }
            //微信登录后，手机号和户主绑定
            case OPEN_WEBVIEW_BIND_PHONE_TAG: {
                if (RESULT_OK == resultCode) {
                    // 直接成功并返回
                    LoginInfo.LoginUser user = getSelectUser();
                    setLoginSuccess(user.getUserTicket());
                }
                break;
            }
            default:
                break;
        }
    }
}
