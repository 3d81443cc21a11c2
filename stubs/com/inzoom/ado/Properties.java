// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.ado;

import java.util.LinkedHashMap;
import java.util.Map;

/** The dynamic properties of an ADO object, by name; an unknown name gets a new property. */
public class Properties {
    private final Map<String, Property> items = new LinkedHashMap<String, Property>();

    public Property getItem(String name) {
        return items.computeIfAbsent(name, n -> new Property(n, null));
    }
}
