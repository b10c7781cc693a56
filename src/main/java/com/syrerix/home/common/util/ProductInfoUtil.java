/*
 * Picks the localized product-name entry for the device language out of a JSON string of
 * per-language objects. getProductLanguage reads the system language code, script and country and
 * maps them to a key such as productNameEn. getProductNameLanguage returns that key's nested
 * object as JSON text, falling back to productNameEn. The public methods either return that text
 * or parse it into a ProductNameBean through GsonUtil. One shared instance is created lazily by
 * Build.
 */
package com.syrerix.home.common.util;

import android.text.TextUtils;

import com.syrerix.home.bean.CloudPackageBean;
import com.syrerix.home.bean.ProductNameBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoUtil {
    private static ProductInfoUtil instance;

    /**
     * Creates the shared instance on the first call and returns the same object on every later
     * call.
     */
    public static ProductInfoUtil Build() {
        if (instance == null) {
            instance = new ProductInfoUtil();
        }
        return instance;
    }

    /**
     * Returns the chosen language entry as JSON text, or "" when parsing fails or neither the
     * mapped key nor productNameEn is present. A null language code or script throws inside the
     * try, so it also ends in "".
     */
    private String getProductLanguage(String language) {
        String mProductName = "";
        SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();
        String sysLanguageCode = sysLanguageHelper.getLanguageCode();
        String sysLanguageScript = Utils.getSysLanguageScript();
        String sysCountry = Utils.getSysCountry();
        try {
            JSONObject jsonObject = new JSONObject(language);
            switch (sysLanguageCode) {
                case "zh":
                    // Simplified script wins first, then Taiwan or Traditional script, else
                    // Simplified by default. For example, code "zh" with script "" and country
                    // "TW" gives productNameTw, and with country "HK" gives productNameZh.
                    if (sysLanguageScript.equals("Hans")) {
                        mProductName = getProductNameLanguage("productNameZh", jsonObject);
                    } else if ("TW".equals(sysCountry) || "Hant".equals(sysLanguageScript)) {
                        mProductName = getProductNameLanguage("productNameTw", jsonObject);
                    } else {
                        mProductName = getProductNameLanguage("productNameZh", jsonObject);
                    }
                    break;
                case "zh-Hant":
                    mProductName = getProductNameLanguage("productNameTw", jsonObject);
                    break;
                case "en":
                    mProductName = getProductNameLanguage("productNameEn", jsonObject);
                    break;
                case "ja":
                    mProductName = getProductNameLanguage("productNameJp", jsonObject);
                    break;
                case "de":
                    mProductName = getProductNameLanguage("productNameDe", jsonObject);
                    break;
                case "th":
                    mProductName = getProductNameLanguage("productNameTh", jsonObject);
                    break;
                case "es":
                    mProductName = getProductNameLanguage("productNameEs", jsonObject);
                    break;
                case "pt":
                    mProductName = getProductNameLanguage("productNamePt", jsonObject);
                    break;
                case "ru":
                    mProductName = getProductNameLanguage("productNameRu", jsonObject);
                    break;
                case "ko":
                    mProductName = getProductNameLanguage("productNameKo", jsonObject);
                    break;
                case "eg":
                    mProductName = getProductNameLanguage("productNameEg", jsonObject);
                    break;
                case "fr":
                    mProductName = getProductNameLanguage("productNameFr", jsonObject);
                    break;
            }
            // Language codes with no case above leave the name empty, so this is where they fall
            // back to the English entry; listed codes already fell back inside
            // getProductNameLanguage.
            if (TextUtils.isEmpty(mProductName)) {
                if (jsonObject.has("productNameEn")) {
                    // getJSONObject throws when the value is not an object; the outer catch then
                    // returns whatever was set, here "".
                    mProductName = jsonObject.getJSONObject("productNameEn").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProductName;
    }

    /**
     * Returns the requested key's object as text, else the English object, else "". A value that
     * is not a JSON object raises JSONException and also gives "".
     */
    private String getProductNameLanguage(String language, JSONObject jsonObject) {
        try {
            if (jsonObject.has(language)) {
                return jsonObject.getJSONObject(language).toString();
            } else if (jsonObject.has("productNameEn")) {
                return jsonObject.getJSONObject("productNameEn").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public ProductNameBean formatProduct(CloudPackageBean.DataBean.PackageBean productInfo) {
        // When no localized entry is found, the bean's productName text is parsed instead, so it
        // must hold JSON shaped like ProductNameBean.
        String language = getProductLanguage(productInfo.getLanguage());
        if (TextUtils.isEmpty(language)) {
            language = productInfo.getProductName();
        }
        return GsonUtil.get().fromJson(language, ProductNameBean.class);
    }

    public String formatProductName(String name) {
        // Null or empty input returns "" at once without building a JSONObject.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return getProductLanguage(name);
    }

    public ProductNameBean formatProduct(String name) {
        String language = getProductLanguage(name);
        // Returns null rather than handing an empty string to the parser.
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return GsonUtil.get().fromJson(language, ProductNameBean.class);
    }
}
