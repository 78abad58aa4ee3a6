/*
 * Hong Kong login form that takes a member number or a phone number with a Hong Kong or Macau
 * prefix, chosen by the area selector index. login checks the network, shows loading, and either
 * logs in at once or first asks the host LoginActivityHK to refresh the token, then waits for the
 * AccessTokenInfo event on EventBus. The presenter answers through loginData or loginByPhoneData:
 * a 401 triggers one refresh and retry, success saves the account and hands a UserInfo to the
 * host, and other codes go to HKErrorCenter. The host must be a LoginActivityHK, since several
 * methods cast getActivity to it.
 */
package com.welnodor.logincenter.module.hklogin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.HKErrorCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.ModalDirection;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 香港登录：会员号码（或香港/澳门手机号）+ 密码
 */
public class LoginByAdaFragmentHK extends BaseFragment implements ILoginAdaViewHK, IShowErrorInfoHK, View.OnClickListener {

    private LoginByAdaPresenterHK mPresenter;
    private RelativeLayout pageRl;
    private TextView areaCodeTv;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private Button loginBtn;
    private TextView tvForgetPaddword;
    /**
     * Starts at CODEAREA, so doLogin treats the input as a member number until selectCodeNumber
     * picks a phone area.
     */
    private int areaCodeIndex = SelectNumberFragmentHK.CODEAREA;
    /**
     * True while the current attempt follows a token refresh; a second 401 then shows an error
     * instead of refreshing, so each tap gets at most one retry.
     */
    private boolean isRefsh = false;
    /**
     * Account passed to the error center and used as the do-not-remind key; after a failed login
     * it falls back to AppModule's ada.
     */
    private String tempAda;
    /**
     * Rebuilt in loginData and read later by the bind reminder callback.
     */
    private UserInfo userBean;

    public static LoginByAdaFragmentHK newInstance() {
        return new LoginByAdaFragmentHK();
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_hk_fragment_login_ada;
    }

