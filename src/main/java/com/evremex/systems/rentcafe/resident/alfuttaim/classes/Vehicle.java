package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * One of the resident's registered vehicles. Text fields are "" and the year 0 when not given.
 */
public class Vehicle extends ServerRecord {

    public String getMake() {
        return text("Make");
    }

    public String getModel() {
        return text("Model");
    }

    public int getYear() {
        return number("Year");
    }

    public String getColor() {
        return text("Color");
    }

    public String getLicensePlateNumber() {
        return text("LicensePlateNumber");
    }

    public String getLicensePlateState() {
        return text("LicensePlateState");
    }

}
