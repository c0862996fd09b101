package com.teltefen.sultancenter.data_model.signup;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the signup call: status 0 when the email is already registered, otherwise the new
 * customer's id, email, names and phone.
 */
public class SignUpResponse {

    @SerializedName("status")
    private int status;
    @SerializedName(value = "customer_id", alternate = {"id"})
    private String customerId;
    @SerializedName("email")
    private String email;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("phone")
    private String phone;

    public int getStatus() {
        return status;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }
}
