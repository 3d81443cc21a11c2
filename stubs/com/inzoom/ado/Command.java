// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.ado;

/** An ADO command. */
public class Command {
    private final Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }
}
