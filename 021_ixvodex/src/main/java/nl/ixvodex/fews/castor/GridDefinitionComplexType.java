package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridDefinitionComplexType.
 */
public class GridDefinitionComplexType implements Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public GridDefinitionComplexType() {
        // There are no lists to create. Rows, columns and cell sizes start at 0 with their
        // has-flags false, and the two object fields start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cellheight'.
     * 
     * @return the value of field 'Cellheight'.
     */
    public float getCellheight() {
        // Returns 0.0 when never set. Check hasCellheight() to tell that apart from a value
        // explicitly set to 0.
        return this._cellheight;
    }

    /**
     * Returns the value of field 'cellwidth'.
     * 
     * @return the value of field 'Cellwidth'.
     */
    public float getCellwidth() {
        return this._cellwidth;
    }

    /**
     * Returns the value of field 'columns'.
     * 
     * @return the value of field 'Columns'.
     */
    public int getColumns() {
        // Returns 0 before setColumns has run, which cannot be told apart from a real 0 without
        // hasColumns().
        return this._columns;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public String getGeoDatum() {
        // Null means the datum was never set. Object fields use null instead of a separate
        // has-flag.
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'rows'.
     * 
     * @return the value of field 'Rows'.
     */
    public int getRows() {
        // Returns 0 until setRows has run. Use hasRows() to tell a missing value from a real 0.
        return this._rows;
    }

    /**
     * Returns the value of field 'upperLeftCorner'.
     * 
     * @return the value of field 'UpperLeftCorner'.
     */
    public GeoPointComplexType getUpperLeftCorner() {
        // The stored point is returned as is, not a copy, so changes to it show up in this
        // definition.
        return this._upperLeftCorner;
    }

    /**
     * Method hasCellheight.
     * 
     * @return true if Cellheight has been set
     */
    public boolean hasCellheight() {
        // This flag, not the value, tells whether cellheight was given, because 0.0 is both the
        // default and a legal float.
        return this._has_cellheight;
    }

    /**
     * Method hasCellwidth.
     * 
     * @return true if Cellwidth has been set
     */
    public boolean hasCellwidth() {
        return this._has_cellwidth;
    }

    /**
     * Method hasColumns.
     * 
     * @return true if Columns has been set
     */
    public boolean hasColumns() {
        return this._has_columns;
    }

    /**
     * Method hasRows.
     * 
     * @return true if Rows has been set
     */
    public boolean hasRows() {
        return this._has_rows;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A failed check gives false and discards the ValidationException with its reason.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
     * Sets the value of field 'cellheight'.
     * 
     * @param cellheight the value of field 'cellheight'.
     */
    public void setCellheight(final float cellheight) {
        this._cellheight = cellheight;
        // The flag must be set together with the value. hasCellheight() reads only this flag, so
        // without this line a set height would still look unset.
        this._has_cellheight = true;
    }

    /**
     * Sets the value of field 'cellwidth'.
     * 
     * @param cellwidth the value of field 'cellwidth'.
     */
    public void setCellwidth(final float cellwidth) {
        this._cellwidth = cellwidth;
        // Set next to the value so hasCellwidth() turns true even when the width given is 0.0.
        this._has_cellwidth = true;
    }

    /**
     * Sets the value of field 'columns'.
     * 
     * @param columns the value of field 'columns'.
     */
    public void setColumns(final int columns) {
        this._columns = columns;
        // Pairs the value with its flag. Leaving this out would make hasColumns() report false
        // after setColumns.
        this._has_columns = true;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final String geoDatum) {
        // No flag is kept here. Passing null returns the datum to its unset state.
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'rows'.
     * 
     * @param rows the value of field 'rows'.
     */
    public void setRows(final int rows) {
        this._rows = rows;
        // Keeps hasRows() in step with the value, including when rows is set to 0.
        this._has_rows = true;
    }

    /**
     * Sets the value of field 'upperLeftCorner'.
     * 
     * @param upperLeftCorner the value of field 'upperLeftCorner'.
     */
    public void setUpperLeftCorner(final GeoPointComplexType upperLeftCorner) {
        // The reference is stored, not copied. Later changes to the passed point are seen through
        // this object, and null clears it.
        this._upperLeftCorner = upperLeftCorner;
    }

    /**
     * Method unmarshalGridDefinitionComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GridDefinitionComplexType
     */
    public static nl.ixvodex.fews.castor.GridDefinitionComplexType unmarshalGridDefinitionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates the instance from the reader's XML. Passing this class as the target
        // makes the cast hold.
        return (nl.ixvodex.fews.castor.GridDefinitionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridDefinitionComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // A fresh Validator is used per call, and a schema violation surfaces as
        // ValidationException.
        validator.validate(this);
    }

    
      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _geoDatum
     */
    private String _geoDatum;

    /**
     * Field _upperLeftCorner
     */
    private GeoPointComplexType _upperLeftCorner;

    /**
     * Field _rows
     */
    private int _rows;

    /**
     * keeps track of state for field: _rows
     */
    private boolean _has_rows;

    /**
     * Field _columns
     */
    private int _columns;

    /**
     * keeps track of state for field: _columns
     */
    private boolean _has_columns;

    /**
     * Field _cellwidth
     */
    private float _cellwidth;

    /**
     * keeps track of state for field: _cellwidth
     */
    private boolean _has_cellwidth;

    /**
     * Field _cellheight
     */
    private float _cellheight;

    /**
     * keeps track of state for field: _cellheight
     */
    private boolean _has_cellheight;
}
