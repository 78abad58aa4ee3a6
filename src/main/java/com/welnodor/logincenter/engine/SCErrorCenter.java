/*
 * Turns a login error code string into user feedback: some codes show a toast, others a one-button
 * dialog, one code shows nothing, and any unmatched code gets the generic busy toast. Dialog
 * callbacks come from the constructor list by position, and only the first one is wired to a
 * dialog button. Dialog branches need a context, so they only work after a context-taking
 * constructor.
 */
package com.welnodor.logincenter.engine;

import android.content.Context;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.List;

/**
 * 错误处理类
 *
 */
public class SCErrorCenter {
	/**
	 * Hosts the dialogs and resolves their string resources; the toast branches never read it.
	 */
	private Context mContext;
	//返回参数值
	private String ada;
	
	//弹框处理监听回调
	private List<SimpleDiloag.DialogSimpleCallBack> callBacks;

	/**
	 * Leaves context and callbacks null, so only the toast codes and the silent SMS-code case can
	 * be handled without error.
	 */
	public SCErrorCenter() {
		super();
	}

	public SCErrorCenter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * 
	 * @param context
	 * @param callBacks
	 */
	public SCErrorCenter(Context context,List<SimpleDiloag.DialogSimpleCallBack> callBacks) {
		super();
		this.mContext = context;
		// The list is stored as given, and its order matters: index 0 is the OK callback, index 1
		// cancel, index 2 other.
		this.callBacks = callBacks;
	}

	public String getAda() {
		return ada;
	}

	public void setAda(String ada) {
		this.ada = ada;
	}

	/**
	 * 显示Toast或弹框的错误
	 * 
	 * @param errcode
	 */
	public void showToastOrDialog(String errcode) {
		// A callback is picked only if the list is long enough. For example, a one-element list
		// fills executeOK and leaves the other two null, and a null list leaves all three null.
		SimpleDiloag.DialogSimpleCallBack executeOK = null;
		SimpleDiloag.DialogSimpleCallBack executeCancel = null;
		SimpleDiloag.DialogSimpleCallBack executeOther = null;
		if (callBacks != null && callBacks.size() > 0) {
			executeOK = callBacks.get(0);
		}
		if (callBacks != null && callBacks.size() > 1) {
			executeCancel = callBacks.get(1);
		}
		if (callBacks != null && callBacks.size() > 2) {
			executeOther = callBacks.get(2);
		}
		// Each test calls equals on the enum's code with errcode as the argument, so a null
		// errcode matches nothing and falls through to the final branch. The first matching branch
		// wins.
		if (LoginCenterErrcodeEnum.COMMON.getErrcode().equals(errcode)) {
			ToastUtils.showToast(R.string.text_server_busy_err);
		} else if (LoginCenterErrcodeEnum.IS_NOT_NULL.getErrcode().equals(errcode)) {
			ToastUtils.showToast(R.string.text_server_err);
		} else if (LoginCenterErrcodeEnum.IS_NOT_LEGAL.getErrcode().equals(errcode)) {
			ToastUtils.showToast(R.string.text_server_err);
		}  else if (LoginCenterErrcodeEnum.IS_NOT_PHONENUMBER_ISNOTLEGAL.getErrcode().equals(errcode)) {
			ToastUtils.showToast(R.string.text_phone_number_err);
		} else if (LoginCenterErrcodeEnum.IS_NOT_NULL_CHANNEL_ID.getErrcode().equals(errcode)) {
			ToastUtils.showToast(R.string.text_server_err);
		} else if (LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode().equals(errcode)) {
			// This is the only dialog with an empty title and the message in the content slot.
			// Every later dialog puts its message in the title and leaves the content empty.
			SimpleDiloag.oKDialog(mContext, "",mContext.getString(R.string.text_ada_time_out_content), mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.INVALID_ADA.getErrcode().equals(errcode)) {
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.LOGIN_NONENTITY.getErrcode().equals(errcode)) {
			//非后为会员
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_err), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.DELETE_BY_AMWAY_REMARK.getErrcode().equals(errcode)) {
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_remark), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.DELETE_BY_DIST_REMARK.getErrcode().equals(errcode)) {
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_exit), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.INVALID_MEMBER_STATUS.getErrcode().equals(errcode)) {
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_holder), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.LOGIN_PLACE_HOLDER.getErrcode().equals(errcode)) {
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_holder), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.ADA_BLACK_LIST.getErrcode().equals(errcode)) {
			SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.text_ada_black), "", mContext.getString(R.string.text_dialog_btn_know), executeOK);
		} else if (LoginCenterErrcodeEnum.IS_NOT_NULL_SMSCODE.getErrcode().equals(errcode) ) {
			//验证码为空时不提示
		} else if (LoginCenterErrcodeEnum.SMSCODE_ISEXPIRE.getErrcode().equals(errcode)) {
			// Expired and incorrect SMS codes share one message. The empty-SMS-code branch above
			// shows nothing on purpose.
			ToastUtils.showToast(R.string.sc_text_sms_code_err);
		} else if (LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT.getErrcode().equals(errcode)) {
			ToastUtils.showToast(R.string.sc_text_sms_code_err);
		} else {
			// Unknown or null codes get the same busy toast as COMMON.
			ToastUtils.showToast(R.string.text_server_busy_err);
		}
	}

}
