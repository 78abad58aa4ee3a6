/*
 * Turns a login error code string into user feedback: a toast, a dialog built from string
 * resources, an error shown on the login view, or a direct call into one of the caller's
 * callbacks. The constructors store a context, an optional login view, an ordered list of dialog
 * callbacks, a numeric login type and a bind-failure flag, and setAda supplies the account key
 * that two branches read. showToastOrDialog first picks callbacks out of the list by position. It
 * then walks a single if/else chain that compares the code against LoginCenterErrcodeEnum values,
 * so the first match wins and any unmatched code ends in the generic busy toast.
 */
package com.welnodor.logincenter.engine;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.module.login.view.ILoginNormalView;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.UserTypeUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.List;

public class ShowUserCenter {
    /**
     * Every dialog branch reads its text through getString on this context. The no-argument
     * constructor leaves it null, so without a context only the toast branches can run.
     */
    private Context mContext;
    /**
     * Only the five-argument constructor sets this. Elsewhere it stays null, and every branch that
     * would call showTopErr does nothing.
     */
    private ILoginNormalView mView;
    /**
     * Read by position, not by type: index 0 is the first callback, index 1 the second, and so on
     * up to index 5. The caller must place each handler at the slot the matching error branch
     * expects.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> callBacks;
    /**
     * Compared only against 3, 6 and 7 in showToastOrDialog. The default 0 left by the shorter
     * constructors matches none of them.
     */
    private int loginType;
    /**
     * Used as a SPUtils boolean key by the two not-bind branches. It must be set through setAda
     * before showToastOrDialog; while it is null or empty, the skip path is never taken.
     */
    private String ada;

    /**
     * Boxed, so it may be null. Every read goes through Boolean.TRUE.equals, which treats null the
     * same as false.
     */
    private Boolean isBindEquipmentFail;

    /**
     * Leaves every field unset. With no context and no callbacks, only codes that end in a toast
     * produce output.
     */
    public ShowUserCenter() {
    }

    public ShowUserCenter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * isBindEquipmentFail stays null here, so sixthCallBack can never be chosen with this
     * constructor.
     */
    public ShowUserCenter(Context mContext, List<SimpleDiloag.DialogSimpleCallBack> callBacks, int loginType) {
        this.mContext = mContext;
        this.callBacks = callBacks;
        this.loginType = loginType;
    }

    /**
     * 登录绑定设备异常提示
     *
     * @param isBindEquipmentFail 是否设备绑定错误
     */
    public ShowUserCenter(Context mContext, List<SimpleDiloag.DialogSimpleCallBack> callBacks, int loginType, Boolean isBindEquipmentFail) {
        // Passing TRUE is the only way the sixth list entry becomes reachable. It also switches
        // the 0899007 temporary-expiry code to a single-button dialog.
        this.mContext = mContext;
        this.callBacks = callBacks;
        this.loginType = loginType;
        this.isBindEquipmentFail = isBindEquipmentFail;
    }

    /**
     * The only constructor that supplies the login view, which the showTopErr branches need.
     */
    public ShowUserCenter(Context mContext, ILoginNormalView mView, List<SimpleDiloag.DialogSimpleCallBack> callBacks, int loginType) {
        this.mContext = mContext;
        this.mView = mView;
        this.callBacks = callBacks;
        this.loginType = loginType;
    }

    public String getAda() {
        return ada;
    }

    /**
     * A null or empty value makes both not-bind branches show their dialog instead of skipping.
     */
    public void setAda(String ada) {
        this.ada = ada;
    }

