/*
 * Holds one loyalty transaction as Gson decodes it (date, invoice number, total, points earned and
 * store name) together with paging values from the same JSON object. All values are kept as text.
 * Only the transaction fields have getters; the paging values appear only in toString output.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model;

import com.google.gson.annotations.SerializedName;

public class TransactionDetailsModel {
    @SerializedName("trans_date")
    private String transDate;
    @SerializedName("invoice_number")
    private String invoiceNumber;
    @SerializedName("trans_total")
    private String transTotal;
    @SerializedName("points_earned")
    private String pointsEarned;
    @SerializedName("store_name")
    private String storeName;
    /**
     * The paging values (records, total pages, total records, page size and current page) are each
     * mapped from their snake_case key and kept as text.
     */
    @SerializedName("records")
    private String records;
    @SerializedName("total_pages")
    private String totalPages;
    @SerializedName("total_record")
    private String totalRecord;
    @SerializedName("page_size")
    private String pageSize;
    @SerializedName("current_page")
    private String currentPage;

    public String getTransDate() {
        return transDate;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getTransTotal() {
        return transTotal;
    }

    public String getPointsEarned() {
        return pointsEarned;
    }

    public String getStoreName() {
        return storeName;
    }

    @Override
    public String toString() {
        // The labels reuse the JSON key names, so the logged output can be compared directly with
        // the raw reply.
        return "TransactionDetailsModel{" +
                "trans_date='" + transDate + '\'' +
                ", invoice_number='" + invoiceNumber + '\'' +
                ", trans_total='" + transTotal + '\'' +
                ", points_earned='" + pointsEarned + '\'' +
                ", store_name='" + storeName + '\'' +
                ", records='" + records + '\'' +
                ", total_pages='" + totalPages + '\'' +
                ", total_record='" + totalRecord + '\'' +
                ", page_size='" + pageSize + '\'' +
                ", current_page='" + currentPage + '\'' +
                '}';
    }
}
