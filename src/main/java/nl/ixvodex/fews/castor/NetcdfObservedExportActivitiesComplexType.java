/*
 * Holds an ordered list of NetcdfObservedExportActivityComplexType entries and converts the whole
 * object to and from XML through Castor. Callers fill the list with the add and set methods and
 * read it by index, as a copied array or as an enumeration. They then call marshal, or build an
 * instance from XML with the static unmarshal method. validate and isValid hand the object to
 * Castor's Validator, and marshal and unmarshal also declare ValidationException.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NetcdfObservedExportActivitiesComplexType implements java.io.Serializable {
    /**
     * Raw list; entries go in through parameters typed NetcdfObservedExportActivityComplexType,
     * which is why the casts in the getters hold, and duplicates and nulls are kept as given.
     */
    private java.util.ArrayList _netcdfExportActivityList;

    public NetcdfObservedExportActivitiesComplexType() {
        super();
        this._netcdfExportActivityList = new java.util.ArrayList();
    }

    public void addNetcdfExportActivity(NetcdfObservedExportActivityComplexType vNetcdfExportActivity) throws java.lang.IndexOutOfBoundsException {
        this._netcdfExportActivityList.add(vNetcdfExportActivity);
    }

    public void addNetcdfExportActivity(int index, NetcdfObservedExportActivityComplexType vNetcdfExportActivity) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, ...) accepts 0 through the current size, where size appends; any
        // other index throws IndexOutOfBoundsException and nothing is inserted.
        this._netcdfExportActivityList.add(index, vNetcdfExportActivity);
    }

    public void clearNetcdfExportActivity() {
        this._netcdfExportActivityList.clear();
    }

    public java.util.Enumeration enumerateNetcdfExportActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(this._netcdfExportActivityList.iterator());
    }

    public NetcdfObservedExportActivityComplexType getNetcdfExportActivity(int index) throws java.lang.IndexOutOfBoundsException {
        // Refuses negative indices and those above the size; an index equal to the size passes
        // this test, but ArrayList.get then throws IndexOutOfBoundsException, so for a list of 3
        // only 0, 1 and 2 return a value.
        if ((index < 0) || (index > this._netcdfExportActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (NetcdfObservedExportActivityComplexType) _netcdfExportActivityList.get(index);
    }

    public NetcdfObservedExportActivityComplexType[] getNetcdfExportActivity() {
        int size = this._netcdfExportActivityList.size();
        NetcdfObservedExportActivityComplexType[] mArray = new NetcdfObservedExportActivityComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (NetcdfObservedExportActivityComplexType) this._netcdfExportActivityList.get(index);
        }

        return mArray;
    }

    public int getNetcdfExportActivityCount() {
        return this._netcdfExportActivityList.size();
    }

    public boolean isValid() {
        try {
            // Only ValidationException becomes false, and its message is dropped; any other
            // exception raised while validating still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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

    public boolean removeNetcdfExportActivity(NetcdfObservedExportActivityComplexType vNetcdfExportActivity) {
        // ArrayList.remove matches with equals and removes only the first match, so with
        // duplicates one copy stays; false means nothing matched.
        boolean removed = _netcdfExportActivityList.remove(vNetcdfExportActivity);
        return removed;
    }

    public void setNetcdfExportActivity(int index, NetcdfObservedExportActivityComplexType vNetcdfExportActivity) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._netcdfExportActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._netcdfExportActivityList.set(index, vNetcdfExportActivity);
    }

    public void setNetcdfExportActivity(NetcdfObservedExportActivityComplexType[] vNetcdfExportActivityArray) {
        //-- copy array
        _netcdfExportActivityList.clear();

        // A null array throws NullPointerException here, after the clear above has already emptied
        // the list.
        for (int i = 0; i < vNetcdfExportActivityArray.length; i++) {
            this._netcdfExportActivityList.add(vNetcdfExportActivityArray[i]);
        }
    }

    public static NetcdfObservedExportActivitiesComplexType unmarshalNetcdfObservedExportActivitiesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader's XML; the cast holds because this class is
        // passed as the target type.
        return (NetcdfObservedExportActivitiesComplexType) Unmarshaller.unmarshal(NetcdfObservedExportActivitiesComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
