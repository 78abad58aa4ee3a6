/*
 * Screen for setting or changing a numeric password and, for ABO accounts, a security question.
 * Its mode comes from intent extras read in initData before any view is set up. accountType
 * decides whether the question section shows; foaHasPassword decides whether the old-password row
 * shows and whether the request is initFoaPwd or modifyFoaPwd. The chosen question arrives from
 * SelectQuestionActivity through onActivityResult. Input is checked locally before
 * PwsManagePresenter sends it, and results come back through changePwsData and
 * changeSecurityQuesData as toasts.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.DistributorType;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.regex.Pattern;

public class PwsManageActivity extends BaseActivity implements View.OnClickListener,PwsManageView {
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;

    private TextView passwordTextView;
    private EditText currentPwEdit;
    private EditText newPwEdit;
    private EditText confirmPwEdit;
    private TextView confirmChangeTv;

    private EditText answerEditText;
    private LinearLayout securitySettingLl;
    private TextView selectQuestionTv;

    private String ada;
    private LinearLayout oldPswLl;
    private String accountType;
    private  boolean foaHasPassword;
    /**
     * Result code SelectQuestionActivity is expected to return; onActivityResult matches only on
     * this value and ignores the request code.
     */
    public static int SelectQuestionResultCode=153;
    private String securityQuestion;
    private String securityAnswer;

    private PwsManagePresenter presenter;
    private TextView confirmSecurityTv;
    /**
     * Question text and its id, both cut from securityQuestion; they are sent by setQuestion.
     */
    String question;
    String qid;

    private String oldPassWord;
    private String newPassWord;
    private String confirmPassWord;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_psw_manage;
    }

    @Override
    protected void initViews() {
        // Must run first because the visibility branch below reads accountType and foaHasPassword.
        initData();
        presenter=new PwsManagePresenter(this);
        initToolBarView();
        //password
        passwordTextView=(TextView)findViewById(R.id.pws_tv);
        oldPswLl=(LinearLayout)findViewById(R.id.old_psw_ll);
        currentPwEdit=(EditText)findViewById(R.id.edt_current_pw);
        newPwEdit=(EditText)findViewById(R.id.edt_new_pw);
        confirmPwEdit=(EditText)findViewById(R.id.edt_confirm_pw);
        confirmChangeTv=(TextView)findViewById(R.id.change_pw_tv);
        confirmChangeTv.setOnClickListener(this);

        //question
        securitySettingLl=(LinearLayout)findViewById(R.id.security_setting_ll);
        confirmSecurityTv=(TextView)findViewById(R.id.confirm_security_tv);

        // The question confirm button starts disabled and grey; the watcher added in initLisoner
        // enables it once the answer is non-empty.
        confirmSecurityTv.setEnabled(false);
        confirmSecurityTv.setTextColor(getResources().getColor(R.color.sa_light_g));

        confirmSecurityTv.setOnClickListener(this);

        selectQuestionTv=(TextView)findViewById(R.id.select_question_tv);
        selectQuestionTv.setOnClickListener(this);

        answerEditText=(EditText)findViewById(R.id.answer_tv);

        // ABO accounts see the question section and a "change password" title. Other accounts hide
        // it, and without an existing password the old-password row is hidden and the title reads
        // "set password".
        if(DistributorType.ABO.equals(accountType)){
            securitySettingLl.setVisibility(View.VISIBLE);
            passwordTextView.setText(R.string.sc_change_psw);

        }else {
            securitySettingLl.setVisibility(View.GONE);
           if(!foaHasPassword){
               oldPswLl.setVisibility(View.GONE);
               passwordTextView.setText(R.string.sc_set_psw);
           }else {
               oldPswLl.setVisibility(View.VISIBLE);
               passwordTextView.setText(R.string.sc_change_psw);
           }
        }
        if(securityQuestion!=null){
            // securityQuestion must be at least two characters: its first character is the id and
            // the text starts at index 2, e.g. "3:Pet name" gives qid "3" and question "Pet name".
            qid=securityQuestion.substring(0,1);
            question=securityQuestion.substring(2, securityQuestion.length());
            selectQuestionTv.setText(question);
            answerEditText.requestFocus();

        }
        initLisoner();

    }

    //get data,flag,etc
    private void initData() {
        this.ada=getIntent().getStringExtra("tag_ada");
        this.accountType=getIntent().getStringExtra("tag_abo");
        // Defaults to false when the extra is absent, which puts non-ABO accounts in set-password
        // mode.
        this.foaHasPassword=getIntent().getBooleanExtra("tag_foa_has_password",false);
        this.securityQuestion=getIntent().getStringExtra("tag_question");

    }

    private void initLisoner() {
        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enablement and text colour always follow whether the answer field is empty.
                if(ObjectUtils.isEmpty(s.toString())){
                    confirmSecurityTv.setEnabled(false);
                    confirmSecurityTv.setTextColor(getResources().getColor(R.color.sa_light_g));
                }else {
                    confirmSecurityTv.setEnabled(true);
                    confirmSecurityTv.setTextColor(getResources().getColor(R.color.sc_text_2));
                }
            }
        });

    }

    protected void initToolBarView() {
        mBackImageView=(ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView=findViewById(R.id.view_line);

        mTitleTextView =(TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_text_pws_manage));

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_back){
            finish();
        }else if(v.getId()==confirmChangeTv.getId()){
            KeyboardUtils.hideSoftInput(confirmChangeTv);
            doChangePassWord();
        }else if(v.getId()==selectQuestionTv.getId()){
            Intent it=new Intent(this,SelectQuestionActivity.class);
            it.putExtra("tag_ada",ada);
            // Request code 0 is not checked on return; only the result code is.
            startActivityForResult(it,0);
        }else if(v.getId()==confirmSecurityTv.getId()){
            KeyboardUtils.hideSoftInput(confirmSecurityTv);
          setQuestion();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a match, data is read without a null check, so the question activity must return an
        // intent with this result code.
        if(resultCode==SelectQuestionResultCode){
            securityQuestion=data.getStringExtra("SelectQuestion");
            if(securityQuestion!=null){
                qid=securityQuestion.substring(0,1);
                question=securityQuestion.substring(2, securityQuestion.length());
                selectQuestionTv.setText(question);
                answerEditText.requestFocus();
            }

        }
    }

    /**
     * do change password
     */
    private void doChangePassWord() {
        oldPassWord = currentPwEdit.getText().toString();
        newPassWord = newPwEdit.getText().toString();
        confirmPassWord = confirmPwEdit.getText().toString();

        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err);
            return;
        }

        // Rules run in order and the first failure shows a dialog and stops; the old password is
        // required only while its row is visible.
        if (oldPassWord.length() == 0 && oldPswLl.getVisibility() == View.VISIBLE) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.sc_text_old_password_null),
                    "", mContext.getString(R.string.sc_text_password_confirm), null);
        } else if (newPassWord.length() == 0 || confirmPassWord.length() == 0) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.sc_text_new_password_null),
                    "", mContext.getString(R.string.sc_text_password_confirm), null);
        } else if (newPassWord.length() < 6 || newPassWord.length() > 15) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.sc_text_password_length),
                    "", mContext.getString(R.string.sc_text_password_confirm), null);
        } else if (!(isNumeric(oldPassWord) && isNumeric(newPassWord))) {
            SimpleDiloag.oKDialog(mContext, mContext.getString(R.string.sc_text_digital_password),
                    "", mContext.getString(R.string.sc_text_password_confirm), null);
        } else if (oldPassWord.equals(newPassWord)) {
            SimpleDiloag.oKDialog(mContext,
                    mContext.getString(R.string.sc_text_password_same), "",
                    mContext.getString(R.string.sc_text_password_confirm), null);
        } else if (!newPassWord.equals(confirmPassWord)) {
            SimpleDiloag.oKDialog(mContext,
                    mContext.getString(R.string.sc_text_password_no_same), "",
                    mContext.getString(R.string.sc_text_password_confirm), null);
        } else {
                // Action by mode: ABO gives modifyAboPwd; other accounts get initFoaPwd with no
                // existing password, otherwise modifyFoaPwd.
                String action=null;
            if(DistributorType.ABO.equals(accountType)){
                action= "modifyAboPwd";
            }else {
                if(!foaHasPassword){
                     action= "initFoaPwd";
                }else {
                    action= "modifyFoaPwd";
                }
            }
            presenter.changePsw(ada,oldPassWord,newPassWord,confirmPassWord,action);
        }
    }

    /**
     * set question
     */
    private void setQuestion(){
        // getText().toString() is never null and the button stays disabled for an empty answer, so
        // the guard in practice requires that a question has been chosen.
        securityAnswer=answerEditText.getText().toString();
        if(securityQuestion!=null&&securityAnswer!=null){
            if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
                ToastUtils.showToast(R.string.text_network_err);
                return;
            }else {
                presenter.changeQuestion(ada,qid,question,securityAnswer);
            }

        }else {
            ToastUtils.showToast("请选择安全问题或输入答案");
        }

    }
    private boolean isNumeric(String str){
        // [0-9]* accepts the empty string as well as any run of ASCII digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    @Override
    public void changePassWordSuccess() {
        ToastUtils.showToast(R.string.sc_text_password_change_success);

    }

    @Override
    public void changePassWordFail(String code, Object msg) {
        // msg must be non-null, since toString is called on it directly.
        ToastUtils.showToast(msg.toString());

    }

    @Override
    public void changePwsData(String code, String errmsg) {
        // "200" is the success code the presenter reports; the success message follows the same
        // mode split as the request action, so only a first-time FOA password shows "setting
        // success".
        if(  "200".equals(code)){
            if(DistributorType.ABO.equals(accountType)){
                ToastUtils.showToast(R.string.sc_text_password_change_success);
            }else {
               if(!foaHasPassword){
                   ToastUtils.showToast(R.string.sc_text_password_setting_success);
               }else {
                   ToastUtils.showToast(R.string.sc_text_password_change_success);
               }
            }
        }else {
            ToastUtils.showToast(errmsg);
        }


    }

    @Override
    public void changeSecurityQuesData(String code, String errmsg) {
        // On success the loading indicator is hidden and a success toast shown; any other code
        // shows the server's errmsg.
        if( "200".equals(code)){
            hideLoading();
            ToastUtils.showToast(R.string.sc_text_question_change_success);
        }else {
            ToastUtils.showToast(errmsg);
        }

    }
}
