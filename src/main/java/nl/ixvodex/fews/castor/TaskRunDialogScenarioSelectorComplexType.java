package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogScenarioSelectorComplexType.
 */
public class TaskRunDialogScenarioSelectorComplexType extends nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    private java.util.List<nl.ixvodex.fews.castor.ScenarioComplexType> _scenarioList;

    private nl.ixvodex.fews.castor.SelectedScenario _selectedScenario;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogScenarioSelectorComplexType() {
        super();
        this._scenarioList = new java.util.ArrayList<nl.ixvodex.fews.castor.ScenarioComplexType>();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addScenario.
     * 
     * @param vScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScenario(
            final nl.ixvodex.fews.castor.ScenarioComplexType vScenario)
    throws java.lang.IndexOutOfBoundsException {
        this._scenarioList.add(vScenario);
    }

    /**
     */
    public void deleteEnabled(
    ) {
        this._has_enabled= false;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Method getScenario.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ScenarioComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ScenarioComplexType getScenario(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._scenarioList.size()) {
            throw new IndexOutOfBoundsException("getScenario: Index value '" + index + "' not in range [0.." + (this._scenarioList.size() - 1) + "]");
        }

        return this._scenarioList.get(index);
    }

    /**
     * Method getScenario.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScenarioComplexType[] getScenario(
    ) {
        nl.ixvodex.fews.castor.ScenarioComplexType[] array = new nl.ixvodex.fews.castor.ScenarioComplexType[0];
        return this._scenarioList.toArray(array);
    }

    /**
     * Method getScenarioCount.
     * 
     * @return the size of this collection
     */
    public int getScenarioCount(
    ) {
        return this._scenarioList.size();
    }

    /**
     * Returns the value of field 'selectedScenario'.
     * 
     * @return the value of field 'SelectedScenario'.
     */
    public nl.ixvodex.fews.castor.SelectedScenario getSelectedScenario(
    ) {
        return this._selectedScenario;
    }

    /**
     * Method hasEnabled.
     * 
     * @return true if at least one Enabled has been added
     */
    public boolean hasEnabled(
    ) {
        return this._has_enabled;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
        this._has_enabled = true;
    }

    /**
     * Sets the value of field 'selectedScenario'.
     * 
     * @param selectedScenario the value of field 'selectedScenario'.
     */
    public void setSelectedScenario(
            final nl.ixvodex.fews.castor.SelectedScenario selectedScenario) {
        this._selectedScenario = selectedScenario;
    }

}
