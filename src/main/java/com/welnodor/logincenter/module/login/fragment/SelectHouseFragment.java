/*
 * Shows two radio choices, one for the master account and one for the other account passed in the
 * fragment arguments, with names partly masked, and finishes login for whichever choice is
 * checked. initViews binds the views, reads the arguments in initData and wires the listeners. The
 * next button then posts the chosen user and either opens a web page to bind a phone (with or
 * without WeChat) or reports success at once. Results from those pages come back through
 * onActivityResult, keyed by request codes 443 and 444. Every success path ends in setLoginSuccess
 * posting a selectHouseResult event, and userTicket and the two WeChat flags are shared state set
 * early and read by these later steps.
 */
package com.welnodor.logincenter.module.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.base.BaseLoginFragment;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;

public class SelectHouseFragment extends BaseLoginFragment implements View.OnClickListener {

    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;
    private RelativeLayout mToolbar;

    private RadioGroup selectHouseRg;
    private RadioButton selectMasterRb;
    private RadioButton selectSpouseRb;

    private Button nextButton;

    /**
     * Filled from the arguments in initData. getSelectUser searches it and takes the first master
     * entry or the first non-master entry, so further entries of the same kind are never chosen.
     */
    private ArrayList<LoginInfo.LoginUser> userList = null;

    public static SelectHouseFragment newInstance() {
        return new SelectHouseFragment();
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_activity_select_house;
    }

    @Override
    protected void initViews() {
        selectHouseRg = findViewById(R.id.select_type_rg);
        selectMasterRb = findViewById(R.id.select_house_master_rb);
        selectSpouseRb = findViewById(R.id.select_house_spouse_rb);

        nextButton = findViewById(R.id.btn_next);
        // Theme 0 gets the default button background; any other value gets the red variant.
        if (AppModule.getInstance().pageThemes == 0) {
            nextButton.setBackgroundResource(R.drawable.btn_bg_enabled);
        }else{
            nextButton.setBackgroundResource(R.drawable.btn_bg_enabled_red);
        }
        initToolBarView();

        // initData must run after the findViewById calls above, since it writes names into the
        // radio buttons.
        initData();

        initListerer();

        ZhugeSDKHelper.trackPageView("LoginCenter_身份选择", "LoginCenter", "无");
    }

