// Stand-in for com.l2fprod.common.propertysheet.AbstractProperty (l2fprod-common, not served by a
// registry): holds the value and tells listeners when it changes.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Fires a value change only when setValue gets a value unequal to the old one.
 */
public abstract class AbstractProperty implements Property {
    private Object value;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        Object oldValue = this.value;
        this.value = value;
        if (value != oldValue && (value == null || !value.equals(oldValue))) {
            listeners.firePropertyChange("value", oldValue, value);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
}
