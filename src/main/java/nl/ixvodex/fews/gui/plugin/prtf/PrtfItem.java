/*
 * Holds one keyed PRTF item: a required key, an optional typed value and a description. Items are
 * ordered by key.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import nl.ixvodex.fews.castor.PRTFItemComplexType;
import nl.ixvodex.fews.castor.ParameterDataComplexType;

public class PrtfItem implements Comparable {
    private final String key;
    private Object data;
    private final String description;

    public PrtfItem(String key, Object data, String description) {
        if(key==null) throw new IllegalArgumentException("key missing");
        this.key = key;
        this.data = data;
        this.description = description;
    }

    /**
     * Converts only the first present data kind, checked in the order boolean, double, int,
     * string. The string case keeps whatever getStringData returns. With no data element, data
     * stays null. A null item key throws from the constructor.
     */
    public static PrtfItem createFromCastor(PRTFItemComplexType item) {
        ParameterDataComplexType castorData = item.getData();
        Object data = null;
        if(castorData != null) {
            if(castorData.getBooleanData() != null)
                data = new Boolean(castorData.getBooleanData().getContent());
            else if(castorData.getDoubleData() != null)
                data = new Double(castorData.getDoubleData().getContent());
            else if(castorData.getIntData() != null)
                data = new Integer(castorData.getIntData().getContent());
            else if(castorData.getStringData() != null)
                data = castorData.getStringData();
        }

        return new PrtfItem(item.getKey(), data, item.getDescription());
    }

    public String getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return getKey();
    }

    /**
     * Compares by key through toString, so any object's string form can be compared against.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }
}
