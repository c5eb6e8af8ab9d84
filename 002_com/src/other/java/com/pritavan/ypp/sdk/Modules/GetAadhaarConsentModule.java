/*
 * Holds the parsed JSON reply of a consent request as a three-part envelope: a result object plus
 * untyped pagination and exception values. Gson fills the public fields by reflection, matching
 * each @SerializedName key, so the getters and setters serve callers only and take no part in
 * parsing. A key missing from the reply leaves its field null, and any key not declared here is
 * dropped. No validation happens here, so callers read the status fields in Result to decide
 * whether the other values mean anything.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAadhaarConsentModule {

    @SerializedName("result")
    @Expose
    public Result result;
    /**
     * Declared as Object, so Gson gives it whatever shape the JSON has: a map for an object, a
     * list for an array, a Double for any number, or null when the key is absent or null.
     */
    @SerializedName("pagination")
    @Expose
    public Object pagination;
    /**
     * Also untyped, so callers that need details from it must cast or walk the generic map or list
     * that Gson builds.
     */
    @SerializedName("exception")
    @Expose
    public Object exception;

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
     * Non-static inner class with only String fields, so values such as expiryDate, msLocalTime
     * and uidiaLocalTime arrive as raw text, and any date or time parsing is up to the caller.
     */
    public class Result {

        @SerializedName("customerConsentToken")
        @Expose
        public String customerConsentToken;
        /**
         * api_status and api_status_message carry the outcome as the body reports it; they are
         * read as plain strings, and no set of allowed values is checked here.
         */
        @SerializedName("api_status")
        @Expose
        public String api_status;
        @SerializedName("api_status_message")
        @Expose
        public String api_status_message;
        @SerializedName("certificate")
        @Expose
        public String certificate;
        @SerializedName("expiryDate")
        @Expose
        public String expiryDate;
        @SerializedName("yppRefNum")
        @Expose
        public String yppRefNum;
        @SerializedName("hashKey")
        @Expose
        public String hashKey;
        @SerializedName("msKey")
        @Expose
        public String msKey;
        @SerializedName("msLocalTime")
        @Expose
        public String msLocalTime;
        @SerializedName("uidiaKey")
        @Expose
        public String uidiaKey;
        @SerializedName("uidiaLocalTime")
        @Expose
        public String uidiaLocalTime;
        @SerializedName("key")
        @Expose
        public String key;
        @SerializedName("random")
        @Expose
        public String random;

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
