/*
 * Lets the user pick either the master or the spouse account from a user list passed in the
 * launching Intent, and returns the chosen account's ticket to the caller as a login result.
 * initViews runs the setup: it sizes the toolbar, reads the Intent extras, masks the names onto
 * the two radio buttons and wires the listeners. On Next, an account already bound to a phone
 * finishes at once; otherwise a web binding page opens, and onActivityResult finishes once that
 * page returns OK. userTicket carries the chosen ticket from onClick to onActivityResult.
 */
package com.welnodor.logincenter.module.hklogin;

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

public class SelectHouseActivityHK extends BaseActivity implements View.OnClickListener {
    private Button nextButton;
    private RadioButton selectMasterRb;
    private RadioButton selectSpouseRb;
    private RadioGroup selectHouseRg;
    private ArrayList<LoginInfo.LoginUser> userList = null;
    /**
     * Keys for the Intent extras the caller must supply; IS_NEET_BIND_WECHAT_TAG is also echoed
     * back in the result Intent.
     */
    public static String USER_LIST_DATA_TAG = "user_list_data_tag";
    public static String IS_NEET_BIND_WECHAT_TAG = "is_neet_bind_wechat_tag";
    public static String IS_FIRST_BIND_WECHAT_TAG = "is_first_bind_wechat_tag";
    private boolean isNeetBindWechat = false;
    /**
     * Request codes that onActivityResult uses to tell which web binding flow returned.
     */
    public static final int OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG=444;
    public static final int OPEN_WEBVIEW_BIND_PHONE_TAG=443;
    private RelativeLayout mToolbar;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;

