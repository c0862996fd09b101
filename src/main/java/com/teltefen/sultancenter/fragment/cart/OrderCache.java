/*
 * Keeps checkout data in static fields shared by the whole process: the order items, their cart
 * JSON, the selected location and an order note. Each value lasts until it is set again.
 */
package com.teltefen.sultancenter.fragment.cart;

import com.google.gson.Gson;
import com.teltefen.sultancenter.data_model.cart.OrderItem;
import com.teltefen.sultancenter.data_model.order.CartItem;

import java.util.ArrayList;
import java.util.List;

public class OrderCache {

    private static List<OrderItem> items;
    private static String json;
    private static String selectedLocation;
    private static String orderNote = "";

    /**
     * Stores the list, then turns each item into a CartItem with empty key and value and with id
     * and quantity as strings, and caches the Gson JSON. A null list throws in the loop.
     */
    public static void setItems(List<OrderItem> list) {
        items = list;
        List<CartItem> cartItems = new ArrayList<>();
        for (OrderItem item: items) {
            CartItem cartItem = new CartItem();
            cartItem.setId(String.valueOf(item.getId()));
            cartItem.setType(item.getType());
            cartItem.setKey("");
            cartItem.setValue("");
            cartItem.setQuantity(String.valueOf(item.getQuantity()));
            cartItem.setSku(item.getSku());
            cartItems.add(cartItem);
        }
        toJson(cartItems);
    }

    private static void toJson(List<CartItem> cartItems) {
        json = new Gson().toJson(cartItems);
    }

    /**
     * Null until setItems has run.
     */
    public static String getJson() {
        return json;
    }

    public static void setSelectedLocation(String location) {
        selectedLocation = location;
    }

    public static String getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * An empty string until a note is set.
     */
    public static String getOrderNote() {
        return orderNote;
    }

    public static void setOrderNote(String orderNote) {
        OrderCache.orderNote = orderNote;
    }
}
