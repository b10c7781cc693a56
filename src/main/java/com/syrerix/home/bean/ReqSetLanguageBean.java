package com.syrerix.home.bean;

/**
 * The app language to send to the server, under the server's field name "langage".
 */
public class ReqSetLanguageBean {

    private String langage;

    public void setLangage(String langage) {
        this.langage = langage;
    }
}
