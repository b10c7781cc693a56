/*
 * Copies the three entries resultStatus, result and memo out of a string map into fields and
 * leaves every other key unread.
 */
package com.syrerix.home.bean;

import android.text.TextUtils;

import java.util.Map;

public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map returns at once and leaves all three fields null, and a map without one of the
     * keys leaves that field null. TextUtils.equals matches a null key without throwing and
     * compares case-sensitively, so a key such as "ResultStatus" is skipped.
     */
    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }


    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    @Override
    public String toString() {
        return "AliPayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                '}';
    }
}
