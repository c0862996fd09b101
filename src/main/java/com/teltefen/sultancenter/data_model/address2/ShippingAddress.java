/*
 * Gson maps the "ShippingAddress" object here; having no fields, this class keeps none of its
 * values.
 */
package com.teltefen.sultancenter.data_model.address2;

public class ShippingAddress{
}
