package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
* Class NodeComplexType.
*/
public class NodeComplexType implements java.io.Serializable {
    private ArrayList _locationIdList = new ArrayList();
    private String _mapExtentId;
    private String _workflowId;



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The identifier of the node.
     */
    private java.lang.String _id;

    /**
     * The name of the node.
     */
    private java.lang.String _name;

    /**
     * Identifiers of the nodes preceding this node.
     */
    private java.util.ArrayList _previousNodeIdList;

    /**
     * Identifier of the node following this node.
     */
    private java.lang.String _nextNodeId;

    /**
     * Description of the field 'nodeComplexTypeChoice'.
     */
    private nl.ixvodex.fews.castor.NodeComplexTypeChoice _nodeComplexTypeChoice;

    /**
     * Tabular location identifiers associated with this node.
     */
    private java.util.ArrayList _tabularLocationIdList;

    /**
     * Description of the field 'runOptionsGroup'.
     */
    private nl.ixvodex.fews.castor.RunOptionsGroup _runOptionsGroup;

    /**
     * Description of the field 'connectivityOptionsGroup'.
     */
    private nl.ixvodex.fews.castor.ConnectivityOptionsGroup _connectivityOptionsGroup;

    /**
     * Description of the field 'sharedNodeOptionsGroup'.
     */
    private nl.ixvodex.fews.castor.SharedNodeOptionsGroup _sharedNodeOptionsGroup;

    /**
     * Flag for running locally.
     */
    private boolean _localRun = true;

    /**
     * keeps track of state for field: _localRun
     */
    private boolean _has_localRun;

    /**
     * Flag whether saving a local run is enabled.
     */
    private boolean _saveLocalRunEnabled = false;

    /**
     * keeps track of state for field: _saveLocalRunEnabled
     */
    private boolean _has_saveLocalRunEnabled;

    /**
     * Flag whether the 'run approved forecast' button is shown.
     */
    private boolean _showRunApprovedForecastButton = false;

    /**
     * keeps track of state for field: _showRunApprovedForecastButton
     */
    private boolean _has_showRunApprovedForecastButton;

    /**
     * Background color when the node is selected
     */
    private nl.ixvodex.fews.castor.types.ColorEnumStringType _backgroundSelectionColor;

    /**
     * Background color when the node is not selected
     */
    private nl.ixvodex.fews.castor.types.ColorEnumStringType _backgroundNonSelectionColor;

    /**
     * Text color when the node is selected
     */
    private nl.ixvodex.fews.castor.types.ColorEnumStringType _textSelectionColor;

