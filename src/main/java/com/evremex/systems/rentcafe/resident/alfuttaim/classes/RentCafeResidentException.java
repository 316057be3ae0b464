package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * The server refused a request; the message is the body it sent back.
 */
public class RentCafeResidentException extends Exception {

    public RentCafeResidentException(String message) {
        super(message);
    }

}