    private void initListerer() {
        nextButton.setOnClickListener(this);

        // Any check change enables the next button, so it becomes usable once a choice is made; no
        // later change disables it again.
        selectHouseRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                nextButton.setEnabled(true);
            }
        });

    }

    /**
     * Argument key for the user list. initData reads the list with the same literal text, so both
     * must change together.
     */
    public static String USER_LIST_DATA_TAG = "USER_LIST_DATA_TAG";

    /**
     * Used both to read the flag from the arguments and to pass it on in the selectHouseResult
     * intent.
     */
    public static String IS_NEET_BIND_WECHAT_TAG= "is_neet_bind_wechat_tag";
    public static String IS_FIRST_BIND_WECHAT_TAG= "is_first_bind_wechat_tag";
    private boolean isNeetBindWechat = false;//是否需要绑定微信
    private boolean isFirstBindWechat = false;//是否第一次绑定微信

    protected void initData() {

        // Missing keys default to false. getArguments() must be non-null here, so the fragment has
        // to be created with an arguments bundle.
        isNeetBindWechat = getArguments().getBoolean(IS_NEET_BIND_WECHAT_TAG,false);
        isFirstBindWechat = getArguments().getBoolean(IS_FIRST_BIND_WECHAT_TAG,false);

        userList = (ArrayList<LoginInfo.LoginUser>) getArguments().getSerializable("USER_LIST_DATA_TAG");
        if (userList != null && userList.size() > 0) {
            for (LoginInfo.LoginUser user : userList) {
                String userName = user.getName();
                // An empty name clears the matching button's label instead of masking it. The
                // master flag decides which of the two buttons a user fills, so a later user of
                // the same kind overwrites an earlier one.
                if (StringUtils.isEmpty(userName)) {
                    if (user.isMaster()) {
                        selectMasterRb.setText("");
                    } else {
                        selectSpouseRb.setText("");
                    }
                } else {
                    String newUserName = handleUserName(userName);
                    if (user.isMaster()) {
                        selectMasterRb.setText(newUserName);
                    } else {
                        selectSpouseRb.setText(newUserName);
                    }
                }
            }
        }
    }

    protected void initToolBarView() {
        mBackImageView = findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);

        mLineView = findViewById(R.id.view_line);

        mTitleTextView = findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.lc_text_wechat_select));

    }

    @Override
    public void onClick(View v) {

        // Back asks for confirmation first; only the dialog callback with tag 0 leaves for the
        // normal login page.
        if (v.equals(mBackImageView)) {

            SimpleDiloag.oKCancelDialog(activity, getString(R.string.text_dialog_title),
                    getString(R.string.lc_text_wechat_select_house_cancel_content),
                    getString(R.string.lc_text_wechat_select_house_cancel_yes),
                    getString(R.string.lc_text_wechat_select_house_cancel_no),
                    callBack);

        } else if (v.equals(nextButton)) {

            // The loading indicator stays up until a bind page returns something other than
            // RESULT_OK, or until the parent reacts to the posted result.
            showLoading();

            final LoginInfo.LoginUser loginUser = getSelectUser();
            postEven(new LoginEven<>("setLoginUser", loginUser));

            // Kept in the field because onActivityResult may hand it to setLoginSuccess after a
            // WeChat bind page returns no data.
            userTicket = loginUser.getUserTicket();

            if (!loginUser.isBindPhone()) {

                // Master accounts are sent as user type 1, all others as 2.
                int userType = loginUser.isMaster()?1:2;
                // The WeChat bind page opens only when a union id is known, binding is needed and
                // this is not the first binding; otherwise the plain phone-bind page opens. Each
                // page gets its own request code so onActivityResult can tell them apart.
                if(!StringUtils.isEmpty(AppModule.getInstance().unionId) && isNeetBindWechat && !isFirstBindWechat){

                    WebUtil.openWechatBindAda(activity,loginUser.getUserTicket(),
                            userType,AppModule.getInstance().unionId,
                            "Y",OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG);
                }else{
                    WebUtil.openBindAda(activity, userTicket,userType,OPEN_WEBVIEW_BIND_PHONE_TAG);
                }

            } else {

                // An account that already has a bound phone finishes login at once, without a bind
                // page.
                setLoginSuccess(userTicket);

            }

        }

    }

    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int tag, boolean isconfirm) {
            // Tag 0 returns to LoginByNormalFragment; the isconfirm flag is not read.
            if (tag == 0) {
                switchPage(LoginByNormalFragment.class, null);
            }
        }
    };

    /**
     * Request codes passed to the bind pages and matched again in onActivityResult.
     */
    public static final int OPEN_WEBVIEW_BIND_PHONE_TAG = 443;
    public static final int OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG = 444;
    private String userTicket = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, hides the loading indicator shown
        // in onClick. On success the indicator is left as it is.
        if (resultCode != Activity.RESULT_OK) {
            hideLoading();
        }

        if (requestCode == OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG && resultCode == Activity.RESULT_OK) { // 跳转至房屋绑定页面返回

            // The WeChat page may hand back a new ticket. If data is null, the ticket stored in
            // onClick is kept, and login finishes with whichever ticket results.
            if(data != null ){
                userTicket = data.getStringExtra("tag_web_result_user_ticket");
            }

            if(!StringUtils.isEmpty(userTicket)){
                setLoginSuccess(userTicket);
            }else{
                setLoginSuccess(userTicket);
            }

        }else if (requestCode == OPEN_WEBVIEW_BIND_PHONE_TAG && resultCode == Activity.RESULT_OK) { // 跳转至房屋绑定页面返回

            // This path reads no extra from data; the ticket is taken again from the user that is
            // still checked.
            setLoginSuccess( getSelectUser().getUserTicket());

        }

    }

    /**
     * Login type 4 marks login through this selection page. The result is posted as an event
     * carrying an intent with the user info and the WeChat-binding flag, rather than set as an
     * activity result.
     */
    private void setLoginSuccess(final String userTicket) {

        //通知父页面登录成功
        UserInfo loginInfo = new UserInfo();
        loginInfo.setLoginType(4);
        loginInfo.setUserTicket(userTicket);

        Intent intent = new Intent();
        intent.putExtra("tag_result_user_info", loginInfo);
        intent.putExtra(IS_NEET_BIND_WECHAT_TAG, isNeetBindWechat);
        postEven(new LoginEven<>("selectHouseResult", intent));

    }

    private LoginInfo.LoginUser getSelectUser() {
        // If nothing is checked, the id is -1, which falls to the else branch and picks the first
        // non-master user. A null or empty list yields null.
        int checkId = selectHouseRg.getCheckedRadioButtonId();

        if (userList != null && userList.size() > 0) {
            for (LoginInfo.LoginUser user : userList) {
                if (checkId == R.id.select_house_master_rb) {
                    if (user.isMaster()) {
                        return user;
                    }
                } else {
                    if (!user.isMaster()) {
                        return user;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Masks all but the first character, and for long names all but the first and last. One
     * character stays as is, "ab" becomes "a*", "abc" becomes "a*c" and "abcd" becomes "a**d".
     */
    private String handleUserName(String newUserName) {

        String resultUserName = newUserName;

        if (resultUserName.length() == 1) {

        } else if (resultUserName.length() <= 3) {

            StringBuffer stringBuffer = new StringBuffer(resultUserName);
            stringBuffer.replace(1, 2, "*");
            resultUserName = stringBuffer.toString();

        } else if (resultUserName.length() == 4) {

            StringBuffer stringBuffer = new StringBuffer(resultUserName);
            stringBuffer.replace(1, 3, "**");
            resultUserName = stringBuffer.toString();

        } else {

            // Five or more characters: indexes 1 and 2 become "**", then everything from index 3
            // up to the last character becomes "...". So "abcdef" gives "a**def" and then
            // "a**...f", and "abcde" gives "a**...e".
            StringBuffer stringBuffer = new StringBuffer(resultUserName);
            stringBuffer.replace(1, 3, "**");
            resultUserName = stringBuffer.toString();

            StringBuffer ellipsisBuffer = new StringBuffer(resultUserName);
            ellipsisBuffer.replace(3, resultUserName.length() - 1, "...");
            resultUserName = ellipsisBuffer.toString();

        }

        return resultUserName;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
