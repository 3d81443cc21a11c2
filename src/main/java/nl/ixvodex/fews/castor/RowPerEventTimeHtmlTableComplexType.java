package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

/**
 * Class RowPerEventTimeHtmlTableComplexType.
 * 
 */
public class RowPerEventTimeHtmlTableComplexType implements
        java.io.Serializable {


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
     * Field _columnList.
     */
    private ArrayList _columnList;


  //----------------/
  //- Constructors -/
  //----------------/

    public RowPerEventTimeHtmlTableComplexType() {
        super();
        // The list is created here and never replaced, so the column methods need no null check.
        // It starts empty, which fails validation until a column is added.
        _columnList = new ArrayList();
    }


  //-----------/
  //- Methods -/
  //-----------/

    /**
     * 
     * 
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(
            final FunctionColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The raw list accepts null and the same column more than once.
        _columnList.add(vColumn);
    }

    /**
     * 
     * 
     * @param index
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(
            final int index,
            final FunctionColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        // The valid index range is 0 to size inclusive. ArrayList throws IndexOutOfBoundsException
        // outside it and shifts later columns up by one.
        _columnList.add(index, vColumn);
    }

    /**
     * Method clearColumn.
     */
    public void clearColumn(
    ) {
        _columnList.clear();
    }

    /**
     * Method enumerateColumn.
     * 
     * @return an Enumeration over all possible elements of this
     * vector
     */
    public java.util.Enumeration enumerateColumn(
    ) {
        // The enumeration walks the live list, so adding or removing columns while enumerating
        // makes the underlying iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_columnList.iterator());
    }

    /**
     * Method getColumn.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the FunctionColumnComplexType at the
     * given index
     */
    public FunctionColumnComplexType getColumn(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _columnList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // An index equal to size passes the check above, and ArrayList.get then rejects it with
        // its own IndexOutOfBoundsException.
        return (FunctionColumnComplexType) _columnList.get(index);
    }

    /**
     * Method getColumn.Returns the contents of the collection in
     * an array.
     * 
     * @return this collection as an Array
     */
    public FunctionColumnComplexType[] getColumn(
    ) {
        final int size = _columnList.size();
        // Each call builds a new array. Changing the array leaves the list alone, though the
        // column objects are shared. An empty list gives a zero-length array, not null.
        final FunctionColumnComplexType[] mArray = new FunctionColumnComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FunctionColumnComplexType) _columnList.get(index);
        }
        return mArray;
    }

    /**
     * Method getColumnCount.
     * 
     * @return the size of this collection
     */
    public int getColumnCount(
    ) {
        return _columnList.size();
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public TableStyleEnumStringType getTableStyle(
    ) {
        return this._tableStyle;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vColumn
     * @return true if the object was removed from the collection.
     */
    public boolean removeColumn(
            final FunctionColumnComplexType vColumn) {
        // Removes only the first column equal to vColumn. Returns false if none matches.
        return _columnList.remove(vColumn);
    }

    /**
     * 
     * 
     * @param index
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setColumn(
            final int index,
            final FunctionColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _columnList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // As in getColumn, an index equal to size passes the check, and ArrayList.set throws
        // instead.
        _columnList.set(index, vColumn);
    }

    /**
     * 
     * 
     * @param vColumnArray
     */
    public void setColumn(
            final FunctionColumnComplexType[] vColumnArray) {
        //-- copy array
        _columnList.clear();

        // The old columns are cleared before the array is read. A null array therefore throws
        // NullPointerException with the list already empty. Null elements are copied as they are.
        for (int i = 0; i < vColumnArray.length; i++) {
                _columnList.add(vColumnArray[i]);
        }
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            final TableStyleEnumStringType tableStyle) {
        this._tableStyle = tableStyle;
    }

    /**
     * Method unmarshalRowPerEventTimeHtmlTableComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * RowPerEventTimeHtmlTableComplexType
     */
    public static RowPerEventTimeHtmlTableComplexType unmarshalRowPerEventTimeHtmlTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller returns Object, so the reader's root must map to this type for the cast
        // to hold.
        return (RowPerEventTimeHtmlTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(RowPerEventTimeHtmlTableComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Checks the id, tableStyle and column rules registered in
        // RowPerEventTimeHtmlTableComplexTypeDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
