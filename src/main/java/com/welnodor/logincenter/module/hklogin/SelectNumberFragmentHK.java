/*
 * Shows a dialog with three selectable rows, indexed by CODEAREA, HKAREA and MCAREA (0, 1, 2), and
 * marks the chosen row with a visible check image and blue text. newInstance stores the select
 * type and the starting index as arguments, and onViewCreated reads them back before it binds the
 * views and paints the first highlight. A row click changes only selectedItemIndex and the
 * highlight. The confirm button closes the dialog and passes the type and index to the host
 * through LoginActivityHK.selectCodeNumber, so the host activity must be a LoginActivityHK.
 */
package com.welnodor.logincenter.module.hklogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welnodor.logincenter.R;

public class SelectNumberFragmentHK extends DialogFragment implements View.OnClickListener{

    private TextView numberLoginTv;
    private TextView hkNumberTv;
    private TextView mcNumberTv;
    private RelativeLayout hkAreaRl;
    private RelativeLayout mcAreaRl;
    private ImageView numberImg;
    private ImageView hkNumberImg;
    private ImageView mcNumberImg;

    /**
     * Always one of CODEAREA, HKAREA or MCAREA. It is set from the arguments, replaced on each row
     * click, and is the index reported on confirm.
     */
    private int selectedItemIndex;//当前选中的index
    private int defaultSelectedItemIndex;

    private Button sureBtn;
    private ImageView concelImg;

    private TextView selectTitleTv;
    private RelativeLayout codesRl;
    private TextView hkPhoneCode;
    private TextView mcPhoneCode;
    /**
     * Read from the arguments and handed back unchanged on confirm. No click in this dialog
     * changes it.
     */
    private int selectType = CODEAREA;
    /**
     * These constants are both the select type values and the row indices, so CODEAREA also means
     * the first row.
     */
    public final static int CODEAREA = 0;
    public final static int HKAREA = 1;
    public final static int MCAREA = 2;

    /**
     * Keeps both values under the keys that onViewCreated reads. For example,
     * newInstance(CODEAREA, MCAREA) opens with the third row highlighted.
     */
    public static SelectNumberFragmentHK newInstance(int type,int index) {
        SelectNumberFragmentHK fragment = new SelectNumberFragmentHK();
        Bundle args = new Bundle();
        args.putInt("area_select_type", type);
        args.putInt("area_select_index",index);
        fragment.setArguments(args);
        return  fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_hk_select_number_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // With no arguments, selectType keeps its CODEAREA default and selectedItemIndex keeps 0,
        // so the first row is highlighted.
        if (getArguments() != null) {
            selectType = getArguments().getInt("area_select_type",0);
            selectedItemIndex= getArguments().getInt("area_select_index",0);
        }
        numberLoginTv = rootView.findViewById(R.id.number_login);
        numberLoginTv.setOnClickListener(this);
        hkNumberTv = rootView.findViewById(R.id.hkphone_login);
        hkPhoneCode = rootView.findViewById(R.id.hkphone_code_tv);
        mcNumberTv = rootView.findViewById(R.id.mcphone_login);
        mcPhoneCode = rootView.findViewById(R.id.mcphone_code_tv);
        codesRl = rootView.findViewById(R.id.code_area_rl);
        hkAreaRl = rootView.findViewById(R.id.hk_area_rl);
        hkAreaRl.setOnClickListener(this);
        mcAreaRl = rootView.findViewById(R.id.mc_area_rl);
        mcAreaRl.setOnClickListener(this);
        numberImg = rootView.findViewById(R.id.number_Img);
        hkNumberImg = rootView.findViewById(R.id.hknumber_img);
        mcNumberImg = rootView.findViewById(R.id.mcnumber_img);
        selectTitleTv = rootView.findViewById(R.id.select_title_tv);
        concelImg = rootView.findViewById(R.id.concel_area_img);
        // Cancel closes the dialog without calling the activity, so a row picked here is dropped.
        concelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureBtn = rootView.findViewById(R.id.select_area_sure);
        sureBtn.setOnClickListener(this);
        // Both branches hide the codes row and set the same title, so the select type does not
        // change what the dialog shows.
        if(selectType==CODEAREA){
            codesRl.setVisibility(View.GONE);
            selectTitleTv.setText(R.string.text_hk_select_international_code);
        }else{
            codesRl.setVisibility(View.GONE);
            selectTitleTv.setText(R.string.text_hk_select_international_code);
        }
        // Must come after every findViewById above, because initSelectStatus writes to those views
        // and would fail on any that is still null.
        initSelectStatus(selectedItemIndex);
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Row clicks only move the highlight. Nothing reaches the activity until the confirm
        // button is pressed.
        if(v.getId()==R.id.number_login){
            selectedItemIndex = CODEAREA;
            initSelectStatus(selectedItemIndex);
        }else if(v.getId()==R.id.hk_area_rl){
            selectedItemIndex = HKAREA;
            initSelectStatus(selectedItemIndex);
        }else if(v.getId()==R.id.mc_area_rl){
            selectedItemIndex = MCAREA;
            initSelectStatus(selectedItemIndex);
        }else if(v.getId()==R.id.select_area_sure){
            // Passes the index selected at the moment of the click. The cast fails with
            // ClassCastException if the dialog is hosted by any other activity.
            dismiss();
            ((LoginActivityHK)getActivity()).selectCodeNumber(selectType,selectedItemIndex);
        }
    }

    /**
     * Each branch shows the chosen row's image and blue text and gives the other two rows hidden
     * images and the unselected color. An index outside 0 to 2 matches no branch and leaves the
     * views as they are.
     */
    public void initSelectStatus(int index){
        if(index==CODEAREA){
            numberImg.setVisibility(View.VISIBLE);
            numberLoginTv.setTextColor(getResources().getColor(R.color.language_tv_blue));
            hkNumberImg.setVisibility(View.GONE);
            hkNumberTv.setTextColor(getResources().getColor(R.color.area_tv_unselect));
            mcNumberImg.setVisibility(View.GONE);
            mcNumberTv.setTextColor(getResources().getColor(R.color.area_tv_unselect));
        }else if(index==HKAREA){
            hkNumberTv.setTextColor(getResources().getColor(R.color.language_tv_blue));
            hkPhoneCode.setTextColor(getResources().getColor(R.color.language_tv_blue));
            hkNumberImg.setVisibility(View.VISIBLE);
            numberImg.setVisibility(View.GONE);
            numberLoginTv.setTextColor(getResources().getColor(R.color.area_tv_unselect));
            mcNumberImg.setVisibility(View.GONE);
            mcNumberTv.setTextColor(getResources().getColor(R.color.area_tv_unselect));
            mcPhoneCode.setTextColor(getResources().getColor(R.color.area_tv_unselect));
        }else if(index==MCAREA){
            mcNumberTv.setTextColor(getResources().getColor(R.color.language_tv_blue));
            mcPhoneCode.setTextColor(getResources().getColor(R.color.language_tv_blue));
            mcNumberImg.setVisibility(View.VISIBLE);
            hkNumberImg.setVisibility(View.GONE);
            hkNumberTv.setTextColor(getResources().getColor(R.color.area_tv_unselect));
            hkPhoneCode.setTextColor(getResources().getColor(R.color.area_tv_unselect));
            numberImg.setVisibility(View.GONE);
            numberLoginTv.setTextColor(getResources().getColor(R.color.area_tv_unselect));
        }
    }
}
