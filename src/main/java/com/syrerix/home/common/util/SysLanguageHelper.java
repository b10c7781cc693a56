/*
 * Resolves the app's current language and turns it into agreement page keys, document identifiers,
 * locale strings and help-page addresses. getLanguageCode feeds every lookup except
 * getCloudStorageExplain: it prefers a language saved in preferences and otherwise reads the
 * device language, mapping traditional Chinese to "zh-Hant". Four instance maps, from language
 * code to agreement key or document identifier, are built lazily on first use. Each lookup falls
 * back to the "en" entry when the code has no entry. getCloudStorageExplain reads the device
 * language, script and country directly, and inChina checks a string resource.
 */
package com.syrerix.home.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;

import java.util.HashMap;
import java.util.Map;

public class SysLanguageHelper {

    //语言对应隐私协议
    private Map<String,String> privacyMaps;

    //语言对应 用户协议
    private Map<String,String> userProtocolMaps;


    //语言对应的pdf id
    private Map<String,String> cloudUserAgreementMaps;


    //语言对应的pdf id
    private Map<String,String> cloudServiceAgreementMaps;


    /**
     * Keys are language codes and values are page keys appended to the agreement address. Only
     * "zh" and "zh-Hant" cover Chinese here, so a code such as "zh-CN" uses the English entry.
     */
    private  void initPrivacyLanguages(){
        privacyMaps=new HashMap<>();
        privacyMaps.put("zh", "privacy");  //简体中文
        privacyMaps.put("zh-Hant", "zhTWPrivacy");  //繁体中文
        privacyMaps.put("en", "enPrivacy");  //英文
        privacyMaps.put("ja", "jaPrivacy");  // 日文
        privacyMaps.put("ko", "koPrivacy");  // 韩文
        privacyMaps.put("de", "dePrivacy");  // 德文
        privacyMaps.put("ru", "ruPrivacy");  // 俄文
        privacyMaps.put("es", "esPrivacy");  // 西班牙文(拉丁美洲地区）
        privacyMaps.put("pt", "ptPrivacy");  // 葡萄牙文(巴西地区）
        privacyMaps.put("ar", "arPrivacy");  // 阿拉伯文
        privacyMaps.put("fr", "frPrivacy");  // 法文
    }


    /**
     * Same language set and fallback as the privacy map, but holding user-agreement page keys.
     */
    private  void initUserLanguages(){
        userProtocolMaps=new HashMap<>();
        userProtocolMaps.put("zh", "userProtocol");  //简体中文
        userProtocolMaps.put("zh-Hant", "zhTWUserProtocol");  //繁体中文
        userProtocolMaps.put("en", "enUserProtocol");  //英文
        userProtocolMaps.put("ja", "jaUserProtocol");  // 日文
        userProtocolMaps.put("ko", "koUserProtocol");  // 韩文
        userProtocolMaps.put("de", "deUserProtocol");  // 德文
        userProtocolMaps.put("ru", "ruUserProtocol");  // 俄文
        userProtocolMaps.put("es", "esUserProtocol");  // 西班牙文(拉丁美洲地区）
        userProtocolMaps.put("pt", "ptUserProtocol");  // 葡萄牙文(巴西地区）
        userProtocolMaps.put("ar", "arUserProtocol");  // 阿拉伯文
        userProtocolMaps.put("fr", "frUserProtocol");  // 法文

    }
    /**
     * Values are document identifiers. Several Chinese spellings share one identifier per script,
     * and Thai and Italian are covered here, unlike the two page-key maps.
     */
    private  void initCloudUserAgreementLanguages(){
        cloudUserAgreementMaps=new HashMap<>();

        //值表示pdfId

        cloudUserAgreementMaps.put("zh", "d172d44e693c1b3a662a5d3c8c532a7c");  //简体中文
        cloudUserAgreementMaps.put("zh-Hans", "d172d44e693c1b3a662a5d3c8c532a7c");  //简体中文
        cloudUserAgreementMaps.put("zh-CN", "d172d44e693c1b3a662a5d3c8c532a7c");  //简体中文

        cloudUserAgreementMaps.put("en", "d39dcd5cb4ca8316c737035eb2ee450e");  //英文
        cloudUserAgreementMaps.put("de", "38ef7e15855e169aae282f9ed54c0720");  // 德文
        cloudUserAgreementMaps.put("es", "6e1e8102ac211eed9eab5177a15d1702");  // 西班牙文(拉丁美洲地区）
        cloudUserAgreementMaps.put("pt", "fef4bc21ef2478a402d62122d5267e75");  // 葡萄牙文(巴西地区）
        cloudUserAgreementMaps.put("ja", "c457307d3788ea715a8f143ab3fb31bd");  // 日文
        cloudUserAgreementMaps.put("ko", "3098b79acf7ec760ded3e9724b35cacc");  // 韩文
        cloudUserAgreementMaps.put("ru", "6efcc3b030051b9bf1d3727041ccaa8b");  // 俄文
        cloudUserAgreementMaps.put("th", "d3d14a95055e714e7047ae702592bac1");  // 泰文
        cloudUserAgreementMaps.put("zh-TW", "dd26ad39c4123257a36169959b88651e");  //繁体中文
        cloudUserAgreementMaps.put("zh-HK", "dd26ad39c4123257a36169959b88651e");  //繁体中文
        cloudUserAgreementMaps.put("zh-Hant", "dd26ad39c4123257a36169959b88651e");  //繁体中文

        cloudUserAgreementMaps.put("ar", "4389b41e08d53aa26d2f59ac23b93889");  // 阿拉伯文
        cloudUserAgreementMaps.put("it", "49e83574f403b76f823cfcbad6dfc66f");  // 意大利文
        cloudUserAgreementMaps.put("fr", "589efa3fc6cc4e0b22ac40f3fab3d363");  // 法文
    }

