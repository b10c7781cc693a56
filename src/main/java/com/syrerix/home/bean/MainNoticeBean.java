/*
 * Carries a prompt flag kept as a String rather than a boolean, plus a list of tip strings; both
 * stay null until set.
 */
package com.syrerix.home.bean;

import java.util.List;

public class MainNoticeBean {
    private String isNeedPrompt;
    private List<String> tips;

    public String getIsNeedPrompt() {
        return isNeedPrompt;
    }

    public List<String> getTips() {
        return tips;
    }

    public void setIsNeedPrompt(String isNeedPrompt) {
        this.isNeedPrompt = isNeedPrompt;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }


}