    /**
     * Text color when the node is not selected
     */
    private nl.ixvodex.fews.castor.types.ColorEnumStringType _textNonSelectionColor;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodeComplexType() {
        super();
        // Both lists are created here so the list methods work on a fresh instance. They start
        // empty.
        this._previousNodeIdList = new ArrayList();
        this._tabularLocationIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addPreviousNodeId(java.lang.String vPreviousNodeId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null are stored as given, and nothing checks that the
        // id names an existing node.
        this._previousNodeIdList.add(vPreviousNodeId);
    }

    /**
     * Inserts before the element at index and shifts the rest right. The index may range from 0 to
     * the current size; outside that range ArrayList throws IndexOutOfBoundsException.
     */
    public void addPreviousNodeId(int index, java.lang.String vPreviousNodeId)
        throws java.lang.IndexOutOfBoundsException
    {
        this._previousNodeIdList.add(index, vPreviousNodeId);
    }

    /**
     * Appends at the end. Duplicates and null are stored as given.
     */
    public void addTabularLocationId(java.lang.String vTabularLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        this._tabularLocationIdList.add(vTabularLocationId);
    }

    /**
     * The index may range from 0 to the current size; outside that range ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addTabularLocationId(int index, java.lang.String vTabularLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        this._tabularLocationIdList.add(index, vTabularLocationId);
    }

    public void clearPreviousNodeId()
    {
        this._previousNodeIdList.clear();
    }

    public void clearTabularLocationId()
    {
        this._tabularLocationIdList.clear();
    }

    public void deleteLocalRun()
    {
        // Only the flag is cleared and _localRun keeps its value. After setLocalRun(false)
        // followed by deleteLocalRun(), getLocalRun() still returns false, not the field default
        // true.
        this._has_localRun= false;
    }

    public void deleteSaveLocalRunEnabled()
    {
        // Only the flag is cleared, so getSaveLocalRunEnabled() still returns the last value set.
        this._has_saveLocalRunEnabled= false;
    }

    public void deleteShowRunApprovedForecastButton()
    {
        // Only the flag is cleared, so getShowRunApprovedForecastButton() still returns the last
        // value set.
        this._has_showRunApprovedForecastButton= false;
    }

    /**
     * Method enumeratePreviousNodeId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumeratePreviousNodeId()
    {
        // The enumeration reads the live list. Changing the list while it is in use makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._previousNodeIdList.iterator());
    }

    /**
     * Method enumerateTabularLocationId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTabularLocationId()
    {
        // The enumeration reads the live list. Changing the list while it is in use makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._tabularLocationIdList.iterator());
    }

    /**
     * Returns the value of field 'backgroundNonSelectionColor'.
     * 
     * @return the value of field 'BackgroundNonSelectionColor'.
     */
    public nl.ixvodex.fews.castor.types.ColorEnumStringType getBackgroundNonSelectionColor()
    {
        return this._backgroundNonSelectionColor;
    }

    /**
     * Returns the value of field 'backgroundSelectionColor'.
     * 
     * @return the value of field 'BackgroundSelectionColor'.
     */
    public nl.ixvodex.fews.castor.types.ColorEnumStringType getBackgroundSelectionColor()
    {
        return this._backgroundSelectionColor;
    }

    /**
     * Returns the value of field 'connectivityOptionsGroup'.
     * 
     * @return the value of field 'ConnectivityOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.ConnectivityOptionsGroup getConnectivityOptionsGroup()
    {
        return this._connectivityOptionsGroup;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'localRun'.
     * 
     * @return the value of field 'LocalRun'.
     */
    public boolean getLocalRun()
    {
        // Returns true when never set, because the field starts true while hasLocalRun() is false.
        // Use hasLocalRun() to tell the default from an explicit value.
        return this._localRun;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    }

    /**
     * Returns the value of field 'nextNodeId'.
     * 
     * @return the value of field 'NextNodeId'.
     */
    public java.lang.String getNextNodeId()
    {
        return this._nextNodeId;
    }

    /**
     * Returns the value of field 'nodeComplexTypeChoice'.
     * 
     * @return the value of field 'NodeComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.NodeComplexTypeChoice getNodeComplexTypeChoice()
    {
        return this._nodeComplexTypeChoice;
    }

    /**
     * Method getPreviousNodeId.
     * 
     * @param index
     * @return the value of the previousNodeId at the given index
     */
    public java.lang.String getPreviousNodeId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._previousNodeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _previousNodeIdList.get(index);
    }

    /**
     * Method getPreviousNodeId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getPreviousNodeId()
    {
        // Builds a new array on each call, so changing the returned array does not change this
        // node. An empty list gives a zero-length array, never null.
        int size = this._previousNodeIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._previousNodeIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPreviousNodeIdCount.
     * 
     * @return the size of this collection
     */
    public int getPreviousNodeIdCount()
    {
        return this._previousNodeIdList.size();
    }

    /**
     * Returns the value of field 'runOptionsGroup'.
     * 
     * @return the value of field 'RunOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.RunOptionsGroup getRunOptionsGroup()
    {
        return this._runOptionsGroup;
    }

    /**
     * Returns the value of field 'saveLocalRunEnabled'.
     * 
     * @return the value of field 'SaveLocalRunEnabled'.
     */
    public boolean getSaveLocalRunEnabled()
    {
        // Returns false when never set, because the field starts false. Use
        // hasSaveLocalRunEnabled() to tell the default from an explicit false.
        return this._saveLocalRunEnabled;
    }

    /**
     * Returns the value of field 'sharedNodeOptionsGroup'.
     * 
     * @return the value of field 'SharedNodeOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.SharedNodeOptionsGroup getSharedNodeOptionsGroup()
    {
        return this._sharedNodeOptionsGroup;
    }

    /**
     * Returns the value of field
     * 'showRunApprovedForecastButton'.
     * 
     * @return the value of field 'ShowRunApprovedForecastButton'.
     */
    public boolean getShowRunApprovedForecastButton()
    {
        // Returns false when never set. Use hasShowRunApprovedForecastButton() to tell the default
        // from an explicit false.
        return this._showRunApprovedForecastButton;
    }

