package nl.ixvodex.fews.castor;

/**
 * Class GridCornersComplexTypeChoiceSequence2.
 * 
 */
@SuppressWarnings("all")
public class GridCornersComplexTypeChoiceSequence2 implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * This element defines the lower left coordinates.
	 */
	private nl.ixvodex.fews.castor.GeoPointComplexType _lowerLeft;

	/**
	 * This element defines the upper right coordinates.
	 */
	private nl.ixvodex.fews.castor.GeoPointComplexType _upperRight;

	//----------------/
	//- Constructors -/
	//----------------/

	public GridCornersComplexTypeChoiceSequence2() {
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'lowerLeft'. The field
	 * 'lowerLeft' has the following description: This element
	 * defines the lower left coordinates.
	 * 
	 * @return the value of field 'LowerLeft'.
	 */
	public nl.ixvodex.fews.castor.GeoPointComplexType getLowerLeft()
	{
		// This is null until it is set or unmarshalled. The descriptor requires lowerLeft, so a
		// null here is invalid.
		return this._lowerLeft;
	} //-- nl.ixvodex.fews.castor.GeoPointComplexType getLowerLeft() 

	/**
	 * Returns the value of field 'upperRight'. The field
	 * 'upperRight' has the following description: This element
	 * defines the upper right coordinates.
	 * 
	 * @return the value of field 'UpperRight'.
	 */
	public nl.ixvodex.fews.castor.GeoPointComplexType getUpperRight()
	{
		// This is null until it is set. upperRight is also required, so both corners must be
		// present together.
		return this._upperRight;
	} //-- nl.ixvodex.fews.castor.GeoPointComplexType getUpperRight() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// A ValidationException is turned into false and its message is lost. Use validate() when
		// the reason matters.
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
		// The Marshaller uses this class's descriptor to emit lowerLeft before upperRight. A
		// missing corner stops marshalling.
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
		// This is the SAX variant of marshal. Events go to the handler and no text is written.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'lowerLeft'. The field 'lowerLeft'
	 * has the following description: This element defines the lower
	 * left coordinates.
	 * 
	 * @param lowerLeft the value of field 'lowerLeft'.
	 */
	public void setLowerLeft(nl.ixvodex.fews.castor.GeoPointComplexType lowerLeft)
	{
		// The reference is stored as given, with no null check. A null only fails later, during
		// validation or marshalling.
		this._lowerLeft = lowerLeft;
	} //-- void setLowerLeft(nl.ixvodex.fews.castor.GeoPointComplexType) 

	/**
	 * Sets the value of field 'upperRight'. The field 'upperRight'
	 * has the following description: This element defines the upper
	 * right coordinates.
	 * 
	 * @param upperRight the value of field 'upperRight'.
	 */
	public void setUpperRight(nl.ixvodex.fews.castor.GeoPointComplexType upperRight)
	{
		this._upperRight = upperRight;
	} //-- void setUpperRight(nl.ixvodex.fews.castor.GeoPointComplexType) 

	/**
	 * Method unmarshalGridCornersComplexTypeChoiceSequence2.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2
	 */
	public static nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2 unmarshalGridCornersComplexTypeChoiceSequence2(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Unmarshaller.unmarshal returns Object, hence the cast. Malformed or incomplete XML
		// surfaces as one of the declared exceptions.
		return (nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2.class, reader);
	} //-- nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2 unmarshalGridCornersComplexTypeChoiceSequence2(java.io.Reader) 

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created on every call. Nothing is cached between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
