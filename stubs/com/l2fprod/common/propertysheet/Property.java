// Stand-in for com.l2fprod.common.propertysheet.Property (l2fprod-common, not served by a
// registry): one named, typed value of a property sheet, read from and written to a bean.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyChangeListener;

public interface Property {
    String getName();

    String getDisplayName();

    String getShortDescription();

    Class getType();

    Object getValue();

    void setValue(Object value);

    boolean isEditable();

    String getCategory();

    void readFromObject(Object object);

    void writeToObject(Object object);

    Property getParentProperty();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
