package com.syrerix.home.bean;

/**
 * Reply of problemCourseById (253): one help article or agreement, read by HelpDetailsActivity.
 */
public class ProblemDetailBean {

    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
