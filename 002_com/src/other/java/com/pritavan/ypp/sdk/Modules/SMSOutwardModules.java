/*
 * Maps the reply of the outward-sms-initiation call in ApiServices into a result object plus
 * untyped pagination and exception values. Result carries the status pair, the registration
 * outcome, the SMS text and timing values, and the virtual number data. Gson fills all of them by
 * direct field reflection from the keys named in @SerializedName. The setters serve callers that
 * build or adjust a reply by hand, and none of them runs during parsing. Fields absent from the
 * JSON stay null, including the boxed Boolean.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SMSOutwardModules {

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

        @SerializedName("token")
        @Expose
        public String token;
        @SerializedName("api_status")
        @Expose
        public String api_status;
        @SerializedName("api_status_message")
        @Expose
        public String api_status_message;
        /**
         * The Java names here differ from the JSON keys; for example, registrationStatus comes
         * from registration_status. Renaming the field is harmless, but changing the annotation
         * breaks the mapping.
         */
        @SerializedName("registration_status")
        @Expose
        public String registrationStatus;
        @SerializedName("registration_message")
        @Expose
        public String registrationMessage;
        @SerializedName("sms_message")
        @Expose
        public String smsMessage;
        @SerializedName("smsContent")
        @Expose
        public String smsContent;
        /**
         * Both timing values are kept as strings, so a caller must parse them before using them as
         * numbers, and a missing key gives null rather than zero.
         */
        @SerializedName("smsStatusCheckFreq")
        @Expose
        public String smsStatusCheckFreq;
        @SerializedName("outwardSmsWaitTime")
        @Expose
        public String outwardSmsWaitTime;
        @SerializedName("virtualMobileNumber")
        @Expose
        public String virtualMobileNumber;
        /**
         * Gson fills this array from a JSON array of any length, and an empty array gives length
         * 0; a JSON string here instead of an array makes parsing fail.
         */
        @SerializedName("virtualMobileNumberList")
        @Expose
        public String[] virtualMobileNumberList;
        /**
         * Boxed so that three states survive parsing: true, false, and null when the key is
         * absent. Unboxing it straight into a boolean throws NullPointerException on null.
         */
        @SerializedName("multiple_account_selection")
        @Expose
        public Boolean multipleAccountSelection;

        public String getToken() {
            return token;
        }

        public String getApi_status() {
            return api_status;
        }

        public void setApi_status(String api_status) {
            this.api_status = api_status;
        }

        public String getSmsContent() {
            return smsContent;
        }

        public void setSmsContent(String smsContent) {
            this.smsContent = smsContent;
        }

        public String getSmsStatusCheckFreq() {
            return smsStatusCheckFreq;
        }

        public void setSmsStatusCheckFreq(String smsStatusCheckFreq) {
            this.smsStatusCheckFreq = smsStatusCheckFreq;
        }

        public String getOutwardSmsWaitTime() {
            return outwardSmsWaitTime;
        }

        public void setOutwardSmsWaitTime(String outwardSmsWaitTime) {
            this.outwardSmsWaitTime = outwardSmsWaitTime;
        }

        public String getVirtualMobileNumber() {
            return virtualMobileNumber;
        }

        public String[] getVirtualMobileNumberList() {
            return virtualMobileNumberList;
        }

        /**
         * Despite the array field, this setter takes one String and replaces the whole list with a
         * new one-element array. So setVirtualMobileNumberList("x") makes
         * getVirtualMobileNumberList() return {"x"} and drops any earlier entries.
         */
        public void setVirtualMobileNumberList(String virtualMobileNumberList) {
            this.virtualMobileNumberList = new String[1];
            this.virtualMobileNumberList[0]=virtualMobileNumberList;
        }

        public void setVirtualMobileNumber(String virtualMobileNumber) {
            this.virtualMobileNumber = virtualMobileNumber;
        }

        public String getApi_status_message() {
            return api_status_message;
        }

        public void setApi_status_message(String api_status_message) {
            this.api_status_message = api_status_message;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRegistrationStatus() {
            return registrationStatus;
        }

        public void setRegistrationStatus(String registrationStatus) {
            this.registrationStatus = registrationStatus;
        }

        public String getRegistrationMessage() {
            return registrationMessage;
        }

        public void setRegistrationMessage(String registrationMessage) {
            this.registrationMessage = registrationMessage;
        }

        public String getSmsMessage() {
            return smsMessage;
        }

        public void setSmsMessage(String smsMessage) {
            this.smsMessage = smsMessage;
        }

        public Boolean getMultipleAccountSelection() {
            return multipleAccountSelection;
        }

        public void setMultipleAccountSelection(Boolean multipleAccountSelection) {
            this.multipleAccountSelection = multipleAccountSelection;
        }
    }

}
