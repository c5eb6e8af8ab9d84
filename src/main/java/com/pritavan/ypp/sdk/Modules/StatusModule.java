/*
 * Maps the reply of the check-sms-status call into a result object plus untyped pagination and
 * exception values. Gson fills the fields from the JSON keys and leaves null any key the reply
 * omits.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusModule {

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

    public class Result {

        /**
         * status is a separate key from api_status; both are kept as raw strings, and no set of
         * allowed values is checked here.
         */
        @SerializedName("status")
        @Expose
        public String status;
        /**
         * Unlike the other reply types, the Java names here are camelCase while the keys stay
         * api_status and api_status_message, so getApiStatus reads this value, not getApi_status.
         */
        @SerializedName("api_status")
        @Expose
        public String apiStatus;
        @SerializedName("api_status_message")
        @Expose
        public String apiStatusMessage;
        /**
         * Comes from registration_reference_number and is null when the reply leaves it out.
         */
        @SerializedName("registration_reference_number")
        @Expose
        public String registrationReferenceNumber;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getApiStatus() {
            return apiStatus;
        }

        public void setApiStatus(String apiStatus) {
            this.apiStatus = apiStatus;
        }

        public String getApiStatusMessage() {
            return apiStatusMessage;
        }

        public void setApiStatusMessage(String apiStatusMessage) {
            this.apiStatusMessage = apiStatusMessage;
        }

        public String getRegistrationReferenceNumber() {
            return registrationReferenceNumber;
        }

        public void setRegistrationReferenceNumber(String registrationReferenceNumber) {
            this.registrationReferenceNumber = registrationReferenceNumber;
        }

    }

}
