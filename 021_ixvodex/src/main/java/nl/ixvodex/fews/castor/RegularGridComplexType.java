/*
 * Describes a regular grid as a Castor-bound bean: location id, description, row and column
 * counts, a projection and two choice elements. Rows and columns are primitive ints, so each
 * carries a boolean flag that records whether its setter ran, letting callers tell an unset count
 * from a real 0. Marshal, unmarshal and validate hand the work to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RegularGridComplexType implements java.io.Serializable {
      
    private java.lang.String _locationId;
    private java.lang.String _description;
    private int _rows;
    /**
     * False until setRows runs; getRows alone cannot show absence, because an unset count reads as
     * the default 0.
     */
    private boolean _has_rows;
    private int _columns;
    private boolean _has_columns;
    private GridProjection _gridProjection;
    /**
     * The two choice fields are independent references; nothing here makes setting one clear the
     * other, and either may be null.
     */
    private RegularGridComplexTypeChoice _regularGridComplexTypeChoice;
    private RegularGridComplexTypeChoice2 _regularGridComplexTypeChoice2;
     
      
    public RegularGridComplexType() {
        super();
    }

    /**
     * Returns 0 both for an unset count and for an explicit setColumns(0); only hasColumns tells
     * them apart.
     */
    public int getColumns()
    {
        return _columns;
    }

    public java.lang.String getDescription()
    {
        return _description;
    }
    
    public GridProjection getGridProjection()
    {
        return _gridProjection;
    }
    
    public java.lang.String getLocationId()
    {
        return _locationId;
    }
    
    public RegularGridComplexTypeChoice getRegularGridComplexTypeChoice()
    {
        return _regularGridComplexTypeChoice;
    }

    public RegularGridComplexTypeChoice2 getRegularGridComplexTypeChoice2()
    {
        return _regularGridComplexTypeChoice2;
    }
    
    public int getRows()
    {
        return _rows;
    }
    
    public boolean hasColumns()
    {
        return _has_columns;
    }
    
    public boolean hasRows()
    {
        return _has_rows;
    }

    public boolean isValid()
    {
        try {
            // Returns false only for a ValidationException; other exceptions from validation still
            // reach the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * Raises the presence flag along with the value, so even setColumns(0) makes hasColumns true;
     * no method here lowers the flag again.
     */
    public void setColumns(int columns)
    {
        this._columns = columns;
        this._has_columns = true;
    }
    
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    }
    
    public void setGridProjection(GridProjection gridProjection)
    {
        this._gridProjection = gridProjection;
    }
    
    public void setLocationId(java.lang.String locationId)
    {
        this._locationId = locationId;
    }

  
    public void setRegularGridComplexTypeChoice(RegularGridComplexTypeChoice regularGridComplexTypeChoice)
    {
        this._regularGridComplexTypeChoice = regularGridComplexTypeChoice;
    }

    public void setRegularGridComplexTypeChoice2(RegularGridComplexTypeChoice2 regularGridComplexTypeChoice2)
    {
        this._regularGridComplexTypeChoice2 = regularGridComplexTypeChoice2;
    }
    
    public void setRows(int rows)
    {
        this._rows = rows;
        this._has_rows = true;
    }
    
    public static RegularGridComplexType unmarshalRegularGridComplexType(Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor reads the XML from reader and returns a new grid cast to this class; failures
        // come as MarshalException or ValidationException.
        return (RegularGridComplexType) Unmarshaller.unmarshal(RegularGridComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
