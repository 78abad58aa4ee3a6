/*
 * Shows a fixed list of six security questions taken from string resources and returns the tapped
 * one to the caller. initViews reads the tag_ada extra, sets up the toolbar, then binds the list
 * to a QuestionAdapter. Tapping a row puts the question text under "SelectQuestion" in a result
 * Intent, sets PwsManageActivity.SelectQuestionResultCode and finishes. The back icon finishes
 * without setting a result.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.adapter.QuestionAdapter;
import com.welnodor.logincenter.base.BaseActivity;

import java.util.ArrayList;

/**
 * 选择密保问题
 **/
public class SelectQuestionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 安全问题code
     */
    public static final String TAG_QUESTION = "tag_question";

    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;

    private RecyclerView mRecyclerView;
    private QuestionAdapter mAdapter;
    private String ada;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_select_safe_problem;
    }

    @Override
    protected void initViews() {
        ada = getIntent().getStringExtra("tag_ada");
        initToolBarView();
        mRecyclerView = (RecyclerView) findViewById(R.id.question_rc_view);
        // The order of these entries is the order shown, and a row's position indexes back into
        // this same list through mAdapter.getItem.
        ArrayList<String> questions = new ArrayList<>();
        questions.add(getString(R.string.sc_safe_safe_problem_1));
        questions.add(getString(R.string.sc_safe_safe_problem_2));
        questions.add(getString(R.string.sc_safe_safe_problem_3));
        questions.add(getString(R.string.sc_safe_safe_problem_4));
        questions.add(getString(R.string.sc_safe_safe_problem_5));
        questions.add(getString(R.string.sc_safe_safe_problem_6));
        mAdapter = new QuestionAdapter(mContext, questions);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // listener is a field initializer, so it already exists once the activity object is
        // constructed.
        mAdapter.setOnItemClickListener(listener);
    }

    protected void initToolBarView() {
        //返回按钮控件
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView = findViewById(R.id.view_line);
        //标题
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_select_questions));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Returns the tapped question text as the activity result; the caller reads it under the
     * "SelectQuestion" key, with PwsManageActivity.SelectQuestionResultCode as the result code.
     */
    QuestionAdapter.OnRecyclerViewItemClickListener listener = new QuestionAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            String question = mAdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("SelectQuestion", question);
            // 设置结果
            setResult(PwsManageActivity.SelectQuestionResultCode, intent);
            finish();
        }
    };
}
