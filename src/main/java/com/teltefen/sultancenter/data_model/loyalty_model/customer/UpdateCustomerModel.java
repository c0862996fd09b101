package com.teltefen.sultancenter.data_model.loyalty_model.customer;

/**
 * Identity part of a profile edit: as IdentifyCustomerModel plus the old password the user
 * must give to set a new one.
 */
public class UpdateCustomerModel extends IdentifyCustomerModel {

    private String oldPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
