package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecastTableRowType.
 */
@SuppressWarnings("ALL")
public class ForecastTableRowType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Row identifier.
     */
    private String _id;

    /**
     * Field _cellList.
     */
    private ArrayList _cellList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastTableRowType() {
        super();
        // The cell list is created eagerly. The row id has no default and stays null until set.
        _cellList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Adds a cell at the end of the collection.
     * 
     * @param vCell
     */
    public void addCell(final ForecastTableCellType vCell)
    throws java.lang.IndexOutOfBoundsException {
        // Null and duplicate cells are accepted without checks.
        _cellList.add(vCell);
    }

    /**
     * Inserts a cell at the given index.
     * 
     * @param index
     * @param vCell
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCell(final int index, final ForecastTableCellType vCell)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 through size(); inserting at size() appends, and other
        // indexes throw IndexOutOfBoundsException from ArrayList.
        _cellList.add(index, vCell);
    }

    /**
     * Method clearCell.
     */
    public void clearCell() {
        _cellList.clear();
    }

    /**
     * Method enumerateCell.
     * 
     * @return an Enumeration over all ForecastTableCellType
     * elements
     */
    public java.util.Enumeration enumerateCell() {
        // The enumeration is backed by the live iterator; adding or removing cells during
        // enumeration throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_cellList.iterator());
    }

    /**
     * Returns the value of field 'cell'.
     * 
     * @param index
     * @return the value of field 'Cell'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ForecastTableCellType getCell(final int index)
    throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _cellList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ForecastTableCellType) _cellList.get(index);
    }

    /**
     * Returns the value of field 'cell'.
     * 
     * @return the value of field 'Cell'.
     */
    public ForecastTableCellType[] getCell() {
        final ForecastTableCellType array[] = new ForecastTableCellType[0];
        // A new array sized to the list is returned. Rearranging it leaves the row unchanged, but
        // each cell object is shared with the list.
        return (ForecastTableCellType[]) _cellList.toArray(array);
    }

    /**
     * Method getCellCount.
     * 
     * @return the size of this collection
     */
    public int getCellCount() {
        return _cellList.size();
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Row identifier.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // The validation error is reduced to false, and its details are lost.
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
     * Method removeCell.
     * 
     * @param vCell
     * @return true if the object was removed from the collection.
     */
    public boolean removeCell(final nl.ixvodex.fews.castor.ForecastTableCellType vCell) {
        // Cells are matched by equals, and only the first matching cell is removed.
        boolean removed = _cellList.remove(vCell);
        return removed;
    }

    /**
     * Replaces the cell at the given index.
     * 
     * @param index
     * @param vCell
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setCell(final int index, final nl.ixvodex.fews.castor.ForecastTableCellType vCell)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _cellList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cell that was replaced is returned by set and discarded.
        _cellList.set(index, vCell);
    }

    /**
     * Replaces all cells with the given ones.
     * 
     * @param vCellArray
     */
    public void setCell(final nl.ixvodex.fews.castor.ForecastTableCellType[] vCellArray) {
        //-- copy array
        _cellList.clear();
        // The cells are cleared before the loop, so a null array throws at .length after the row
        // has already been emptied.
        for (int i = 0; i < vCellArray.length; i++) {
                _cellList.add(vCellArray[i]);
        }
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Row identifier.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Method unmarshalForecastTableRowType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastTableRowType
     */
    public static nl.ixvodex.fews.castor.ForecastTableRowType unmarshalForecastTableRowType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader's content is parsed into a new row instance.
        return (nl.ixvodex.fews.castor.ForecastTableRowType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastTableRowType.class, reader);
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
        // The row is checked against its descriptor's rules; a new Validator is built for each
        // call.
        validator.validate(this);
    }

}
