/*
 * Singleton that holds five filter values and encodes them through Base64Encoder as Base64 of a
 * JSON object. encodeFilterParams returns "" only when all five are empty strings.
 */
package com.teltefen.sultancenter.utilities.filter;

import java.util.HashMap;

import org.json.JSONObject;

public class FilterParams {
    private final static FilterParams INSTANCE = new FilterParams();
    private String startTime, endTime, date, price, orderType;

    public static FilterParams getInstance() {
        INSTANCE.getClass().getSimpleName();
        return INSTANCE;
    }

    private FilterParams(){
    }

    /**
     * Stores the values and runs encodeFilterParams; to get the encoded text, call
     * encodeFilterParams again.
     */
    public void setParams(String startTime, String endTime, String date, String price, String orderType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.date = date;
        this.price = price;
        this.orderType = orderType;
        encodeFilterParams();
    }
    public String encodeFilterParams() {
        // A null value counts as non-empty here: if any of the five is null the check fails and
        // the values are encoded anyway.
        if (startTime != null && endTime != null &&
                date != null && price != null && orderType != null
        && startTime.equals("") && endTime.equals("")&&date.equals("")
        && price.equals("")&&orderType.equals("")) {
            return "";
        }
        HashMap<String,String> dataMap= new HashMap<>();
        dataMap.put("start_time",startTime);
        dataMap.put("end_time",endTime);
        dataMap.put("date",date);
        dataMap.put("price",price);
        dataMap.put("order_type",orderType);
        JSONObject jsonObject = new JSONObject(dataMap);
        Base64Encoder enc = new Base64Encoder();
        return enc.encode(jsonObject.toString());
    }
}
