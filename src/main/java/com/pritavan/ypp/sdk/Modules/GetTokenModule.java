/*
 * Gson maps the get-token response body onto this class, whose nested Result carries the device
 * token, a reference number, an API status pair and a validity string. ApiServices declares it as
 * the response type of both gettoken and deRegister, and hitServer hands the parsed object to the
 * caller only on HTTP 200. Mapping is driven by @SerializedName. @Expose only takes effect under a
 * Gson built to require it, and the default Gson from GsonConverterFactory.create() in ApiClient
 * is not built that way.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTokenModule {

    @SerializedName("result")
    @Expose
    public Result result;
    /**
     * Typed as Object, so Gson fills it with whatever generic structure the JSON holds (map, list,
     * string, number or boolean), or leaves it null when the key is absent.
     */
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
     * Each field stays null when its key is missing, because Gson leaves absent keys untouched.
     */
    public class Result {

        @SerializedName("deviceToken")
        @Expose
        public String deviceToken;
        @SerializedName("yppReferenceNumber")
        @Expose
        public String yppReferenceNumber;
        @SerializedName("api_status")
        @Expose
        public String apiStatus;
        @SerializedName("api_status_message")
        @Expose
        public String apiStatusMessage;
        /**
         * Kept as the raw JSON string; nothing here parses it into a time, so any expiry check
         * must parse it first.
         */
        @SerializedName("tokenValidTill")
        @Expose
        public String tokenValidTill;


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

        /**
         * The accessor names follow the JSON key spelling while the field is camelCase. Renaming
         * either side does not affect parsing, which uses the field and its annotation.
         */
        public String getApi_status() {
            return apiStatus;
        }

        public void setApi_status(String api_status) {
            this.apiStatus = api_status;
        }

        public String getApi_status_message() {
            return apiStatusMessage;
        }

        public void setApi_status_message(String api_status_message) {
            this.apiStatusMessage = api_status_message;
        }

        public String getTokenValidTill() {
            return tokenValidTill;
        }

        public void setTokenValidTill(String tokenValidTill) {
            this.tokenValidTill = tokenValidTill;
        }

    }

}
