package nl.ixvodex.fews.castor;

/**
 * Class NodesComplexType.
 */
public class NodesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _backgroundNonSelectionColor;

    private java.lang.String _backgroundSelectionColor;

    private nl.ixvodex.fews.castor.ConnectivityOptionsGroup _connectivityOptionsGroup;

    private java.lang.String _id;

    private boolean _localRun;

    /**
     * keeps track of state for field: _localRun
     */
    private boolean _has_localRun;

    private java.lang.String _mapExtentId;

    private java.lang.String _name;

    private java.util.List<nl.ixvodex.fews.castor.NodesComplexTypeChoice> _nodesComplexTypeChoiceList;

    private nl.ixvodex.fews.castor.RunOptionsGroup _runOptionsGroup;

    private boolean _saveLocalRunEnabled;

    /**
     * keeps track of state for field: _saveLocalRunEnabled
     */
    private boolean _has_saveLocalRunEnabled;

    private nl.ixvodex.fews.castor.SharedNodeOptionsGroup _sharedNodeOptionsGroup;

    private boolean _showModifiers;

    /**
     * keeps track of state for field: _showModifiers
     */
    private boolean _has_showModifiers;

    private boolean _showRunApprovedForecastButton;

    /**
     * keeps track of state for field: _showRunApprovedForecastButton
     */
    private boolean _has_showRunApprovedForecastButton;

    private java.lang.String _textNonSelectionColor;

    private java.lang.String _textSelectionColor;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodesComplexType() {
        super();
        this._nodesComplexTypeChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.NodesComplexTypeChoice>();
    } //-- nl.ixvodex.fews.castor.NodesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNodesComplexTypeChoice.
     * 
     * @param vNodesComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNodesComplexTypeChoice(
            final nl.ixvodex.fews.castor.NodesComplexTypeChoice vNodesComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._nodesComplexTypeChoiceList.add(vNodesComplexTypeChoice);
    }

    /**
     */
    public void deleteLocalRun(
    ) {
        this._has_localRun= false;
    }

    /**
     */
    public void deleteSaveLocalRunEnabled(
    ) {
        this._has_saveLocalRunEnabled= false;
    }

    /**
     */
    public void deleteShowModifiers(
    ) {
        this._has_showModifiers= false;
    }

    /**
     */
    public void deleteShowRunApprovedForecastButton(
    ) {
        this._has_showRunApprovedForecastButton= false;
    }

    /**
     * Returns the value of field 'backgroundNonSelectionColor'.
     * 
     * @return the value of field 'BackgroundNonSelectionColor'.
     */
    public java.lang.String getBackgroundNonSelectionColor(
    ) {
        return this._backgroundNonSelectionColor;
    }

    /**
     * Returns the value of field 'backgroundSelectionColor'.
     * 
     * @return the value of field 'BackgroundSelectionColor'.
     */
    public java.lang.String getBackgroundSelectionColor(
    ) {
        return this._backgroundSelectionColor;
    }

    /**
     * Returns the value of field 'connectivityOptionsGroup'.
     * 
     * @return the value of field 'ConnectivityOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.ConnectivityOptionsGroup getConnectivityOptionsGroup(
    ) {
        return this._connectivityOptionsGroup;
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
     * Returns the value of field 'localRun'.
     * 
     * @return the value of field 'LocalRun'.
     */
    public boolean getLocalRun(
    ) {
        return this._localRun;
    }

    /**
     * Returns the value of field 'mapExtentId'.
     * 
     * @return the value of field 'MapExtentId'.
     */
    public java.lang.String getMapExtentId(
    ) {
        return this._mapExtentId;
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
     * Method getNodesComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.NodesComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.NodesComplexTypeChoice getNodesComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._nodesComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getNodesComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._nodesComplexTypeChoiceList.size() - 1) + "]");
        }

        return this._nodesComplexTypeChoiceList.get(index);
    }

    /**
     * Method getNodesComplexTypeChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NodesComplexTypeChoice[] getNodesComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.NodesComplexTypeChoice[] array = new nl.ixvodex.fews.castor.NodesComplexTypeChoice[0];
        return this._nodesComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getNodesComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getNodesComplexTypeChoiceCount(
    ) {
        return this._nodesComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'runOptionsGroup'.
     * 
     * @return the value of field 'RunOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.RunOptionsGroup getRunOptionsGroup(
    ) {
        return this._runOptionsGroup;
    }

    /**
     * Returns the value of field 'saveLocalRunEnabled'.
     * 
     * @return the value of field 'SaveLocalRunEnabled'.
     */
    public boolean getSaveLocalRunEnabled(
    ) {
        return this._saveLocalRunEnabled;
    }

    /**
     * Returns the value of field 'sharedNodeOptionsGroup'.
     * 
     * @return the value of field 'SharedNodeOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.SharedNodeOptionsGroup getSharedNodeOptionsGroup(
    ) {
        return this._sharedNodeOptionsGroup;
    }

    /**
     * Returns the value of field 'showModifiers'.
     * 
     * @return the value of field 'ShowModifiers'.
     */
    public boolean getShowModifiers(
    ) {
        return this._showModifiers;
    }

    /**
     * Returns the value of field 'showRunApprovedForecastButton'.
     * 
     * @return the value of field 'ShowRunApprovedForecastButton'.
     */
    public boolean getShowRunApprovedForecastButton(
    ) {
        return this._showRunApprovedForecastButton;
    }

    /**
     * Returns the value of field 'textNonSelectionColor'.
     * 
     * @return the value of field 'TextNonSelectionColor'.
     */
    public java.lang.String getTextNonSelectionColor(
    ) {
        return this._textNonSelectionColor;
    }

    /**
     * Returns the value of field 'textSelectionColor'.
     * 
     * @return the value of field 'TextSelectionColor'.
     */
    public java.lang.String getTextSelectionColor(
    ) {
        return this._textSelectionColor;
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
     * Method hasLocalRun.
     * 
     * @return true if at least one LocalRun has been added
     */
    public boolean hasLocalRun(
    ) {
        return this._has_localRun;
    }

    /**
     * Method hasSaveLocalRunEnabled.
     * 
     * @return true if at least one SaveLocalRunEnabled has been added
     */
    public boolean hasSaveLocalRunEnabled(
    ) {
        return this._has_saveLocalRunEnabled;
    }

    /**
     * Method hasShowModifiers.
     * 
     * @return true if at least one ShowModifiers has been added
     */
    public boolean hasShowModifiers(
    ) {
        return this._has_showModifiers;
    }

    /**
     * Method hasShowRunApprovedForecastButton.
     * 
     * @return true if at least one ShowRunApprovedForecastButton has been added
     */
    public boolean hasShowRunApprovedForecastButton(
    ) {
        return this._has_showRunApprovedForecastButton;
    }

    /**
     * Sets the value of field 'backgroundNonSelectionColor'.
     * 
     * @param backgroundNonSelectionColor the value of field 'backgroundNonSelectionColor'.
     */
    public void setBackgroundNonSelectionColor(
            final java.lang.String backgroundNonSelectionColor) {
        this._backgroundNonSelectionColor = backgroundNonSelectionColor;
    }

    /**
     * Sets the value of field 'backgroundSelectionColor'.
     * 
     * @param backgroundSelectionColor the value of field 'backgroundSelectionColor'.
     */
    public void setBackgroundSelectionColor(
            final java.lang.String backgroundSelectionColor) {
        this._backgroundSelectionColor = backgroundSelectionColor;
    }

    /**
     * Sets the value of field 'connectivityOptionsGroup'.
     * 
     * @param connectivityOptionsGroup the value of field 'connectivityOptionsGroup'.
     */
    public void setConnectivityOptionsGroup(
            final nl.ixvodex.fews.castor.ConnectivityOptionsGroup connectivityOptionsGroup) {
        this._connectivityOptionsGroup = connectivityOptionsGroup;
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
     * Sets the value of field 'localRun'.
     * 
     * @param localRun the value of field 'localRun'.
     */
    public void setLocalRun(
            final boolean localRun) {
        this._localRun = localRun;
        this._has_localRun = true;
    }

    /**
     * Sets the value of field 'mapExtentId'.
     * 
     * @param mapExtentId the value of field 'mapExtentId'.
     */
    public void setMapExtentId(
            final java.lang.String mapExtentId) {
        this._mapExtentId = mapExtentId;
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
     * Sets the value of field 'runOptionsGroup'.
     * 
     * @param runOptionsGroup the value of field 'runOptionsGroup'.
     */
    public void setRunOptionsGroup(
            final nl.ixvodex.fews.castor.RunOptionsGroup runOptionsGroup) {
        this._runOptionsGroup = runOptionsGroup;
    }

    /**
     * Sets the value of field 'saveLocalRunEnabled'.
     * 
     * @param saveLocalRunEnabled the value of field 'saveLocalRunEnabled'.
     */
    public void setSaveLocalRunEnabled(
            final boolean saveLocalRunEnabled) {
        this._saveLocalRunEnabled = saveLocalRunEnabled;
        this._has_saveLocalRunEnabled = true;
    }

    /**
     * Sets the value of field 'sharedNodeOptionsGroup'.
     * 
     * @param sharedNodeOptionsGroup the value of field 'sharedNodeOptionsGroup'.
     */
    public void setSharedNodeOptionsGroup(
            final nl.ixvodex.fews.castor.SharedNodeOptionsGroup sharedNodeOptionsGroup) {
        this._sharedNodeOptionsGroup = sharedNodeOptionsGroup;
    }

    /**
     * Sets the value of field 'showModifiers'.
     * 
     * @param showModifiers the value of field 'showModifiers'.
     */
    public void setShowModifiers(
            final boolean showModifiers) {
        this._showModifiers = showModifiers;
        this._has_showModifiers = true;
    }

    /**
     * Sets the value of field 'showRunApprovedForecastButton'.
     * 
     * @param showRunApprovedForecastButton the value of field 'showRunApprovedForecastButton'.
     */
    public void setShowRunApprovedForecastButton(
            final boolean showRunApprovedForecastButton) {
        this._showRunApprovedForecastButton = showRunApprovedForecastButton;
        this._has_showRunApprovedForecastButton = true;
    }

    /**
     * Sets the value of field 'textNonSelectionColor'.
     * 
     * @param textNonSelectionColor the value of field 'textNonSelectionColor'.
     */
    public void setTextNonSelectionColor(
            final java.lang.String textNonSelectionColor) {
        this._textNonSelectionColor = textNonSelectionColor;
    }

    /**
     * Sets the value of field 'textSelectionColor'.
     * 
     * @param textSelectionColor the value of field 'textSelectionColor'.
     */
    public void setTextSelectionColor(
            final java.lang.String textSelectionColor) {
        this._textSelectionColor = textSelectionColor;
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
