/*
 * Customer record returned by sign-in, deserialized by Gson from snake_case keys into camelCase
 * fields. The flags show_popup, is_owner, is_verified and is_loyalty_verified are held as strings
 * rather than booleans, so callers compare text values. Setters let the same object be filled or
 * edited in code, such as copying in the phone from the signup reply or replacing the loyalty
 * card. toString builds a single-line text of the stored fields.
 */
package com.teltefen.sultancenter.data_model.login;

import com.google.gson.annotations.SerializedName;

public class LoginSubStoreResponse {
    /**
     * Primitive int, so an absent "login_status" key leaves 0 rather than null.
     */
    @SerializedName("login_status")
    private int loginStatus;
    @SerializedName("password")
    private String password;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("id")
    private String id;
    @SerializedName("username")
    private String username;
    @SerializedName("lastname")
    private String lastname;
    /**
     * Kept as the string sent in the reply; setLoyaltyCard can replace it after parsing.
     */
    @SerializedName("loyaltycard")
    private String loyaltyCard;
    @SerializedName("show_popup")
    private String showPopup;
    @SerializedName("is_loyalty_verified")
    private String isLoyaltyVerified;
    @SerializedName("is_owner")
    private String isOwner;
    @SerializedName("is_verified")
    private String isVerified;
    /**
     * Not in the signin reply: filled from the signup reply, which carries the new customer's phone.
     */
    @SerializedName("phone")
    private String phone;

    public String getLoyaltyCard() {
        return loyaltyCard;
    }

    public void setLoyaltyCard(String loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    /**
     * setOwner and setVerified write the is_owner and is_verified fields; the matching getters
     * drop the "is" prefix.
     */
    public void setOwner(String owner) {
        isOwner = owner;
    }

    public void setVerified(String verified) {
        isVerified = verified;
    }

    /**
     * Returns the raw string from "is_owner", or null when the reply has no such key.
     */
    public String getOwner() {
        return isOwner;
    }

    public String getVerified() {
        return isVerified;
    }

    public String getPassword() {
        return password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShowPopup() {
        return showPopup;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLastname() {
        return lastname;
    }

    @Override
    public String toString() {
        // String concatenation turns null fields into the text "null", so building this text does
        // not throw when keys were missing.
        return "LoginSubStoreResponse{" +
                "loginStatus=" + loginStatus +
                ", password='" + password + '\'' +
                ", firstname='" + firstname + '\'' +
                ", id='" + id + '\'' +
                ", username='" + username + '\'' +
                ", lastname='" + lastname + '\'' +
                ", showpopup='" + showPopup + '\'' +
                ", loyaltycard='" + loyaltyCard + '\'' +
                ", is_loyalty_verified='" + isLoyaltyVerified + '\'' +
                ", is_owner='" + isOwner + '\'' +
                ", is_verified='" + isVerified + '\'' +
                '}';
    }
}
