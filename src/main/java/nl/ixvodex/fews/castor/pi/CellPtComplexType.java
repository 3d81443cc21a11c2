package nl.ixvodex.fews.castor.pi;

/**
 * Class CellPtComplexType.
 */
@SuppressWarnings("PMD")
public class CellPtComplexType implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _x.
	 */
	private double _x;

	/**
	 * keeps track of state for field: _x
	 */
	private boolean _has_x;

	/**
	 * Field _y.
	 */
	private double _y;

	/**
	 * keeps track of state for field: _y
	 */
	private boolean _has_y;

	/**
	 * Field _z.
	 */
	private double _z;

	/**
	 * keeps track of state for field: _z
	 */
	private boolean _has_z;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public CellPtComplexType()
	{
		// A point with x, y and z coordinates. Each double has a matching _has flag because a
		// primitive defaults to 0.0, and the flag is the only way to tell an unset coordinate from
		// a real zero.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public double getX()
	{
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

	/**
	 * The has-flags stay false until the matching setter is called, and nothing in this class
	 * resets them.
	 */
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

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Any validation failure becomes false and the exception detail is lost. Call validate()
		// to find out why an instance is invalid.
		try
		{
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is
	 *             thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is
	 *             thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method setX.
	 * 
	 * @param x
	 */
	public void setX(final double x)
	{
		this._x = x;
		// The flag marks the coordinate as present even when x is 0.0.
		this._has_x = true;
	}

	/**
	 * Method setY.
	 * 
	 * @param y
	 */
	public void setY(final double y)
	{
		this._y = y;
		this._has_y = true;
	}

	/**
	 * Method setZ.
	 * 
	 * @param z
	 */
	public void setZ(final double z)
	{
		this._z = z;
		this._has_z = true;
	}

	/**
	 * Method unmarshalCellPtComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is
	 *             thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @return the unmarshaled object CellPtComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.CellPtComplexType unmarshalCellPtComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The cast holds because CellPtComplexType is the class passed to unmarshal.
		return (nl.ixvodex.fews.castor.pi.CellPtComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.CellPtComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created on each call and checks this object against the Castor rules
		// for its class.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
