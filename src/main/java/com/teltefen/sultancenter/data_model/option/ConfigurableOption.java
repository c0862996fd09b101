package com.teltefen.sultancenter.data_model.option;

import com.teltefen.sultancenter.data_model.product.ConfigAttribute;

/**
 * One entry of "product_config_attributes": a child product of a configurable product (a size,
 * a colour...). It is ConfigAttribute, the product page's model of the same keys, under the name
 * utilities.custom_lib_model.ConfigurableOptionDialog, the product2 adapter and shopping-list
 * items use, with the names the shopping list reads the same values by.
 * Prices and quantities stay strings as the server sends them.
 */
public class ConfigurableOption extends ConfigAttribute {

    /**
     * The child product the entry stands for: the "childId" of the add-to-cart details.
     */
    public String getChildId() {
        return getId();
    }

    /**
     * The stock of the chosen entry: the shopping-list row reads it as the bound of its quantity
     * buttons, as it reads the item's own stock_quantity when nothing is chosen.
     */
    public String getSelectedPrice() {
        return getStockQuantity();
    }

    /**
     * The attribute id, sent as "key" with the option when it is added to the cart.
     */
    public String getKey() {
        return getProductAttributeId();
    }

    /**
     * The chosen value, sent as "value" with the option when it is added to the cart.
     */
    public String getValue() {
        return getSelectedValue();
    }
}
