package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioGroup.
 */
@SuppressWarnings("serial")
public class WhatIfScenarioGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    /**
     * Object-valued fields stay null until set. Null means the element is absent; these fields
     * have no separate has-flag.
     */
    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    private nl.ixvodex.fews.castor.TransformationSetsComplexType _transformationSets;

    private nl.ixvodex.fews.castor.ConfigComplexType _configFiles;

    private nl.ixvodex.fews.castor.LocationSelectionComplexType _locationSelection;

    private nl.ixvodex.fews.castor.PolygonSelectionComplexType _polygonSelection;

    /**
     * A primitive boolean cannot be null, so the matching _has flag records whether a value was
     * set explicitly.
     */
    private boolean _isPersistent = false;

    private boolean _has_isPersistent;

    /**
     * Default true: getIsVisible() returns true on a fresh instance even though hasIsVisible() is
     * false.
     */
    private boolean _isVisible = true;

    private boolean _has_isVisible;

    private boolean _isPendingDeletion = false;

    private boolean _has_isPendingDeletion;

    private java.lang.String _workflowId;

    private nl.ixvodex.fews.castor.DateTimeComplexType _visibilityEndTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioGroup() {
        // A fresh instance has every has-flag false, isPersistent and isPendingDeletion false, and
        // isVisible true.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIsPendingDeletion()
    {
        // Only the flag is cleared; the stored value stays. After setIsPendingDeletion(true) and
        // then this call, getIsPendingDeletion() is still true but hasIsPendingDeletion() is
        // false.
        this._has_isPendingDeletion= false;
    }

    /**
     */
    public void deleteIsPersistent()
    {
        // Clears only the flag. getIsPersistent() keeps returning the last value set.
        this._has_isPersistent= false;
    }

    /**
     */
    public void deleteIsVisible()
    {
        // Clears only the flag. getIsVisible() keeps the last value set, not the true default.
        this._has_isVisible= false;
    }

    /**
     * Returns the value of field 'configFiles'.
     * 
     * @return the value of field 'ConfigFiles'.
     */
    public nl.ixvodex.fews.castor.ConfigComplexType getConfigFiles()
    {
        return this._configFiles;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    }

    /**
     * Returns the value of field 'isPendingDeletion'.
     * 
     * @return the value of field 'IsPendingDeletion'.
     */
    public boolean getIsPendingDeletion()
    {
        // The has-flag is not consulted. Call hasIsPendingDeletion() to tell an explicit false
        // from the default.
        return this._isPendingDeletion;
    }

    /**
     * Returns the value of field 'isPersistent'.
     * 
     * @return the value of field 'IsPersistent'.
     */
    public boolean getIsPersistent()
    {
        // The has-flag is not consulted. Use hasIsPersistent() to tell an explicit value from the
        // default false.
        return this._isPersistent;
    }

    /**
     * Returns the value of field 'isVisible'.
     * 
     * @return the value of field 'IsVisible'.
     */
    public boolean getIsVisible()
    {
        // The has-flag is not consulted. Use hasIsVisible() to tell an explicit true from the
        // default true.
        return this._isVisible;
    }

    /**
     * Returns the value of field 'locationSelection'.
     * 
     * @return the value of field 'LocationSelection'.
     */
    public nl.ixvodex.fews.castor.LocationSelectionComplexType getLocationSelection()
    {
        return this._locationSelection;
    }

    /**
     * Returns the value of field 'polygonSelection'.
     * 
     * @return the value of field 'PolygonSelection'.
     */
    public nl.ixvodex.fews.castor.PolygonSelectionComplexType getPolygonSelection()
    {
        return this._polygonSelection;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties()
    {
        return this._properties;
    }

    /**
     * Returns the value of field 'transformationSets'.
     * 
     * @return the value of field 'TransformationSets'.
     */
    public nl.ixvodex.fews.castor.TransformationSetsComplexType getTransformationSets()
    {
        return this._transformationSets;
    }

    /**
     * Returns the value of field 'visibilityEndTime'.
     * 
     * @return the value of field 'VisibilityEndTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getVisibilityEndTime()
    {
        return this._visibilityEndTime;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId()
    {
        return this._workflowId;
    }

    /**
     * Method hasIsPendingDeletion.
     * 
     * @return true if IsPendingDeletion has been set
     */
    public boolean hasIsPendingDeletion()
    {
        return this._has_isPendingDeletion;
    }

    /**
     * Method hasIsPersistent.
     * 
     * @return true if IsPersistent has been set
     */
    public boolean hasIsPersistent()
    {
        return this._has_isPersistent;
    }

    /**
     * Method hasIsVisible.
     * 
     * @return true if IsVisible has been set
     */
    public boolean hasIsVisible()
    {
        return this._has_isVisible;
    }

    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the mapping from the class. A ValidationException means the instance was
        // refused instead of written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'configFiles'.
     * 
     * @param configFiles the value of field 'configFiles'.
     */
    public void setConfigFiles(final nl.ixvodex.fews.castor.ConfigComplexType configFiles)
    {
        this._configFiles = configFiles;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description)
    {
        this._description = description;
    }

    /**
     * Sets the value of field 'isPendingDeletion'.
     * 
     * @param isPendingDeletion the value of field 'isPendingDeletion'.
     */
    public void setIsPendingDeletion(final boolean isPendingDeletion)
    {
        this._isPendingDeletion = isPendingDeletion;
        // The flag is set even when the value equals the default. setIsPendingDeletion(false)
        // still makes hasIsPendingDeletion() true.
        this._has_isPendingDeletion = true;
    }

    /**
     * Sets the value of field 'isPersistent'.
     * 
     * @param isPersistent the value of field 'isPersistent'.
     */
    public void setIsPersistent(final boolean isPersistent)
    {
        this._isPersistent = isPersistent;
        // The flag is set even for the default value, so setIsPersistent(false) makes
        // hasIsPersistent() true.
        this._has_isPersistent = true;
    }

    /**
     * Sets the value of field 'isVisible'.
     * 
     * @param isVisible the value of field 'isVisible'.
     */
    public void setIsVisible(final boolean isVisible)
    {
        this._isVisible = isVisible;
        // setIsVisible(true) leaves the getter unchanged from the default but turns hasIsVisible()
        // true.
        this._has_isVisible = true;
    }

    /**
     * Sets the value of field 'locationSelection'.
     * 
     * @param locationSelection the value of field
     * 'locationSelection'.
     */
    public void setLocationSelection(final nl.ixvodex.fews.castor.LocationSelectionComplexType locationSelection)
    {
        // Stored as given. This setter leaves polygonSelection untouched; both selections can be
        // set at once.
        this._locationSelection = locationSelection;
    }

    /**
     * Sets the value of field 'polygonSelection'.
     * 
     * @param polygonSelection the value of field
     * 'polygonSelection'.
     */
    public void setPolygonSelection(final nl.ixvodex.fews.castor.PolygonSelectionComplexType polygonSelection)
    {
        // Stored as given. locationSelection is left untouched.
        this._polygonSelection = polygonSelection;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(final nl.ixvodex.fews.castor.PropertiesComplexType properties)
    {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'transformationSets'.
     * 
     * @param transformationSets the value of field
     * 'transformationSets'.
     */
    public void setTransformationSets(final nl.ixvodex.fews.castor.TransformationSetsComplexType transformationSets)
    {
        this._transformationSets = transformationSets;
    }

    /**
     * Sets the value of field 'visibilityEndTime'.
     * 
     * @param visibilityEndTime the value of field
     * 'visibilityEndTime'.
     */
    public void setVisibilityEndTime(final nl.ixvodex.fews.castor.DateTimeComplexType visibilityEndTime)
    {
        // Stored by reference, so later changes to the passed object are visible through this
        // group.
        this._visibilityEndTime = visibilityEndTime;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(final java.lang.String workflowId)
    {
        this._workflowId = workflowId;
    }

    public static WhatIfScenarioGroup unmarshalWhatIfScenarioGroup(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory: parses XML from the reader into a new instance.
        return (WhatIfScenarioGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioGroup.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator per call, so no state carries between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
