/*
 * Holds one point's numeric coordinates, several elevation values and a chainage, plus three
 * optional strings, and converts the point to and from XML through Castor. Each double field has a
 * paired has-flag. The setter stores the value and sets the flag, the delete method clears only
 * the flag, and the has method reports it, since a double cannot be null to mark an absent value.
 * The string fields use null for absence and have no flags. marshal, the static unmarshal method,
 * validate and isValid hand the whole object to Castor as it stands when they are called.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NodePointComplexType implements java.io.Serializable {

    /**
     * All doubles start at 0.0 and every has-flag starts false, so a new point reports nothing
     * present even though each getter returns 0.0.
     */
    private double _x;
    private boolean _has_x;
    private double _y;
    private boolean _has_y;
    private double _z;
    private boolean _has_z;
    private double _z_lmc;
    private boolean _has_z_lmc;
    private double _z_rmc;
    private boolean _has_z_rmc;
    private double _z_lb;
    private boolean _has_z_lb;
    private double _z_rb;
    private boolean _has_z_rb;
    private double _z_lfp;
    private boolean _has_z_lfp;
    private double _z_rfp;
    private boolean _has_z_rfp;
    private double _chainage;
    private boolean _has_chainage;
    private String _label;
    private String _description;
    /**
     * The three strings carry no has-flags; null means unset, and setting null returns them to
     * that state.
     */
    private String _thresholdValueSetId;
    
    public NodePointComplexType() 
     {
          super();
    }

    public void deleteX()
    {
        // Only the flag is cleared; getX keeps returning the last stored value, e.g. setX(12.5)
        // then deleteX leaves getX at 12.5 and hasX false.
        this._has_x= false;
    }
    
    public void deleteY()
    {
        this._has_y= false;
    }
    
    public void deleteZ()
    {
        this._has_z= false;
    }
    
    public void deleteZ_lb()
    {
        this._has_z_lb= false;
    }
    
    public void deleteZ_lfp()
    {
        this._has_z_lfp= false;
    }
    
    public void deleteZ_lmc()
    {
        this._has_z_lmc= false;
    }
    
    public void deleteZ_rb()
    {
        this._has_z_rb= false;
    }
    
    public void deleteZ_rfp()
    {
        this._has_z_rfp= false;
    }
    
    public void deleteZ_rmc()
    {
        this._has_z_rmc= false;
    }
    
    public double getChainage()
    {
        return this._chainage;
    }
    
    public String getDescription()
    {
        return this._description;
    }
    
    public String getLabel()
    {
        return this._label;
    }
    
    public String getThresholdValueSetId()
    {
        return this._thresholdValueSetId;
    }
    
    public double getX()
    {
        // The value is returned whether or not it is present, so callers check hasX first to tell
        // a stored 0.0 from an unset one.
        return this._x;
    }
    
    public double getY()
    {
        return this._y;
    }
    
    public double getZ()
    {
        return this._z;
    }
    
    public double getZ_lb()
    {
        return this._z_lb;
    }
    
    public double getZ_lfp()
    {
        return this._z_lfp;
    }
    
    public double getZ_lmc()
    {
        return this._z_lmc;
    }
    
    public double getZ_rb()
    {
        return this._z_rb;
    }
    
    public double getZ_rfp()
    {
        return this._z_rfp;
    }
    
    public double getZ_rmc()
    {
        return this._z_rmc;
    }
    
    public boolean hasChainage()
    {
        return this._has_chainage;
    }
    
    public boolean hasX()
    {
        return this._has_x;
    }
    
    public boolean hasY()
    {
        return this._has_y;
    }
    
    public boolean hasZ()
    {
        return this._has_z;
    }
    
    public boolean hasZ_lb()
    {
        return this._has_z_lb;
    }
    
    public boolean hasZ_lfp()
    {
        return this._has_z_lfp;
    }
    
    public boolean hasZ_lmc()
    {
        return this._has_z_lmc;
    }
    
    public boolean hasZ_rb()
    {
        return this._has_z_rb;
    }
    
    public boolean hasZ_rfp()
    {
        return this._has_z_rfp;
    }
    
    public boolean hasZ_rmc()
    {
        return this._has_z_rmc;
    }
    
    public boolean isValid()
    {
        // Any ValidationException from validate becomes false; other exceptions are not caught.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static Marshaller writes the object to the writer and can throw
        // ValidationException as well as MarshalException.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    public void setChainage(double chainage)
    {
        this._chainage = chainage;
        this._has_chainage = true;
    }
    
    public void setDescription(String description)
    {
        this._description = description;
    }
    
    public void setLabel(String label)
    {
        this._label = label;
    }
    
    public void setThresholdValueSetId(String thresholdValueSetId)
    {
        this._thresholdValueSetId = thresholdValueSetId;
    }
    
    public void setX(double x)
    {
        this._x = x;
        // Setting marks the value present even for 0.0, so a stored zero and an unset field differ
        // only in hasX.
        this._has_x = true;
    }
    
    public void setY(double y)
    {
        this._y = y;
        this._has_y = true;
    }
    
    public void setZ(double z)
    {
        this._z = z;
        this._has_z = true;
    }
    
    public void setZ_lb(double z_lb)
    {
        this._z_lb = z_lb;
        this._has_z_lb = true;
    }
    
    public void setZ_lfp(double z_lfp)
    {
        this._z_lfp = z_lfp;
        this._has_z_lfp = true;
    }
    
    public void setZ_lmc(double z_lmc)
    {
        this._z_lmc = z_lmc;
        this._has_z_lmc = true;
    }
    
    public void setZ_rb(double z_rb)
    {
        this._z_rb = z_rb;
        this._has_z_rb = true;
    }
    
    public void setZ_rfp(double z_rfp)
    {
        this._z_rfp = z_rfp;
        this._has_z_rfp = true;
    }
    
    public void setZ_rmc(double z_rmc)
    {
        this._z_rmc = z_rmc;
        this._has_z_rmc = true;
    }
    
    public static NodePointComplexType unmarshalNodePointComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor reads the XML from the reader and creates a new point; the cast holds because
        // this class is the one requested.
        return (NodePointComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NodePointComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Validation sees the state at call time, so it has to run after the setters whose values
        // it should check.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
