/*
 * Turns a login error code string into user feedback: an inline message through the IShowErrorInfo
 * listener, a toast, one of several SimpleDiloag dialogs, a direct callback, or nothing at all.
 * The caller supplies a Context, the listener, an ordered callback list and a login type through a
 * constructor, and may call setAda before showToastOrDialog. The ada value is the key of a stored
 * boolean that can suppress the binding reminder dialogs. The code is matched in a single else-if
 * chain, where some branches also depend on UserTypeUtil.onlyAbo() or loginType, and some send
 * page-view events through ZhugeSDKHelper.
 */
package com.welnodor.logincenter.engine;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.module.twlogin.IShowErrorInfo;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.UserTypeUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.List;

/**
 * 台湾登录错误码统一处理
 */

public class TWErrorCenter {


    /**
     * Key for the SharedPreferences boolean read by the ADA_MASTER_NOT_BIND and
     * ADA_SPOUSE_NOT_BIND branches. While it is null or empty, those branches treat the flag as
     * false and always show the dialog.
     */
    private String ada;

    public String getAda() {
        return ada;
    }

    /**
     * Must be called before showToastOrDialog for the stored flag to take effect, because the flag
     * is read on every call rather than cached.
     */
    public void setAda(String ada) {
        this.ada = ada;
    }

    /**
     * Used by every branch except IS_NOT_NULL and the silent ones to resolve string resources and
     * to host dialogs. The no-argument constructor leaves it null.
     */
    private Context mContext;
    /**
     * May be null, in which case each branch that only reports through the listener shows nothing.
     * Dialog and toast branches do not use it.
     */
    private IShowErrorInfo iShowErrorInfo;
    /**
     * Only read in the NO_BINDER_PFOA branch, where the value 3 picks the four-button dialog. It
     * stays 0 unless the four-argument constructor is used.
     */
    private int loginType;

    public TWErrorCenter() {
    }

    public TWErrorCenter(Context context, IShowErrorInfo showErrorInfo) {
        mContext = context;
        iShowErrorInfo = showErrorInfo;
    }

