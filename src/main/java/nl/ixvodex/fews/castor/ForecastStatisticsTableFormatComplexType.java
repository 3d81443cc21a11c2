package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecastStatisticsTableFormatComplexType.
 */
@SuppressWarnings("ALL")
public class ForecastStatisticsTableFormatComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private String _id;

    /**
     * Field _tableStyle.
     */
    private TableStyleEnumStringType _tableStyle;

    /**
     * Field _rowList.
     */
    private ArrayList _rowList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastStatisticsTableFormatComplexType() {
        super();
        // The row list is created eagerly. The id and tableStyle fields have no defaults and stay
        // null until set.
        _rowList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Adds a row at the end of the collection.
     * 
     * @param vRow
     */
    public void addRow(final FunctionRowComplexType vRow)
    throws java.lang.IndexOutOfBoundsException {
        // Null and duplicate rows are accepted; the list performs no checks.
        _rowList.add(vRow);
    }

    /**
     * Inserts a row at the given index.
     * 
     * @param index
     * @param vRow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRow(final int index, final FunctionRowComplexType vRow)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 through size(); size() appends, and others throw
        // IndexOutOfBoundsException from ArrayList.
        _rowList.add(index, vRow);
    }

    /**
     * Method clearRow.
     */
    public void clearRow() {
        _rowList.clear();
    }

    /**
     * Method enumerateRow.
     * 
     * @return an Enumeration over all FunctionRowComplexType
     * elements
     */
    public java.util.Enumeration enumerateRow() {
        // The enumeration is backed by the live iterator; modifying rows during enumeration throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_rowList.iterator());
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'row'.
     * 
     * @param index
     * @return the value of field 'Row'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public FunctionRowComplexType getRow(final int index)
    throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _rowList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (FunctionRowComplexType) _rowList.get(index);
    }

    /**
     * Returns the value of field 'row'.
     * 
     * @return the value of field 'Row'.
     */
    public FunctionRowComplexType[] getRow() {
        final FunctionRowComplexType array[] = new FunctionRowComplexType[0];
        // The zero-length array makes toArray return a new array sized to the list. Reassigning
        // its slots does not change the list, but the rows themselves are shared.
        return (FunctionRowComplexType[]) _rowList.toArray(array);
    }

    /**
     * Method getRowCount.
     * 
     * @return the size of this collection
     */
    public int getRowCount() {
        return _rowList.size();
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public TableStyleEnumStringType getTableStyle() {
        return this._tableStyle;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException is reduced to false, and its message is lost.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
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
     * Method marshal.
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

    /**
     * Method removeRow.
     * 
     * @param vRow
     * @return true if the object was removed from the collection.
     */
    public boolean removeRow(final nl.ixvodex.fews.castor.FunctionRowComplexType vRow) {
        // Rows are matched by equals, and only the first match is removed.
        boolean removed = _rowList.remove(vRow);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Replaces the row at the given index.
     * 
     * @param index
     * @param vRow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRow(final int index, final nl.ixvodex.fews.castor.FunctionRowComplexType vRow)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rowList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The previous row returned by set is discarded.
        _rowList.set(index, vRow);
    }

    /**
     * Replaces all rows with the given ones.
     * 
     * @param vRowArray
     */
    public void setRow(final nl.ixvodex.fews.castor.FunctionRowComplexType[] vRowArray) {
        //-- copy array
        _rowList.clear();
        // The list is cleared first, so passing null throws at .length after all existing rows are
        // gone.
        for (int i = 0; i < vRowArray.length; i++) {
                _rowList.add(vRowArray[i]);
        }
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(final TableStyleEnumStringType tableStyle) {
        // Null is accepted and clears the style.
        this._tableStyle = tableStyle;
    }

    /**
     * Method unmarshalForecastStatisticsTableFormatComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType unmarshalForecastStatisticsTableFormatComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader's content is parsed into a new instance of this class.
        return (nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Validation uses the rules from this type's descriptor; a new Validator is made on each
        // call.
        validator.validate(this);
    }

}
