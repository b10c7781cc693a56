/*
 * Holds a nested message plus top-level subscription, delivery attempt, package name, subscription
 * id and purchase token fields. The message carries data, ids, publish times, an ordering key and
 * attributes. All three classes only store and return values and implement Serializable, so the
 * whole graph serializes together.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class GooglePlayBean implements Serializable {

    /**
     * Public, and also set through setMessage; null until set.
     */
    public MessageBean message;
    private String subscription;

    /**
     * A primitive int, so it reads 0 until set, and no range check is made.
     */
    private int deliveryAttempt;

    public int getDeliveryAttempt() {
        return deliveryAttempt;
    }

    public void setDeliveryAttempt(int deliveryAttempt) {
        this.deliveryAttempt = deliveryAttempt;
    }

    /**
     * Declared below earlier accessors. Java ignores field order, so these behave like the fields
     * declared above.
     */
    private String packageName;
    private String subscriptionId;
    private String purchaseToken;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }


    public static class MessageBean implements Serializable {
        public AttributesBean attributes;
        /**
         * Held as a String exactly as stored; nothing here decodes it.
         */
        private String data;
        private String messageId;
        /**
         * messageId and message_id are separate fields with their own accessors, and so are
         * publishTime and publish_time. Nothing copies one into the other, so a reader may need to
         * check both names.
         */
        private String message_id;
        private String publishTime;
        private String publish_time;
        private String orderingKey;

        public String getOrderingKey() {
            return orderingKey;
        }

        public void setOrderingKey(String orderingKey) {
            this.orderingKey = orderingKey;
        }


        public AttributesBean getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesBean attributes) {
            this.attributes = attributes;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getMessage_id() {
            return message_id;
        }

        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(String publish_time) {
            this.publish_time = publish_time;
        }

        /**
         * Holds a single key string. The attributes field on MessageBean is public and null until
         * set.
         */
        public static class AttributesBean implements Serializable {
            private String key;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }
        }
    }
}
