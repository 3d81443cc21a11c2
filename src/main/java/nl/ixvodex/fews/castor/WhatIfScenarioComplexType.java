package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioComplexType.
 */
public class WhatIfScenarioComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConfigComplexType _configFiles;

    private java.lang.String _description;

    private java.lang.String _id;

    private boolean _isPendingDeletion;

    /**
     * keeps track of state for field: _isPendingDeletion
     */
    private boolean _has_isPendingDeletion;

    private boolean _isPersistent;

    /**
     * keeps track of state for field: _isPersistent
     */
    private boolean _has_isPersistent;

    private boolean _isVisible;

    /**
     * keeps track of state for field: _isVisible
     */
    private boolean _has_isVisible;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    private nl.ixvodex.fews.castor.TransformationSetsComplexType _transformationSets;

    private nl.ixvodex.fews.castor.DateTimeComplexType _visibilityEndTime;

    private nl.ixvodex.fews.castor.WhatIfScenarioGroup _whatIfScenarioGroup;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfScenarioComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIsPendingDeletion(
    ) {
        this._has_isPendingDeletion= false;
    }

    /**
     */
    public void deleteIsPersistent(
    ) {
        this._has_isPersistent= false;
    }

    /**
     */
    public void deleteIsVisible(
    ) {
        this._has_isVisible= false;
    }

    /**
     * Returns the value of field 'configFiles'.
     * 
     * @return the value of field 'ConfigFiles'.
     */
    public nl.ixvodex.fews.castor.ConfigComplexType getConfigFiles(
    ) {
        return this._configFiles;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'isPendingDeletion'.
     * 
     * @return the value of field 'IsPendingDeletion'.
     */
    public boolean getIsPendingDeletion(
    ) {
        return this._isPendingDeletion;
    }

    /**
     * Returns the value of field 'isPersistent'.
     * 
     * @return the value of field 'IsPersistent'.
     */
    public boolean getIsPersistent(
    ) {
        return this._isPersistent;
    }

    /**
     * Returns the value of field 'isVisible'.
     * 
     * @return the value of field 'IsVisible'.
     */
    public boolean getIsVisible(
    ) {
        return this._isVisible;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'transformationSets'.
     * 
     * @return the value of field 'TransformationSets'.
     */
    public nl.ixvodex.fews.castor.TransformationSetsComplexType getTransformationSets(
    ) {
        return this._transformationSets;
    }

    /**
     * Returns the value of field 'visibilityEndTime'.
     * 
     * @return the value of field 'VisibilityEndTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getVisibilityEndTime(
    ) {
        return this._visibilityEndTime;
    }

    /**
     * Returns the value of field 'whatIfScenarioGroup'.
     * 
     * @return the value of field 'WhatIfScenarioGroup'.
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioGroup getWhatIfScenarioGroup(
    ) {
        return this._whatIfScenarioGroup;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * Method hasIsPendingDeletion.
     * 
     * @return true if at least one IsPendingDeletion has been added
     */
    public boolean hasIsPendingDeletion(
    ) {
        return this._has_isPendingDeletion;
    }

    /**
     * Method hasIsPersistent.
     * 
     * @return true if at least one IsPersistent has been added
     */
    public boolean hasIsPersistent(
    ) {
        return this._has_isPersistent;
    }

    /**
     * Method hasIsVisible.
     * 
     * @return true if at least one IsVisible has been added
     */
    public boolean hasIsVisible(
    ) {
        return this._has_isVisible;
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'configFiles'.
     * 
     * @param configFiles the value of field 'configFiles'.
     */
    public void setConfigFiles(
            final nl.ixvodex.fews.castor.ConfigComplexType configFiles) {
        this._configFiles = configFiles;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'isPendingDeletion'.
     * 
     * @param isPendingDeletion the value of field 'isPendingDeletion'.
     */
    public void setIsPendingDeletion(
            final boolean isPendingDeletion) {
        this._isPendingDeletion = isPendingDeletion;
        this._has_isPendingDeletion = true;
    }

    /**
     * Sets the value of field 'isPersistent'.
     * 
     * @param isPersistent the value of field 'isPersistent'.
     */
    public void setIsPersistent(
            final boolean isPersistent) {
        this._isPersistent = isPersistent;
        this._has_isPersistent = true;
    }

    /**
     * Sets the value of field 'isVisible'.
     * 
     * @param isVisible the value of field 'isVisible'.
     */
    public void setIsVisible(
            final boolean isVisible) {
        this._isVisible = isVisible;
        this._has_isVisible = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'transformationSets'.
     * 
     * @param transformationSets the value of field 'transformationSets'.
     */
    public void setTransformationSets(
            final nl.ixvodex.fews.castor.TransformationSetsComplexType transformationSets) {
        this._transformationSets = transformationSets;
    }

    /**
     * Sets the value of field 'visibilityEndTime'.
     * 
     * @param visibilityEndTime the value of field 'visibilityEndTime'.
     */
    public void setVisibilityEndTime(
            final nl.ixvodex.fews.castor.DateTimeComplexType visibilityEndTime) {
        this._visibilityEndTime = visibilityEndTime;
    }

    /**
     * Sets the value of field 'whatIfScenarioGroup'.
     * 
     * @param whatIfScenarioGroup the value of field 'whatIfScenarioGroup'.
     */
    public void setWhatIfScenarioGroup(
            final nl.ixvodex.fews.castor.WhatIfScenarioGroup whatIfScenarioGroup) {
        this._whatIfScenarioGroup = whatIfScenarioGroup;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
