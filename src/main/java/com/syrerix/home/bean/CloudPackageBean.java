/*
 * Models a paged list of packages on three levels: an outer code/message/data envelope, a DataBean
 * with page counters and navigation numbers, and a list of PackageBean rows holding ids, names,
 * prices and display state. All three levels implement Serializable, so a whole response can be
 * passed in one piece. Every list and every Object price value must itself be serializable, or
 * Java serialization throws NotSerializableException. No method computes anything, and every
 * accessor reads or writes a single field.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class CloudPackageBean implements Serializable{


    /**
     * code and message sit beside data, and nothing here checks code before data is read. data
     * stays null until setData runs, whatever code holds.
     */
    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Page metadata is stored exactly as received, and none of the counters is derived from the
     * others. So total, pages, size and the row bounds can disagree if the numbers set into them
     * are inconsistent.
     */
    public static class DataBean implements Serializable{

        /**
         * All ints default to 0 and all booleans to false. An unset page therefore reads as page 0
         * of 0, with no previous or next page.
         */
        private int total;
        private int pageNum;
        private int pageSize;
        private int size;
        private int startRow;
        private int endRow;
        private int pages;
        private int prePage;
        private int nextPage;
        /**
         * The fields isFirstPage and isLastPage already start with is, which is why their
         * accessors are named isIsFirstPage, setIsFirstPage and so on. Renaming these methods
         * changes the bean property names derived from them.
         */
        private boolean isFirstPage;
        private boolean isLastPage;
        private boolean hasPreviousPage;
        private boolean hasNextPage;
        private int navigatePages;
        private int navigateFirstPage;
        private int navigateLastPage;
        /**
         * list and navigatepageNums stay null, not empty, until set, so iterating getList() on an
         * unset DataBean throws NullPointerException.
         */
        private List<PackageBean> list;
        /**
         * navigatepageNums is a List of boxed Integers, so an element can be null, and unboxing a
         * null element into an int throws.
         */
        private List<Integer> navigatepageNums;

        public int getEndRow() {
            return endRow;
        }

        public List<PackageBean> getList() {
            return list;
        }

        public int getNavigateFirstPage() {
            return navigateFirstPage;
        }

        public int getNavigateLastPage() {
            return navigateLastPage;
        }

        public int getNavigatePages() {
            return navigatePages;
        }

        public List<Integer> getNavigatepageNums() {
            return navigatepageNums;
        }

        public int getNextPage() {
            return nextPage;
        }

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPages() {
            return pages;
        }

        public int getPrePage() {
            return prePage;
        }

        public int getSize() {
            return size;
        }

        public int getStartRow() {
            return startRow;
        }

        public int getTotal() {
            return total;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public boolean isHasPreviousPage() {
            return hasPreviousPage;
        }

        public boolean isIsFirstPage() {
            return isFirstPage;
        }

        public boolean isIsLastPage() {
            return isLastPage;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public void setHasPreviousPage(boolean hasPreviousPage) {
            this.hasPreviousPage = hasPreviousPage;
        }

        public void setIsFirstPage(boolean isFirstPage) {
            this.isFirstPage = isFirstPage;
        }

        public void setIsLastPage(boolean isLastPage) {
            this.isLastPage = isLastPage;
        }

        public void setList(List<PackageBean> list) {
            this.list = list;
        }

        public void setNavigateFirstPage(int navigateFirstPage) {
            this.navigateFirstPage = navigateFirstPage;
        }

        public void setNavigateLastPage(int navigateLastPage) {
            this.navigateLastPage = navigateLastPage;
        }

        public void setNavigatePages(int navigatePages) {
            this.navigatePages = navigatePages;
        }

        public void setNavigatepageNums(List<Integer> navigatepageNums) {
            this.navigatepageNums = navigatepageNums;
        }

        public void setNextPage(int nextPage) {
            this.nextPage = nextPage;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setPrePage(int prePage) {
            this.prePage = prePage;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One package row. The fields from id to isSub have no initializer and read null or 0
         * until set. The seven fields from isSelect on start with explicit defaults.
         */
        public static class PackageBean implements Serializable{

            private String id;
            private String app;
            private String devicesType;
            private String productInfo;
            /**
             * productName is stored alongside eleven suffixed variants, En through Th in
             * declaration order. No method here picks one of them, so choosing which name to show
             * is left to the caller.
             */
            private String productName;
            private String productNameEn;
            private String productNameEg;
            private String productNameTw;
            private String productNameJp;
            private String productNameKo;
            private String productNameDe;
            private String productNameEs;
            private String productNameFr;
            private String productNameRu;
            private String productNamePt;
            private String productNameTh;
            /**
             * shelfState and isSub are Strings rather than booleans, so any comparison against
             * them must match the exact text received.
             */
            private String shelfState;
            /**
             * createTime is a long that is only stored, and no unit or time zone is applied to it
             * here.
             */
            private long createTime;
            /**
             * price and origPrice are typed Object, so each holds whatever type was assigned, for
             * example a number or a String. A caller must check the runtime type before casting.
             */
            private Object price;
            /**
             * firstSubPrice is a boxed Double and can be null. Unboxing getFirstSubPrice() into a
             * double while it is null throws NullPointerException.
             */
            private Double firstSubPrice;
            private Object origPrice;
            private String isSub;

            /**
             * isSelect and isDiscount start false. Their accessors are isSelect/setSelect and
             * isDiscount/setDiscount, so the bean property names are select and discount.
             */
            private boolean isSelect = false;
            /**
             * moneySymbol, language and formattedPrice start as empty strings rather than null.
             * Calling length() on them or concatenating them works before any setter runs and
             * gives an empty result.
             */
            private String moneySymbol = "";
            private String language = "";
            private boolean isDiscount = false;
            /**
             * googlePrice is a primitive double that starts at 0, so an unset value cannot be told
             * apart from a set price of 0.
             */
            private double googlePrice = 0;

            /**
             * priceAmountMicros starts at -1 rather than 0. A reading of -1 therefore shows that
             * setPriceAmountMicros has not been called with another value, while 0 can only come
             * from a setter.
             */
            private long priceAmountMicros = -1;
            private String formattedPrice = "";

            public String getApp() {
                return app;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getDevicesType() {
                return devicesType;
            }

            public Double getFirstSubPrice() {
                return firstSubPrice;
            }

            public String getFormattedPrice() {
                return formattedPrice;
            }

            public double getGooglePrice() {
                return googlePrice;
            }

            public String getId() {
                return id;
            }

            public String getIsSub() {
                return isSub;
            }

            public String getLanguage() {
                return language;
            }

            public String getMoneySymbol() {
                return moneySymbol;
            }

            public Object getOrigPrice() {
                return origPrice;
            }

            public Object getPrice() {
                return price;
            }

            public long getPriceAmountMicros() {
                return priceAmountMicros;
            }

            public String getProductInfo() {
                return productInfo;
            }

            public String getProductName() {
                return productName;
            }

            public String getProductNameDe() {
                return productNameDe;
            }

            public String getProductNameEg() {
                return productNameEg;
            }

            public String getProductNameEn() {
                return productNameEn;
            }

            public String getProductNameEs() {
                return productNameEs;
            }

            public String getProductNameFr() {
                return productNameFr;
            }

            public String getProductNameJp() {
                return productNameJp;
            }

            public String getProductNameKo() {
                return productNameKo;
            }

            public String getProductNamePt() {
                return productNamePt;
            }

            public String getProductNameRu() {
                return productNameRu;
            }

            public String getProductNameTh() {
                return productNameTh;
            }

            public String getProductNameTw() {
                return productNameTw;
            }

            public String getShelfState() {
                return shelfState;
            }

            public boolean isDiscount() {
                return isDiscount;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setApp(String app) {
                this.app = app;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDevicesType(String devicesType) {
                this.devicesType = devicesType;
            }

            public void setDiscount(boolean discount) {
                isDiscount = discount;
            }

            /**
             * Passing null is allowed because the parameter is a boxed Double. Only callers that
             * unbox the getter's result need the null check.
             */
            public void setFirstSubPrice(Double firstSubPrice) {
                this.firstSubPrice = firstSubPrice;
            }

            public void setFormattedPrice(String formattedPrice) {
                this.formattedPrice = formattedPrice;
            }

            public void setGooglePrice(double googlePrice) {
                this.googlePrice = googlePrice;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsSub(String isSub) {
                this.isSub = isSub;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public void setMoneySymbol(String moneySymbol) {
                this.moneySymbol = moneySymbol;
            }

            public void setOrigPrice(Object origPrice) {
                this.origPrice = origPrice;
            }

            /**
             * Accepts any Object without conversion, so a later getPrice() returns the very same
             * reference and type that was passed in.
             */
            public void setPrice(Object price) {
                this.price = price;
            }

            /**
             * Any long is accepted, including negatives, so writing -1 restores the starting
             * value.
             */
            public void setPriceAmountMicros(long priceAmountMicros) {
                this.priceAmountMicros = priceAmountMicros;
            }

            public void setProductInfo(String productInfo) {
                this.productInfo = productInfo;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setProductNameDe(String productNameDe) {
                this.productNameDe = productNameDe;
            }

            public void setProductNameEg(String productNameEg) {
                this.productNameEg = productNameEg;
            }

            public void setProductNameEn(String productNameEn) {
                this.productNameEn = productNameEn;
            }

            public void setProductNameEs(String productNameEs) {
                this.productNameEs = productNameEs;
            }

            public void setProductNameFr(String productNameFr) {
                this.productNameFr = productNameFr;
            }

            public void setProductNameJp(String productNameJp) {
                this.productNameJp = productNameJp;
            }

            public void setProductNameKo(String productNameKo) {
                this.productNameKo = productNameKo;
            }

            public void setProductNamePt(String productNamePt) {
                this.productNamePt = productNamePt;
            }

            public void setProductNameRu(String productNameRu) {
                this.productNameRu = productNameRu;
            }

            public void setProductNameTh(String productNameTh) {
                this.productNameTh = productNameTh;
            }

            public void setProductNameTw(String productNameTw) {
                this.productNameTw = productNameTw;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public void setShelfState(String shelfState) {
                this.shelfState = shelfState;
            }
        }
    }
}
