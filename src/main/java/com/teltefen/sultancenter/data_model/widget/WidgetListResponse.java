/*
 * Wraps a list of WidgetData from "widgetList" with a status int and a message that only toString
 * exposes. toString puts single quotes around every value, including the list and the int status.
 */
package com.teltefen.sultancenter.data_model.widget;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.store2.WidgetData;

import java.util.List;

public class WidgetListResponse{

	@SerializedName("message")
	private String message;

	@SerializedName("widgetList")
	private List<WidgetData> widgetList;

	@SerializedName("status")
	private int status;

	public List<WidgetData> getWidgetList(){
		return widgetList;
	}

	public int getStatus(){
		return status;
	}

	@Override
	public String toString(){
		return
				"WidgetListResponse{"+
						"message = '" + message + '\'' +
						",widgetList = '" + widgetList + '\'' +
						",status = '" + status + '\'' +
						"}";
	}
}
