/*
 * Holds one cart line that Gson decodes from an element of CartData's "data" array, with product,
 * price, stock, vendor, attribute and warranty details. Because it is Serializable, and every
 * field is a String or an int, a whole instance can be passed through Java serialization, for
 * example as an Intent extra. Only the substitution choice, quantity, note, substitution text and
 * error have setters. Those are the only values code can change on a parsed item, and everything
 * else stays as the reply gave it.
 */
package com.teltefen.sultancenter.data_model.cart2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartItem implements Serializable {

    /**
     * This flag arrives as a string, not a boolean, and the setter lets it be overwritten locally.
     */
    @SerializedName("isSubstitutionSelected")
    private String substitutionSelected;

    public String getSubstitutionSelected() {
        return substitutionSelected;
    }

    public void setSubstitutionSelected(String substitutionSelected) {
        this.substitutionSelected = substitutionSelected;
    }

    /**
     * quantity and max_allowed_quantity are ints while stock_quantity is a string, so comparing
     * stock with quantity needs a parse by the caller. A missing int key reads as 0.
     */
    @SerializedName("quantity")
    private int quantity;

    @SerializedName("item_note")
    private String itemNote;
    @SerializedName("item_substitution")
    private String itemSubstitution;

    @SerializedName("type")
    private String type;

    @SerializedName("stock_quantity")
    private String stockQuantity;

    @SerializedName("productAttributeId")
    private String productAttributeId;

    /**
     * quote_item_id is an int, unlike the string id below, so a missing key reads as 0 rather than
     * null.
     */
    @SerializedName("quote_item_id")
    private int quoteItemId;

    @SerializedName("is_in_stock")
    private String inStock;

    @SerializedName("child_id")
    private String childId;

    /**
     * Both prices stay as the server's strings, unparsed.
     */
    @SerializedName("spclprice")
    private String specialPrice;

    @SerializedName("price")
    private String price;

    @SerializedName("imageurl")
    private String imageUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("max_allowed_quantity")
    private int maxAllowedQuantity;

    @SerializedName("attribute_label")
    private String attributeLabel;

    @SerializedName("selected_value")
    private String selectedValue;

    @SerializedName("id")
    private String id;

    @SerializedName("attribute_value")
    private String attributeValue;

    @SerializedName("sku")
    private String sku;


    /**
     * Holds the per-line error text from the reply. The setter lets code replace it, or set it to
     * null, after parsing.
     */
    @SerializedName("error")
    private String error;

    /**
     * The getter is declared above its field, which Java allows, and Gson finds the field by its
     * annotation wherever it sits.
     */
    public String getProductMeasurement() {
        return productMeasurement;
    }

    @SerializedName("product_measurement")
    private String productMeasurement;

    @SerializedName("vendorcode")
    private String vendorCode;

    @SerializedName("leadtimeofdelivery")
    private String leadTimeOfDelivery;
    @SerializedName("vendorlogo")
    private String vendorLogo;

    @SerializedName("warranty")
    private String warranty;


    public String getWarranty() {
        return warranty;
    }

    public String getVendorCode() {
        return vendorCode;
    }


    public String getLeadTimeOfDelivery() {
        return leadTimeOfDelivery;
    }

    public String getVendorLogo() {
        return vendorLogo;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * manage_stock and is_in_stock are strings, so their values are compared as text rather than
     * as booleans.
     */
    @SerializedName("manage_stock")
    private String manageStock;


    public String getManageStock() {
        return manageStock;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setItemNote(String itemNote) {
        this.itemNote = itemNote;
    }

    public String getItemNote() {
        return itemNote;
    }

    public void setItemSubstitution(String itemSubstitution) {
        this.itemSubstitution = itemSubstitution;
    }

    public String getItemSubstitution() {
        return itemSubstitution;
    }

    public String getType() {
        return type;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public String getProductAttributeId() {
        return productAttributeId;
    }

    public int getQuoteItemId() {
        return quoteItemId;
    }

    public String getInStock() {
        return inStock;
    }

    public String getChildId() {
        return childId;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getMaxAllowedQuantity() {
        return maxAllowedQuantity;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public String getId() {
        return id;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public String getSku() {
        return sku;
    }
}
