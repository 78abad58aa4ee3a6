/*
 * Process-wide singleton with public fields: the host app fills the configuration before opening
 * the login screens, and the login flow writes the session fields as it goes. The fields are plain
 * and unsynchronised, so a read sees whatever value was last assigned, or the default until then.
 */
package com.welnodor.logincenter.data;

import android.app.Application;

import com.welnodor.logincenter.model.JwtDecoderModel;

/**
 * 登录中心的配置与登录状态，宿主 App 在打开登录页面之前设置
 */
public class AppModule {
    private static final AppModule instance = new AppModule();

    public static AppModule getInstance() {
        return instance;
    }

    private AppModule() {
    }

    // 宿主设置
    public Application application;
    public String app_id;
    public String app_secret;
    public String app_channel_id;
    public boolean isDebug;
    public int showType;//ShowType
    public int pageThemes;//0 蓝色，其他 红色
    public int policyStyle;//PolicyStyle
    public int effectiveTime;//免密登录绑定有效期，大于0时绑定
    public boolean pwdFreeLogin;//开启指纹、手势登录
    public boolean showCloseButton;
    public boolean useWechat;
    public boolean enableSelectHouse;
    public boolean enableSelectLaguage;
    public String appName;
    public int LOGIN_STATUS;//1 强制账号登录

    // 登录过程中设置
    public String ada;
    public String jws;
    public String unionId;
    public String userTicket;
    public String userType;
    public JwtDecoderModel jwtDecoderModel;
}
