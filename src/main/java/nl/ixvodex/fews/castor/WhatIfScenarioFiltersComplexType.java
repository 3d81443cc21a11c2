package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioFiltersComplexType.
 */
public class WhatIfScenarioFiltersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConfigFiles _configFiles;

    private nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType _enumerations;

    private nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType _properties;

    private boolean _propertiesTabVisible;

    /**
     * keeps track of state for field: _propertiesTabVisible
     */
    private boolean _has_propertiesTabVisible;

    private boolean _relativeT0DateFormat;

    /**
     * keeps track of state for field: _relativeT0DateFormat
     */
    private boolean _has_relativeT0DateFormat;

    private nl.ixvodex.fews.castor.VariableSetsComplexType _variableSets;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioFiltersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deletePropertiesTabVisible(
    ) {
        this._has_propertiesTabVisible= false;
    }

    /**
     */
    public void deleteRelativeT0DateFormat(
    ) {
        this._has_relativeT0DateFormat= false;
    }

    /**
     * Returns the value of field 'configFiles'.
     * 
     * @return the value of field 'ConfigFiles'.
     */
    public nl.ixvodex.fews.castor.ConfigFiles getConfigFiles(
    ) {
        return this._configFiles;
    }

    /**
     * Returns the value of field 'enumerations'.
     * 
     * @return the value of field 'Enumerations'.
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType getEnumerations(
    ) {
        return this._enumerations;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'propertiesTabVisible'.
     * 
     * @return the value of field 'PropertiesTabVisible'.
     */
    public boolean getPropertiesTabVisible(
    ) {
        return this._propertiesTabVisible;
    }

    /**
     * Returns the value of field 'relativeT0DateFormat'.
     * 
     * @return the value of field 'RelativeT0DateFormat'.
     */
    public boolean getRelativeT0DateFormat(
    ) {
        return this._relativeT0DateFormat;
    }

    /**
     * Returns the value of field 'variableSets'.
     * 
     * @return the value of field 'VariableSets'.
     */
    public nl.ixvodex.fews.castor.VariableSetsComplexType getVariableSets(
    ) {
        return this._variableSets;
    }

    /**
     * Method hasPropertiesTabVisible.
     * 
     * @return true if at least one PropertiesTabVisible has been added
     */
    public boolean hasPropertiesTabVisible(
    ) {
        return this._has_propertiesTabVisible;
    }

    /**
     * Method hasRelativeT0DateFormat.
     * 
     * @return true if at least one RelativeT0DateFormat has been added
     */
    public boolean hasRelativeT0DateFormat(
    ) {
        return this._has_relativeT0DateFormat;
    }

    /**
     * Sets the value of field 'configFiles'.
     * 
     * @param configFiles the value of field 'configFiles'.
     */
    public void setConfigFiles(
            final nl.ixvodex.fews.castor.ConfigFiles configFiles) {
        this._configFiles = configFiles;
    }

    /**
     * Sets the value of field 'enumerations'.
     * 
     * @param enumerations the value of field 'enumerations'.
     */
    public void setEnumerations(
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType enumerations) {
        this._enumerations = enumerations;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'propertiesTabVisible'.
     * 
     * @param propertiesTabVisible the value of field 'propertiesTabVisible'.
     */
    public void setPropertiesTabVisible(
            final boolean propertiesTabVisible) {
        this._propertiesTabVisible = propertiesTabVisible;
        this._has_propertiesTabVisible = true;
    }

    /**
     * Sets the value of field 'relativeT0DateFormat'.
     * 
     * @param relativeT0DateFormat the value of field 'relativeT0DateFormat'.
     */
    public void setRelativeT0DateFormat(
            final boolean relativeT0DateFormat) {
        this._relativeT0DateFormat = relativeT0DateFormat;
        this._has_relativeT0DateFormat = true;
    }

    /**
     * Sets the value of field 'variableSets'.
     * 
     * @param variableSets the value of field 'variableSets'.
     */
    public void setVariableSets(
            final nl.ixvodex.fews.castor.VariableSetsComplexType variableSets) {
        this._variableSets = variableSets;
    }

}