    /**
     * Positional list: index 0 is the skip callback, index 1 is the confirm callback, and index 2
     * is the one passed to the four-button dialogs. A null or shorter list simply leaves the
     * missing ones null.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> callBacks;

    public TWErrorCenter(Context context, IShowErrorInfo showErrorInfo, List<SimpleDiloag.DialogSimpleCallBack> callBacks, int loginType) {
        this.mContext = context;
        this.iShowErrorInfo = showErrorInfo;
        this.callBacks = callBacks;
        this.loginType = loginType;
    }

    /**
     * Compares errorCodeStr against each known code in order, and the first equal match wins. A
     * null argument never equals any code, so it reaches the final else and shows the server-busy
     * message, as does any unknown code.
     */
    public void showToastOrDialog(String errorCodeStr) {
        // The three callbacks are resolved up front so each branch can pass one along. For
        // example, a list of size 2 gives skip = get(0) and confirm = get(1), and leaves the
        // binder callback null.
        SimpleDiloag.DialogSimpleCallBack callBackSkip = null;
        if (callBacks != null && callBacks.size() > 0) {
            callBackSkip = callBacks.get(0);
        }
        SimpleDiloag.DialogSimpleCallBack callBackConfirm = null;
        if (callBacks != null && callBacks.size() > 1) {
            callBackConfirm = callBacks.get(1);
        }
        SimpleDiloag.DialogSimpleCallBack callBackAdaBinder = null;
        if (callBacks != null && callBacks.size() > 2) {
            callBackAdaBinder = callBacks.get(2);
        }
        // Only assigned and read inside the two binding-reminder branches. It starts false so that
        // any other code never skips a dialog.
        boolean isNeverRemind = false;
        // These two codes come from MyErrcodeEnum and are compared through getVal().toString(),
        // while every later code uses LoginCenterErrcodeEnum.getErrcode(). Both no-network and
        // timeout produce the same network message.
        if (MyErrcodeEnum.CODE_NO_NET.getVal().toString().equals(errorCodeStr) || MyErrcodeEnum.CODE_TIMEOUT.getVal().toString().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_network_err));
            }
        } else if (LoginCenterErrcodeEnum.COMMON.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_server_busy_err));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL.getErrcode().equals(errorCodeStr)) {
            // Unlike its neighbours, this branch uses a global toast with a resource id, so it
            // works even when the listener is null.
            ToastUtils.showToast(R.string.text_server_err);
        } else if (LoginCenterErrcodeEnum.IS_NOT_LEGAL.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_server_err));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_PHONENUMBER_ISNOTLEGAL.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_server_err));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_CHANNEL_ID.getErrcode().equals(errorCodeStr)) {//channelId
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_server_err));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_ADA.getErrcode().equals(errorCodeStr)) {//ada
            //无输入显示弹窗
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), null);

        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_PASSWORD.getErrcode().equals(errorCodeStr)) {//password
            //无输入不提示
        } else if (LoginCenterErrcodeEnum.INVALID_ADA.getErrcode().equals(errorCodeStr)) {
            // The same invalid-ADA text is reused further down for EXPIRY_MEMBER_TEMPORARY and
            // ADA_TIME_OUT_MORE_24_MONTH.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_erro_ada_invalidAda));
            }
        } else if (LoginCenterErrcodeEnum.DELETE_BY_AMWAY_REMARK.getErrcode().equals(errorCodeStr)) {
            // DELETE_BY_AMWAY_REMARK, DELETE_BY_DIST_REMARK, INVALID_MEMBER_STATUS and
            // LOGIN_PLACE_HOLDER all show this same remark message.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_remark));
            }
        } else if (LoginCenterErrcodeEnum.DELETE_BY_DIST_REMARK.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_remark));
            }
        } else if (LoginCenterErrcodeEnum.INVALID_MEMBER_STATUS.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_remark));
            }
        } else if (LoginCenterErrcodeEnum.LOGIN_PLACE_HOLDER.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_remark));
            }
        }
        // ada黑名单弹窗
        else if (LoginCenterErrcodeEnum.ADA_BLACK_LIST.getErrcode().equals(errorCodeStr)) {
            // A modal dialog with a single acknowledge button and no callback, so dismissing it
            // triggers nothing in the caller.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_black), "", mContext.getString(R.string.text_dialog_btn_know), null);
        }
        // 帐号已锁定
        else if (LoginCenterErrcodeEnum.ACCOUNT_LOCKED.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_lock));
            }
        } else if (LoginCenterErrcodeEnum.ADA_UNACTIVATED.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_unactivated));
            }
        } else if (LoginCenterErrcodeEnum.NOT_LAST_ID_CARD.getErrcode().equals(errorCodeStr)) {

            // NOT_LAST_ID_CARD and NOT_LAST_ADA use separate texts, but both appear in the same
            // callback-free acknowledge dialog.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_nochange_password_by_idcar), "", mContext.getString(R.string.text_dialog_btn_know), null);

        } else if (LoginCenterErrcodeEnum.NOT_LAST_ADA.getErrcode().equals(errorCodeStr)) {

            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_nochange_password_by_ada), "", mContext.getString(R.string.text_dialog_btn_know), null);

        }
        // 帐号或密码错误
        else if (LoginCenterErrcodeEnum.INVALID_PASSWORD.getErrcode().equals(errorCodeStr)) {
            // This is the only branch that uses the password error text.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_password_err));
            }
        }
        // 临时用户过期
        else if (LoginCenterErrcodeEnum.TEMP_USER_EXPIRED.getErrcode().equals(errorCodeStr)) {
            // The message is shown through the listener, so it is silent if no listener was
            // supplied.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_temp_user_expired));
            }
        } else if (LoginCenterErrcodeEnum.ADA_TIME_OUT_LESS_3_MONTH.getErrcode().equals(errorCodeStr)) {
            // ADA_TIME_OUT_LESS_3_MONTH and ADA_TIME_OUT_LESS_24_MONTH map to different texts,
            // while the beyond-24-month case joins the invalid-ADA group below.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_time_out_content));
            }
        } else if (LoginCenterErrcodeEnum.ADA_TIME_OUT_LESS_24_MONTH.getErrcode().equals(errorCodeStr)) {
            //超3月24月
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_time_out_3_month_content));
            }
        } else if (LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode().equals(errorCodeStr) ||
                LoginCenterErrcodeEnum.ADA_TIME_OUT_MORE_24_MONTH.getErrcode().equals(errorCodeStr)) {
            // Two codes share one branch by OR-ing their equality checks.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_erro_ada_invalidAda));
            }
        } else if (LoginCenterErrcodeEnum.ADA_INVALID_FOA_CHANNEL.getErrcode().equals(errorCodeStr)) {
            // ADA_INVALID_FOA_CHANNEL and LOGIN_FOA show the same not-exist text that the
            // onlyAbo() paths below also use.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_not_exit));
            }
        } else if (LoginCenterErrcodeEnum.LOGIN_FOA.getErrcode().equals(errorCodeStr)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_not_exit));
            }
        } else if (LoginCenterErrcodeEnum.LOGIN_FOA_NO_PASSWORD.getErrcode().equals(errorCodeStr)) {
            //第一次登录弹窗
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_tw_ada_foa_content), mContext.getString(R.string.text_dialog_btn_confirm), callBackConfirm);
        } else if (LoginCenterErrcodeEnum.ADA_INVALID_SPONSOR_NUMBER.getErrcode().equals(errorCodeStr) ||
                LoginCenterErrcodeEnum.ADA_INVALID.getErrcode().equals(errorCodeStr)) {//ada
            // The dialog is given an empty title and the message as its second text argument, the
            // reverse of the earlier acknowledge dialogs that pass text first and an empty second
            // string.
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_tw_ada_invalid_sponsor_number), mContext.getString(R.string.text_dialog_btn_know), null);
        } else if (LoginCenterErrcodeEnum.LOGIN_BFOA.getErrcode().equals(errorCodeStr)) {
            // When only ABO users are allowed, the code is reported as a not-exist message.
            // Otherwise a confirm dialog is shown that hands control to callBackConfirm, which may
            // be null.
            if (UserTypeUtil.onlyAbo()) {
                if (iShowErrorInfo != null) {
                    iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_not_exit));
                }
            } else {
                //跳转自助页
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_bfoa_content), mContext.getString(R.string.text_dialog_btn_confirm), callBackConfirm);
            }
        } else if (LoginCenterErrcodeEnum.LOGIN_PFOA.getErrcode().equals(errorCodeStr)) {
            //PFOA 账户
            if (UserTypeUtil.onlyAbo()) {
                // This has the same onlyAbo() split and texts as the LOGIN_BFOA branch above.
                if (iShowErrorInfo != null) {
                    iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_not_exit));
                }
            } else {
                //跳转自助页
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_bfoa_content), mContext.getString(R.string.text_dialog_btn_confirm), callBackConfirm);
            }
        } else if (LoginCenterErrcodeEnum.NO_BINDER_PFOA.getErrcode().equals(errorCodeStr)) {
            //绑定手机号弹窗
            if (UserTypeUtil.onlyAbo()) {
                // Under onlyAbo() the result is the same not-exist message. Otherwise the choice
                // depends on loginType.
                if (iShowErrorInfo != null) {
                    iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_not_exit));
                }
            } else {
                // Only the exact value 3 leads to the four-button registration dialog. Any other
                // value, including the default 0, shows the acknowledge dialog wired to
                // callBackConfirm.
                if (loginType == 3) {
                    // The page-view event is sent before the dialog is built, so it is recorded
                    // even if showing the dialog fails.
                    ZhugeSDKHelper.trackPageView("LoginCenter_手机号未注册弹窗", "LoginCenter","无");
                    // The false argument and callBackAdaBinder are passed straight through. If the
                    // callback list had fewer than three entries, the callback argument is null.
                    SimpleDiloag.fourthButtonDialog(mContext, mContext.getString(R.string.text_ada_reg_title),
                            mContext.getString(R.string.text_ada_reg_content),
                            mContext.getString(R.string.text_ada_reg_btn_one),
                            mContext.getString(R.string.text_ada_reg_btn_two),
                            mContext.getString(R.string.text_ada_reg_btn_third),
                            mContext.getString(R.string.text_ada_reg_btn_fourth), false, callBackAdaBinder);
                } else {
                    //跳转自助页
                    SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_foa_no_bind_content), mContext.getString(R.string.text_dialog_btn_know), callBackConfirm);
                }
            }
        } else if (LoginCenterErrcodeEnum.LOGIN_PFOA_INVALID.getErrcode().equals(errorCodeStr)) {
            //手机号未注册弹窗
            ZhugeSDKHelper.trackPageView("LoginCenter_手机号未注册弹窗", "LoginCenter","无");
            // This has the same tracking call and four-button dialog as the loginType 3 path
            // above, but without any onlyAbo() or loginType check.
            SimpleDiloag.fourthButtonDialog(mContext, mContext.getString(R.string.text_ada_reg_title),
                    mContext.getString(R.string.text_ada_reg_content),
                    mContext.getString(R.string.text_ada_reg_btn_one),
                    mContext.getString(R.string.text_ada_reg_btn_two),
                    mContext.getString(R.string.text_ada_reg_btn_third),
                    mContext.getString(R.string.text_ada_reg_btn_fourth), false, callBackAdaBinder);
        } else if (LoginCenterErrcodeEnum.ADA_NOT_BIND.getErrcode().equals(errorCodeStr)) {
            // (ada)绑定帐号提示
            if (callBackSkip != null) {
                // No dialog is shown. The skip callback is called directly with 0 and false, and
                // it is skipped entirely when absent.
                callBackSkip.callBack(0, false);
            }

        } else if (LoginCenterErrcodeEnum.ADA_MASTER_NOT_BIND.getErrcode().equals(errorCodeStr)) {
            //本人绑定提示弹窗
            isNeverRemind = StringUtils.isEmpty(ada) ? false : SPUtils.getInstance().getBoolean(ada, false);
            // For example, with ada set to some key whose stored value is true, this branch skips
            // the dialog, calls callBackSkip with 1 and true, and tracks a skip event. With ada
            // empty, the lookup is bypassed and the dialog appears.
            if (!isNeverRemind) {
                // The dialog receives callBackSkip, so both dismissal and the never-remind choice
                // are left to that callback. The true argument is passed as the dialog shows it.
                SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.text_ada_one_no_bind_title),
                        mContext.getString(R.string.text_ada_one_no_bind_content),
                        mContext.getString(R.string.text_ada_no_bind_btn_sure),
                        mContext.getString(R.string.text_ada_no_bind_btn_cancel), true, callBackSkip);
            } else {
                if (callBackSkip != null) {
                    // These arguments differ from the direct-skip branches, which pass 0 and
                    // false. A callback can use them to tell an automatic skip apart.
                    callBackSkip.callBack(1, true);
                }
                // This event is tracked even when callBackSkip is null.
                ZhugeSDKHelper.trackPageView("LoginCenter_Skip", "LoginCenter","无");
            }
        } else if (LoginCenterErrcodeEnum.ADA_SPOUSE_NOT_BIND.getErrcode().equals(errorCodeStr)) {
            //配偶绑定提示
            isNeverRemind = StringUtils.isEmpty(ada) ? false : SPUtils.getInstance().getBoolean(ada, false);
            // This is identical to the master branch, including the shared dialog texts, the
            // preference key and the skip arguments.
            if (!isNeverRemind) {
                SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.text_ada_one_no_bind_title),
                        mContext.getString(R.string.text_ada_one_no_bind_content),
                        mContext.getString(R.string.text_ada_no_bind_btn_sure),
                        mContext.getString(R.string.text_ada_no_bind_btn_cancel), true, callBackSkip);
            } else {
                if (callBackSkip != null) {
                    callBackSkip.callBack(1, true);
                }
                ZhugeSDKHelper.trackPageView("LoginCenter_Skip", "LoginCenter","无");
            }
        } else if (LoginCenterErrcodeEnum.ADA_ALL_NOT_BIND.getErrcode().equals(errorCodeStr)) {
            // This behaves like ADA_NOT_BIND: no UI is shown here, only a direct call to the skip
            // callback with 0 and false.
            if (callBackSkip != null) {
                callBackSkip.callBack(0, false);
            }
        }

        else if (LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER.getErrcode().equals(errorCodeStr)) {//手机号
            //为空
        } else if (LoginCenterErrcodeEnum.IS_NOT_LEGAL_PHONE_NUMBER.getErrcode().equals(errorCodeStr)) {
            //为空
        } else if (LoginCenterErrcodeEnum.SMSCODE_OVER_LIMIT.getErrcode().equals(errorCodeStr)) {//短信验证码超限制
            // The empty-phone, illegal-phone and empty-SMS-code branches around this one are
            // deliberately silent, so only over-limit, expired and incorrect codes produce
            // messages.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_sms_code_overLimit));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_SMSCODE.getErrcode().equals(errorCodeStr)) {//"短信验证码为空或非法参数"
            //不提示
        } else if (LoginCenterErrcodeEnum.SMSCODE_ISEXPIRE.getErrcode().equals(errorCodeStr)) { //验证码失效
            // The expired code is shown with the text named isincorrect, while the incorrect code
            // just below uses the generic SMS error text.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_sms_code_isincorrect));
            }
        } else if (LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT.getErrcode().equals(errorCodeStr)) { //验证码错误
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_sms_code_err));
            }
        } else {
            // This is the fallback for null or unrecognised codes, and it uses the same
            // server-busy text as the COMMON branch.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_server_busy_err));
            }
        }
    }


}
