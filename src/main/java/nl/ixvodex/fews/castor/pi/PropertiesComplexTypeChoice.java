/*
 * Holds the ordered list of PropertiesComplexTypeChoiceItem entries for one occurrence of the
 * properties choice. PropertiesComplexTypeChoiceDescriptor reads the list through the array getter
 * and fills it through the adder.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type PropertiesComplexTypeChoice.
 */
public class PropertiesComplexTypeChoice implements java.io.Serializable {

    /**
     * The list starts empty and is never null, so before any add the count is 0 and the array
     * getter returns a zero-length array.
     */
    private java.util.List<nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem> _items = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem>();

    public void addPropertiesComplexTypeChoiceItem(final nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem vPropertiesComplexTypeChoiceItem) {
        this._items.add(vPropertiesComplexTypeChoiceItem);
    }

    public nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem getPropertiesComplexTypeChoiceItem(final int index) {
        return this._items.get(index);
    }

    public nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem[] getPropertiesComplexTypeChoiceItem() {
        return this._items.toArray(new nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem[0]);
    }

    public int getPropertiesComplexTypeChoiceItemCount() {
        return this._items.size();
    }
}
