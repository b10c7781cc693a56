/*
 * Holds one language choice: a language string, its id and whether it is selected. It does not
 * implement Serializable.
 */
package com.syrerix.home.bean;

public class LanguageSettingBean{

    private String language;
    private String languageId;
    private boolean isSelect;

    /**
     * Parameters run language, isSelect, languageId, which differs from the field order. Since a
     * boolean sits between the two Strings, swapping those two arguments compiles without error.
     */
    public LanguageSettingBean(String language, boolean isSelect, String languageId) {
        this.isSelect=isSelect;
        this.language=language;
        this.languageId=languageId;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }


}
