package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * An import filter. Describes the column structure of the
 * input file (which can hold a single time series).
 */
public class WapdaTimeSeriesReaderComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _columnDefinitionList.
     */
    private java.util.ArrayList _columnDefinitionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WapdaTimeSeriesReaderComplexType() {
        super();
        // The list is created once, so the definition count starts at zero and accessors never see
        // a null list.
        this._columnDefinitionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumnDefinition.
     * 
     * @param vColumnDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumnDefinition(
            final nl.ixvodex.fews.castor.ColumnDefinition vColumnDefinition)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and repeated definitions are accepted.
        this._columnDefinitionList.add(vColumnDefinition);
    }

    /**
     * Method addColumnDefinition.
     * 
     * @param index
     * @param vColumnDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumnDefinition(
            final int index,
            final nl.ixvodex.fews.castor.ColumnDefinition vColumnDefinition)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the size, which appends. A negative index or one past the size
        // throws IndexOutOfBoundsException. Definitions at and after the index move one place
        // later, so inserting x at 0 into [a, b] gives [x, a, b].
        this._columnDefinitionList.add(index, vColumnDefinition);
    }

    /**
     * Method clearColumnDefinition.
     */
    public void clearColumnDefinition() {
        // Clears in place. Enumerations opened earlier must not be used afterwards.
        this._columnDefinitionList.clear();
    }

    /**
     * Method enumerateColumnDefinition.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateColumnDefinition(
    ) {
        // Walks the live list. Changing it while enumerating makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._columnDefinitionList.iterator());
    }

    /**
     * Method getColumnDefinition.
     * 
     * @param index
     * @return ColumnDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ColumnDefinition getColumnDefinition(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._columnDefinitionList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ColumnDefinition) _columnDefinitionList.get(index);
    }

    /**
     * Method getColumnDefinition.Returns the contents of the
     * collection in an Array.
     * 
     * @return ColumnDefinition
     */
    public nl.ixvodex.fews.castor.ColumnDefinition[] getColumnDefinition(
    ) {
        // The zero-length array fixes only the element type. toArray returns a new array, empty
        // rather than null when no definitions exist.
        nl.ixvodex.fews.castor.ColumnDefinition[] array = new nl.ixvodex.fews.castor.ColumnDefinition[0];
        return (ColumnDefinition[]) this._columnDefinitionList.toArray(array);
    }

    /**
     * Method getColumnDefinitionCount.
     * 
     * @return int
     */
    public int getColumnDefinitionCount(
    ) {
        return this._columnDefinitionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Other exceptions propagate.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Definitions are written in list order. Invalid content is reported as
        // ValidationException, as declared.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeColumnDefinition.
     * 
     * @param vColumnDefinition
     * @return true if the object was removed from the collection.
     */
    public boolean removeColumnDefinition(
            final nl.ixvodex.fews.castor.ColumnDefinition vColumnDefinition) {
        // Removes only the first definition equal by equals(). Later ones shift one place earlier.
        boolean removed = _columnDefinitionList.remove(vColumnDefinition);
        return removed;
    }

    /**
     * Method setColumnDefinition.
     * 
     * @param index
     * @param vColumnDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setColumnDefinition(
            final int index,
            final nl.ixvodex.fews.castor.ColumnDefinition vColumnDefinition)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._columnDefinitionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set keeps the size and throws for any index not below it.
        this._columnDefinitionList.set(index, vColumnDefinition);
    }

    /**
     * Method setColumnDefinition.
     * 
     * @param vColumnDefinitionArray
     */
    public void setColumnDefinition(
            final nl.ixvodex.fews.castor.ColumnDefinition[] vColumnDefinitionArray) {
        //-- copy array
        _columnDefinitionList.clear();

        // The old definitions are cleared before copying, so the array replaces them. A null array
        // throws NullPointerException after the clear and leaves the list empty.
        for (int i = 0; i < vColumnDefinitionArray.length; i++) {
                this._columnDefinitionList.add(vColumnDefinitionArray[i]);
        }
    }

    /**
     * Method unmarshalWapdaTimeSeriesReaderComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return WapdaTimeSeriesReaderComplexType
     */
    public static nl.ixvodex.fews.castor.WapdaTimeSeriesReaderComplexType unmarshalWapdaTimeSeriesReaderComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to Castor. Unreadable input surfaces as
        // MarshalException.
        return (nl.ixvodex.fews.castor.WapdaTimeSeriesReaderComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WapdaTimeSeriesReaderComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call.
        validator.validate(this);
    }

}
