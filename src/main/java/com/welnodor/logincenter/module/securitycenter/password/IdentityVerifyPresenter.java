/*
 * Sends an ID card check for an account and reports the outcome to IdentityVerifyView. The request
 * body holds ada, idCard and the app channel id. A result with code "0" goes to verifySuccess, a
 * null result goes to verifyFail with CODE_NO_DATA, and other codes and transport errors go to
 * verifyFail with their own code and message.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.VerifyIdCardResult;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.NetWorkLisenter;

import java.util.HashMap;
import java.util.Map;

public class IdentityVerifyPresenter {
    private IdentityVerifyView view;

    public IdentityVerifyPresenter(IdentityVerifyView view){
        this.view=view;
    }
    public void verifyIdCard(String ada, String idcard){
        Map<String,Object> map=new HashMap<>();
        map.put("ada",ada);
        map.put("idCard",idcard);
        String channelId = AppModule.getInstance().app_channel_id;
        map.put("channelId", channelId);
        HttpService.VerifyIdCard(map, new NetWorkLisenter<VerifyIdCardResult>() {
            @Override
            public void onSucess(VerifyIdCardResult result) {
                // Null is tested first so getCode is never called on a missing result.
                if(result!=null&&"0".equals(result.getCode())){
                    view.verifySuccess(result);
                }else if(result==null){
                    view.verifyFail(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),MyErrcodeEnum.CODE_NO_DATA.getDesc());
                }else {
                    view.verifyFail(result.getCode(),result.getMessage());
                }
            }

            @Override
            public void onError(String code, Object msg) {
                view.verifyFail(code,msg);
            }
        });

    }
}
