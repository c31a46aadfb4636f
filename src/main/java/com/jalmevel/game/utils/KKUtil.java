/*
 * Static helpers for device identity, phone checks, locale data, crash text and language. getUUID
 * keeps one id in AgentSp: the first time, it hashes the hardware identifiers, and if there are
 * none it falls back to a random id stored per game id. Later calls return the stored value.
 * Locale-based helpers read Agent.local(), so they change with it.
 */
package com.jalmevel.game.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalmevel.game.agent.Agent;
import com.jalmevel.game.dial_code.CountryCodeV2;
import com.jalmevel.game.dial_code.CountryUtils;
import com.jalmevel.game.supers.models.AgentSp;
import com.jalmevel.game.supers.utils.MD5Util;
import com.jalmevel.game.supers.utils.Store;
import com.jalmevel.game.supers.utils.buff.ACache;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class KKUtil {
    /**
     * Accepts exactly 11 digits: a leading 1, then a digit from 3 to 9, then any 8 digits. For
     * example, "13812345678" matches and "12812345678" does not.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";

    public static boolean checkMobile(String mobile) {
        Pattern pattern = Pattern.compile(CHECK_MOBILE);
        return pattern.matcher(mobile).matches();
    }

    public static final String CHAR_TYPE = "utf-8";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static String getUUID(Context context) {
        String uuid;
        StringBuilder uuidBuilder = new StringBuilder();
        // The identity is derived only when nothing is stored yet. After that, the stored value is
        // returned even if the device identifiers change.
        if (TextUtils.isEmpty(AgentSp.getUuid())) {
            // 获取硬件序列号
            String serial = Build.SERIAL;
            // 获取ANDROID_ID.
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Skips an empty ANDROID_ID and any value equal to NORMAL_ANDROID_ID. Each piece is
            // appended only if it passes its check, so the hash input can be androidId+serial,
            // either one alone, or nothing.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                uuidBuilder.append(androidId);
            }
            // 如果硬件序列号不为空，拼接
            if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
                uuidBuilder.append(serial);
            }
            // With neither identifier usable, it turns to generateUUID. Otherwise the hash of the
            // joined text gives the same result on every derivation for the same device.
            if (TextUtils.isEmpty(uuidBuilder.toString())) {
                uuid = generateUUID();
            } else {
                uuid = MD5Util.toMd5(uuidBuilder.toString());
            }

            AgentSp.setUuid(uuid);
            return uuid;
        } else {
            uuid = AgentSp.getUuid();
        }

        return uuid;
    }

    private static String generateUUID() {
        // The key includes the game id, so each game keeps its own random id. A new one is made
        // and stored only when the profile for that key is empty.
        String path = UUID_FILE_NAME + "-" + Agent.getConfigurator().getGameId();
        String uuid;
        if (TextUtils.isEmpty(Store.getInstance().getCustomAppProfile(path))) {
            uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            Store.getInstance().addCustomAppProfile(path, uuid);
            return uuid;
        } else {
            return Store.getInstance().getCustomAppProfile(path);
        }
    }

    // 获取地址显示
    public static CountryCodeV2 createCurrentCountryCode() {
        Locale locale = Agent.local();
        String countryCode = CountryUtils.getDialCodeByLocale(locale);
        String countryNameLocal = locale.getDisplayCountry(locale);
        String countryNameEn = locale.getDisplayCountry(Locale.US);
        // The dial code and the country names, in English and in the locale's own language, all
        // come from the current locale. The last three arguments are two empty strings and a null.
        return new CountryCodeV2(
                countryCode,
                locale.getCountry(),
                countryNameEn,
                countryNameLocal,
                "",
                "",
                null
        );
    }

    /**
     * saveCrash and getCrashInfo share this key.
     */
    public static final String CrashSave = "WuYiUtil_CrashSave";

    /**
     * Each call overwrites the previous text under the same key, so only the latest crash message
     * is kept.
     */
    public static void saveCrash(String msg) {
        ACache.get().put(CrashSave, msg);
    }

    public static String getCrashInfo() {
        return ACache.get().getAsString(CrashSave);
    }


    public static void updateLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        //解决App内语言切换
        configuration.setLocale(Agent.local());
        // Writes Agent.local() into the resources configuration so that later resource lookups
        // through this context use the app's chosen language.
        resources.updateConfiguration(configuration, dm);

    }
}
