package com.teltefen.sultancenter.data_model.loyalty_model.customer;

/**
 * Step-one identity of a loyalty registration or profile edit: card number, civil id, phone
 * number (without the 965 prefix), e-mail and the Base64 password. The activity copies these
 * into the identify_customer object of the request.
 */
public class IdentifyCustomerModel {

    private String loyaltyCardNumber;
    private String civilId;
    private String phoneNumber;
    private String email;
    private String password;

    public String getLoyaltyCardNumber() {
        return loyaltyCardNumber;
    }

    public void setLoyaltyCardNumber(String loyaltyCardNumber) {
        this.loyaltyCardNumber = loyaltyCardNumber;
    }

    public String getCivilId() {
        return civilId;
    }

    public void setCivilId(String civilId) {
        this.civilId = civilId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
