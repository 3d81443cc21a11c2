package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecastTableHeaderType.
 */
@SuppressWarnings("ALL")
public class ForecastTableHeaderType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _columnList.
     */
    private ArrayList _columnList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastTableHeaderType() {
        super();
        // The column list is created eagerly, so an unmarshaled header with no columns holds an
        // empty list, not null.
        _columnList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Adds a column at the end of the collection.
     * 
     * @param vColumn
     */
    public void addColumn(final ForecastTableColumnType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        // Null and duplicate columns are accepted; the list applies no checks.
        _columnList.add(vColumn);
    }

    /**
     * Inserts a column at the given index.
     * 
     * @param index
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(final int index, final ForecastTableColumnType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        // Indexes from 0 through size() are accepted; size() appends, and others throw
        // IndexOutOfBoundsException from ArrayList.
        _columnList.add(index, vColumn);
    }

    /**
     * Method clearColumn.
     */
    public void clearColumn() {
        _columnList.clear();
    }

    /**
     * Method enumerateColumn.
     * 
     * @return an Enumeration over all ForecastTableColumnType
     * elements
     */
    public java.util.Enumeration enumerateColumn() {
        // The enumeration wraps the live iterator; changing the columns while enumerating throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_columnList.iterator());
    }

    /**
     * Returns the value of field 'column'.
     * 
     * @param index
     * @return the value of field 'Column'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ForecastTableColumnType getColumn(final int index)
    throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _columnList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ForecastTableColumnType) _columnList.get(index);
    }

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public ForecastTableColumnType[] getColumn() {
        final ForecastTableColumnType array[] = new ForecastTableColumnType[0];
        // toArray with a zero-length array returns a new array sized to the list. Its slots are
        // independent of the list, but the columns are the same objects.
        return (ForecastTableColumnType[]) _columnList.toArray(array);
    }

    /**
     * Method getColumnCount.
     * 
     * @return the size of this collection
     */
    public int getColumnCount() {
        return _columnList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException is turned into false, and its message is not kept.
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
     * Method removeColumn.
     * 
     * @param vColumn
     * @return true if the object was removed from the collection.
     */
    public boolean removeColumn(final nl.ixvodex.fews.castor.ForecastTableColumnType vColumn) {
        // Columns are matched with equals, and only the first match is removed.
        boolean removed = _columnList.remove(vColumn);
        return removed;
    }

    /**
     * Replaces the column at the given index.
     * 
     * @param index
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setColumn(final int index, final nl.ixvodex.fews.castor.ForecastTableColumnType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _columnList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The previous column returned by set is discarded.
        _columnList.set(index, vColumn);
    }

    /**
     * Replaces all columns with the given ones.
     * 
     * @param vColumnArray
     */
    public void setColumn(final nl.ixvodex.fews.castor.ForecastTableColumnType[] vColumnArray) {
        //-- copy array
        _columnList.clear();
        // The list is cleared before copying, so a null array throws at .length with the old
        // columns already removed.
        for (int i = 0; i < vColumnArray.length; i++) {
                _columnList.add(vColumnArray[i]);
        }
    }

    /**
     * Method unmarshalForecastTableHeaderType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastTableHeaderType
     */
    public static nl.ixvodex.fews.castor.ForecastTableHeaderType unmarshalForecastTableHeaderType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader's content is parsed into a new header instance.
        return (nl.ixvodex.fews.castor.ForecastTableHeaderType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastTableHeaderType.class, reader);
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
        // The header is checked against the rules in its descriptor; a new Validator is built on
        // each call.
        validator.validate(this);
    }

}