    /**
     * Method getTabularLocationId.
     * 
     * @param index
     * @return the value of the tabularLocationId at the given
     * index
     */
    public java.lang.String getTabularLocationId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._tabularLocationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _tabularLocationIdList.get(index);
    }

    /**
     * Method getTabularLocationId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getTabularLocationId()
    {
        // Builds a new array on each call. An empty list gives a zero-length array, never null.
        int size = this._tabularLocationIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._tabularLocationIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTabularLocationIdCount.
     * 
     * @return the size of this collection
     */
    public int getTabularLocationIdCount()
    {
        return this._tabularLocationIdList.size();
    }

    /**
     * Returns the value of field 'textNonSelectionColor'.
     * 
     * @return the value of field 'TextNonSelectionColor'.
     */
    public nl.ixvodex.fews.castor.types.ColorEnumStringType getTextNonSelectionColor()
    {
        return this._textNonSelectionColor;
    }

    /**
     * Returns the value of field 'textSelectionColor'.
     * 
     * @return the value of field 'TextSelectionColor'.
     */
    public nl.ixvodex.fews.castor.types.ColorEnumStringType getTextSelectionColor()
    {
        return this._textSelectionColor;
    }

    /**
     * Method hasLocalRun.
     * 
     * @return true if field 'localRun' has been set
     */
    public boolean hasLocalRun()
    {
        return this._has_localRun;
    }

    /**
     * Method hasSaveLocalRunEnabled.
     * 
     * @return true if field 'saveLocalRunEnabled' has been set
     */
    public boolean hasSaveLocalRunEnabled()
    {
        return this._has_saveLocalRunEnabled;
    }

    /**
     * Method hasShowRunApprovedForecastButton.
     * 
     * @return true if field 'showRunApprovedForecastButton' has
     * been set
     */
    public boolean hasShowRunApprovedForecastButton()
    {
        return this._has_showRunApprovedForecastButton;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException becomes false and its message is lost.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The Marshaller checks the object against its descriptor rules, so an invalid node raises
        // ValidationException instead of being written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removePreviousNodeId.
     * 
     * @param vPreviousNodeId
     * @return true if the object was removed from the collection.
     */
    public boolean removePreviousNodeId(java.lang.String vPreviousNodeId)
    {
        // Removes only the first element equal to the argument. Further duplicates stay in the
        // list.
        boolean removed = _previousNodeIdList.remove(vPreviousNodeId);
        return removed;
    }

    /**
     * Method removeTabularLocationId.
     * 
     * @param vTabularLocationId
     * @return true if the object was removed from the collection.
     */
    public boolean removeTabularLocationId(java.lang.String vTabularLocationId)
    {
        // Removes only the first element equal to the argument. Further duplicates stay in the
        // list.
        boolean removed = _tabularLocationIdList.remove(vTabularLocationId);
        return removed;
    }

    /**
     * Sets the value of field 'backgroundNonSelectionColor'.
     * 
     * @param backgroundNonSelectionColor the value of field
     * 'backgroundNonSelectionColor'.
     */
    public void setBackgroundNonSelectionColor(nl.ixvodex.fews.castor.types.ColorEnumStringType backgroundNonSelectionColor)
    {
        // null is accepted and leaves the color unset.
        this._backgroundNonSelectionColor = backgroundNonSelectionColor;
    }

    /**
     * Sets the value of field 'backgroundSelectionColor'.
     * 
     * @param backgroundSelectionColor the value of field
     * 'backgroundSelectionColor'.
     */
    public void setBackgroundSelectionColor(nl.ixvodex.fews.castor.types.ColorEnumStringType backgroundSelectionColor)
    {
        this._backgroundSelectionColor = backgroundSelectionColor;
    }

    /**
     * Sets the value of field 'connectivityOptionsGroup'.
     * 
     * @param connectivityOptionsGroup the value of field
     * 'connectivityOptionsGroup'.
     */
    public void setConnectivityOptionsGroup(nl.ixvodex.fews.castor.ConnectivityOptionsGroup connectivityOptionsGroup)
    {
        this._connectivityOptionsGroup = connectivityOptionsGroup;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field 'localRun'.
     * 
     * @param localRun the value of field 'localRun'.
     */
    public void setLocalRun(boolean localRun)
    {
        // Both the value and the flag are set. Without the flag, hasLocalRun() would keep
        // reporting the value as unset.
        this._localRun = localRun;
        this._has_localRun = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    }

    /**
     * Sets the value of field 'nextNodeId'.
     * 
     * @param nextNodeId the value of field 'nextNodeId'.
     */
    public void setNextNodeId(java.lang.String nextNodeId)
    {
        this._nextNodeId = nextNodeId;
    }

    /**
     * Sets the value of field 'nodeComplexTypeChoice'.
     * 
     * @param nodeComplexTypeChoice the value of field
     * 'nodeComplexTypeChoice'.
     */
    public void setNodeComplexTypeChoice(nl.ixvodex.fews.castor.NodeComplexTypeChoice nodeComplexTypeChoice)
    {
        this._nodeComplexTypeChoice = nodeComplexTypeChoice;
    }

    public void setPreviousNodeId(int index, java.lang.String vPreviousNodeId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._previousNodeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the element at index and never grows the list.
        this._previousNodeIdList.set(index, vPreviousNodeId);
    }

    public void setPreviousNodeId(java.lang.String[] vPreviousNodeIdArray)
    {
        //-- copy array
        _previousNodeIdList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty when
        // the NullPointerException is thrown. Elements are copied by reference.
        for (int i = 0; i < vPreviousNodeIdArray.length; i++) {
                this._previousNodeIdList.add(vPreviousNodeIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'runOptionsGroup'.
     * 
     * @param runOptionsGroup the value of field 'runOptionsGroup'
     */
    public void setRunOptionsGroup(nl.ixvodex.fews.castor.RunOptionsGroup runOptionsGroup)
    {
        this._runOptionsGroup = runOptionsGroup;
    }

    /**
     * Sets the value of field 'saveLocalRunEnabled'.
     * 
     * @param saveLocalRunEnabled the value of field
     * 'saveLocalRunEnabled'.
     */
    public void setSaveLocalRunEnabled(boolean saveLocalRunEnabled)
    {
        // Both the value and the flag are set, so hasSaveLocalRunEnabled() reports true even for
        // false.
        this._saveLocalRunEnabled = saveLocalRunEnabled;
        this._has_saveLocalRunEnabled = true;
    }

    /**
     * Sets the value of field 'sharedNodeOptionsGroup'.
     * 
     * @param sharedNodeOptionsGroup the value of field
     * 'sharedNodeOptionsGroup'.
     */
    public void setSharedNodeOptionsGroup(nl.ixvodex.fews.castor.SharedNodeOptionsGroup sharedNodeOptionsGroup)
    {
        this._sharedNodeOptionsGroup = sharedNodeOptionsGroup;
    }

    /**
     * Sets the value of field 'showRunApprovedForecastButton'.
     * 
     * @param showRunApprovedForecastButton the value of field
     * 'showRunApprovedForecastButton'.
     */
    public void setShowRunApprovedForecastButton(boolean showRunApprovedForecastButton)
    {
        // Both the value and the flag are set, so hasShowRunApprovedForecastButton() reports true
        // even for false.
        this._showRunApprovedForecastButton = showRunApprovedForecastButton;
        this._has_showRunApprovedForecastButton = true;
    }

    public void setTabularLocationId(int index, java.lang.String vTabularLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._tabularLocationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the element at index and never grows the list.
        this._tabularLocationIdList.set(index, vTabularLocationId);
    }

    public void setTabularLocationId(java.lang.String[] vTabularLocationIdArray)
    {
        //-- copy array
        _tabularLocationIdList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty when
        // the NullPointerException is thrown. Elements are copied by reference.
        for (int i = 0; i < vTabularLocationIdArray.length; i++) {
                this._tabularLocationIdList.add(vTabularLocationIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'textNonSelectionColor'.
     * 
     * @param textNonSelectionColor the value of field
     * 'textNonSelectionColor'.
     */
    public void setTextNonSelectionColor(nl.ixvodex.fews.castor.types.ColorEnumStringType textNonSelectionColor)
    {
        this._textNonSelectionColor = textNonSelectionColor;
    }

    /**
     * Sets the value of field 'textSelectionColor'.
     * 
     * @param textSelectionColor the value of field
     * 'textSelectionColor'.
     */
    public void setTextSelectionColor(nl.ixvodex.fews.castor.types.ColorEnumStringType textSelectionColor)
    {
        this._textSelectionColor = textSelectionColor;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NodeComplexType
     */
    public static nl.ixvodex.fews.castor.NodeComplexType unmarshalNodeComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the Unmarshaller is told to build a NodeComplexType.
        return (nl.ixvodex.fews.castor.NodeComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NodeComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call, so no state carries over between validations.
        validator.validate(this);
    }


    public String getLocationId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _locationIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _locationIdList.get(index);
    }

    /**
     * Copies into a new array, so edits to the result do not reach the node. No ids gives a
     * zero-length array.
     */
    public String[] getLocationId()
    {
        int size = _locationIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _locationIdList.get(index);
        }
        return mArray;
    }


    public String getMapExtentId()
    {
        return this._mapExtentId;
    }


    public String getWorkflowId()
    {
        return this._workflowId;
    }

    public void setMapExtentId(String mapExtentId)
    {
        this._mapExtentId = mapExtentId;
    }

    public void setWorkflowId(String workflowId)
    {
        this._workflowId = workflowId;
    }

}
