/*
 * Gathers a home screen payload into one Gson-decoded object. Frequently bought products,
 * promotable category product groups and widget content each come from their own JSON array, and a
 * numeric status comes alongside them. The getters return the decoded lists themselves, so a
 * change made by one caller is seen by every other holder of this response.
 */
package com.teltefen.sultancenter.data_model.homewidget;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.store2.CategoryProducts;
import com.teltefen.sultancenter.data_model.store2.ProductInfo;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;

import java.util.List;

public class HomeWidgetResponse {
    @SerializedName("frequentlybought")
    private List<ProductInfo> frequentlyBought;
    @SerializedName("promotableproduct")
    private List<CategoryProducts> promotableProducts;
    @SerializedName("widgetContent")
    private List<WidgetElement> widgetContent;
    @SerializedName("status")
    private int status;

    public List<ProductInfo> getFrequentlyBought() {
        return frequentlyBought;
    }

    public List<CategoryProducts> getPromotableProducts() {
        return promotableProducts;
    }

    public List<WidgetElement> getWidgetContent() {
        return widgetContent;
    }
    public int getStatus(){ return this.status;}
}
