// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.ado;

/** An ADO connection. */
public class Connection {
    private boolean open = true;

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
