/*
 * Turns a login error code string into user feedback: an inline message through IShowErrorInfoHK,
 * a toast, a SimpleDiloag dialog, a direct callback, or nothing at all. showToastOrDialog holds
 * all the logic. It first strips a suffix from the code, then tests the code against MyErrcodeEnum
 * and LoginCenterErrcodeEnum values in a fixed order, and the first match wins. The callback list
 * passed in at construction is read by position. The ada value must be set through setAda before a
 * bind-related code arrives, because it is the preference key that decides whether the bind prompt
 * is shown again.
 */
package com.welnodor.logincenter.engine;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.module.hklogin.IShowErrorInfoHK;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.UserTypeUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.List;

/**
 * 香港登录中心错误处理：根据错误码（LoginCenterErrcodeEnum / MyErrcodeEnum）显示提示语或弹窗
 */

public class HKErrorCenter {

    /**
     * Host for every string resource lookup and for every dialog. The no-argument constructor
     * leaves it null, and almost every branch of showToastOrDialog calls getString on it, so a
     * context must be supplied.
     */
    private Context mContext;
    /**
     * May be null. Each inline-error branch checks it before calling showError, so with a null
     * receiver those codes produce no visible feedback at all. The toast and dialog branches do
     * not depend on it.
     */
    private IShowErrorInfoHK iShowErrorInfo;

    /**
     * Returns the key last set through setAda. It is also the key under which the never-remind
     * flag for bind prompts is read from SPUtils.
     */
    public String getAda() {
        return ada;
    }

    /**
     * Must be called before showToastOrDialog for the bind codes ADA_MASTER_NOT_BIND and
     * ADA_SPOUSE_NOT_BIND, because it chooses which stored never-remind flag is read.
     */
    public void setAda(String ada) {
        this.ada = ada;
    }

    /**
     * Used as a SharedPreferences key in the default SPUtils store. When it is null or empty,
     * StringUtils.isEmpty is true and the bind prompt is shown every time, without checking any
     * stored flag.
     */
    private String ada;
    /**
     * Positional list: index 0 is the skip callback, index 1 is the confirm callback, and index 2
     * is the register or bind callback. A shorter list leaves the missing callbacks null. For
     * example, a list of size 2 supplies skip and confirm, but the four-button dialog then gets a
     * null callback.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> callBacks;
    /**
     * Only the value 3 is checked, in the NO_BINDER_PFOA branch. Any other value, including the
     * default 0 from the shorter constructors, selects the plain OK dialog there.
     */
    private int loginType;

    /**
     * Leaves the context, the receiver and the callbacks null and loginType at 0. setAda alone
     * does not make the object usable for showToastOrDialog.
     */
    public HKErrorCenter() {
    }

    /**
     * No callback list, so every dialog button callback is null and the direct-callback codes do
     * nothing. loginType stays 0.
     */
    public HKErrorCenter(Context mContext, IShowErrorInfoHK iShowErrorInfo) {
        this.mContext = mContext;
        this.iShowErrorInfo = iShowErrorInfo;
    }

    /**
     * Full constructor. The list is kept by reference, not copied, and is read fresh on each
     * showToastOrDialog call, so its size at call time decides which callbacks exist.
     */
    public HKErrorCenter(Context mContext, IShowErrorInfoHK iShowErrorInfo, List<SimpleDiloag.DialogSimpleCallBack> callBacks, int loginType) {
        this.mContext = mContext;
        this.iShowErrorInfo = iShowErrorInfo;
        this.callBacks = callBacks;
        this.loginType = loginType;
    }


