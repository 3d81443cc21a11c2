package nl.ixvodex.fews.castor;

/**
 * Class GridCornersComplexTypeChoiceSequence.
 * 
 */
@SuppressWarnings("all")
public class GridCornersComplexTypeChoiceSequence implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * This element defines the upperleft coordinates.
	 */
	private nl.ixvodex.fews.castor.GeoPointComplexType _upperLeft;

	/**
	 * This element defines the lower right coordinates.
	 */
	private nl.ixvodex.fews.castor.GeoPointComplexType _lowerRight;

	//----------------/
	//- Constructors -/
	//----------------/

	public GridCornersComplexTypeChoiceSequence() {
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'lowerRight'. The field
	 * 'lowerRight' has the following description: This element
	 * defines the lower right coordinates.
	 * 
	 * @return the value of field 'LowerRight'.
	 */
	public nl.ixvodex.fews.castor.GeoPointComplexType getLowerRight()
	{
		// This is null until it is set or unmarshalled. The descriptor marks lowerRight as
		// required, so a null here fails validation.
		return this._lowerRight;
	} //-- nl.ixvodex.fews.castor.GeoPointComplexType getLowerRight() 

	/**
	 * Returns the value of field 'upperLeft'. The field
	 * 'upperLeft' has the following description: This element
	 * defines the upperleft coordinates.
	 * 
	 * @return the value of field 'UpperLeft'.
	 */
	public nl.ixvodex.fews.castor.GeoPointComplexType getUpperLeft()
	{
		// This is null until it is set. Like lowerRight, it is required by the descriptor.
		return this._upperLeft;
	} //-- nl.ixvodex.fews.castor.GeoPointComplexType getUpperLeft() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Any validation failure becomes false and the exception is dropped. Call validate()
		// directly to see which rule failed.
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
		// Castor's static marshal finds the descriptor for this class. Both corners are required
		// elements, so a missing one stops marshalling.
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
		// This sends SAX events to the handler instead of writing text. The same descriptor rules
		// apply.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'lowerRight'. The field 'lowerRight'
	 * has the following description: This element defines the lower
	 * right coordinates.
	 * 
	 * @param lowerRight the value of field 'lowerRight'.
	 */
	public void setLowerRight(nl.ixvodex.fews.castor.GeoPointComplexType lowerRight)
	{
		// Null is accepted here without a check. It only shows up when the object is validated or
		// marshalled.
		this._lowerRight = lowerRight;
	} //-- void setLowerRight(nl.ixvodex.fews.castor.GeoPointComplexType) 

	/**
	 * Sets the value of field 'upperLeft'. The field 'upperLeft'
	 * has the following description: This element defines the
	 * upperleft coordinates.
	 * 
	 * @param upperLeft the value of field 'upperLeft'.
	 */
	public void setUpperLeft(nl.ixvodex.fews.castor.GeoPointComplexType upperLeft)
	{
		this._upperLeft = upperLeft;
	} //-- void setUpperLeft(nl.ixvodex.fews.castor.GeoPointComplexType) 

	/**
	 * Method unmarshalGridCornersComplexTypeChoiceSequence.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence
	 */
	public static nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence unmarshalGridCornersComplexTypeChoiceSequence(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The cast is needed because Unmarshaller.unmarshal returns Object. Each call builds a new
		// instance from the reader.
		return (nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence.class, reader);
	} //-- nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence unmarshalGridCornersComplexTypeChoiceSequence(java.io.Reader) 

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Validator is made per call, so no validator state is shared between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
