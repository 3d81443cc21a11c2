package nl.ixvodex.fews.castor;

/**
 * Class Filter.
 */
public class Filter implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _validationIconsVisible;

    /**
     * keeps track of state for field: _validationIconsVisible
     */
    private boolean _hasValidationIconsVisible;

    private boolean _ensembleMemberDependent;

    /**
     * keeps track of state for field: _ensembleMemberDependent
     */
    private boolean _hasEnsembleMemberDependent;

    private java.util.ArrayList _moduleParameterIdList;

    private nl.ixvodex.fews.castor.PredefinedModuleParameterGroup _predefinedModuleParameterGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public Filter() {
        super();
        this._moduleParameterIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.Filter()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleParameterId.
     * 
     * @param vModuleParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleParameterId(
            final java.lang.String vModuleParameterId)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleParameterIdList.add(vModuleParameterId);
    }

    /**
     */
    public void deleteEnsembleMemberDependent(
    ) {
        this._hasEnsembleMemberDependent= false;
    }

    /**
     */
    public void deleteValidationIconsVisible(
    ) {
        this._hasValidationIconsVisible= false;
    }

    /**
     * Returns the value of field 'ensembleMemberDependent'.
     * 
     * @return the value of field 'EnsembleMemberDependent'.
     */
    public boolean getEnsembleMemberDependent(
    ) {
        return this._ensembleMemberDependent;
    }

    /**
     * Method getModuleParameterId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getModuleParameterId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleParameterIdList.size()) {
            throw new IndexOutOfBoundsException("getModuleParameterId: Index value '" + index + "' not in range [0.." + (this._moduleParameterIdList.size() - 1) + "]");
        }

        return (java.lang.String) _moduleParameterIdList.get(index);
    }

    /**
     * Method getModuleParameterId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModuleParameterId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._moduleParameterIdList.toArray(array);
    }

    /**
     * Method getModuleParameterIdCount.
     * 
     * @return the size of this collection
     */
    public int getModuleParameterIdCount(
    ) {
        return this._moduleParameterIdList.size();
    }

    /**
     * Returns the value of field 'predefinedModuleParameterGroup'.
     * 
     * @return the value of field 'PredefinedModuleParameterGroup'.
     */
    public nl.ixvodex.fews.castor.PredefinedModuleParameterGroup getPredefinedModuleParameterGroup(
    ) {
        return this._predefinedModuleParameterGroup;
    }

    /**
     * Returns the value of field 'validationIconsVisible'.
     * 
     * @return the value of field 'ValidationIconsVisible'.
     */
    public boolean getValidationIconsVisible(
    ) {
        return this._validationIconsVisible;
    }

    /**
     * Method hasEnsembleMemberDependent.
     * 
     * @return true if at least one EnsembleMemberDependent has been added
     */
    public boolean hasEnsembleMemberDependent(
    ) {
        return this._hasEnsembleMemberDependent;
    }

    /**
     * Method hasValidationIconsVisible.
     * 
     * @return true if at least one ValidationIconsVisible has been added
     */
    public boolean hasValidationIconsVisible(
    ) {
        return this._hasValidationIconsVisible;
    }

    /**
     * Returns the value of field 'ensembleMemberDependent'.
     * 
     * @return the value of field 'EnsembleMemberDependent'.
     */
    public boolean isEnsembleMemberDependent(
    ) {
        return this._ensembleMemberDependent;
    }

    /**
     * Returns the value of field 'validationIconsVisible'.
     * 
     * @return the value of field 'ValidationIconsVisible'.
     */
    public boolean isValidationIconsVisible(
    ) {
        return this._validationIconsVisible;
    }

    /**
     * Sets the value of field 'ensembleMemberDependent'.
     * 
     * @param ensembleMemberDependent the value of field 'ensembleMemberDependent'.
     */
    public void setEnsembleMemberDependent(
            final boolean ensembleMemberDependent) {
        this._ensembleMemberDependent = ensembleMemberDependent;
        this._hasEnsembleMemberDependent = true;
    }

    /**
     * Sets the value of field 'predefinedModuleParameterGroup'.
     * 
     * @param predefinedModuleParameterGroup the value of field 'predefinedModuleParameterGroup'.
     */
    public void setPredefinedModuleParameterGroup(
            final nl.ixvodex.fews.castor.PredefinedModuleParameterGroup predefinedModuleParameterGroup) {
        this._predefinedModuleParameterGroup = predefinedModuleParameterGroup;
    }

    /**
     * Sets the value of field 'validationIconsVisible'.
     * 
     * @param validationIconsVisible the value of field 'validationIconsVisible'.
     */
    public void setValidationIconsVisible(
            final boolean validationIconsVisible) {
        this._validationIconsVisible = validationIconsVisible;
        this._hasValidationIconsVisible = true;
    }

}
