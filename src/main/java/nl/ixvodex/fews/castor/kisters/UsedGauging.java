/*
 * Carries one gauging record for Castor XML binding: x and y doubles, an optional weight and a
 * timestamp. The primitive fields are paired with has-flags that their setters raise, while the
 * Date uses null to mean absent. UsedGaugingDescriptor tells Castor that x and y are required
 * attributes and that weight is optional and deletable.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class UsedGauging implements java.io.Serializable
{
	private double _x;
	private boolean _has_x;
	private double _y;
	private boolean _has_y;
	/**
	 * Starts at 1.0 with its flag false, so getWeight returns 1.0 even when no weight was read.
	 * deleteWeight only clears the flag and keeps the last value. For example, setWeight(2.5)
	 * followed by deleteWeight() leaves hasWeight false and getWeight at 2.5.
	 */
	private double _weight = 1.0;
	private boolean _has_weight;
	private java.util.Date _time;

	public UsedGauging()
	{
		super();
	}

    public void deleteWeight()
    {
        this._has_weight= false;
    }

    public java.util.Date getTime()
    {
        return this._time;
    }

    public double getWeight()
    {
        return this._weight;
    }

    public double getX()
    {
        return this._x;
    }

    public double getY()
    {
        return this._y;
    }

    public boolean hasWeight()
    {
        return this._has_weight;
    }

    public boolean hasX()
    {
        return this._has_x;
    }

    public boolean hasY()
    {
        return this._has_y;
    }

    public boolean isValid()
    {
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
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setTime(java.util.Date time)
    {
        // Stores the reference exactly as given, with no copy of the Date.
        this._time = time;
    }

    public void setWeight(double weight)
    {
        this._weight = weight;
        this._has_weight = true;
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

    public static nl.ixvodex.fews.castor.kisters.UsedGauging unmarshalUsedGauging(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.kisters.UsedGauging) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.UsedGauging.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
