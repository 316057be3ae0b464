package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A record the server sends as one element per field: the values are kept by element name and
 * read through typed getters, so a field the reply leaves out reads as "", 0, false or the
 * getter's default.
 */
public class ServerRecord implements Serializable {

    private final HashMap<String, String> mValues = new HashMap<>();

    public void set(String name, String value) {
        mValues.put(name, value);
    }

    public String text(String name) {
        String value = mValues.get(name);
        return value == null ? "" : value;
    }

    protected boolean flag(String name) {
        return text(name).equalsIgnoreCase("true");
    }

    protected int number(String name) {
        try {
            return Integer.parseInt(text(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected <E extends Enum<E>> E choice(String name, E fallback) {
        try {
            return Enum.valueOf(fallback.getDeclaringClass(), text(name));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

}
