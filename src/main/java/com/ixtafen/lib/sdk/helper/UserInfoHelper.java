/*
 * Sets up a persistent user id at startup. initUserInfo reads the JSON stored under user_info and
 * takes its uuid field. When nothing is stored, or the text cannot be parsed, a random UUID is
 * generated. The whole UserInfo is then saved as JSON before the id is logged.
 */
package com.ixtafen.lib.sdk.helper;

import android.content.Context;

import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.sdk.info.UserInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHelper {
    /**
     * Single shared instance; its uuid is filled only by initUserInfo, so read it after that call.
     */
    private static final UserInfo userInfo = new UserInfo();

    private static void generateUuid() {
        userInfo.uuid = UUID.randomUUID().toString();
    }

    private static void loadUserInfo(Context context) {
        String userInfoStr = PrefsStore.getString("user_info", null);
        // A null or empty stored string both count as a first run and get a fresh id.
        if (userInfoStr == null || userInfoStr.isEmpty()) {
            generateUuid();
            saveUserInfo(context);
        } else {
            parseUserInfo(context, userInfoStr);
        }
    }

    public static void initUserInfo(Context context) {
        loadUserInfo(context);
        IxtafenLog.logSdkInfo("【用户id】" + userInfo.uuid);
    }


    private static void saveUserInfo(Context context) {
        PrefsStore.putString("user_info", GsonHolder.getGson().toJson(userInfo));
    }

    private static void parseUserInfo(Context context, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns an empty string when uuid is absent, so valid JSON without that
            // key leaves an empty id, and no new id is generated.
            userInfo.uuid = jsonObject.optString("uuid");
        } catch (JSONException e) {
            // Unparseable stored text is replaced at once, so the next start finds valid JSON.
            generateUuid();
            saveUserInfo(context);
        }
    }
}
