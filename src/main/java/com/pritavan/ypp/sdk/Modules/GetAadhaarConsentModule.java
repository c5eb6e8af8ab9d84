/*
 * Maps a JSON response onto plain Java objects for Gson. The top-level fields result, pagination
 * and exception map to same-named JSON keys, and result nests a Result object made only of string
 * fields. Nothing here validates or converts values, and any key absent from the JSON leaves its
 * field null. Every field carries @Expose, so each one is read and written even when the Gson
 * instance is built to skip fields without that annotation.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAadhaarConsentModule {
    /**
     * Filled from the "result" JSON object; it stays null when that key is missing or holds JSON
     * null, so callers should check it before reading its fields.
     */
    @SerializedName("result")
    @Expose
    private Result result;
    /**
     * Declared as Object, so Gson's default handling builds whatever arrives: a map for a JSON
     * object, a list for an array, a String, a Double for any number, or a Boolean.
     */
    @SerializedName("pagination")
    @Expose
    private Object pagination;
    /**
     * Untyped like pagination, so a caller must check its runtime type, such as a map of keys,
     * before using it.
     */
    @SerializedName("exception")
    @Expose
    private Object exception;


    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Object getPagination() {
        return pagination;
    }

    public void setPagination(Object pagination) {
        this.pagination = pagination;
    }

    public Object getException() {
        return exception;
    }

    public void setException(Object exception) {
        this.exception = exception;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing GetAadhaarConsentModule;
     * dates, times and keys are all kept as the raw strings from the JSON.
     */
    public class Result{
        @SerializedName("customerConsentToken")
        @Expose
        private String customerConsentToken;
        @SerializedName("api_status")
        @Expose
        private String api_status;
        @SerializedName("api_status_message")
        @Expose
        private String api_status_message;
        @SerializedName("certificate")
        @Expose
        private String certificate;
        /**
         * Kept unparsed; a caller comparing it with the current time must parse it in the format
         * the server sends.
         */
        @SerializedName("expiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("yppRefNum")
        @Expose
        private String yppRefNum;
        @SerializedName("hashKey")
        @Expose
        private String hashKey;
        @SerializedName("msKey")
        @Expose
        private String msKey;
        @SerializedName("msLocalTime")
        @Expose
        private String msLocalTime;
        @SerializedName("uidiaKey")
        @Expose
        private String uidiaKey;
        @SerializedName("uidiaLocalTime")
        @Expose
        private String uidiaLocalTime;
        @SerializedName("key")
        @Expose
        private String key;
        @SerializedName("random")
        @Expose
        private String random;

        /**
         * Each getter and setter below reads or replaces one field, with no copying, trimming or
         * null checks.
         */
        public String getMsKey() {
            return msKey;
        }

        public void setMsKey(String msKey) {
            this.msKey = msKey;
        }

        public String getMsLocalTime() {
            return msLocalTime;
        }

        public void setMsLocalTime(String msLocalTime) {
            this.msLocalTime = msLocalTime;
        }

        public String getCustomerConsentToken() {
            return customerConsentToken;
        }

        public void setCustomerConsentToken(String customerConsentToken) {
            this.customerConsentToken = customerConsentToken;
        }

        public String getApi_status() {
            return api_status;
        }

        public void setApi_status(String api_status) {
            this.api_status = api_status;
        }

        public String getApi_status_message() {
            return api_status_message;
        }

        public void setApi_status_message(String api_status_message) {
            this.api_status_message = api_status_message;
        }

        public String getCertificate() {
            return certificate;
        }

        public void setCertificate(String certificate) {
            this.certificate = certificate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getYppRefNum() {
            return yppRefNum;
        }

        public void setYppRefNum(String yppRefNum) {
            this.yppRefNum = yppRefNum;
        }

        public String getHashKey() {
            return hashKey;
        }

        public void setHashKey(String hashKey) {
            this.hashKey = hashKey;
        }

        public String getUidiaKey() {
            return uidiaKey;
        }

        public void setUidiaKey(String uidiaKey) {
            this.uidiaKey = uidiaKey;
        }

        public String getUidiaLocalTime() {
            return uidiaLocalTime;
        }

        public void setUidiaLocalTime(String uidiaLocalTime) {
            this.uidiaLocalTime = uidiaLocalTime;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getRandom() {
            return random;
        }

        public void setRandom(String random) {
            this.random = random;
        }
    }
}