    /**
     * errcode is always the argument of equals, never the receiver, so a null code does not throw
     * from that side; it matches nothing and reaches the final toast. Branch order matters only if
     * two enum values share a code, in which case the earlier branch wins.
     */
    public void showToastOrDialog(String errcode) {
        // Each slot is null when the list is null or shorter than its position. Example: a list of
        // three fills first, second and third, leaves fourth, fifth and sixth null, and dialogs
        // wired to those get a null handler.
        SimpleDiloag.DialogSimpleCallBack firstCallBack = callBacks != null && callBacks.size() > 0 ? callBacks.get(0) : null;
        SimpleDiloag.DialogSimpleCallBack secondCallBack = callBacks != null && callBacks.size() > 1 ? callBacks.get(1) : null;
        SimpleDiloag.DialogSimpleCallBack thirdCallBack = callBacks != null && callBacks.size() > 2 ? callBacks.get(2) : null;
        SimpleDiloag.DialogSimpleCallBack fourthCallBack = callBacks != null && callBacks.size() > 3 ? callBacks.get(3) : null;
        SimpleDiloag.DialogSimpleCallBack fifthCallBack = callBacks != null && callBacks.size() > 4 ? callBacks.get(4) : null;
        // The sixth slot needs both a sixth entry and isBindEquipmentFail TRUE. A list of six
        // entries with a null or FALSE flag still yields null here.
        SimpleDiloag.DialogSimpleCallBack sixthCallBack = callBacks != null && callBacks.size() > 5 && Boolean.TRUE.equals(isBindEquipmentFail) ? callBacks.get(5) : null;


        //通用的错误码提示
        if (LoginCenterErrcodeEnum.COMMON.getErrcode().equals(errcode)) {
            ToastUtils.showToast(R.string.text_server_busy_err);

            //账号进行了非空效验
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL.getErrcode().equals(errcode)) {
            // Three validation codes (not null, not legal, channel id) share this same
            // server-error toast.
            ToastUtils.showToast(R.string.text_server_err);

            //账号进行了合法效验
        } else if (LoginCenterErrcodeEnum.IS_NOT_LEGAL.getErrcode().equals(errcode)) {
            ToastUtils.showToast(R.string.text_server_err);

            //手机号码不合法
        } else if (LoginCenterErrcodeEnum.IS_NOT_PHONENUMBER_ISNOTLEGAL.getErrcode().equals(errcode)) {
            ToastUtils.showToast(R.string.text_phone_number_err);

            //渠道号不为空
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_CHANNEL_ID.getErrcode().equals(errcode)) {
            ToastUtils.showToast(R.string.text_server_err);

            //账号不为空
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_ADA.getErrcode().equals(errcode)) {
            // Title-only dialog: empty message, one acknowledge button and no callback, so
            // dismissing it does not notify the caller.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), null);


            //密码不为空
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_PASSWORD.getErrcode().equals(errcode)) {
            //登录异常
        } else if (LoginCenterErrcodeEnum.INVALID_ADA.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //请检查账号或密码
        } else if (LoginCenterErrcodeEnum.LOGIN_NONENTITY.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //业务的账号被禁止登录
        } else if (LoginCenterErrcodeEnum.DELETE_BY_AMWAY_REMARK.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_remark), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //分享的账号被禁止登录
        } else if (LoginCenterErrcodeEnum.DELETE_BY_DIST_REMARK.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_exit), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //非有效会员状态也不是暂时会员状态
        } else if (LoginCenterErrcodeEnum.INVALID_MEMBER_STATUS.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_holder), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //非有效会员
        } else if (LoginCenterErrcodeEnum.LOGIN_PLACE_HOLDER.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_holder), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //业务员黑名单账号
        } else if (LoginCenterErrcodeEnum.ADA_BLACK_LIST.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_black), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //账户被锁定
        } else if (LoginCenterErrcodeEnum.ACCOUNT_LOCKED.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_lock), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //没有取身份证后6位,不是经销商账号,不允许修改密码
        } else if (LoginCenterErrcodeEnum.NOT_LAST_ID_CARD.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_nochange_password_by_idcar), "", mContext.getString(R.string.text_dialog_btn_know), null);
            //没有取经销商账号后6位,不允许修改密码校验
        } else if (LoginCenterErrcodeEnum.NOT_LAST_ADA.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_nochange_password_by_ada), "", mContext.getString(R.string.text_dialog_btn_know), null);


            //身份证号码与账号不匹配
        } else if (LoginCenterErrcodeEnum.INVALID_PASSWORD.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_password_net_err), "", mContext.getString(R.string.text_dialog_btn_know), null);

        } else if (LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode().equals(errcode)) {
            // onlyAbo chooses between a two-button dialog with fourthCallBack as handler and a
            // plain acknowledge dialog with no handler.
            if (UserTypeUtil.onlyAbo()) {
                SimpleDiloag.oKCancelDialog(mContext, "",
                        mContext.getString(R.string.text_ada_time_out_content),
                        mContext.getString(R.string.text_ada_time_out_btn_sure),
                        mContext.getString(R.string.text_ada_time_out_btn_cancel), fourthCallBack);
            } else {
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_time_out_content), mContext.getString(R.string.text_dialog_btn_know), null);
            }


            //推荐人的邀请码过期
        } else if (LoginCenterErrcodeEnum.ADA_INVALID_SPONSOR_NUMBER.getErrcode().equals(errcode) || LoginCenterErrcodeEnum.ADA_INVALID.getErrcode().equals(errcode)) {
            // Two distinct codes share this message and behavior.
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_invalid_sponsor_number), mContext.getString(R.string.text_dialog_btn_know), null);
            //登录时弹授权
        } else if (LoginCenterErrcodeEnum.LOGIN_FOA.getErrcode().equals(errcode)) {
            // Both authorization codes route the confirm button to secondCallBack.
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_foa_content), mContext.getString(R.string.text_dialog_btn_confirm), secondCallBack);
        } else if (LoginCenterErrcodeEnum.LOGIN_FOA_NO_PASSWORD.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_foa_content), mContext.getString(R.string.text_dialog_btn_confirm), secondCallBack);

            //FOA渠道错误,只允许从QR渠道进来
        } else if (LoginCenterErrcodeEnum.ADA_INVALID_FOA_CHANNEL.getErrcode().equals(errcode)) {
            if (mView != null) {
                // Argument 0 is passed by every view branch except the WeChat one, which passes 1.
                mView.showTopErr(0);
            }

            //登录时弹授权
        } else if (LoginCenterErrcodeEnum.LOGIN_BFOA.getErrcode().equals(errcode)) {
            // Same onlyAbo split as LOGIN_PFOA below: the view shows an error instead of a dialog
            // opening.
            if (UserTypeUtil.onlyAbo()) {
                if (mView != null) {
                    mView.showTopErr(0);
                }
            } else {
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_bfoa_content), mContext.getString(R.string.text_dialog_btn_confirm), secondCallBack);
            }

        } else if (LoginCenterErrcodeEnum.ADA_USERTYPE_ABO.getErrcode().equals(errcode)) {
            if (mView != null) {
                mView.showTopErr(0);
            }

            //登录时弹授权
        } else if (LoginCenterErrcodeEnum.LOGIN_PFOA.getErrcode().equals(errcode)) {
            if (UserTypeUtil.onlyAbo()) {
                if (mView != null) {
                    mView.showTopErr(0);
                }
            } else {
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_bfoa_content), mContext.getString(R.string.text_dialog_btn_confirm), secondCallBack);
            }

        } else if (LoginCenterErrcodeEnum.NO_BINDER_PFOA.getErrcode().equals(errcode)) {
            //手机号未被绑定,走注册流程
            if (UserTypeUtil.onlyAbo()) {
                if (mView != null) {
                    mView.showTopErr(0);
                }
            } else {
                // Type 3 records a page view through trackPageView and then opens a four-button
                // registration dialog with thirdCallBack as handler. Every other type gets one
                // button bound to secondCallBack.
                if (loginType == 3) {
                     ZhugeSDKHelper.trackPageView("LoginCenter_手机号未注册弹窗","LoginCenter","无");
                     SimpleDiloag.fourthButtonDialog(mContext,
                            mContext.getString(R.string.text_ada_reg_title),
                            mContext.getString(R.string.text_ada_reg_content),
                            mContext.getString(R.string.text_ada_reg_btn_one),
                            mContext.getString(R.string.text_ada_reg_btn_two),
                            mContext.getString(R.string.text_ada_reg_btn_third),
                            mContext.getString(R.string.text_ada_reg_btn_fourth),
                            false,thirdCallBack);
                } else {
                    SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_foa_no_bind_content), mContext.getString(R.string.text_dialog_btn_know), secondCallBack);//提示：当前手机号未被会员绑定
                }
            }

            //登录时弹授权
        } else if (LoginCenterErrcodeEnum.LOGIN_PFOA_INVALID.getErrcode().equals(errcode)) {
            if (UserTypeUtil.onlyAbo()) {
                if (mView != null) {
                    mView.showTopErr(0);
                }
            } else {

                // Same as the NO_BINDER_PFOA branch, so a change to either path needs the same
                // change in the other.
                if (loginType == 3) {
                     ZhugeSDKHelper.trackPageView("LoginCenter_手机号未注册弹窗","LoginCenter","无");
                     SimpleDiloag.fourthButtonDialog(mContext,
                            mContext.getString(R.string.text_ada_reg_title),
                            mContext.getString(R.string.text_ada_reg_content),
                            mContext.getString(R.string.text_ada_reg_btn_one),
                            mContext.getString(R.string.text_ada_reg_btn_two),
                            mContext.getString(R.string.text_ada_reg_btn_third),
                            mContext.getString(R.string.text_ada_reg_btn_fourth),
                            false,thirdCallBack);
                } else {
                    SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_foa_no_bind_content), mContext.getString(R.string.text_dialog_btn_know), secondCallBack);
                }
            }

        } else if (LoginCenterErrcodeEnum.ADA_NOT_BIND.getErrcode().equals(errcode)) {
            // No UI here. The caller gets callBack(0, false) directly; with a null or empty list
            // the code is ignored silently.
            if (firstCallBack != null) {
                firstCallBack.callBack(0, false);
            }

            //业务员绑定提示框
        } else if (LoginCenterErrcodeEnum.ADA_MASTER_NOT_BIND.getErrcode().equals(errcode)) {
            // A stored true under the key ada means skip. Example: if the key for the current ada
            // holds true, firstCallBack gets callBack(1, true) and a skip page view is recorded
            // with no dialog. If ada is null or empty, isSkip is false and the dialog opens.
            boolean isSkip = StringUtils.isEmpty(ada) ? false : SPUtils.getInstance().getBoolean(ada, false);
            if (isSkip) {//跳过
                if (firstCallBack != null) {
                    firstCallBack.callBack(1, true);
                }
                ZhugeSDKHelper.trackPageView("LoginCenter_Skip","LoginCenter","无");
            } else {
                // Unlike the expiry dialogs, this call passes an extra true before the handler.
                // firstCallBack is the handler, the same slot the skip path calls directly.
                SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.text_ada_one_no_bind_title),
                        mContext.getString(R.string.text_ada_one_no_bind_content),
                        mContext.getString(R.string.text_ada_no_bind_btn_sure),
                        mContext.getString(R.string.text_ada_no_bind_btn_cancel), true, firstCallBack);
            }
            //配偶绑定提示框
        } else if (LoginCenterErrcodeEnum.ADA_SPOUSE_NOT_BIND.getErrcode().equals(errcode )) {
            // Reads the same ada key as the master branch, so one stored true skips both prompts
            // for that account.
            boolean isSkip = StringUtils.isEmpty(ada) ? false :SPUtils.getInstance().getBoolean(ada,false);
            if (isSkip) {//跳过
                if (firstCallBack != null) {
                    firstCallBack.callBack(1, true);
                }
                ZhugeSDKHelper.trackPageView("LoginCenter_Skip","LoginCenter","无");
            } else {
                SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.text_ada_one_no_bind_title),
                        mContext.getString(R.string.text_ada_one_no_bind_content),
                        mContext.getString(R.string.text_ada_no_bind_btn_sure),
                        mContext.getString(R.string.text_ada_no_bind_btn_cancel), true, firstCallBack);
            }

            //业务员绑定提示框
        } else if (LoginCenterErrcodeEnum.ADA_ALL_NOT_BIND.getErrcode().equals(errcode)) {
            // Behaves like ADA_NOT_BIND: callBack(0, false) with no dialog.
            if (firstCallBack != null) {
                firstCallBack.callBack(0, false);
            }

            //手机号不能为空
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER.getErrcode().equals(errcode) || LoginCenterErrcodeEnum.IS_NOT_LEGAL_PHONE_NUMBER.getErrcode().equals(errcode) || LoginCenterErrcodeEnum.IS_NOT_NULL_SMSCODE.getErrcode().equals(errcode)) {

            //短信验证码过期
        } else if (LoginCenterErrcodeEnum.SMSCODE_ISEXPIRE.getErrcode().equals(errcode)) {
            // The phone and SMS validation codes just above hit an empty branch and show nothing.
            // That branch still keeps them from falling through to the final busy toast, as does
            // the empty password branch earlier.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_sms_code_err), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //短信验证码不正确
        } else if (LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT.getErrcode().equals(errcode)) {
            // Shows the same message as the expired-code case, so users cannot tell the two apart.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_sms_code_err), "", mContext.getString(R.string.text_dialog_btn_know), null);

            //微信登录注册新用户
        } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(errcode)) {
            if (mView != null) {
                // Passing 1 separates the WeChat unregistered case from the 0 used by the other
                // view branches.
                mView.showTopErr(1);
            }
            //短信弹窗阻碍流程
        } else if (LoginCenterErrcodeEnum.LOGIN_PHNOE_TEMPORARY.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_phone_temporary), mContext.getString(R.string.text_dialog_btn_know), null);
            //账号无效
        } else if (LoginCenterErrcodeEnum.INVALID_ADA_0899014.getErrcode().equals(errcode)) {
            // Same text as INVALID_ADA, but the button handler is sixthCallBack, which is non-null
            // only in bind-failure mode. The next three codes follow the same pattern.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), sixthCallBack);

            //手机号码在物联网中使用
        } else if (LoginCenterErrcodeEnum.PHONE_NUMBER_ININTERNET.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_phoneNumber_inInternetThings), mContext.getString(R.string.text_dialog_btn_know), null);
            //业务员账号已经注销
        } else if (LoginCenterErrcodeEnum.DELETE_BY_AMWAY_REMARK_0899005.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_remark), "", mContext.getString(R.string.text_dialog_btn_know), sixthCallBack);
            //经销商账号注销被禁止登录
        } else if (LoginCenterErrcodeEnum.DELETE_BY_DIST_REMARK_0899006.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_exit), "", mContext.getString(R.string.text_dialog_btn_know), sixthCallBack);
            //业务员黑名单账号
        } else if (LoginCenterErrcodeEnum.ADA_BLACK_LIST_08990010.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_black), "", mContext.getString(R.string.text_dialog_btn_know), sixthCallBack);
            //暂时会员过期
        } else if (LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY_0899007.getErrcode().equals(errcode)) {
            // Bind-failure mode overrides the onlyAbo split: one acknowledge button wired to
            // sixthCallBack.
            if (Boolean.TRUE.equals(isBindEquipmentFail)) {
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_time_out_content),
                        mContext.getString(R.string.text_dialog_btn_know), sixthCallBack);//提示知道
            } else {

                if (UserTypeUtil.onlyAbo()) {
                    SimpleDiloag.oKCancelDialog(mContext, "",
                            mContext.getString(R.string.text_ada_time_out_content),
                            mContext.getString(R.string.text_ada_time_out_btn_sure),
                            mContext.getString(R.string.text_ada_time_out_btn_cancel), fourthCallBack);
                } else {
                    SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_time_out_content), mContext.getString(R.string.text_dialog_btn_know), null);
                }
            }
        } else if (LoginCenterErrcodeEnum.PASSWORD_CHANGE.getErrcode().equals(errcode)) {
            //7：手势登录，6：指纹登录
            if (loginType == 7) {
                SimpleDiloag.oKCancelDialog(mContext, "", mContext.getString(R.string.lc_text_password_change_gesture),
                        mContext.getString(R.string.text_dialog_btn_know), null, fifthCallBack);
            } else if (loginType == 6) {
                // The fingerprint variant adds an icon resource. Both variants pass null as the
                // cancel text and use fifthCallBack as handler.
                SimpleDiloag.oKCancelDialog(mContext, R.mipmap.finger_red, "",
                        mContext.getString(R.string.lc_text_password_change_finger),
                        mContext.getString(R.string.text_dialog_btn_know), null, fifthCallBack);
            }

            //登录状态过期,需要重新登录才能进去APP
        } else if (LoginCenterErrcodeEnum.JWTTOKEN_INVALID.getErrcode().equals(errcode)
                || LoginCenterErrcodeEnum.NO_PWD_BIND_OVERDUE.getErrcode().equals(errcode)) {
            // Two codes share this dialog, and fifthCallBack handles the acknowledge button.
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.lc_text_jwt_invalid),
                    mContext.getString(R.string.text_dialog_btn_know), fifthCallBack);

            //免密登录令牌失效
        } else if (LoginCenterErrcodeEnum.NO_PWD_LOGIN_INVALID.getErrcode().equals(errcode)) {
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.lc_text_no_pwd_login_fail),
                    mContext.getString(R.string.text_dialog_btn_know), fifthCallBack);

            //登录失败，直接提示信息
        } else {
            // Reached by any code that no branch above matched, including null or unknown codes.
            ToastUtils.showToast(R.string.text_server_busy_err);
        }

    }
}
