package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * The server's certificate was not accepted, so the callers can offer a retry.
 */
public class RentCafeCertificateException extends Exception {

    public RentCafeCertificateException(Throwable cause) {
        super(cause);
    }

}
