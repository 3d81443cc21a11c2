package nl.ixvodex.fews.castor;

/**
 * This table is used to define the coordinate system used to
 * describe the grid. It can contain just a geo datum or just an
 * indication indicating that a projection file  is provide. It is
 * not allowed to contain both elements.
 * 
 */
@SuppressWarnings("all")
public class GridCsvFileComplexTypeChoice implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Name of geodetic datum describing the coordinates.
	 */
	private java.lang.String _geoDatum;

	/**
	 * Indication that a projection file is provided.
	 */
	private boolean _projectionFileAvailable;

	/**
	 * keeps track of state for field: _projectionFileAvailable
	 */
	private boolean _has_projectionFileAvailable;

	//----------------/
	//- Constructors -/
	//----------------/

	public GridCsvFileComplexTypeChoice() {
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void deleteProjectionFileAvailable()
	{
		// Only the flag is cleared; the stored value stays, so getProjectionFileAvailable still
		// returns the last value set.
		this._has_projectionFileAvailable= false;
	} //-- void deleteProjectionFileAvailable() 

	/**
	 * Returns the value of field 'geoDatum'. The field 'geoDatum'
	 * has the following description: Name of geodetic datum
	 * describing the coordinates.
	 * 
	 * @return the value of field 'GeoDatum'.
	 */
	public java.lang.String getGeoDatum()
	{
		return this._geoDatum;
	} //-- java.lang.String getGeoDatum() 

	/**
	 * Returns the value of field 'projectionFileAvailable'.
	 * 
	 * @return the value of field 'ProjectionFileAvailable'.
	 */
	public boolean getProjectionFileAvailable()
	{
		// A primitive cannot be null, so false here may be an explicit false or a never-set field;
		// hasProjectionFileAvailable tells the two apart.
		return this._projectionFileAvailable;
	} //-- boolean getProjectionFileAvailable() 

	/**
	 * Method hasProjectionFileAvailable.
	 * 
	 * @return true if ProjectionFileAvailable has been set
	 */
	public boolean hasProjectionFileAvailable()
	{
		// This reflects whether setProjectionFileAvailable was called since the last delete, not
		// the value itself.
		return this._has_projectionFileAvailable;
	} //-- boolean hasProjectionFileAvailable() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Any ValidationException becomes false; the reason is lost, so call validate() to see it.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The Marshaller relies on this class's descriptor; the has-flag separates an unset field
		// from an explicit false.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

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
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'geoDatum'. The field 'geoDatum' has
	 * the following description: Name of geodetic datum describing
	 * the coordinates.
	 * 
	 * @param geoDatum the value of field 'geoDatum'.
	 */
	public void setGeoDatum(java.lang.String geoDatum)
	{
		// Setting geoDatum leaves projectionFileAvailable and its flag in place; these setters do
		// not apply the either-or rule.
		this._geoDatum = geoDatum;
	} //-- void setGeoDatum(java.lang.String) 

	/**
	 * Sets the value of field 'projectionFileAvailable'.
	 * 
	 * @param projectionFileAvailable the value of field
	 * 'projectionFileAvailable'.
	 */
	public void setProjectionFileAvailable(boolean projectionFileAvailable)
	{
		this._projectionFileAvailable = projectionFileAvailable;
		// Any call, even with false, marks the field as present until
		// deleteProjectionFileAvailable clears it.
		this._has_projectionFileAvailable = true;
	} //-- void setProjectionFileAvailable(boolean) 

	/**
	 * Method unmarshalGridCsvFileComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice unmarshalGridCsvFileComplexTypeChoice(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Unmarshaller.unmarshal returns Object, hence the cast; every call yields a new instance.
		return (nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice.class, reader);
	} //-- nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice unmarshalGridCsvFileComplexTypeChoice(java.io.Reader) 

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Validator each time, so no validation state carries over between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
