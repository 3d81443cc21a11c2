/*
 * Formats a location set for display as its name, falling back to its id when the name is null;
 * any other object, including null, yields null.
 */
package nl.ixvodex.fews.configeditor.gui.stringconverters;

import nl.ixvodex.fews.castor.LocationSetComplexType;

import skt.swing.StringConvertor;

public class LocationSetConverter implements StringConvertor {

    @Override
    public String toString(Object obj) {
        if (obj instanceof LocationSetComplexType) {
            LocationSetComplexType locationSet = (LocationSetComplexType)obj;
            String formattedValue =  locationSet.getName();
            if (formattedValue == null) {
                formattedValue = locationSet.getId();
            }
            return formattedValue;
        }
        return null;
    }
}
