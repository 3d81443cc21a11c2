package nl.ixvodex.fews.castor;

/**
 * 
 * 					Definition of the grid files on which this grid is based
 * 					Grids are tiles 6 minutes long and 10 minuts wide. Rows is
 * 					the number of sample points going north. Columns is the
 * 					number of sample points going east
 * 					It is assumed that one grid file has one value only.
 * 				
 */
public class GridDefinitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Name of the geodatum used for creating grid files. 
     */
    private java.lang.String _geoDatum;

    /**
     * Coordinates and locdatum of the upper left corner of the
     *  upper left origin. For example for a pregrid (0,0).
     *  
     *  This is most likely the corner at 80N and 0
     * 						
     */
    private GeoPointComplexType _upperLeftCorner;

    /**
     * number of rows and columns in the origin.
     *  
     *   
     * 	For example pregrid(16,41)
     * 						This means that the length (in degrees)
     * 						of the tile is (rows-1) *
     * 						cellheight. 
     * 						usually spaced 6 minutes for pregrids
     * 						
     */
    private int _rows;

    /**
     * keeps track of state for field: _rows
     */
    private boolean _has_rows;

    /**
     * Number of sample points going east. Width in degrees is (columns - 1) * cellwidth; for
     * example, 41 columns at 0.1 give 4.0 degrees.
     */
    private int _columns;

    /**
     * keeps track of state for field: _columns
     */
    private boolean _has_columns;

    /**
     * real world distance (in degrees)
     */
    private float _cellwidth;

    /**
     * keeps track of state for field: _cellwidth
     */
    private boolean _has_cellwidth;

    /**
     * real world distance (in degrees)
     */
    private float _cellheight;

    /**
     * keeps track of state for field: _cellheight
     */
    private boolean _has_cellheight;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridDefinitionComplexType() {
        // No defaults are set, so every primitive starts at 0 with its has flag false. Object
        // fields start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cellheight'.
     * 
     * @return float
     * @return the value of field 'cellheight'.
     */
    public float getCellheight()
    {
        // Returns 0.0 when unset; check hasCellheight first. Tile height in degrees is (rows - 1)
        // * cellheight; for example, 16 rows at 0.1, which is 6 minutes, give 1.5 degrees.
        return this._cellheight;
    }

    /**
     * Returns the value of field 'cellwidth'.
     * 
     * @return float
     * @return the value of field 'cellwidth'.
     */
    public float getCellwidth()
    {
        // Returns 0.0 when unset; check hasCellwidth before using the value as a spacing.
        return this._cellwidth;
    }

    /**
     * Returns the value of field 'columns'.
     * 
     * @return int
     * @return the value of field 'columns'.
     */
    public int getColumns()
    {
        // Returns 0 when unset, which makes the width formula negative. Check hasColumns first.
        return this._columns;
    }

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: Name of the geodatum used for
     * creating grid files. 
     * 
     * @return String
     * @return the value of field 'geoDatum'.
     */
    public java.lang.String getGeoDatum()
    {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'rows'.
     * 
     * @return int
     * @return the value of field 'rows'.
     */
    public int getRows()
    {
        // Returns 0 when unset, which makes the height formula negative. Check hasRows first.
        return this._rows;
    }

    /**
     * Returns the value of field 'upperLeftCorner'. The field
     * 'upperLeftCorner' has the following description: Coordinates
     * and locdatum of the upper left corner of the upper left
     * origin. For example for a pregrid (0,0).
     *   
     *   This is most likely the corner at 80N and 0
     * 						
     * 
     * @return GeoPointComplexType
     * @return the value of field 'upperLeftCorner'.
     */
    public GeoPointComplexType getUpperLeftCorner()
    {
        // Returns the stored object itself, so changes made through it change this definition.
        return this._upperLeftCorner;
    }

    /**
     * Method hasCellheight
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasCellheight()
    {
        // The has flags are only ever set to true in this class. Once a value is set, it cannot be
        // marked absent again.
        return this._has_cellheight;
    }

    /**
     * Method hasCellwidth
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasCellwidth()
    {
        return this._has_cellwidth;
    }

    /**
     * Method hasColumns
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasColumns()
    {
        return this._has_columns;
    }

    /**
     * Method hasRows
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasRows()
    {
        return this._has_rows;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Any validation failure turns into false with no detail.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'cellheight'.
     * 
     * @param cellheight the value of field 'cellheight'.
     */
    public void setCellheight(final float cellheight)
    {
        this._cellheight = cellheight;
        // Setting the flag is what makes hasCellheight report the value. Writing the field alone
        // would leave it counted as absent.
        this._has_cellheight = true;
    }

    /**
     * Sets the value of field 'cellwidth'.
     * 
     * @param cellwidth the value of field 'cellwidth'.
     */
    public void setCellwidth(final float cellwidth)
    {
        this._cellwidth = cellwidth;
        // The flag must change with the value, otherwise hasCellwidth stays false.
        this._has_cellwidth = true;
    }

    /**
     * Sets the value of field 'columns'.
     * 
     * @param columns the value of field 'columns'.
     */
    public void setColumns(final int columns)
    {
        this._columns = columns;
        // Zero or negative values are stored without any check here.
        this._has_columns = true;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: Name of the geodatum used for
     * creating grid files. 
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final java.lang.String geoDatum)
    {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'rows'.
     * 
     * @param rows the value of field 'rows'.
     */
    public void setRows(final int rows)
    {
        this._rows = rows;
        // Zero or negative values are stored without any check here.
        this._has_rows = true;
    }

    /**
     * Sets the value of field 'upperLeftCorner'. The field
     * 'upperLeftCorner' has the following description: Coordinates
     * and locdatum of the upper left corner of the upper left
     * origin. For example for a pregrid (0,0).
     *   
     *   This is most likely the corner at 80N and 0
     * 						
     * 
     * @param upperLeftCorner the value of field 'upperLeftCorner'.
     */
    public void setUpperLeftCorner(final GeoPointComplexType upperLeftCorner)
    {
        // Stores the given reference, not a copy. Null is accepted.
        this._upperLeftCorner = upperLeftCorner;
    }

    /**
     * Method unmarshalGridDefinitionComplexType
     * 
     * 
     * 
     * @param reader
     * @return GridDefinitionComplexType
     */
    public static nl.ixvodex.fews.castor.GridDefinitionComplexType unmarshalGridDefinitionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new definition from the reader. Fields absent from the document keep the
        // constructor state.
        return (nl.ixvodex.fews.castor.GridDefinitionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridDefinitionComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call.
        validator.validate(this);
    }

}
