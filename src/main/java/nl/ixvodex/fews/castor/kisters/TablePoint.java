/*
 * Holds one table point of three doubles, x, y and yz, for Castor XML binding, and pairs each
 * value with a flag that records whether it was ever set. Each setter stores the value and raises
 * its flag. deleteY and deleteYz only lower the flag and leave the stored number in place, so hasY
 * or hasYz should be checked before trusting getY or getYz. x has no delete method, so once set it
 * stays flagged.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class TablePoint implements java.io.Serializable
{
	/**
	 * An unset double reads as 0.0, so the matching _has_ flag is the only way to tell an unset
	 * value from a real zero.
	 */
	private double _x;
	private boolean _has_x;
	private double _y;
	private boolean _has_y;
	private double _yz;
	private boolean _has_yz;

	public TablePoint()
	{
		super();
	}

    public void deleteY()
    {
        this._has_y= false;
    }

    public void deleteYz()
    {
        this._has_yz= false;
    }

    public double getX()
    {
        return this._x;
    }

    public double getY()
    {
        return this._y;
    }

    public double getYz()
    {
        return this._yz;
    }

    public boolean hasX()
    {
        return this._has_x;
    }

    public boolean hasY()
    {
        return this._has_y;
    }

    public boolean hasYz()
    {
        return this._has_yz;
    }

    public boolean isValid()
    {
        try {
            // Any ValidationException is swallowed and reported as false. Call validate directly
            // to see the reason.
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
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setX(double x)
    {
        this._x = x;
        this._has_x = true;
    }

    public void setY(double y)
    {
        this._y = y;
        this._has_y = true;
    }

    public void setYz(double yz)
    {
        this._yz = yz;
        this._has_yz = true;
    }

    public static nl.ixvodex.fews.castor.kisters.TablePoint unmarshalTablePoint(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.kisters.TablePoint) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.TablePoint.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
