/*
 * Wraps one Product under the product_description key, so Gson parses the response into this
 * holder and callers unwrap it with the getter.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

public class ProductDescription {
    @SerializedName("product_description")
    private Product productDescription;

    public Product getProductDescription() {
        return productDescription;
    }
}
