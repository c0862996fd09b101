package com.teltefen.sultancenter.data_model.loyalty_model.customer;

/**
 * The OTP step: the code the server sent (sentOtp) and the code the user typed (otp).
 */
public class VerifyCustomerModel {

    private String otp;
    private String sentOtp;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getSentOtp() {
        return sentOtp;
    }

    public void setSentOtp(String sentOtp) {
        this.sentOtp = sentOtp;
    }

}
