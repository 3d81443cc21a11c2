package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * An ordered list of lookup table rows. Row order is kept as added or read, and nothing here sorts
 * or deduplicates rows.
 */
@SuppressWarnings("all") public class LookupTableComplexType implements java.io.Serializable {

    /**
     * This is a raw list. The typed add and set methods keep it to LookupTableRowComplexType,
     * which the getter's cast depends on.
     */
    private ArrayList _lookupTableRowList;


    public LookupTableComplexType() {
        super();
        // The list is created here and is never null, so an empty table has count 0 and an empty
        // array.
        _lookupTableRowList = new ArrayList();
    }


    /**
     *
     *
     * @param vLookupTableRow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLookupTableRow(final LookupTableRowComplexType vLookupTableRow)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate rows are stored as given.
        _lookupTableRowList.add(vLookupTableRow);
    }

    /**
     *
     *
     * @param index
     * @param vLookupTableRow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLookupTableRow(final int index, final LookupTableRowComplexType vLookupTableRow)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later rows down by one. An index below 0 or above size throws, and an
        // index equal to size appends.
        _lookupTableRowList.add(index, vLookupTableRow);
    }

    /**
     * Method clearLookupTableRow.
     */
    public void clearLookupTableRow() {
        _lookupTableRowList.clear();
    }

    /**
     * Method enumerateLookupTableRow.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLookupTableRow() {
        // Walks the live list. Adding or removing rows during enumeration makes its iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_lookupTableRowList.iterator());
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return LookupTableRowComplexType
     */
    public LookupTableRowComplexType getLookupTableRow(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _lookupTableRowList.size()) {
            return (LookupTableRowComplexType) _lookupTableRowList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getLookupTableRow.Returns the contents of the
     * collection in an Array.
     *
     * @return LookupTableRowComplexType[]
     */
    public LookupTableRowComplexType[] getLookupTableRow() {
        LookupTableRowComplexType[] array = new LookupTableRowComplexType[0];
        // The zero-length array only sets the element type, and toArray returns a new array. Rows
        // themselves are shared.
        return (LookupTableRowComplexType[]) _lookupTableRowList.toArray(array);
    }

    /**
     * Method getLookupTableRowCount.
     *
     * @return int
     */
    public int getLookupTableRowCount() {
        return _lookupTableRowList.size();
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The validation message is lost here. Call validate() to see it.
            return false;
        }
        return true;
    }

    /**
     *
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     *
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeLookupTableRow(final LookupTableRowComplexType vLookupTableRow) {
        // Removes only the first row equal to the argument. Returns false with no change when none
        // matches.
        boolean removed = _lookupTableRowList.remove(vLookupTableRow);
        return removed;
    }

    /**
     *
     *
     * @param index
     * @param vLookupTableRow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLookupTableRow(final int index, final LookupTableRowComplexType vLookupTableRow)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index >= 0 && index <= _lookupTableRowList.size()) {
            // Replaces in place, so the row count is unchanged.
            _lookupTableRowList.set(index, vLookupTableRow);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setLookupTableRow(final LookupTableRowComplexType[] vLookupTableRowArray) {
        //-- copy array
        _lookupTableRowList.clear();

        // The list is cleared before the array is read, so a null array leaves the table empty and
        // then throws NullPointerException. Rows are copied, so later changes to the array are not
        // seen.
        for (int i = 0; i < vLookupTableRowArray.length; i++) {
                _lookupTableRowList.add(vLookupTableRowArray[i]);
        }
    }

    /**
     * Method unmarshalLookupTableComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return LookupTableComplexType
     */
    public static nl.ixvodex.fews.castor.LookupTableComplexType unmarshalLookupTableComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader rather than filling this one.
        return (nl.ixvodex.fews.castor.LookupTableComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LookupTableComplexType.class, reader);
    }

    /**
     *
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
