// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.ado;

/** An ADO recordset. */
public class Recordset {
    private boolean changePending = false;

    /** Cancels the pending change of the current row. */
    public void cancel() {
        changePending = false;
    }

    public boolean isChangePending() {
        return changePending;
    }
}
