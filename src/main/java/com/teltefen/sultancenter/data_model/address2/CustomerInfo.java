/*
 * Gson maps the "CustomerInfo" object here; having no fields, this class keeps none of its
 * properties.
 */
package com.teltefen.sultancenter.data_model.address2;

public class CustomerInfo{
}
