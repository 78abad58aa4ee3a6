/*
 * Decides whether password-free (biometric) login is hidden, shown on, or shown off, and turns it
 * off. The status is first gated by comparing the first stored DbLockInfo row with the party id in
 * the current JWT. It then reads a per-user boolean from SPUtils, keyed by "biometric_switch" plus
 * the stored current_userid. Setting OFF while a matching lock record exists calls
 * LoginBindEquipment with that record's token, then deletes the local DbLockInfo rows.
 */
package com.welnodor.logincenter.module.biometric;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.DbLockInfo;
import com.welnodor.logincenter.model.JwtDecoderModel;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.NetWorkLisenter;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.SQLUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BiometricManager {

    /**
     * Biometric 显示状态
     * HIDE GONE 隐藏
     * ON 显示-开
     * OFF 显示-关
     */
    public enum BiometricEnum {
        HIDE(0), ON(1), OFF(2);
        public int status;

        BiometricEnum(int status) {
            this.status = status;
        }
    }

    /**
     * 获取Biometric状态
     *
     * @return
     */
    public static BiometricEnum GetPasswordFreeLoginStatus() {
        // A lock record bound to another account hides the option before the switch is read.
        if (!IsEquipmentBindAccount()) {
            return BiometricEnum.HIDE;
        }

        // Key is per user: current_userid "u1" gives "biometric_switchu1". A user with no stored
        // value defaults to true, so ON.
        boolean switchOn = SPUtils.getInstance().getBoolean("biometric_switch" + SPUtils.getInstance().getString("current_userid"), true);

        return switchOn ? BiometricEnum.ON : BiometricEnum.OFF;
    }

    /**
     * 判断 锁定设备绑定的 PartyId 是否与 当前用户一致
     *
     * @return true 设备内容为空、设备绑定与当前用户一致
     * false 设备绑定与当前用户不一致（切换账号的情况）
     */
    public static boolean IsEquipmentBindAccount() {
        DbLockInfo dbLockInfo = getDbLockInfo();
        JwtDecoderModel jwt = AppModule.getInstance().jwtDecoderModel;
        // No lock record, no decoded JWT, or an empty stored party id leaves nothing to compare,
        // so these cases count as matching and return true.
        if (dbLockInfo != null && jwt != null && !TextUtils.isEmpty(dbLockInfo.getPartyId())) {
            // The stored party id is kept encrypted and is decrypted before comparing with the
            // JWT's.
            String partyId = AESHelper.Decrypt(dbLockInfo.getPartyId());
            return partyId.equals(jwt.getPartyId());
        } else {
            return true;
        }
    }

    /**
     * 设置Biometric 状态
     * 如关闭且 SQL 存在绑定设置，则调远程接口 unlock , 绑定的指纹信息
     *
     * @param status
     */
    public static void SetPasswordFreeLoginStatus(BiometricEnum status) {
        boolean open = status == BiometricEnum.ON;
        // Any status other than ON, including HIDE, stores false.
        SPUtils.getInstance().put("biometric_switch" + SPUtils.getInstance().getString("current_userid"), open);

        // Only OFF contacts the server; HIDE just writes the preference.
        if (status == BiometricEnum.OFF) {
            DbLockInfo dbLockInfo = getDbLockInfo();
            if (dbLockInfo != null && IsEquipmentBindAccount()) {
                Map<String, Object> params = new WeakHashMap<>();
                params.put("jwtToken", dbLockInfo.getJwt());
                // Type 0 for a fingerprint record, 2 otherwise.
                params.put("type", dbLockInfo.isFingerprint() ? 0 : 2);
                params.put("equipmentId", HttpService.GetEquipmentID());
                params.put("channelId", AppModule.getInstance().app_channel_id);
                HttpService.LoginBindEquipment(params, false, new NetWorkLisenter<LoginHttpResult>() {
                    @Override
                    public void onSucess(LoginHttpResult data) {
                        SQLUtil.createDB().deleteAll(DbLockInfo.class);
                    }

                    @Override
                    public void onError(String msg, Object o) {
                    }

                    @Override
                    public void onFinish() {
                        // onFinish also deletes the rows, so clearing does not depend on onSucess
                        // alone.
                        SQLUtil.createDB().deleteAll(DbLockInfo.class);
                    }
                });
            }
        }
    }

    /**
     * Returns the first DbLockInfo row or null when the table is empty; callers treat null as no
     * binding.
     */
    private static DbLockInfo getDbLockInfo() {
        List<DbLockInfo> dbLockInfos = SQLUtil.createDB().findAll(DbLockInfo.class);
        if (dbLockInfos.size() != 0) {
            return dbLockInfos.get(0);
        }
        return null;
    }
}
