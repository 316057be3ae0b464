package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.io.Serializable;

/**
 * One of the resident's registered vehicles. Text fields are "" and the year 0 when not given.
 */
public class Vehicle implements Serializable {

    private String mMake = "";
    private String mModel = "";
    private int mYear;
    private String mColor = "";
    private String mLicensePlateNumber = "";
    private String mLicensePlateState = "";

    public String getMake() {
        return mMake;
    }

    public void setMake(String make) {
        mMake = make;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public String getLicensePlateNumber() {
        return mLicensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        mLicensePlateNumber = licensePlateNumber;
    }

    public String getLicensePlateState() {
        return mLicensePlateState;
    }

    public void setLicensePlateState(String licensePlateState) {
        mLicensePlateState = licensePlateState;
    }

}
