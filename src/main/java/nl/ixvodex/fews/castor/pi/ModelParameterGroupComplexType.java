package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ModelParameterGroupComplexType.
 */
public class ModelParameterGroupComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The param group id
     */
    private String _id;

    /**
     * The param group name, this is also used in the model keyword
     * "parameters"
     */
    private String _name;

    /**
     * If true this parameterGroup cannot be modified by the
     * operator and will not be exported
     */
    private boolean _readonly = false;

    /**
     * keeps track of state for field: _readonly
     */
    private boolean _has_readonly;

    /**
     * If true this parameterGroup has been modified by the
     * operator and the modifications will be exported
     */
    private boolean _modified = false;

    /**
     * keeps track of state for field: _modified
     */
    private boolean _has_modified;

    /**
     * The param group description
     */
    private String _description;

    /**
     * optional, link to locationlist
     */
    private String _locationId;

    /**
     * Could be empty, if set only this model will use the
     * parameters
     */
    private String _model;

    /**
     * Optional validity period for this parameter group. If set
     * the parameter group will only be visible and used when the
     * system time lies between the start and end date
     */
    private PeriodConditionComplexType _validPeriod;

    /**
     * Field _modelParameterGroupComplexTypeChoice
     */
    private ModelParameterGroupComplexTypeChoice _modelParameterGroupComplexTypeChoice;

    //----------------/
    //- Constructors -/
    //----------------/

    public ModelParameterGroupComplexType() {
        // All references start as null, and both booleans and both has-flags start as false.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteModified.
     */
    public void deleteModified() {
        // Clears only the has-flag, and _modified keeps its last value. After setModified(true)
        // then deleteModified(), hasModified() is false but getModified() is still true.
        this._has_modified = false;
    }

    /**
     * Method deleteReadonly.
     */
    public void deleteReadonly() {
        // Clears only the has-flag, and _readonly keeps its last value. After setReadonly(true)
        // then deleteReadonly(), hasReadonly() is false but getReadonly() is still true.
        this._has_readonly = false;
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: The param group
     * description
     * 
     * @return the value of field 'description'.
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: The param group id
     * 
     * @return the value of field 'id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'locationId'. The field
     * 'locationId' has the following description: optional, link
     * to locationlist
     * 
     * @return the value of field 'locationId'.
     */
    public String getLocationId() {
        return this._locationId;
    }

    /**
     * Returns the value of field 'model'. The field 'model' has
     * the following description: Could be empty, if set only this
     * model will use the parameters
     * 
     * @return the value of field 'model'.
     */
    public String getModel() {
        return this._model;
    }

    /**
     * Returns the value of field
     * 'modelParameterGroupComplexTypeChoice'.
     * 
     * @return the value of field 'modelParameterGroupComplexTypeChoice'.
     */
    public ModelParameterGroupComplexTypeChoice getModelParameterGroupComplexTypeChoice() {
        // Null until set. The parameters and ensembles of the group are reached through this
        // object.
        return this._modelParameterGroupComplexTypeChoice;
    }

    /**
     * Returns the value of field 'modified'. The field 'modified'
     * has the following description: If true this parameterGroup
     * has been modified by the operator and the modifications will
     * be exported
     * 
     * @return the value of field 'modified'.
     */
    public boolean getModified() {
        // Returns false both when the value was never set and when it was set to false. Use
        // hasModified to tell these apart.
        return this._modified;
    }

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: The param group name, this is also
     * used in the model keyword "parameters"
     * 
     * @return the value of field 'name'.
     */
    public String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'readonly'. The field 'readonly'
     * has the following description: If true this parameterGroup
     * cannot be modified by the operator and will not be exported
     * 
     * @return the value of field 'readonly'.
     */
    public boolean getReadonly() {
        // Returns false both when the value was never set and when it was set to false. Use
        // hasReadonly to tell these apart.
        return this._readonly;
    }

    /**
     * Returns the value of field 'validPeriod'. The field
     * 'validPeriod' has the following description: Optional
     * validity period for this parameter group. If set the
     * parameter group will only be visible and used when the
     * system time lies between the start and end date
     * 
     * @return the value of field 'validPeriod'.
     */
    public PeriodConditionComplexType getValidPeriod() {
        // Null means no validity period. This class only stores the period and does not compare it
        // with the system time.
        return this._validPeriod;
    }

    /**
     * Method hasModified.
     * 
     * @return true if the field 'modified' has been set
     */
    public boolean hasModified() {
        // True only after setModified, and false again after deleteModified.
        return this._has_modified;
    }

    /**
     * Method hasReadonly.
     * 
     * @return true if the field 'readonly' has been set
     */
    public boolean hasReadonly() {
        // True only after setReadonly, and false again after deleteReadonly.
        return this._has_readonly;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: The param group
     * description
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: The param group id
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        // Stored as given. Null and duplicate ids are not checked here.
        this._id = id;
    }

    /**
     * Sets the value of field 'locationId'. The field 'locationId'
     * has the following description: optional, link to
     * locationlist
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(final String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'model'. The field 'model' has the
     * following description: Could be empty, if set only this model
     * will use the parameters
     * 
     * @param model the value of field 'model'.
     */
    public void setModel(final String model) {
        // Null and an empty string are both accepted. This class does not interpret either one.
        this._model = model;
    }

    /**
     * Sets the value of field 'modelParameterGroupComplexTypeChoice'.
     * 
     * @param modelParameterGroupComplexTypeChoice the value of field
     * 'modelParameterGroupComplexTypeChoice'.
     */
    public void setModelParameterGroupComplexTypeChoice(final ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice) {
        // The choice object is stored by reference, so later changes to its lists show through
        // this group.
        this._modelParameterGroupComplexTypeChoice = modelParameterGroupComplexTypeChoice;
    }

    /**
     * Sets the value of field 'modified'. The field 'modified' has
     * the following description: If true this parameterGroup has
     * been modified by the operator and the modifications will be
     * exported
     * 
     * @param modified the value of field 'modified'.
     */
    public void setModified(final boolean modified) {
        this._modified = modified;
        // The flag is set even for false, so setModified(false) makes hasModified() true.
        this._has_modified = true;
    }

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: The param group name, this is also
     * used in the model keyword "parameters"
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'readonly'. The field 'readonly' has
     * the following description: If true this parameterGroup
     * cannot be modified by the operator and will not be exported
     * 
     * @param readonly the value of field 'readonly'.
     */
    public void setReadonly(final boolean readonly) {
        this._readonly = readonly;
        // The flag is set even for false, so setReadonly(false) makes hasReadonly() true.
        this._has_readonly = true;
    }

    /**
     * Sets the value of field 'validPeriod'. The field
     * 'validPeriod' has the following description: Optional
     * validity period for this parameter group. If set the
     * parameter group will only be visible and used when the
     * system time lies between the start and end date
     * 
     * @param validPeriod the value of field 'validPeriod'.
     */
    public void setValidPeriod(final PeriodConditionComplexType validPeriod) {
        this._validPeriod = validPeriod;
    }

    /**
     * Method unmarshalModelParameterGroupComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType
     */
    public static nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType unmarshalModelParameterGroupComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshal builds an instance of the given class, so this cast holds.
        return (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call keeps validation free of earlier state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
