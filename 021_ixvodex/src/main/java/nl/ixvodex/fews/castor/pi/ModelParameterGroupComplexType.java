package nl.ixvodex.fews.castor.pi;

/**
 * Class ModelParameterGroupComplexType.
 * 
 */
public class ModelParameterGroupComplexType implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Internal ID, preferably refering to a complex idea like
	 * RHINE (an arbitrary id refering to a physical 'thing' which
	 * may be modelled in many different ways within the
	 * configuration
	 */
	private java.lang.String _id;

	/**
	 * User friendly name
	 */
	private java.lang.String _name;

	/**
	 * Field _readonly
	 */
	private boolean _readonly = false;

	/**
	 * keeps track of state for field: _readonly
	 */
	private boolean _has_readonly;

	/**
	 * Field _modified
	 */
	private boolean _modified = false;

	/**
	 * keeps track of state for field: _modified
	 */
	private boolean _has_modified;

	/**
	 * User friendly description
	 */
	private java.lang.String _description;

	/**
	 * Refers to 'id' in <map-locations>
	 */
	private java.lang.String _locationId;

	/**
	 * Refers to 'id' in <model listElementName =
	 * "model">
	 */
	private java.lang.String _model;

	/**
	 * Field _validPeriod.
	 */
	private PeriodConditionComplexType _validPeriod;

	/**
	 * Null until a choice object is assigned; nothing creates one by default.
	 */
	private ModelParameterGroupComplexTypeChoice _modelParameterGroupComplexTypeChoice;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ModelParameterGroupComplexType()
	{}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method deleteModified.
	 */
	public void deleteModified()
	{
		// Only the flag is cleared. getModified() still returns the last value set, so check
		// hasModified() first.
		this._has_modified = false;
	}

	/**
	 * Method deleteReadonly.
	 */
	public void deleteReadonly()
	{
		// Only the flag is cleared. getReadonly() still returns the last value set, so check
		// hasReadonly() first.
		this._has_readonly = false;
	}

	/**
	 * Returns the value of field 'description'. The field
	 * 'description' has the following description: User friendly
	 * description
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription()
	{
		return this._description;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: Internal ID, preferably refering to
	 * a complex idea like RHINE (an arbitrary id refering to a
	 * physical 'thing' which may be modelled in many different
	 * ways within the configuration
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId()
	{
		return this._id;
	}

	/**
	 * Returns the value of field 'locationId'. The field
	 * 'locationId' has the following description: Refers to 'id'
	 * in <map-locations>
	 * 
	 * @return the value of field 'LocationId'.
	 */
	public java.lang.String getLocationId()
	{
		return this._locationId;
	}

	/**
	 * Returns the value of field 'model'. The field 'model' has
	 * the following description: Refers to 'id' in <model
	 * listElementName = "model">
	 * 
	 * @return the value of field 'Model'.
	 */
	public java.lang.String getModel()
	{
		// This is only an id string; no lookup or existence check is made here.
		return this._model;
	}

	/**
	 * Returns the value of field
	 * 'modelParameterGroupComplexTypeChoice'.
	 * 
	 * @return the value of field 'ModelParameterGroupComplexTypeChoice'.
	 */
	public ModelParameterGroupComplexTypeChoice getModelParameterGroupComplexTypeChoice()
	{
		return this._modelParameterGroupComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'modified'.
	 * 
	 * @return the value of field 'Modified'.
	 */
	public boolean getModified()
	{
		// Returns false both when modified was never set and when it was set to false;
		// hasModified() tells these apart.
		return this._modified;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the
	 * following description: User friendly name
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName()
	{
		return this._name;
	}

	/**
	 * Returns the value of field 'readonly'.
	 * 
	 * @return the value of field 'Readonly'.
	 */
	public boolean getReadonly()
	{
		// Returns false both when readonly was never set and when it was set to false;
		// hasReadonly() tells these apart.
		return this._readonly;
	}

	/**
	 * Returns the value of field 'validPeriod'.
	 * 
	 * @return the value of field 'ValidPeriod'.
	 */
	public PeriodConditionComplexType getValidPeriod()
	{
		// Null when no valid period has been set.
		return this._validPeriod;
	}

	/**
	 * Method hasModified.
	 * 
	 * @return true if at least one Modified has been added
	 */
	public boolean hasModified()
	{
		return this._has_modified;
	}

	/**
	 * Method hasReadonly.
	 * 
	 * @return true if at least one Readonly has been added
	 */
	public boolean hasReadonly()
	{
		return this._has_readonly;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try
		{
			// Only ValidationException becomes false; any other exception thrown by the validator
			// reaches the caller.
			validate();
		}
		catch ( org.exolab.castor.xml.ValidationException vex )
		{
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal( java.io.Writer out ) throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{

		org.exolab.castor.xml.Marshaller.marshal( this, out );
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal( org.xml.sax.ContentHandler handler )
		throws java.io.IOException, org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{

		org.exolab.castor.xml.Marshaller.marshal( this, handler );
	}

	/**
	 * Sets the value of field 'description'. The field 'description'
	 * has the following description: User friendly description
	 * 
	 * @param description
	 *           the value of field 'description'.
	 */
	public void setDescription( java.lang.String description )
	{
		this._description = description;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: Internal ID, preferably refering to a complex idea
	 * like RHINE (an arbitrary id refering to a physical 'thing' which
	 * may be modelled in many different ways within the configuration
	 * 
	 * @param id
	 *           the value of field 'id'.
	 */
	public void setId( java.lang.String id )
	{
		this._id = id;
	}

	/**
	 * Sets the value of field 'locationId'. The field 'locationId'
	 * has the following description: Refers to 'id' in
	 * <map-locations>
	 * 
	 * @param locationId
	 *           the value of field 'locationId'.
	 */
	public void setLocationId( java.lang.String locationId )
	{
		// This is stored as given, with no check that the referred id exists.
		this._locationId = locationId;
	}

	/**
	 * Sets the value of field 'model'. The field 'model' has the
	 * following description: Refers to 'id' in <model listElementName
	 * = "model">
	 * 
	 * @param model
	 *           the value of field 'model'.
	 */
	public void setModel( java.lang.String model )
	{
		this._model = model;
	}

	/**
	 * Sets the value of field 'modelParameterGroupComplexTypeChoice'.
	 * 
	 * @param modelParameterGroupComplexTypeChoice
	 *           the value of field 'modelParameterGroupComplexTypeChoice'.
	 */
	public void setModelParameterGroupComplexTypeChoice( ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice )
	{
		this._modelParameterGroupComplexTypeChoice = modelParameterGroupComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'modified'.
	 * 
	 * @param modified
	 *           the value of field 'modified'.
	 */
	public void setModified( boolean modified )
	{
		this._modified = modified;
		// Sets the flag even when the value is false, so hasModified() reports that it was set
		// explicitly.
		this._has_modified = true;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the
	 * following description: User friendly name
	 * 
	 * @param name
	 *           the value of field 'name'.
	 */
	public void setName( java.lang.String name )
	{
		this._name = name;
	}

	/**
	 * Sets the value of field 'readonly'.
	 * 
	 * @param readonly
	 *           the value of field 'readonly'.
	 */
	public void setReadonly( boolean readonly )
	{
		this._readonly = readonly;
		// Sets the flag even when the value is false, so hasReadonly() reports that it was set
		// explicitly.
		this._has_readonly = true;
	}

	/**
	 * Sets the value of field 'validPeriod'.
	 * 
	 * @param validPeriod
	 *           the value of field 'validPeriod'.
	 */
	public void setValidPeriod( PeriodConditionComplexType validPeriod )
	{
		this._validPeriod = validPeriod;
	}

	/**
	 * Method unmarshalModelParameterGroupComplexType.
	 * 
	 * @param reader
	 * @return ModelParameterGroupComplexType
	 */
	public static ModelParameterGroupComplexType unmarshalModelParameterGroupComplexType( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		// Castor builds an instance of the class passed in, so this cast matches what it returns.
		return (ModelParameterGroupComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal( ModelParameterGroupComplexType.class,
																																												 reader );
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate( this );
	}

}
