// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.ado;

/** One dynamic property of an ADO object. */
public class Property {
    private final String name;
    private Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean getBoolean() {
        return Boolean.TRUE.equals(value);
    }

    public void setBoolean(boolean value) {
        this.value = value;
    }
}
