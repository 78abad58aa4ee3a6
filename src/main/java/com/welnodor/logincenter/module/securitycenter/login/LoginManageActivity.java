/*
 * Login management screen that gives BaseActivity its layout resource through attachLayoutRes and
 * leaves initViews empty.
 */
package com.welnodor.logincenter.module.securitycenter.login;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;

public class LoginManageActivity extends BaseActivity {
    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_login_manage;
    }

    @Override
    protected void initViews() {

    }
}