    /**
     * Same key set as the cloud user agreement map, but with different identifiers for each
     * language.
     */
    private  void initCloudServiceAgreementLanguages(){
        //其他语言 使用英文

        cloudServiceAgreementMaps=new HashMap<>();

        //值表示pdfId

        cloudServiceAgreementMaps.put("zh", "53c11bc5530505e7c7c74eb054095df4");  //简体中文
        cloudServiceAgreementMaps.put("zh-Hans", "53c11bc5530505e7c7c74eb054095df4");  //简体中文
        cloudServiceAgreementMaps.put("zh-CN", "53c11bc5530505e7c7c74eb054095df4");  //简体中文

        cloudServiceAgreementMaps.put("en", "971880d627adf066cd7d0bd0326dcf77");  //英文
        cloudServiceAgreementMaps.put("de", "0abce4d9e36347fa847683ed1624701d");  // 德文
        cloudServiceAgreementMaps.put("es", "c588cceaba73776e4862733fb13691d4");  // 西班牙文(拉丁美洲地区）
        cloudServiceAgreementMaps.put("pt", "871de5af498ab1d8576576348cd0fba9");  // 葡萄牙文(巴西地区）
        cloudServiceAgreementMaps.put("ja", "1913f4c8b32b95684c6ca55948cd8b5a");  // 日文
        cloudServiceAgreementMaps.put("ko", "1b8e24bb8145b06ea22a9aa1b448fd45");  // 韩文
        cloudServiceAgreementMaps.put("ru", "6b98ef361583f0fe63fdd0ccbc4ee4fa");  // 俄文
        cloudServiceAgreementMaps.put("th", "adb3bf9003e3b11edfabf9da497542cf");  // 泰文

        cloudServiceAgreementMaps.put("zh-TW", "552faa2d33903f1b7c09ba4649dbe34e");  //繁体中文
        cloudServiceAgreementMaps.put("zh-HK", "552faa2d33903f1b7c09ba4649dbe34e");  //繁体中文
        cloudServiceAgreementMaps.put("zh-Hant", "552faa2d33903f1b7c09ba4649dbe34e");  //繁体中文
        cloudServiceAgreementMaps.put("it", "12de7479cb92c9d0bd1e01c6411d135e");  // 意大利文
        cloudServiceAgreementMaps.put("fr", "6913a50dec9d7928188ce8d85d008719");  // 法文
        cloudServiceAgreementMaps.put("ar", "1a3803bb76830ecf2af14ded2df9cc47");  // 阿拉伯文
    }




    /**
     * Maps the current code to a language_COUNTRY string, defaulting to "en_GB" for unlisted codes
     * such as "th"; e.g. "zh-Hant" → "zh_TW", "pt" → "pt_PT". The result is logged at error level
     * under the app tag on every call.
     */
    public String getSysLanguageUnderline() {
        String language=getLanguageCode();
        String result="en_GB";
        switch (language){
            case "zh":
                result="zh_CN";
                break;
            case "zh-Hant":
                result="zh_TW";
                break;
            case "en":
                result="en_GB";
                break;
            case "de":
                result="de_DE";
                break;
            case "es":
                result="es_ES";
                break;
            case "fr":
                result="fr_FR";
                break;
            case "ja":
                result="ja_JP";
                break;
            case "ko":
                result="ko_KR";
                break;
            case "pt":
                result="pt_PT";
                break;
            case "ru":
                result="ru_RU";
                break;
            case "vi":
                result="vi_VN";
                break;
            case "it":
                result="it_IT";
                break;
            case "ar":
                result="ar_EG";
                break;
        }
        Log.e(Config.X_SMART_HOME_TAG + "_lg",result);
        return result;
    }

    /**
     * Uses substring tests in a fixed order, so the first match wins: "zh-Hant" hits the zh
     * branch, then Hant gives "zhTW". Results mix short tags, other labels and Chinese display
     * text, so callers must compare against these exact values. When nothing matches, the result
     * is "en".
     */
    public String getLanguageNameFromSystemLanguages() {
        String language=getLanguageCode();
        if (language.contains("zh")) {
            if (language.contains("Hant")) { //繁体中文
                return "zhTW";
            } else {
                return "简体中文";
            }
        } else if (language.contains("en")) {
            return "en";
        } else if (language.contains("ja")) {
            return "ja";

        } else if (language.contains("ko")) {
            return "kor";
        } else if (language.contains("es")) {
            return "es";
        } else if (language.contains("pt")) {
            return "baxi";

        } else if (language.contains("de")) {
            return "de";
        } else if (language.contains("ar")) {
            return "ar";
        } else if (language.contains("ru")) {
            return "ru";
        } else if (language.contains("fr")) {
            return "fr";
        } else  if (language.contains("th")) {
            return  "泰语";
        } else  if (language.contains("it")) {
            return  "Lt";
        } else  if (language.contains("vi")) {
            return  "越南语";
        }
        return "en";
    }

