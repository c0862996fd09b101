package com.teltefen.sultancenter.data_model.store2;

/**
 * The "timeslotdata" object of the home reply. No screen reads its fields yet.
 */
public class TimeslotData {
}
