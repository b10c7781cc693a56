/*
 * Holds a two-level menu tree. The envelope's data list contains ProblemBean entries, and each of
 * them owns a list of ChildrenBean entries with the same fields plus superId. Nothing links a
 * child to its parent except that nesting and the stored superId string, and no method sorts or
 * filters the entries. Every level implements Serializable, so the lists themselves must be
 * serializable for the whole tree to pass through Java serialization.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class CommonProblemBean implements Serializable{


    private int code;
    private String message;
    /**
     * data is a List that stays null until set, so an unset response has no list at all rather
     * than an empty one.
     */
    private List<ProblemBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ProblemBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<ProblemBean> data) {
        this.data = data;
    }

    /**
     * One top-level entry. children holds its sub-entries and is null, not empty, when never set,
     * so looping over getChildren() needs a null check.
     */
    public static class ProblemBean implements Serializable{

        private String id;
        private String languageId;
        private String languageName;
        private String menuName;
        private String menuId;
        /**
         * menuLevel is a String while menuNum is an int. Ordering by menuNum compares numbers, but
         * any test on menuLevel must match its exact text.
         */
        private String menuLevel;
        private int menuNum;
        /**
         * createTime is stored as a raw long, and no unit or time zone is applied to it here.
         */
        private long createTime;
        /**
         * routerLink starts as an empty string rather than null, so reading it before any setter
         * gives "" and string methods on it do not throw. setRouterLink(null) can still make it
         * null.
         */
        private String routerLink = "";
        private String app;
        private List<ChildrenBean> children;

        public String getApp() {
            return app;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getId() {
            return id;
        }

        public String getLanguageId() {
            return languageId;
        }

        public String getLanguageName() {
            return languageName;
        }

        public String getMenuId() {
            return menuId;
        }

        public String getMenuLevel() {
            return menuLevel;
        }

        public String getMenuName() {
            return menuName;
        }

        public int getMenuNum() {
            return menuNum;
        }

        public String getRouterLink() {
            return routerLink;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLanguageId(String languageId) {
            this.languageId = languageId;
        }

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }

        public void setMenuId(String menuId) {
            this.menuId = menuId;
        }

        public void setMenuLevel(String menuLevel) {
            this.menuLevel = menuLevel;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public void setMenuNum(int menuNum) {
            this.menuNum = menuNum;
        }

        public void setRouterLink(String routerLink) {
            this.routerLink = routerLink;
        }

        /**
         * A second-level entry with the same fields as ProblemBean except the children list, plus
         * superId. The tree is therefore exactly two levels deep in this model.
         */
        public static class ChildrenBean implements Serializable{

            private String id;
            private String languageId;
            private String languageName;
            private String menuName;
            private String menuId;
            /**
             * superId is stored as received. Nothing here checks that it matches the id of the
             * ProblemBean whose children list holds this entry.
             */
            private String superId;
            private String menuLevel;
            private int menuNum;
            private long createTime;
            /**
             * Starts as an empty string like the parent's routerLink, so both levels read ""
             * rather than null when unset.
             */
            private String routerLink = "";
            private String app;

            public String getApp() {
                return app;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getId() {
                return id;
            }

            public String getLanguageId() {
                return languageId;
            }

            public String getLanguageName() {
                return languageName;
            }

            public String getMenuId() {
                return menuId;
            }

            public String getMenuLevel() {
                return menuLevel;
            }

            public String getMenuName() {
                return menuName;
            }

            public int getMenuNum() {
                return menuNum;
            }

            public String getRouterLink() {
                return routerLink;
            }

            public String getSuperId() {
                return superId;
            }

            public void setApp(String app) {
                this.app = app;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLanguageId(String languageId) {
                this.languageId = languageId;
            }

            public void setLanguageName(String languageName) {
                this.languageName = languageName;
            }

            public void setMenuId(String menuId) {
                this.menuId = menuId;
            }

            public void setMenuLevel(String menuLevel) {
                this.menuLevel = menuLevel;
            }

            public void setMenuName(String menuName) {
                this.menuName = menuName;
            }

            public void setMenuNum(int menuNum) {
                this.menuNum = menuNum;
            }

            public void setRouterLink(String routerLink) {
                this.routerLink = routerLink;
            }

            public void setSuperId(String superId) {
                this.superId = superId;
            }
        }
    }
}