    /**
     * A saved value other than "system" is returned as stored, except that any value containing
     * "rTW" becomes "zh-Hant". With "system", a traditional-Chinese device gives "zh-Hant" and any
     * other device gives the value of Utils.getSysLanguage().
     */
    public String getLanguageCode(){
        String languageCode = Utils.getSysLanguage();
        String l = SharedPreUtil.getString("languageCode", "system");

        if (l.equals("system")) {
            if (isTraditionalChinese()) { //繁体中文
                l = "zh-Hant";
            } else {
                l=languageCode;
            }
        } else if(l.contains("rTW")){
            l = "zh-Hant";
        }
        return  l;
    }

    public String getPrivacyProtocol() {
        // Builds the map once per instance, then returns the fixed agreement page address followed
        // by the page key, using the English key for unmapped codes.
        if(privacyMaps==null)  initPrivacyLanguages();
        String url="";
        String language=getLanguageCode();
        if(privacyMaps.containsKey(language)){
             url=privacyMaps.get(language);

        }else {
            url=privacyMaps.get("en");
        }
        return "https://docs.vendor.example/user_agreement/#/"+url;
    }

    public String getUserProtocol() {
        // Same lookup and address pattern as getPrivacyProtocol, over the user-agreement keys.
        if(userProtocolMaps==null)  initUserLanguages();

        String url="";
        String language=getLanguageCode();
        if(userProtocolMaps.containsKey(language)){
            url=userProtocolMaps.get(language);

        }else {
            url=userProtocolMaps.get("en");
        }
        return "https://docs.vendor.example/user_agreement/#/"+url;
    }

    /**
     * Tests only the device country and script, not the language, so country TW with any language
     * returns true; under the "system" setting getLanguageCode then yields "zh-Hant".
     */
    public boolean isTraditionalChinese(){
        String coutry=Utils.getSysCountry();
        String script=Utils.getSysLanguageScript();
        if("TW".equals(coutry)||"Hant".equals(script)){
            return  true;
        }
        return  false;
    }

    public String getCloudUserAgreement() {
        // Returns the raw document identifier rather than an address; unmapped codes get the
        // English identifier.
        if(cloudUserAgreementMaps==null)  initCloudUserAgreementLanguages();

        String pdfId="";
        String language=getLanguageCode();
        if(cloudUserAgreementMaps.containsKey(language)){
            pdfId=cloudUserAgreementMaps.get(language);

        }else {
            pdfId=cloudUserAgreementMaps.get("en");
        }
        return pdfId;
    }

    //云存协议
    public String getCloudServiceAgreement() {
        // Same lookup as getCloudUserAgreement, over the service-agreement identifiers.
        if(cloudServiceAgreementMaps==null)  initCloudServiceAgreementLanguages();

        String pdfId="";
        String language=getLanguageCode();
        if(cloudServiceAgreementMaps.containsKey(language)){
            pdfId=cloudServiceAgreementMaps.get(language);

        }else {
            pdfId=cloudServiceAgreementMaps.get("en");
        }
        return pdfId;
    }

    //云存说明
    public  String getCloudStorageExplain(){
        // Reads the device settings directly, so a language saved in preferences does not affect
        // this address.
        String lv1 = Utils.getSysLanguage(); // en
        String lv2 = Utils.getSysLanguageScript(); // Hans
        String lc2 = Utils.getSysCountry();
        String url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/en";
        // Chinese picks simplified for script Hans, traditional for country TW or script Hant, and
        // simplified otherwise. "th", "it", "vi" and every other unlisted language keep the
        // English default.
        switch (lv1){
            case "zh":
                if(lv2.equals("Hans")){
                    //简体中文
                    url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/zh";
                }else {
                    // 繁体中文
                    if("TW".equals(lc2)||"Hant".equals(lv2)){
                        url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/zh-Hant"; //台湾繁体
                    }else{
                        url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/zh"; //按照简体语言展示
                    }

                }
                break;
            case "en":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/en";
                break;
            case "ja":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/ja";
                break;
            case "ko":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/ko";
                break;
            case "es":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/es";
                break;
            case "de":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/de";
                break;
            case "ru":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/ru";
                break;
            case "ar":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/ar";
                break;
            case "fr":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/fr";
                break;
            case "pt":
                url="https://docs.vendor.example/CloudStorage_explain/#/pages/index/pt";
                break;

        }
        return url;

    }

    /**
     * True only when the current_package_type string resource equals "china".
     */
    public boolean inChina(Context context) {
        return TextUtils.equals(
                context.getString(R.string.current_package_type), "china");
    }

}
