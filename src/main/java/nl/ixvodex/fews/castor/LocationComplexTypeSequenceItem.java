/*
 * Wraps one value of any type in a single field with a plain getter and setter; nothing is checked
 * or copied.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class LocationComplexTypeSequenceItem implements Serializable {
    private Object _anyObject;

    public Object getAnyObject() {
        return this._anyObject;
    }

    public void setAnyObject(Object object) {
        this._anyObject = object;
    }
}
