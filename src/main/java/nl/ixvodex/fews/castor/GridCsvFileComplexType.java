package nl.ixvodex.fews.castor;

/**
 * Class GridCsvFileComplexType.
 * 
 */
@SuppressWarnings("all")
public class GridCsvFileComplexType implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private String _file;

	/**
	 * This is null until it is set or unmarshalled; the constructor creates no default objects for
	 * any field.
	 */
	private nl.ixvodex.fews.castor.GridFileZAreaLabelSequence _gridFileZAreaLabelSequence;

	/**
	 * This is null until it is set; the getter returns the stored reference, and changes made
	 * through it affect this object.
	 */
	private nl.ixvodex.fews.castor.GridFileXYSequence _gridFileXYSequence;

	/**
	 * This holds the geoDatum-or-projection-file choice and is also null until it is assigned.
	 */
	private nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice _gridCsvFileComplexTypeChoice;

	//----------------/
	//- Constructors -/
	//----------------/

	public GridCsvFileComplexType() {
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'file'.
	 * 
	 * @return the value of field 'File'.
	 */
	public String getFile()
	{
		// Returns the stored value as it is, with no path check or normalisation.
		return this._file;
	} //-- String getFile() 

	/**
	 * Returns the value of field 'gridCsvFileComplexTypeChoice'.
	 * 
	 * @return the value of field 'GridCsvFileComplexTypeChoice'.
	 */
	public nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice getGridCsvFileComplexTypeChoice()
	{
		// May return null; callers should check before reading geoDatum or the projection flag.
		return this._gridCsvFileComplexTypeChoice;
	} //-- nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice getGridCsvFileComplexTypeChoice() 

	/**
	 * Returns the value of field 'gridFileXYSequence'.
	 * 
	 * @return the value of field 'GridFileXYSequence'.
	 */
	public nl.ixvodex.fews.castor.GridFileXYSequence getGridFileXYSequence()
	{
		return this._gridFileXYSequence;
	} //-- nl.ixvodex.fews.castor.GridFileXYSequence getGridFileXYSequence() 

	/**
	 * Returns the value of field 'gridFileZAreaLabelSequence'.
	 * 
	 * @return the value of field 'GridFileZAreaLabelSequence'.
	 */
	public nl.ixvodex.fews.castor.GridFileZAreaLabelSequence getGridFileZAreaLabelSequence()
	{
		return this._gridFileZAreaLabelSequence;
	} //-- nl.ixvodex.fews.castor.GridFileZAreaLabelSequence getGridFileZAreaLabelSequence() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// A failed check returns false and discards the ValidationException along with its
		// message.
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
		// Castor looks up this class's descriptor at run time to decide which elements to write
		// and in what order.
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
		// The SAX variant streams events to the handler and writes no text itself.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'file'.
	 * 
	 * @param file the value of field 'file'.
	 */
	public void setFile(String file)
	{
		// Any string, including null, is stored without checking.
		this._file = file;
	} //-- void setFile(String) 

	/**
	 * Sets the value of field 'gridCsvFileComplexTypeChoice'.
	 * 
	 * @param gridCsvFileComplexTypeChoice the value of field
	 * 'gridCsvFileComplexTypeChoice'.
	 */
	public void setGridCsvFileComplexTypeChoice(nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice gridCsvFileComplexTypeChoice)
	{
		// The reference is kept, not copied; later changes to the passed object show up here.
		this._gridCsvFileComplexTypeChoice = gridCsvFileComplexTypeChoice;
	} //-- void setGridCsvFileComplexTypeChoice(nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice) 

	/**
	 * Sets the value of field 'gridFileXYSequence'.
	 * 
	 * @param gridFileXYSequence the value of field
	 * 'gridFileXYSequence'.
	 */
	public void setGridFileXYSequence(nl.ixvodex.fews.castor.GridFileXYSequence gridFileXYSequence)
	{
		this._gridFileXYSequence = gridFileXYSequence;
	} //-- void setGridFileXYSequence(nl.ixvodex.fews.castor.GridFileXYSequence) 

	/**
	 * Sets the value of field 'gridFileZAreaLabelSequence'.
	 * 
	 * @param gridFileZAreaLabelSequence the value of field
	 * 'gridFileZAreaLabelSequence'.
	 */
	public void setGridFileZAreaLabelSequence(nl.ixvodex.fews.castor.GridFileZAreaLabelSequence gridFileZAreaLabelSequence)
	{
		this._gridFileZAreaLabelSequence = gridFileZAreaLabelSequence;
	} //-- void setGridFileZAreaLabelSequence(nl.ixvodex.fews.castor.GridFileZAreaLabelSequence) 

	/**
	 * Method unmarshalGridCsvFileComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridCsvFileComplexType
	 */
	public static nl.ixvodex.fews.castor.GridCsvFileComplexType unmarshalGridCsvFileComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The cast is needed because Unmarshaller.unmarshal returns Object; each call builds a new
		// object graph.
		return (nl.ixvodex.fews.castor.GridCsvFileComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridCsvFileComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.GridCsvFileComplexType unmarshalGridCsvFileComplexType(java.io.Reader) 

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is made per call, so repeated validation shares no state.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