    /**
     * Dispatches one error code to exactly one reaction. Some codes deliberately show nothing: the
     * empty-password, phone-number and SMS-code validation codes. Codes that match no branch fall
     * through to the final else and show the generic system error. errorCode must be non-null,
     * because replaceFirst is called on it straight away.
     */
    public void showToastOrDialog(String errorCode) {
        // All three callbacks start as null and are filled below only when the list is long
        // enough. Each size check guards its own get call, so the list cannot go out of bounds.
        SimpleDiloag.DialogSimpleCallBack callBackSkip = null;
        SimpleDiloag.DialogSimpleCallBack callBackConfirm = null;
        SimpleDiloag.DialogSimpleCallBack callBackAdaBinder = null;

        if (callBacks != null && callBacks.size() > 0) {
            callBackSkip = callBacks.get(0);
        }
        if (callBacks != null && callBacks.size() > 1) {
            callBackConfirm = callBacks.get(1);
        }
        if (callBacks != null && callBacks.size() > 2) {
            callBackAdaBinder = callBacks.get(2);
        }

        // replaceFirst treats its first argument as a regular expression, so the dot matches any
        // single character. "1001.account" becomes "1001", and in a string such as "abcaccount"
        // the match "caccount" is removed, leaving "ab". Only the first match is removed. A code
        // with no such suffix passes through unchanged.
        errorCode = errorCode.replaceFirst(".account", "");
        // The MyErrcodeEnum values are compared by their toString form, so the incoming code must
        // be that exact text. The no-network and timeout codes share one network message.
        if (MyErrcodeEnum.CODE_NO_NET.getVal().toString().equals(errorCode) || MyErrcodeEnum.CODE_TIMEOUT.getVal().toString().equals(errorCode)) {//无网，连接超时
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_network_err));
            }
        } else if (LoginCenterErrcodeEnum.COMMON.getErrcode().equals(errorCode)) {//系统错误
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_system_err));
            }
        }
        else if (LoginCenterErrcodeEnum.IS_NOT_NULL.getErrcode().equals(errorCode)) {
            // Uses a toast instead of the inline receiver, so this code is shown even when
            // iShowErrorInfo is null.
            ToastUtils.showToast(R.string.text_server_err);
        }
        else if (LoginCenterErrcodeEnum.IS_NOT_LEGAL.getErrcode().equals(errorCode)) {
            // IS_NOT_LEGAL and the following IS_NOT_PHONENUMBER_ISNOTLEGAL branch show the same
            // phone error text.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_code_phone_err));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_PHONENUMBER_ISNOTLEGAL.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_code_phone_err));
            }
        }
        else if (LoginCenterErrcodeEnum.IS_NOT_NULL_CHANNEL_ID.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_server_err));
            }
        }
        else if (LoginCenterErrcodeEnum.IS_NOT_NULL_ADA.getErrcode().equals(errorCode)) {
            // The message goes in the title slot with an empty body, and the single button has no
            // callback, so dismissing the dialog triggers nothing further.
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err),
                    "", mContext.getString(R.string.text_dialog_btn_know), null);
        }
        else if (LoginCenterErrcodeEnum.IS_NOT_NULL_PASSWORD.getErrcode().equals(errorCode)) {
            //不提示
        }
        else if (LoginCenterErrcodeEnum.INVALID_ADA.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_code_inexistence));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_Account_Exception.getErrcode().equals(errorCode)) {
            // This branch and the next four, through ADA_HK_BLACK_LIST, all map to the same
            // lc_hk_phone_error text, so the user cannot tell these server reasons apart.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_error));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_BY_AMWAY_REMARK.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_error));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_BY_DIST_REMARK.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_error));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_PLACE_HOLDER.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_error));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_BLACK_LIST.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_error));
            }
        }
        //账号被锁定
        else if (LoginCenterErrcodeEnum.ACCOUNT_LOCKED.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_code_locked));
            }
        }
        //ADA未激活
        else if (LoginCenterErrcodeEnum.ADA_UNACTIVATED.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_unactivated));
            }

        }
        else if (LoginCenterErrcodeEnum.NOT_LAST_ID_CARD.getErrcode().equals(errorCode)) {
            // The NOT_LAST_ID_CARD and NOT_LAST_ADA codes both show the password error text.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_password_err));
            }
        }
        else if (LoginCenterErrcodeEnum.NOT_LAST_ADA.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_password_err));
            }
        }
        else if (LoginCenterErrcodeEnum.INVALID_PASSWORD.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_acount_or_password_error));
            }
        }
        //临时用户过期
        else if (LoginCenterErrcodeEnum.TEMP_USER_EXPIRED.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_temp_user_expired));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_TIME_OUT_LESS_3_MONTH.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_time_out_content));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_TIME_OUT_LESS_24_MONTH.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.text_tw_ada_time_out_3_month_content));
            }
        }
        else if (LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode().equals(errorCode)) {
            // The EXPIRY_MEMBER_TEMPORARY and ADA_TIME_OUT_MORE_24_MONTH codes share the overdue
            // text. The two ADA_HK_EXPIRE codes below instead show the account-or-password error.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_overdue));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_TIME_OUT_MORE_24_MONTH.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_overdue));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_EXPIRE_TWO_YEARS.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_acount_or_password_error));
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_HK_EXPIRE_OVER_TWO_YEARS.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_acount_or_password_error));

            }
        }
        else if (LoginCenterErrcodeEnum.ADA_INVALID_FOA_CHANNEL.getErrcode().equals(errorCode)) {
            // ADA_INVALID_FOA_CHANNEL and LOGIN_FOA show the same "phone not found" text. This is
            // also the text used by the onlyAbo paths further down.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_no_exit));
            }
        }
        else if (LoginCenterErrcodeEnum.LOGIN_FOA.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_no_exit));
            }
        }
        else if (LoginCenterErrcodeEnum.LOGIN_FOA_NO_PASSWORD.getErrcode().equals(errorCode)) {
            // The button is wired to the confirm callback at index 1. With a list shorter than 2
            // the dialog still shows, but pressing the button has no follow-up action.
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_tw_ada_foa_content),
                    mContext.getString(R.string.text_dialog_btn_confirm), callBackConfirm);
        } else if (LoginCenterErrcodeEnum.ADA_INVALID_SPONSOR_NUMBER.getErrcode().equals(errorCode) || LoginCenterErrcodeEnum.ADA_INVALID.getErrcode().equals(errorCode)) {
            // Two distinct codes are joined with a logical OR and share one dialog, which has no
            // callback.
            SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_tw_ada_invalid_sponsor_number),
                    mContext.getString(R.string.text_dialog_btn_know), null);
        }
        else if (LoginCenterErrcodeEnum.LOGIN_BFOA.getErrcode().equals(errorCode)) {
            //仅ABO用户只提示错误，不弹窗
            if (UserTypeUtil.onlyAbo()) {
                // Reached when UserTypeUtil.onlyAbo() is true: the user only gets the inline text.
                // Otherwise the dialog below runs the confirm callback.
                if (iShowErrorInfo != null) {
                    iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_no_exit));
                }
            } else {
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_bfoa_content),
                        mContext.getString(R.string.text_dialog_btn_confirm), callBackConfirm);
            }

        }
        else if (LoginCenterErrcodeEnum.LOGIN_PFOA.getErrcode().equals(errorCode)) {
            //仅ABO用户只提示错误，不弹窗
            if (UserTypeUtil.onlyAbo()) {
                if (iShowErrorInfo != null) {
                    iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_no_exit));
                }
            } else {
                // LOGIN_PFOA repeats the LOGIN_BFOA handling exactly, including the same bfoa
                // dialog text.
                SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_ada_bfoa_content),
                        mContext.getString(R.string.text_dialog_btn_confirm), callBackConfirm);
            }
        }
        else if (LoginCenterErrcodeEnum.NO_BINDER_PFOA.getErrcode().equals(errorCode)) {
            //仅ABO用户只提示错误，不弹窗
            if (UserTypeUtil.onlyAbo()) {
                if (iShowErrorInfo != null) {
                    iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_phone_no_exit));
                }
            } else {
                // With loginType 3 the four-button registration dialog is shown and wired to the
                // binder callback at index 2. Any other login type gets a single-button notice
                // that uses the confirm callback.
                if (loginType == 3) {//登录方式3：弹出注册选择弹窗
                    // The page-view event is sent before the dialog is shown, so it is recorded
                    // even if showing the dialog fails.
                    ZhugeSDKHelper.trackPageView("LoginCenter_手机号未注册弹窗", "LoginCenter", "无");
                    SimpleDiloag.fourthButtonDialog(mContext, mContext.getString(R.string.text_ada_reg_title),
                            mContext.getString(R.string.text_ada_reg_content),
                            mContext.getString(R.string.text_ada_reg_btn_one),
                            mContext.getString(R.string.text_ada_reg_btn_two),
                            mContext.getString(R.string.text_ada_reg_btn_third),
                            mContext.getString(R.string.text_ada_reg_btn_fourth), false, callBackAdaBinder);
                } else {
                    SimpleDiloag.oKDialog(mContext, "", mContext.getString(R.string.text_foa_no_bind_content),
                            mContext.getString(R.string.text_dialog_btn_know), callBackConfirm);
                }
            }
        }
        else if (LoginCenterErrcodeEnum.LOGIN_PFOA_INVALID.getErrcode().equals(errorCode)) {
            // Unlike NO_BINDER_PFOA, this code shows the registration dialog no matter what
            // onlyAbo() returns or what loginType is.
            ZhugeSDKHelper.trackPageView("LoginCenter_手机号未注册弹窗", "LoginCenter", "无");
            SimpleDiloag.fourthButtonDialog(mContext, mContext.getString(R.string.text_ada_reg_title),
                    mContext.getString(R.string.text_ada_reg_content),
                    mContext.getString(R.string.text_ada_reg_btn_one),
                    mContext.getString(R.string.text_ada_reg_btn_two),
                    mContext.getString(R.string.text_ada_reg_btn_third),
                    mContext.getString(R.string.text_ada_reg_btn_fourth), false, callBackAdaBinder);
        }
        else if (LoginCenterErrcodeEnum.ADA_NOT_BIND.getErrcode().equals(errorCode)) {
            // No UI is shown here. The skip callback is called directly with (0, false). Without a
            // callback list the code is silently ignored.
            if (callBackSkip != null) {
                callBackSkip.callBack(0, false);
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_MASTER_NOT_BIND.getErrcode().equals(errorCode)) {
            //判断是否勾选不再提示
            if (!StringUtils.isEmpty(ada)) {
                // Reads the flag stored under the ada key, defaulting to false. A missing entry
                // therefore shows the prompt, and only a stored true skips it.
                boolean isNeverRemind = SPUtils.getInstance().getBoolean(ada, false);
                if (!isNeverRemind) {
                    SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.lc_hk_bind_phone_title),
                            mContext.getString(R.string.lc_hk_bind_phone_tip),
                            mContext.getString(R.string.lc_hk_bind_phone_immediately),
                            mContext.getString(R.string.lc_hk_bind_phone_later),
                            true, callBackSkip);
                } else {
                    if (callBackSkip != null) {
                        // When the user has chosen never to be reminded, the skip callback is
                        // called with (1, true) instead of the (0, false) used by the direct-skip
                        // codes. The skip page view is then tracked.
                        callBackSkip.callBack(1, true);
                    }
                    ZhugeSDKHelper.trackPageView("LoginCenter_Skip", "LoginCenter", "无");
                }

            } else {
                // An empty ada gives no key to look up, so the bind prompt is shown without
                // checking the never-remind flag.
                SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.lc_hk_bind_phone_title),
                        mContext.getString(R.string.lc_hk_bind_phone_tip),
                        mContext.getString(R.string.lc_hk_bind_phone_immediately),
                        mContext.getString(R.string.lc_hk_bind_phone_later),
                        true, callBackSkip);
            }

        } else if (LoginCenterErrcodeEnum.ADA_SPOUSE_NOT_BIND.getErrcode().equals(errorCode)) {
            // Same logic as ADA_MASTER_NOT_BIND, including the shared ada key. One stored flag
            // therefore suppresses the prompt for both codes.
            if (!StringUtils.isEmpty(ada)) {
                boolean isNeverRemind = SPUtils.getInstance().getBoolean(ada, false);
                if (!isNeverRemind) {
                    SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.lc_hk_bind_phone_title),
                            mContext.getString(R.string.lc_hk_bind_phone_tip),
                            mContext.getString(R.string.lc_hk_bind_phone_immediately),
                            mContext.getString(R.string.lc_hk_bind_phone_later),
                            true, callBackSkip);
                } else {
                    if (callBackSkip != null) {
                        callBackSkip.callBack(1, true);
                    }

                    ZhugeSDKHelper.trackPageView("LoginCenter_Skip", "LoginCenter", "无");
                }

            } else {
                SimpleDiloag.oKCancelDialog(mContext, mContext.getString(R.string.lc_hk_bind_phone_title),
                        mContext.getString(R.string.lc_hk_bind_phone_tip),
                        mContext.getString(R.string.lc_hk_bind_phone_immediately),
                        mContext.getString(R.string.lc_hk_bind_phone_later),
                        true, callBackSkip);
            }
        }
        else if (LoginCenterErrcodeEnum.ADA_ALL_NOT_BIND.getErrcode().equals(errorCode)) {
            // Handled like ADA_NOT_BIND: the skip callback is called directly with (0, false) and
            // nothing is shown.
            if (callBackSkip != null) {
                callBackSkip.callBack(0, false);
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER.getErrcode().equals(errorCode) || LoginCenterErrcodeEnum.IS_NOT_LEGAL_PHONE_NUMBER.getErrcode().equals(errorCode)) {
            //不提示
        } else if (LoginCenterErrcodeEnum.NO_BINDER_ADA.getErrcode().equals(errorCode)) {
            // No bound ADA is reported to the user as an account-or-password error, the same text
            // as INVALID_PASSWORD.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_acount_or_password_error));
            }
        } else if (LoginCenterErrcodeEnum.SMSCODE_OVER_LIMIT.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                // SMSCODE_OVER_LIMIT and ADA_HK_SMSCODE_EXCEEDTOTAL share one limit message. The
                // hourly limit below uses a different text.
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_sms_code_morethan_fifty));
            }
        } else if (LoginCenterErrcodeEnum.ADA_HK_SMSCODE_EXCEEDTOTAL.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_sms_code_morethan_fifty));
            }
        } else if (LoginCenterErrcodeEnum.SMSCODE_EXCEED_HOUR.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_sms_code_morethan_times));
            }
        } else if (LoginCenterErrcodeEnum.IS_NOT_NULL_SMSCODE.getErrcode().equals(errorCode)) {
            //不提示
        } else if (LoginCenterErrcodeEnum.SMSCODE_ISEXPIRE.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                // The expired, incorrect and malformed SMS code cases all show the same input
                // error text.
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_sms_code_input_err));
            }
        } else if (LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_sms_code_input_err));
            }
        } else if (LoginCenterErrcodeEnum.ADA_HK_SMSCODE_ISNOTLEGAL.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_sms_code_input_err));
            }
        } else if (LoginCenterErrcodeEnum.PASSWORD_IS_NOT_LEGAL.getErrcode().equals(errorCode)) {
            // PASSWORD_IS_NOT_LEGAL and ADA_IS_NOT_EXIST also show the account-or-password error
            // text.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_acount_or_password_error));
            }
        } else if (LoginCenterErrcodeEnum.ADA_IS_NOT_EXIST.getErrcode().equals(errorCode)) {
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_acount_or_password_error));
            }
        } else {
            // Any code that matched no branch above ends here and shows the system error. This
            // includes an empty string, or a code whose whole text was removed by the suffix
            // replacement.
            if (iShowErrorInfo != null) {
                iShowErrorInfo.showError(mContext.getString(R.string.lc_hk_system_err));
            }
        }

    }


}
