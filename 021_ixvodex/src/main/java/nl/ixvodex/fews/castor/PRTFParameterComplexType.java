/*
 * Holds one parameter element for Castor XML binding: a name, an ordered list of
 * PRTFItemComplexType children and an optional int default. Callers fill it through the add and
 * set methods or get one from unmarshalPRTFParameterComplexType, then write it out with marshal.
 * The default is paired with a has-flag because an int cannot be null. setDefault raises that flag
 * and deleteDefault lowers it. validate and isValid hand the whole object to Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class PRTFParameterComplexType implements java.io.Serializable {

    private String _name;
    private java.util.ArrayList _itemList;
    /**
     * Stays 0 until setDefault runs; _has_default is what tells a stored 0 apart from no default
     * at all.
     */
    private int _default;
    private boolean _has_default;

    public PRTFParameterComplexType() {
        super();
        // Created here so the add, get and count methods never meet a null list; items stay in
        // insertion order.
        _itemList = new ArrayList();
    }

    public void addItem(nl.ixvodex.fews.castor.PRTFItemComplexType vItem) throws java.lang.IndexOutOfBoundsException {
        _itemList.add(vItem);
    }

    /**
     * Inserts at index and shifts later items one place right; ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the current count.
     */
    public void addItem(int index, nl.ixvodex.fews.castor.PRTFItemComplexType vItem) throws java.lang.IndexOutOfBoundsException {
        _itemList.add(index, vItem);
    }

    public void clearItem() {
        _itemList.clear();
    }

    /**
     * Only lowers the flag; getDefault keeps returning the last number set, so callers must ask
     * hasDefault first.
     */
    public void deleteDefault() {
        this._has_default = false;
    }

    public Enumeration enumerateItem() {
        return new org.exolab.castor.util.IteratorEnumeration(_itemList.iterator());
    }

    public int getDefault() {
        return this._default;
    }

    /**
     * Any index outside 0..count-1 ends in IndexOutOfBoundsException, thrown either by this check
     * or by the list's get.
     */
    public nl.ixvodex.fews.castor.PRTFItemComplexType getItem(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _itemList.size())
            return (nl.ixvodex.fews.castor.PRTFItemComplexType) _itemList.get(index);
        else
            throw new java.lang.IndexOutOfBoundsException();
    }

    /**
     * Copies the references into a new array of exact size, so replacing array slots leaves the
     * list alone, though the item objects themselves are shared.
     */
    public nl.ixvodex.fews.castor.PRTFItemComplexType[] getItem() {
        int size = _itemList.size();
        nl.ixvodex.fews.castor.PRTFItemComplexType[] mArray = new nl.ixvodex.fews.castor.PRTFItemComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.PRTFItemComplexType) _itemList.get(index);
        }
        return mArray;
    }

    public int getItemCount() {
        return _itemList.size();
    }

    public String getName() {
        return this._name;
    }

    public boolean hasDefault() {
        return this._has_default;
    }

    /**
     * Turns Validator's exception into false and drops its reason; call validate directly to see
     * what failed.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element that equals vItem and reports whether one was found.
     */
    public boolean removeItem(nl.ixvodex.fews.castor.PRTFItemComplexType vItem) {
        boolean removed = _itemList.remove(vItem);
        return removed;
    }

    public void setDefault(int _default) {
        this._default = _default;
        this._has_default = true;
    }

    public void setItem(int index, nl.ixvodex.fews.castor.PRTFItemComplexType vItem) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _itemList.size()) {
            _itemList.set(index, vItem);
        } else {
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole list; a null array throws NullPointerException after the list has already
     * been cleared.
     */
    public void setItem(nl.ixvodex.fews.castor.PRTFItemComplexType[] itemArray) {
        _itemList.clear();
        for (int i = 0; i < itemArray.length; i++) {
            this._itemList.add(itemArray[i]);
        }
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Castor builds a new instance from the reader's XML, and the result is cast back to this
     * class.
     */
    public static nl.ixvodex.fews.castor.PRTFParameterComplexType unmarshalPRTFParameterComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PRTFParameterComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFParameterComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