    private boolean isFirstBindWechat = false;
    /**
     * Saved in onClick so the WeChat binding result can fall back to it when the web page returns
     * no ticket.
     */
    private String userTicket="";

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_hk_activity_select_house;
    }

    @Override
    protected void initViews() {
        // These lookups must come before initData, which writes the masked names into the radio
        // buttons.
        selectHouseRg = (RadioGroup) findViewById(R.id.select_type_rg);
        selectMasterRb = (RadioButton) findViewById(R.id.select_house_master_rb);
        selectSpouseRb = (RadioButton) findViewById(R.id.select_house_spouse_rb);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setBackgroundResource(R.drawable.btn_bg_enabled);
        initToolBarView();
        initData();
        initListerer();
        ZhugeSDKHelper.trackPageView("LoginCenter_\u8eab\u4efd\u9009\u62e9", "LoginCenter","无");

    }
    private void initListerer(){
        nextButton.setOnClickListener(this);
        // Next becomes enabled once any radio button is checked.
        selectHouseRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                nextButton.setEnabled(true);
            }
        });
    }
    protected void initData() {
        isNeetBindWechat = getIntent().getBooleanExtra(IS_NEET_BIND_WECHAT_TAG, false);
        isFirstBindWechat = getIntent().getBooleanExtra(IS_FIRST_BIND_WECHAT_TAG,false);
        userList = (ArrayList<LoginInfo.LoginUser>) getIntent().getSerializableExtra(USER_LIST_DATA_TAG);
        // Each user fills the master or spouse button by its isMaster flag, so a later user of the
        // same role overwrites an earlier one's text.
        if (userList != null && userList.size()>0) {
            for (LoginInfo.LoginUser us : userList) {
                String name = us.getName();
                if (StringUtils.isEmpty(name)) {
                    if (us.isMaster()) {
                        selectMasterRb.setText("");
                    } else {
                        selectSpouseRb.setText("");
                    }
                } else {
                    // Masks the second character: "Alice" becomes "A*ice"; a one-character name is
                    // shown unmasked.
                    if (name.length() > 1){
                        name = new StringBuffer(name).replace(1,2,"*").toString();
                    }
                    if (us.isMaster()) {
                        selectMasterRb.setText(name);
                    } else {
                        selectSpouseRb.setText(name);
                    }
                }
            }
        }
    }
    protected void initToolBarView() {
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        // A nonzero notch size is used as the top spacer height; otherwise it falls back to the
        // status bar height.
        int notchSize = NotchScreenUtil.getHasNotchSize(mContext);
        int statusBarHeight = notchSize;
        if (notchSize == 0) {
            statusBarHeight = BarUtils.getStatusBarHeight();
        }
        View topView = findViewById(R.id.top_view);
        ViewGroup.LayoutParams lp_top_view = topView.getLayoutParams();
        lp_top_view.height = statusBarHeight;
        topView.setLayoutParams(lp_top_view);

        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);

        mLineView = findViewById(R.id.view_line);

        mTitleTextView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and the hardware back key show the same confirm dialog instead of
        // closing directly.
        if (v.equals(mBackImageView)){
            SimpleDiloag.oKCancelDialog(mContext, getString(R.string.text_dialog_title),
                    getString(R.string.lc_text_wechat_select_house_cancel_content),
                    getString(R.string.lc_text_wechat_select_house_cancel_yes), getString(R.string.lc_text_wechat_select_house_cancel_no),callBack);
        }else if (v.equals(nextButton)){
            LoginInfo.LoginUser selectUser = getSelectUser();
            userTicket = selectUser.getUserTicket();
            if (selectUser.isBindPhone()){
                setLoginSuccess(selectUser.getUserTicket());
            }else{
                // Owner flag passed to the web page: 1 for the master, 2 for any other user.
                int isOwner = selectUser.isMaster()?1:2;
                // The WeChat binding page is used only when a unionId is present, WeChat binding
                // is requested and this is not a first WeChat bind; otherwise the plain phone
                // binding page opens.
                if (!StringUtils.isEmpty(AppModule.getInstance().unionId)&&isNeetBindWechat&&!isFirstBindWechat) {
                    WebUtil.openWechatBindAdaByHK(SelectHouseActivityHK.this,
                            AppModule.getInstance().ada,
                            isOwner,AppModule.getInstance().unionId,selectUser.getUserTicket(),"Y",OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG);
                } else {
                    WebUtil.openBindAdaByHK(SelectHouseActivityHK.this, userTicket,OPEN_WEBVIEW_BIND_PHONE_TAG);
                }
            }
        }
    }

    /**
     * Builds the result handed back to the caller with login type 4 and the given ticket, then
     * closes this screen.
     */
    private void setLoginSuccess(String userticket) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(4);
        userInfo.setUserTicket(userticket);
        Intent intent = new Intent();
        intent.putExtra("tag_result_user_info", userInfo);
        intent.putExtra(IS_NEET_BIND_WECHAT_TAG,isNeetBindWechat);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Returns the first master when the master button is checked; for any other checked id it
     * returns the first non-master user. Yields null only when the list is null, empty or has no
     * user of that role.
     */
    private LoginInfo.LoginUser getSelectUser(){
        int checkedRadioButtonId = selectHouseRg.getCheckedRadioButtonId();
        if (userList!= null && userList.size()>0) {
            for (LoginInfo.LoginUser us : userList) {
                if (checkedRadioButtonId == R.id.select_house_master_rb) {
                    if (us.isMaster()) return us;
                } else {
                    if (!us.isMaster()) return us;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back consumes the key, so the screen closes only through the dialog;
        // other keys return false.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SimpleDiloag.oKCancelDialog(mContext, getString(R.string.text_dialog_title),
                        getString(R.string.lc_text_wechat_select_house_cancel_content),
                        getString(R.string.lc_text_wechat_select_house_cancel_yes), getString(R.string.lc_text_wechat_select_house_cancel_no),callBack);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack(){
        @Override
        public void callBack(int which, boolean isOneChecked) {
            switch (which) {
                // Choice 0 closes the screen without setting a result; any other choice keeps the
                // user here.
                case 0:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results from either web page leave the screen open so the user can choose again.
        if (requestCode == OPEN_WEBVIEW_BIND_PHONE_WECHAT_TAG&&resultCode==RESULT_OK) {
            String user_ticket_result = "";
            if (data != null) {
                // A ticket returned by the web page takes priority over the one saved when Next
                // was pressed.
                user_ticket_result = data.getStringExtra("tag_web_result_user_ticket");
            }
            if (!StringUtils.isEmpty(user_ticket_result)) {
                setLoginSuccess(user_ticket_result);
            }else{
                setLoginSuccess(userTicket);
            }
        } else if (requestCode == OPEN_WEBVIEW_BIND_PHONE_TAG && resultCode == RESULT_OK){
            // Reads the selection from the radio group again, which still holds the choice made
            // before the page opened.
            setLoginSuccess(getSelectUser().getUserTicket());
        }
    }
}
