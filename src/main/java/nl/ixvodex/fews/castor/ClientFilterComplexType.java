/*
 * Holds one client's log filtering settings: a client id string and an ordered list of
 * LogFilterComplexType entries. The list is created empty in the constructor and changed only
 * through the add, set, remove and clear methods, which delegate to ArrayList. marshal, unmarshal
 * and validate pass the object to Castor's Marshaller, Unmarshaller and Validator, which map it
 * through the descriptor Castor looks up for this class.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ClientFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _clientId;

    /**
     * Never null after construction, because clearLogFilter and the array setter empty the list
     * rather than replace it.
     */
    private java.util.ArrayList _logFilterList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientFilterComplexType() {
        super();
        _logFilterList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addLogFilter(
            nl.ixvodex.fews.castor.LogFilterComplexType vLogFilter)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are accepted.
        _logFilterList.add(vLogFilter);
    }

    public void addLogFilter(
            int index,
            nl.ixvodex.fews.castor.LogFilterComplexType vLogFilter)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later items right; with 2 items, index 2 appends and index 3 throws.
        _logFilterList.add(index, vLogFilter);
    }

    public void clearLogFilter(
    ) {
        _logFilterList.clear();
    }

    public java.util.Enumeration enumerateLogFilter(
    ) {
        // Enumerates through a live iterator, so modifying the list meanwhile throws
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_logFilterList.iterator());
    }

    public java.lang.String getClientId(
    ) {
        return this._clientId;
    }

    public nl.ixvodex.fews.castor.LogFilterComplexType getLogFilter(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _logFilterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Any index outside 0 to count minus 1 ends in IndexOutOfBoundsException.
        return (nl.ixvodex.fews.castor.LogFilterComplexType) _logFilterList.get(index);
    }

    public nl.ixvodex.fews.castor.LogFilterComplexType[] getLogFilter(
    ) {
        int size = _logFilterList.size();
        // Filled fresh on each call, so edits to the returned array do not reach the list, though
        // the filter objects are shared.
        nl.ixvodex.fews.castor.LogFilterComplexType[] mArray = new nl.ixvodex.fews.castor.LogFilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.LogFilterComplexType) _logFilterList.get(index);
        }
        return mArray;
    }

    public int getLogFilterCount(
    ) {
        return _logFilterList.size();
    }

    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Swallows the ValidationException and reports false.
            return false;
        }
        return true;
    }

    public void marshal(
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeLogFilter(
            nl.ixvodex.fews.castor.LogFilterComplexType vLogFilter) {
        // Removes only the first entry equal to the argument; false when none matches.
        boolean removed = _logFilterList.remove(vLogFilter);
        return removed;
    }

    public void setClientId(
            java.lang.String clientId) {
        this._clientId = clientId;
    }

    public void setLogFilter(
            int index,
            nl.ixvodex.fews.castor.LogFilterComplexType vLogFilter)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _logFilterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the entry at index without changing the count.
        _logFilterList.set(index, vLogFilter);
    }

    public void setLogFilter(
            nl.ixvodex.fews.castor.LogFilterComplexType[] vLogFilterArray) {
        //-- copy array
        _logFilterList.clear();
        // The old entries are cleared first, so a null array throws NullPointerException after the
        // list is already empty.
        for (int i = 0; i < vLogFilterArray.length; i++) {
                this._logFilterList.add(vLogFilterArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.ClientFilterComplexType unmarshalClientFilterComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller builds a ClientFilterComplexType from the reader and the cast returns it
        // typed.
        return (nl.ixvodex.fews.castor.ClientFilterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ClientFilterComplexType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
