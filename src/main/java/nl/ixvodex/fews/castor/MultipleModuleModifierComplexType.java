package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexType.
 */
public class MultipleModuleModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EmptyElement _defaultValidTime;

    private nl.ixvodex.fews.castor.HideParameters _hideParameters;

    private java.lang.String _id;

    private java.util.List<nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice> _multipleModuleModifierComplexTypeChoiceList;

    private nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence _multipleModuleModifierComplexTypeSequence;

    private java.lang.String _name;

    private boolean _useAttributeModifiers;

    /**
     * keeps track of state for field: _useAttributeModifiers
     */
    private boolean _has_useAttributeModifiers;

    private java.util.List<nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType> _userDefinedXYEditorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexType() {
        super();
        this._multipleModuleModifierComplexTypeChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice>();
        this._userDefinedXYEditorList = new java.util.ArrayList<nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType>();
    } //-- nl.ixvodex.fews.castor.MultipleModuleModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMultipleModuleModifierComplexTypeChoice.
     * 
     * @param vMultipleModuleModifierComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMultipleModuleModifierComplexTypeChoice(
            final nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice vMultipleModuleModifierComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._multipleModuleModifierComplexTypeChoiceList.add(vMultipleModuleModifierComplexTypeChoice);
    }

    /**
     * Method addUserDefinedXYEditor.
     * 
     * @param vUserDefinedXYEditor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUserDefinedXYEditor(
            final nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType vUserDefinedXYEditor)
    throws java.lang.IndexOutOfBoundsException {
        this._userDefinedXYEditorList.add(vUserDefinedXYEditor);
    }

    /**
     */
    public void deleteUseAttributeModifiers(
    ) {
        this._has_useAttributeModifiers= false;
    }

    /**
     * Returns the value of field 'defaultValidTime'.
     * 
     * @return the value of field 'DefaultValidTime'.
     */
    public nl.ixvodex.fews.castor.EmptyElement getDefaultValidTime(
    ) {
        return this._defaultValidTime;
    }

    /**
     * Returns the value of field 'hideParameters'.
     * 
     * @return the value of field 'HideParameters'.
     */
    public nl.ixvodex.fews.castor.HideParameters getHideParameters(
    ) {
        return this._hideParameters;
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
     * Method getMultipleModuleModifierComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice getMultipleModuleModifierComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._multipleModuleModifierComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getMultipleModuleModifierComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._multipleModuleModifierComplexTypeChoiceList.size() - 1) + "]");
        }

        return this._multipleModuleModifierComplexTypeChoiceList.get(index);
    }

    /**
     * Method getMultipleModuleModifierComplexTypeChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice[] getMultipleModuleModifierComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice[] array = new nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice[0];
        return this._multipleModuleModifierComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getMultipleModuleModifierComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getMultipleModuleModifierComplexTypeChoiceCount(
    ) {
        return this._multipleModuleModifierComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'multipleModuleModifierComplexTypeSequence'.
     * 
     * @return the value of field 'MultipleModuleModifierComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence getMultipleModuleModifierComplexTypeSequence(
    ) {
        return this._multipleModuleModifierComplexTypeSequence;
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
     * Returns the value of field 'useAttributeModifiers'.
     * 
     * @return the value of field 'UseAttributeModifiers'.
     */
    public boolean getUseAttributeModifiers(
    ) {
        return this._useAttributeModifiers;
    }

    /**
     * Method getUserDefinedXYEditor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType at the given index
     */
    public nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType getUserDefinedXYEditor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._userDefinedXYEditorList.size()) {
            throw new IndexOutOfBoundsException("getUserDefinedXYEditor: Index value '" + index + "' not in range [0.." + (this._userDefinedXYEditorList.size() - 1) + "]");
        }

        return this._userDefinedXYEditorList.get(index);
    }

    /**
     * Method getUserDefinedXYEditor.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType[] getUserDefinedXYEditor(
    ) {
        nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType[] array = new nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType[0];
        return this._userDefinedXYEditorList.toArray(array);
    }

    /**
     * Method getUserDefinedXYEditorCount.
     * 
     * @return the size of this collection
     */
    public int getUserDefinedXYEditorCount(
    ) {
        return this._userDefinedXYEditorList.size();
    }

    /**
     * Method hasUseAttributeModifiers.
     * 
     * @return true if at least one UseAttributeModifiers has been added
     */
    public boolean hasUseAttributeModifiers(
    ) {
        return this._has_useAttributeModifiers;
    }

    /**
     * Sets the value of field 'defaultValidTime'.
     * 
     * @param defaultValidTime the value of field 'defaultValidTime'.
     */
    public void setDefaultValidTime(
            final nl.ixvodex.fews.castor.EmptyElement defaultValidTime) {
        this._defaultValidTime = defaultValidTime;
    }

    /**
     * Sets the value of field 'hideParameters'.
     * 
     * @param hideParameters the value of field 'hideParameters'.
     */
    public void setHideParameters(
            final nl.ixvodex.fews.castor.HideParameters hideParameters) {
        this._hideParameters = hideParameters;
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
     * Sets the value of field 'multipleModuleModifierComplexTypeSequence'.
     * 
     * @param multipleModuleModifierComplexTypeSequence the value of field 'multipleModuleModifierComplexTypeSequence'.
     */
    public void setMultipleModuleModifierComplexTypeSequence(
            final nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence multipleModuleModifierComplexTypeSequence) {
        this._multipleModuleModifierComplexTypeSequence = multipleModuleModifierComplexTypeSequence;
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
     * Sets the value of field 'useAttributeModifiers'.
     * 
     * @param useAttributeModifiers the value of field 'useAttributeModifiers'.
     */
    public void setUseAttributeModifiers(
            final boolean useAttributeModifiers) {
        this._useAttributeModifiers = useAttributeModifiers;
        this._has_useAttributeModifiers = true;
    }

}
