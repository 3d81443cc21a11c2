package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * The set of parameters used for location
 * specific module configuration.
 */
public class LocationParameterSpecificationComplexType implements java.io.Serializable
{


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _name
	 */
	private java.lang.String _name;

	/**
	 * Field _description
	 */
	private java.lang.String _description;

	/**
	 * Field _locationSetId
	 */
	private java.lang.String _locationSetId;

	/**
	 * Field _graphCaption
	 */
	private java.lang.String _graphCaption;

	/**
	 * Field _locationParameters
	 */
	private nl.ixvodex.fews.castor.ModuleParametersComplexType _locationParameters;

	/**
	 * Field _typicalProfileVariable
	 */
	private nl.ixvodex.fews.castor.VariableComplexType _typicalProfileVariable;

	/**
	 * Field _mapDisplayReference
	 */
	private nl.ixvodex.fews.castor.RefToMapDisplayComplexType _mapDisplayReference;

	/**
	 * Field _locationId
	 */
	private java.lang.String _locationId;


	// ----------------/
	// - Constructors -
	// ----------------/

	public LocationParameterSpecificationComplexType() {
		// Every field starts null, including the nested parameter, variable and map display
		// objects.
		super();
	} //-- nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType()


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'description'.
	 */
	public java.lang.String getDescription()
	{
		return this._description;
	} //-- java.lang.String getDescription() 

	/**
	 * Returns the value of field 'graphCaption'.
	 * 
	 * @return the value of field 'graphCaption'.
	 */
	public java.lang.String getGraphCaption()
	{
		return this._graphCaption;
	} //-- java.lang.String getGraphCaption() 

	/**
	 * Returns the value of field 'locationId'.
	 * 
	 * @return the value of field 'locationId'.
	 */
	public java.lang.String getLocationId()
	{
		// The location id and the location set id are stored independently, and nothing here
		// requires either one or forbids both.
		return this._locationId;
	} //-- java.lang.String getLocationId() 

	/**
	 * Returns the value of field 'locationParameters'.
	 * 
	 * @return the value of field 'locationParameters'.
	 */
	public nl.ixvodex.fews.castor.ModuleParametersComplexType getLocationParameters()
	{
		// Returns the held object itself, so changes made through it alter this specification.
		return this._locationParameters;
	} //-- nl.ixvodex.fews.castor.ModuleParametersComplexType getLocationParameters() 

	/**
	 * Returns the value of field 'locationSetId'.
	 * 
	 * @return the value of field 'locationSetId'.
	 */
	public java.lang.String getLocationSetId()
	{
		return this._locationSetId;
	} //-- java.lang.String getLocationSetId() 

	/**
	 * Returns the value of field 'mapDisplayReference'.
	 * 
	 * @return the value of field 'mapDisplayReference'.
	 */
	public nl.ixvodex.fews.castor.RefToMapDisplayComplexType getMapDisplayReference()
	{
		// Null when no map display reference was given. Callers must check before using it.
		return this._mapDisplayReference;
	} //-- nl.ixvodex.fews.castor.RefToMapDisplayComplexType getMapDisplayReference() 

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'name'.
	 */
	public java.lang.String getName()
	{
		return this._name;
	} //-- java.lang.String getName() 

	/**
	 * Returns the value of field 'typicalProfileVariable'.
	 * 
	 * @return the value of field 'typicalProfileVariable'.
	 */
	public nl.ixvodex.fews.castor.VariableComplexType getTypicalProfileVariable()
	{
		// Returns the stored reference, so it is null when unset and shared when set.
		return this._typicalProfileVariable;
	} //-- nl.ixvodex.fews.castor.VariableComplexType getTypicalProfileVariable() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Any validation failure becomes false here, and the exception detail is dropped.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Can fail with ValidationException as well as MarshalException, so an invalid
		// specification may not be written.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(java.lang.String description)
	{
		// Null clears the description. No trimming or length check is applied.
		this._description = description;
	} //-- void setDescription(java.lang.String) 

	/**
	 * Sets the value of field 'graphCaption'.
	 * 
	 * @param graphCaption the value of field 'graphCaption'.
	 */
	public void setGraphCaption(java.lang.String graphCaption)
	{
		this._graphCaption = graphCaption;
	} //-- void setGraphCaption(java.lang.String) 

	/**
	 * Sets the value of field 'locationId'.
	 * 
	 * @param locationId the value of field 'locationId'.
	 */
	public void setLocationId(java.lang.String locationId)
	{
		this._locationId = locationId;
	} //-- void setLocationId(java.lang.String) 

	/**
	 * Sets the value of field 'locationParameters'.
	 * 
	 * @param locationParameters the value of field
	 * 'locationParameters'.
	 */
	public void setLocationParameters(nl.ixvodex.fews.castor.ModuleParametersComplexType locationParameters)
	{
		// Keeps the caller's object rather than a copy, so later edits to it show here.
		this._locationParameters = locationParameters;
	} //-- void setLocationParameters(nl.ixvodex.fews.castor.ModuleParametersComplexType) 

	/**
	 * Sets the value of field 'locationSetId'.
	 * 
	 * @param locationSetId the value of field 'locationSetId'.
	 */
	public void setLocationSetId(java.lang.String locationSetId)
	{
		this._locationSetId = locationSetId;
	} //-- void setLocationSetId(java.lang.String) 

	/**
	 * Sets the value of field 'mapDisplayReference'.
	 * 
	 * @param mapDisplayReference the value of field
	 * 'mapDisplayReference'.
	 */
	public void setMapDisplayReference(nl.ixvodex.fews.castor.RefToMapDisplayComplexType mapDisplayReference)
	{
		this._mapDisplayReference = mapDisplayReference;
	} //-- void setMapDisplayReference(nl.ixvodex.fews.castor.RefToMapDisplayComplexType) 

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(java.lang.String name)
	{
		this._name = name;
	} //-- void setName(java.lang.String) 

	/**
	 * Sets the value of field 'typicalProfileVariable'.
	 * 
	 * @param typicalProfileVariable the value of field
	 * 'typicalProfileVariable'.
	 */
	public void setTypicalProfileVariable(nl.ixvodex.fews.castor.VariableComplexType typicalProfileVariable)
	{
		this._typicalProfileVariable = typicalProfileVariable;
	} //-- void setTypicalProfileVariable(nl.ixvodex.fews.castor.VariableComplexType) 

	/**
	 * Method unmarshalLocationParameterSpecificationComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType unmarshalLocationParameterSpecificationComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Returns a new instance, and the cast is needed because Unmarshaller.unmarshal returns
		// Object.
		return (nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType unmarshalLocationParameterSpecificationComplexType(java.io.Reader) 

	/**
	 * Method validate
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Throws ValidationException when a schema rule for this class is broken.
		validator.validate(this);
	} //-- void validate() 

}
