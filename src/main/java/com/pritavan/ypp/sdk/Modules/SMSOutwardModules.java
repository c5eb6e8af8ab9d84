/*
 * Gson maps the responses of the outward-SMS initiation and update-token-status calls onto this
 * class, whose nested Result holds registration status, SMS text and routing data, virtual
 * numbers, validity windows and a correlation id. Gson sets fields directly from the
 * @SerializedName keys, so the getters and setters are for code that reads or builds these objects
 * by hand. The pagination and exception wrapper fields match those in GetTokenModule. A missing
 * key leaves its field null, including the boxed Boolean.
 */
package com.pritavan.ypp.sdk.Modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SMSOutwardModules {

    @SerializedName("result")
    @Expose
    public Result result;
    /**
     * As an Object, this holds whatever generic structure Gson builds from the JSON value, or
     * null.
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
     * Several timing and validity values below are Strings even where they look numeric, so
     * callers must parse them and handle null or non-numeric text themselves.
     */
    public class Result {

        @SerializedName("token")
        @Expose
        public String token;
        @SerializedName("api_status")
        @Expose
        public String apiStatus;
        @SerializedName("api_status_message")
        @Expose
        public String apiStatusMessage;

        @SerializedName("registration_status")
        @Expose
        public String registrationStatus;
        @SerializedName("registration_message")
        @Expose
        public String registrationMessage;

        /**
         * "sms_message" and "smsContent" are distinct keys mapped to separate fields; one being
         * set says nothing about the other.
         */
        @SerializedName("sms_message")
        @Expose
        public String smsMessage;
        @SerializedName("smsContent")
        @Expose
        public String smsContent;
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
         * Gson parses this key as a JSON array. The single-String setter further down is the only
         * code here that builds a one-element array from a lone number.
         */
        @SerializedName("virtualMobileNumberList")
        @Expose
        public String[] virtualMobileNumberList;
        /**
         * Boxed, so an absent key reads as null rather than false, and unboxing it directly would
         * throw NullPointerException.
         */
        @SerializedName("multiple_account_selection")
        @Expose
        public Boolean multipleAccountSelection;
        @SerializedName("senderId")
        @Expose
        public String senderId;
        @SerializedName("smsHash")
        @Expose
        public String smsHash;
        @SerializedName("otpCode")
        @Expose
        public String otpCode;
        @SerializedName("inwardSmsMinValidity")
        @Expose
        public String inwardSmsMinValidity;
        @SerializedName("inwardSmsMaxValidity")
        @Expose
        public String inwardSmsMaxValidity;
        @SerializedName("correlationId")
        @Expose
        public String correlationId;

        /**
         * This overload stores the caller's array itself. The String overload below wraps one
         * value instead.
         */
        public void setVirtualMobileNumberList(String[] virtualMobileNumberList) {
            this.virtualMobileNumberList = virtualMobileNumberList;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        public String getSmsHash() {
            return smsHash;
        }

        public void setSmsHash(String smsHash) {
            this.smsHash = smsHash;
        }

        public String getOtpCode() {
            return otpCode;
        }

        public void setOtpCode(String otpCode) {
            this.otpCode = otpCode;
        }

        public String getInwardSmsMinValidity() {
            return inwardSmsMinValidity;
        }

        public void setInwardSmsMinValidity(String inwardSmsMinValidity) {
            this.inwardSmsMinValidity = inwardSmsMinValidity;
        }

        public String getInwardSmsMaxValidity() {
            return inwardSmsMaxValidity;
        }

        public void setInwardSmsMaxValidity(String inwardSmsMaxValidity) {
            this.inwardSmsMaxValidity = inwardSmsMaxValidity;
        }

        public String getToken() {
            return token;
        }

        public String getApi_status() {
            return apiStatus;
        }

        public void setApi_status(String api_status) {
            this.apiStatus = api_status;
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

        /**
         * Returns the stored array reference, so changes by the caller show up in this object.
         */
        public String[] getVirtualMobileNumberList() {
            return virtualMobileNumberList;
        }

        /**
         * Overload that turns one number into a list, for example "X" becomes {"X"}. A null
         * argument gives {null}, not a null list.
         */
        public void setVirtualMobileNumberList(String virtualMobileNumberList) {
            String[] arr = new String[1];
            arr[0] = virtualMobileNumberList;
            this.virtualMobileNumberList = arr;
        }

        public void setVirtualMobileNumber(String virtualMobileNumber) {
            this.virtualMobileNumber = virtualMobileNumber;
        }

        public String getApi_status_message() {
            return apiStatusMessage;
        }

        public void setApi_status_message(String api_status_message) {
            this.apiStatusMessage = api_status_message;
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

        public String getCorrelationId() {
            return correlationId;
        }

        public void setCorrelationId(String correlationId) {
            this.correlationId = correlationId;
        }

    }
}
