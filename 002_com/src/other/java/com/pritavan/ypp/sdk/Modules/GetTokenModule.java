/*
 * Maps the JSON reply of the get-token and de-register calls in ApiServices, both of which declare
 * this type, into a result object plus untyped pagination and exception values. Gson sets the
 * fields directly from the matching keys and leaves null any that the reply omits.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTokenModule {

    @SerializedName("result")
    @Expose
    public Result result;
    @SerializedName("pagination")
    @Expose
    public Object pagination;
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
     * Only String fields, so a yppReferenceNumber sent as a JSON number still arrives as text,
     * because Gson converts a JSON number into a String field.
     */
    public class Result {

        @SerializedName("deviceToken")
        @Expose
        public String deviceToken;
        @SerializedName("yppReferenceNumber")
        @Expose
        public String yppReferenceNumber;
        /**
         * The status pair is read as text with no check here. A reply that omits deviceToken or
         * yppReferenceNumber leaves those fields null, so a caller must test them before use.
         */
        @SerializedName("api_status")
        @Expose
        public String api_status;
        @SerializedName("api_status_message")
        @Expose
        public String api_status_message;

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getYppReferenceNumber() {
            return yppReferenceNumber;
        }

        public void setYppReferenceNumber(String yppReferenceNumber) {
            this.yppReferenceNumber = yppReferenceNumber;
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

    }
}