    @Override
    protected void initViews() {
        mPresenter = new LoginByAdaPresenterHK(this);
        pageRl = mRootView.findViewById(R.id.page_rl);
        pageRl.setOnClickListener(this);
        areaCodeTv = mRootView.findViewById(R.id.tv_area_code);
        areaCodeTv.setOnClickListener(this);
        phoneEditText = mRootView.findViewById(R.id.user_phone_num_edt);
        passwordEditText = mRootView.findViewById(R.id.user_password_edt);
        loginBtn = mRootView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
        tvForgetPaddword = mRootView.findViewById(R.id.tv_forget_paddword);
        tvForgetPaddword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_rl) {
            hiddenCount();
        } else if (v.getId() == R.id.tv_area_code) {
            SelectNumberFragmentHK.newInstance(SelectNumberFragmentHK.CODEAREA, areaCodeIndex).show(getFragmentManager(), "select_number");
        } else if (v.getId() == R.id.tv_forget_paddword) {
            // Height 0 means modalHeight is not applied, so the forgot-password fragment keeps its
            // layout's own height.
            pushModalFragment(ModalDirection.BOTTOM, 0, ForgetFragmentHK.newInstance());
        } else if (v.getId() == R.id.btn_login) {
            login();
        }
    }

    /**
     * Any index other than HKAREA or MCAREA, CODEAREA included, resets the label to member-number
     * login.
     */
    public void selectCodeNumber(int index) {
        areaCodeIndex = index;
        if (index == SelectNumberFragmentHK.HKAREA) {
            areaCodeTv.setText(R.string.lc_hk_area_code_hk);
        } else if (index == SelectNumberFragmentHK.MCAREA) {
            areaCodeTv.setText(R.string.lc_hk_area_code_mc);
        } else {
            areaCodeTv.setText(R.string.lc_hk_number_login);
        }
    }

    public void setAdaCount(String ada) {
        phoneEditText.setText(ada);
        hiddenCount();
    }

    public void cleanPassword() {
        passwordEditText.setText("");
    }

    public void clearFocus() {
        pageRl.requestFocus();
    }

    public void hiddenCount() {
        KeyboardUtils.hideSoftInput(pageRl);
        pageRl.requestFocus();
    }

    private void login() {
        ((LoginActivityHK) getActivity()).hiddenTopErr();
        hiddenCount();
        // The offline check runs before showLoading, so this path has no loading indicator to
        // hide.
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            showError(getString(R.string.text_tw_network_err));
            return;
        }
        showLoading();
        // With no cached token the login waits for a refresh first; otherwise it tries the cached
        // token and relies on a 401 to trigger the refresh.
        if (mPresenter.getCacheAccessTokenInfo() == null) {
            refshTokenAndLogin();
        } else {
            doLogin(false);
        }
    }

    private void doLogin(boolean isRefsh) {
        this.isRefsh = isRefsh;
        // Spaces are stripped, so "9123 4567" is sent as "91234567"; the password is sent exactly
        // as typed.
        String username = phoneEditText.getText().toString().replaceAll(" ", "");
        if (areaCodeIndex == SelectNumberFragmentHK.CODEAREA) {
            mPresenter.doLoginByAda(username, passwordEditText.getText().toString());
        } else {
            // MCAREA sends "853" as the prefix and any other phone area sends "852".
            mPresenter.doLoginByPhone(username, passwordEditText.getText().toString(), areaCodeIndex == SelectNumberFragmentHK.MCAREA ? "853" : "852");
        }
    }

    private void refshTokenAndLogin() {
        // Registers just before asking for the refresh and unregisters in onDataSynEvent, so the
        // fragment listens only while a refresh is pending.
        EventBus.getDefault().register(this);
        ((LoginActivityHK) getActivity()).refReshTokenInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(AccessTokenInfo accessTokenInfo) {
        EventBus.getDefault().unregister(this);
        // An empty access token ends the attempt with the loading indicator hidden and no error
        // shown.
        if (ObjectUtils.isNotEmpty(accessTokenInfo.getAccessToken())) {
            doLogin(true);
        } else {
            hideLoading();
        }
    }

    @Override
    public void loginData(String errCode, String errMsg, LoginInfo loginInfo) {
        userBean = new UserInfo();
        String username = phoneEditText.getText().toString().replaceAll(" ", "");
        // Success needs code "200" and a non-empty LoginInfo; the account is saved before
        // branching, so both the spouse and single-user paths remember it.
        if ("200".equals(errCode) && ObjectUtils.isNotEmpty(loginInfo)) {
            mPresenter.insertOrUpdateDbData(username, passwordEditText.getText().toString(), areaCodeIndex);
            tempAda = loginInfo.getAda();
            // With a spouse account the user must pick one, so loading stops and the list goes to
            // SelectHouseActivityHK, started from the host so the result returns to it.
            if (loginInfo.isHasSpouse()) {
                //双户籍选择ada
                hideLoading();
                Intent intent = new Intent(getActivity(), SelectHouseActivityHK.class);
                intent.putExtra(SelectHouseActivityHK.USER_LIST_DATA_TAG, (ArrayList) loginInfo.getUsersInfo());
                intent.putExtra(SelectHouseActivityHK.IS_NEET_BIND_WECHAT_TAG, ((LoginActivityHK) getActivity()).isNeetBindWeChat());
                getActivity().startActivityForResult(intent, LoginActivityHK.OPEN_SELECT_TAG);
            } else {
                // This path expects usersInfo to hold at least one entry and uses the first.
                LoginInfo.LoginUser user = loginInfo.getUsersInfo().get(0);
                // Login type 2 marks this member-number path; the phone path sets 1.
                userBean.setLoginType(2);
                userBean.setAda(tempAda);
                userBean.setMaster(user.isMaster());
                userBean.setUserTicket(user.getUserTicket());
                ((LoginActivityHK) getActivity()).setUserInfo(userBean);
                // Bound users finish login at once; unbound ones get the bind reminder, answered
                // through callBackSkip.
                if (user.isBindPhone()) {
                    ((LoginActivityHK) getActivity()).setLoginSuccess(userBean);
                } else {
                    //未绑定手机号：提醒绑定
                    hideLoading();
                    showErrorCenter(user.isMaster() ? LoginCenterErrcodeEnum.ADA_MASTER_NOT_BIND.getErrcode() : LoginCenterErrcodeEnum.ADA_SPOUSE_NOT_BIND.getErrcode());
                }
            }
        } else if ("401".equals(errCode) && !isRefsh) {
            // A 401 on a first attempt refreshes the token and retries through onDataSynEvent
            // while loading stays shown.
            refshTokenAndLogin();
        } else {
            hideLoading();
            // On failure the error center gets the session's ada rather than the typed input.
            tempAda = AppModule.getInstance().ada;
            showErrorCenter(errCode);
        }
    }

    @Override
    public void loginByPhoneData(String errCode, String errMsg, UserInfo userInfo, LoginInfo loginInfo) {
        if ("200".equals(errCode) && ObjectUtils.isNotEmpty(userInfo)) {
            // Phone login gets its UserInfo from the presenter, so no account choice or bind
            // reminder follows and userBean is left as it was.
            mPresenter.insertOrUpdateDbData(phoneEditText.getText().toString().replaceAll(" ", ""), passwordEditText.getText().toString(), areaCodeIndex);
            userInfo.setLoginType(1);
            ((LoginActivityHK) getActivity()).setLoginSuccess(userInfo);
        } else if ("401".equals(errCode) && !isRefsh) {
            refshTokenAndLogin();
        } else {
            hideLoading();
            tempAda = AppModule.getInstance().ada;
            showErrorCenter(errCode);
        }
    }

    /**
     * tempAda has to be set before showToastOrDialog runs, and callBackSkip is the only dialog
     * callback passed.
     */
    private void showErrorCenter(String errCode) {
        List<SimpleDiloag.DialogSimpleCallBack> callBacks = new ArrayList<>();
        callBacks.add(callBackSkip);
        HKErrorCenter errorCenter = new HKErrorCenter(getActivity(), this, callBacks, 2);
        errorCenter.setAda(tempAda);
        errorCenter.showToastOrDialog(errCode);
    }

    /**
     * Errors go to the host's top banner rather than to a dialog or toast.
     */
    @Override
    public void showError(String errMsg) {
        ((LoginActivityHK) getActivity()).topDisplayErr(errMsg);
    }

    /**
     * 绑定手机号提醒：0 立即绑定，1 稍后绑定
     */
    private SimpleDiloag.DialogSimpleCallBack callBackSkip = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isChecked) {
            // Ticking the box stores true in shared preferences with the account string as the
            // key.
            if (isChecked) {
                //不再提醒
                SPUtils.getInstance().put(tempAda, true);
            }
            // Button 0 opens the bind page with the user ticket; any other button records the
            // reminder time and completes login with userBean.
            if (which == 0) {
                WebUtil.openBindAdaByHK(getBaseActivity(), userBean.getUserTicket(), LoginActivityHK.OPEN_WEBVIEW_TAG);
            } else {
                mPresenter.saveRemindTime(tempAda);
                showLoading();
                ((LoginActivityHK) getActivity()).setLoginSuccess(userBean);
            }
        }
    };
}
