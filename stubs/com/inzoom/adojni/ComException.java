// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.adojni;

/** A failed COM call of the ADO bridge. */
public class ComException extends RuntimeException {
    public ComException(String message) {
        super(message);
    }
}
