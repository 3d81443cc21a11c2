/*
 * Castor-bound holder for a location attribute table: an id, an optional name and an ordered list
 * of TableAttributeIdComplexType entries. LocationAttributeTableComplexTypeDescriptor maps id and
 * name to XML attributes and the list to repeated attributeId elements. It gives its list handler
 * this class's array getter and single-item adder. validate and isValid apply that descriptor's
 * rules: an id of 1 to 64 characters, a name that is non-empty when present, and at least one
 * attributeId entry.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeTableComplexType.
 */
@SuppressWarnings("serial")
public class LocationAttributeTableComplexType implements java.io.Serializable {

    private String _id;
    private String _name;
    /**
     * Created once in the constructor and kept; clearAttributeId and the array setter empty and
     * refill this same list.
     */
    private java.util.ArrayList _attributeIdList;

    public LocationAttributeTableComplexType() {
        super();
        _attributeIdList = new java.util.ArrayList();
    }

    /**
     * Appends one entry; this is the adder the descriptor's list handler is given.
     */
    public void addAttributeId(nl.ixvodex.fews.castor.TableAttributeIdComplexType vAttributeId) throws java.lang.IndexOutOfBoundsException {
        _attributeIdList.add(vAttributeId);
    }

    public void addAttributeId(int index, nl.ixvodex.fews.castor.TableAttributeIdComplexType vAttributeId) throws java.lang.IndexOutOfBoundsException {
        _attributeIdList.add(index, vAttributeId);
    }

    public void clearAttributeId() {
        _attributeIdList.clear();
    }

    public java.util.Enumeration enumerateAttributeId() {
        return new org.exolab.castor.util.IteratorEnumeration(_attributeIdList.iterator());
    }

    /**
     * Any index outside 0 to count-1 ends in IndexOutOfBoundsException, thrown either by the guard
     * or by the list itself.
     */
    public nl.ixvodex.fews.castor.TableAttributeIdComplexType getAttributeId(int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _attributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TableAttributeIdComplexType) _attributeIdList.get(index);
    }

    /**
     * Builds a fresh array of the current size on each call; an empty list gives a zero-length
     * array.
     */
    public nl.ixvodex.fews.castor.TableAttributeIdComplexType[] getAttributeId() {
        int size = _attributeIdList.size();
        TableAttributeIdComplexType[] mArray = new TableAttributeIdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TableAttributeIdComplexType) _attributeIdList.get(index);
        }
        return mArray;
    }

    public int getAttributeIdCount() {
        return _attributeIdList.size();
    }

    public String getId() {
        return this._id;
    }

    public String getName() {
        return this._name;
    }

    /**
     * Gives false, for example, for a table with no attributeId entries, since the descriptor
     * requires at least one.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry equal to the argument; returns false and changes nothing if
     * none matches.
     */
    public boolean removeAttributeId(nl.ixvodex.fews.castor.TableAttributeIdComplexType vAttributeId) {
        boolean removed = _attributeIdList.remove(vAttributeId);
        return removed;
    }

    public void setAttributeId(int index, nl.ixvodex.fews.castor.TableAttributeIdComplexType vAttributeId) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _attributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._attributeIdList.set(index, vAttributeId);
    }

    /**
     * Clears first, then copies in order. A null array leaves the list empty before
     * NullPointerException is thrown.
     */
    public void setAttributeId(nl.ixvodex.fews.castor.TableAttributeIdComplexType[] vAttributeIdArray) {
        _attributeIdList.clear();
        for (int i = 0; i < vAttributeIdArray.length; i++) {
            this._attributeIdList.add(vAttributeIdArray[i]);
        }
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setName(String name) {
        this._name = name;
    }

    public static nl.ixvodex.fews.castor.LocationAttributeTableComplexType unmarshalLocationAttributeTableComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.LocationAttributeTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationAttributeTableComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
