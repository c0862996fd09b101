/*
 * Widget payload under StoreInfo's widgetList: a code, title, type and content limit as strings, a
 * list of WidgetElement entries, and two product lists that reuse CategoryProducts for promotable
 * products and ProductInfo for frequently bought ones. Gson fills every field, and the getters
 * only read them back.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WidgetData {
    @SerializedName("promotableproduct")
    private List<CategoryProducts> promotableProducts;
    @SerializedName("frequentlybought")
    private List<ProductInfo> frequentlyBought;
    /**
     * The JSON key is spelled totatElementCount; the annotation must keep that exact key for the
     * field to be filled, or it stays 0.
     */
    @SerializedName("totatElementCount")
    private int totalElementCount;
    @SerializedName("widgetCode")
    private String widgetCode;
    @SerializedName("widgetContent")
    private List<WidgetElement> widgetContent;
    /**
     * The limit is a string, so numeric use needs parsing.
     */
    @SerializedName("widgetContentLimit")
    private String widgetContentLimit;
    @SerializedName("widgetTitle")
    private String widgetTitle;
    @SerializedName("widgetType")
    private String widgetType;

    public List<ProductInfo> getFrequentlyBought() {
        return frequentlyBought;
    }

    public String getWidgetCode() {
        return widgetCode;
    }

    public List<WidgetElement> getWidgetContent() {
        return widgetContent;
    }

    public String getWidgetContentLimit() {
        return widgetContentLimit;
    }

    public String getWidgetTitle() {
        return widgetTitle;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public List<CategoryProducts> getPromotableProducts() {
        return promotableProducts;
    }

    public int getTotalElementCount() {
        return totalElementCount;
    }
}
