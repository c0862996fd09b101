package com.teltefen.sultancenter.data_model.loyalty_model.customer;

/**
 * The whole registration request in one place: identify_customer, verify_customer and
 * customer_info, updated after every step.
 */
public class UserDataModel {

    private IdentifyCustomerModel identifyCustomer;
    private VerifyCustomerModel verifyCustomer;
    private CustomerInfoModel customerInfo;

    public IdentifyCustomerModel getIdentifyCustomer() {
        return identifyCustomer;
    }

    public void setIdentifyCustomer(IdentifyCustomerModel identifyCustomer) {
        this.identifyCustomer = identifyCustomer;
    }

    public VerifyCustomerModel getVerifyCustomer() {
        return verifyCustomer;
    }

    public void setVerifyCustomer(VerifyCustomerModel verifyCustomer) {
        this.verifyCustomer = verifyCustomer;
    }

    public CustomerInfoModel getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfoModel customerInfo) {
        this.customerInfo = customerInfo;
    }

}
