/*
 * Applies a chosen language code to an app Context and maps the stored language code to a display
 * name. attachBaseContext forwards to updateResourcesLegacy, which builds the Locale and sets it
 * as the JVM default. It then applies the locale both to a new configuration context and to the
 * base context's resources.
 */
package com.syrerix.home.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.syrerix.home.R;

import java.util.Locale;

public class LanguageLocaleManage {

    /**
     * 返回应用了指定语言的 Context
     */
    public static Context attachBaseContext(Context base, String lang) {
        return updateResourcesLegacy(base, lang);
    }

    /**
     * 获取当前语言名称
     */
    public static String getLanguageName(Context context) {
        // This reads the languageCode preference; the default "system" and any code not listed
        // fall through to the localized string resource.
        String code = SharedPreUtil.getString(context,"languageCode","system");
        switch (code) {
            case "en":    return "English（英文）";
            case "de":    return "Deutsch（德语）";
            case "ar":    return "بالعربية（阿拉伯语）";
            case "fr":    return "français（法语）";
            case "it":    return "italiano（意大利语）";
            case "th":    return "ภาษาไทย（泰语）";
            case "ru":    return "Русский язык（俄语）";
            case "es":    return "Español（西班牙语）";
            case "ko":    return "한국어（韩语）";
            case "vi":    return "Tiếng Việt（越南语）";
            case "ja":    return "日本語（日语）";
            case "zh":    return "简体中文（简体中文）";
            case "zh-rTW":return "繁體中文（繁体中文）";
            case "pt":    return "Português（葡萄牙语）";
            case "pl":    return "Polski（波兰语）";
            default:      return context.getString(R.string.NAX_text_609);
        }
    }

    /**
     * 修改 Configuration 语言
     */
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale;
        // Any code containing TW, such as zh-rTW, becomes zh_TW, and every other code is used
        // whole as the language. A null code throws here.
        if (language.contains("TW")){
            locale= new Locale("zh", "TW");
        }else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        // Both the returned context and the base Resources receive the locale, so lookups through
        // either one use it.
        Context newContext = context.createConfigurationContext(config);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return newContext;
    }
}
