package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class SharedNodeOptionsGroup.
 */
public class SharedNodeOptionsGroup implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _customInfoLabel
     */
    private nl.ixvodex.fews.castor.CustomInfoLabelComplexType _customInfoLabel;

    /**
     * Field _showWorkflowDescriptionBox
     */
    private boolean _showWorkflowDescriptionBox;

    /**
     * keeps track of state for field: _showWorkflowDescriptionBox
     */
    private boolean _has_showWorkflowDescriptionBox;

    /**
     * Field _disableAdvancedButton
     */
    private boolean _disableAdvancedButton = false;

    /**
     * keeps track of state for field: _disableAdvancedButton
     */
    private boolean _has_disableAdvancedButton;

    /**
     * Field _hideModifiersOverviewPanel
     */
    private boolean _hideModifiersOverviewPanel = false;

    /**
     * keeps track of state for field: _hideModifiersOverviewPanel
     */
    private boolean _has_hideModifiersOverviewPanel;

    /**
     * Field _areaId
     */
    private java.lang.String _areaId;

    /**
     * Field _modifiersReadOnly
     */
    private boolean _modifiersReadOnly = false;

    /**
     * keeps track of state for field: _modifiersReadOnly
     */
    private boolean _has_modifiersReadOnly;

    /**
     * Field _viewPermission
     */
    private java.lang.String _viewPermission;

    /**
     * Field _runWorkflowLocallyPermission
     */
    private java.lang.String _runWorkflowLocallyPermission;

    /**
     * Field _runWorkflowAtServerPermission
     */
    private java.lang.String _runWorkflowAtServerPermission;

    /**
     * Field _runSecondaryWorkflowPermission
     */
    private java.lang.String _runSecondaryWorkflowPermission;

    /**
     * Field _defaultModifierId
     */
    private java.lang.String _defaultModifierId;

    /**
     * Field _onlyAllowEditDefaultModifier
     */
    private boolean _onlyAllowEditDefaultModifier = false;

    /**
     * keeps track of state for field: _onlyAllowEditDefaultModifier
     */
    private boolean _has_onlyAllowEditDefaultModifier;

    /**
     * Field _visibleModifierGroupList
     */
    private java.util.ArrayList _visibleModifierGroupList;

    /**
     * Field _attributeModifierLocationConstraint
     */
    private nl.ixvodex.fews.castor.ConstraintsComplexType _attributeModifierLocationConstraint;

    /**
     * Field _graceTime
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _graceTime;

    /**
     * Field _checkStatusPreviousServerRun
     */
    private boolean _checkStatusPreviousServerRun = false;

    /**
     * keeps track of state for field: _checkStatusPreviousServerRun
     */
    private boolean _has_checkStatusPreviousServerRun;

    /**
     * Field _showMacroButton
     */
    private boolean _showMacroButton = false;

    /**
     * keeps track of state for field: _showMacroButton
     */
    private boolean _has_showMacroButton;

    /**
     * Field _displayActivationChoice
     */
    private nl.ixvodex.fews.castor.DisplayActivationChoice _displayActivationChoice;

    /**
     * Field _toolWindowList
     */
    private java.util.ArrayList _toolWindowList;

    /**
     * Field _url
     */
    private java.lang.String _url;

    /**
     * Field _useStatusParentNode
     */
    private boolean _useStatusParentNode = true;

    /**
     * keeps track of state for field: _useStatusParentNode
     */
    private boolean _has_useStatusParentNode;

    /**
     * Field _thresholdValueSetIdList
     */
    private java.util.ArrayList _thresholdValueSetIdList;

    /**
     * Field _scadaDisplayId
     */
    private java.lang.String _scadaDisplayId;

    /**
     * Field _scadaPanelId
     */
    private java.lang.String _scadaPanelId;

    /**
     * Field _popupMessageServerRun
     */
    private java.lang.String _popupMessageServerRun;

    /**
     * Field _popupMessageUncommittedModifiers
     */
    private java.lang.String _popupMessageUncommittedModifiers;


      //----------------/
     //- Constructors -/
    //----------------/

    public SharedNodeOptionsGroup() {
        super();
        // The three lists are created here, so the collection methods never meet a null list. A
        // new object reports a count of 0 for each.
        _visibleModifierGroupList = new ArrayList();
        _toolWindowList = new ArrayList();
        _thresholdValueSetIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addThresholdValueSetId(java.lang.String vThresholdValueSetId)
        throws java.lang.IndexOutOfBoundsException
    {
        // No duplicate or null check is made. Both are stored and later counted by
        // getThresholdValueSetIdCount.
        _thresholdValueSetIdList.add(vThresholdValueSetId);
    } //-- void addThresholdValueSetId(java.lang.String) 

    public void addThresholdValueSetId(int index, java.lang.String vThresholdValueSetId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Insert positions run from 0 to size inclusive, and index == size appends. Elements at
        // and after index shift up by one.
        _thresholdValueSetIdList.add(index, vThresholdValueSetId);
    } //-- void addThresholdValueSetId(int, java.lang.String) 

    public void addToolWindow(nl.ixvodex.fews.castor.types.ToolWindowStringType vToolWindow)
        throws java.lang.IndexOutOfBoundsException
    {
        _toolWindowList.add(vToolWindow);
    } //-- void addToolWindow(nl.ixvodex.fews.castor.types.ToolWindowStringType) 

    public void addToolWindow(int index, nl.ixvodex.fews.castor.types.ToolWindowStringType vToolWindow)
        throws java.lang.IndexOutOfBoundsException
    {
        // Insert positions run from 0 to size inclusive. ArrayList throws
        // IndexOutOfBoundsException outside that range.
        _toolWindowList.add(index, vToolWindow);
    } //-- void addToolWindow(int, nl.ixvodex.fews.castor.types.ToolWindowStringType) 

    public void addVisibleModifierGroup(java.lang.String vVisibleModifierGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        _visibleModifierGroupList.add(vVisibleModifierGroup);
    } //-- void addVisibleModifierGroup(java.lang.String) 

    public void addVisibleModifierGroup(int index, java.lang.String vVisibleModifierGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // Insert positions run from 0 to size inclusive. Later elements shift up by one.
        _visibleModifierGroupList.add(index, vVisibleModifierGroup);
    } //-- void addVisibleModifierGroup(int, java.lang.String) 

    public void clearThresholdValueSetId()
    {
        // Empties the list and keeps the same list object. Enumerations already handed out will
        // fail on their next step.
        _thresholdValueSetIdList.clear();
    } //-- void clearThresholdValueSetId() 

    public void clearToolWindow()
    {
        _toolWindowList.clear();
    } //-- void clearToolWindow() 

    public void clearVisibleModifierGroup()
    {
        _visibleModifierGroupList.clear();
    } //-- void clearVisibleModifierGroup() 

    public void deleteCheckStatusPreviousServerRun()
    {
        // Only the presence flag is cleared, and the stored value stays.
        // getCheckStatusPreviousServerRun keeps returning the last value set, or false if none
        // was, so whether the element was given must be read from hasCheckStatusPreviousServerRun.
        this._has_checkStatusPreviousServerRun= false;
    } //-- void deleteCheckStatusPreviousServerRun() 

    public void deleteDisableAdvancedButton()
    {
        // Clears the presence flag only. getDisableAdvancedButton still returns the last value
        // set.
        this._has_disableAdvancedButton= false;
    } //-- void deleteDisableAdvancedButton() 

    public void deleteHideModifiersOverviewPanel()
    {
        // Clears the presence flag only. getHideModifiersOverviewPanel still returns the last
        // value set.
        this._has_hideModifiersOverviewPanel= false;
    } //-- void deleteHideModifiersOverviewPanel() 

    public void deleteModifiersReadOnly()
    {
        // Clears the presence flag only. getModifiersReadOnly still returns the last value set.
        this._has_modifiersReadOnly= false;
    } //-- void deleteModifiersReadOnly() 

    public void deleteOnlyAllowEditDefaultModifier()
    {
        // Clears the presence flag only. getOnlyAllowEditDefaultModifier still returns the last
        // value set.
        this._has_onlyAllowEditDefaultModifier= false;
    } //-- void deleteOnlyAllowEditDefaultModifier() 

    public void deleteShowMacroButton()
    {
        // Clears the presence flag only. getShowMacroButton still returns the last value set.
        this._has_showMacroButton= false;
    } //-- void deleteShowMacroButton() 

    public void deleteShowWorkflowDescriptionBox()
    {
        // Clears the presence flag only. getShowWorkflowDescriptionBox still returns the last
        // value set.
        this._has_showWorkflowDescriptionBox= false;
    } //-- void deleteShowWorkflowDescriptionBox() 

    public void deleteUseStatusParentNode()
    {
        // The value is left in place, so getUseStatusParentNode still returns the last value set,
        // or true if it was never set. Only hasUseStatusParentNode reports the element as absent
        // afterwards.
        this._has_useStatusParentNode= false;
    } //-- void deleteUseStatusParentNode() 

    /**
     * Method enumerateThresholdValueSetId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateThresholdValueSetId()
    {
        // The enumeration walks the live list through its own iterator. Adding or removing ids
        // while enumerating makes that iterator throw ConcurrentModificationException on the next
        // step.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdValueSetIdList.iterator());
    } //-- java.util.Enumeration enumerateThresholdValueSetId() 

    /**
     * Method enumerateToolWindow.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.types.ToolWindowStringType elements
     */
    public java.util.Enumeration enumerateToolWindow()
    {
        // Walks the live list. Structural changes to the tool window list during enumeration make
        // the ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_toolWindowList.iterator());
    } //-- java.util.Enumeration enumerateToolWindow() 

    /**
     * Method enumerateVisibleModifierGroup.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateVisibleModifierGroup()
    {
        // Walks the live list. Structural changes to the list during enumeration make the
        // ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_visibleModifierGroupList.iterator());
    } //-- java.util.Enumeration enumerateVisibleModifierGroup() 

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'areaId'.
     */
    public java.lang.String getAreaId()
    {
        return this._areaId;
    } //-- java.lang.String getAreaId() 

    /**
     * Returns the value of field
     * 'attributeModifierLocationConstraint'.
     * 
     * @return the value of field
     * 'attributeModifierLocationConstraint'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getAttributeModifierLocationConstraint()
    {
        return this._attributeModifierLocationConstraint;
    } //-- nl.ixvodex.fews.castor.ConstraintsComplexType getAttributeModifierLocationConstraint() 

    /**
     * Returns the value of field 'checkStatusPreviousServerRun'.
     * 
     * @return the value of field 'checkStatusPreviousServerRun'.
     */
    public boolean getCheckStatusPreviousServerRun()
    {
        return this._checkStatusPreviousServerRun;
    } //-- boolean getCheckStatusPreviousServerRun() 

    /**
     * Returns the value of field 'customInfoLabel'.
     * 
     * @return the value of field 'customInfoLabel'.
     */
    public nl.ixvodex.fews.castor.CustomInfoLabelComplexType getCustomInfoLabel()
    {
        return this._customInfoLabel;
    } //-- nl.ixvodex.fews.castor.CustomInfoLabelComplexType getCustomInfoLabel() 

    /**
     * Returns the value of field 'defaultModifierId'.
     * 
     * @return the value of field 'defaultModifierId'.
     */
    public java.lang.String getDefaultModifierId()
    {
        return this._defaultModifierId;
    } //-- java.lang.String getDefaultModifierId() 

    /**
     * Returns the value of field 'disableAdvancedButton'.
     * 
     * @return the value of field 'disableAdvancedButton'.
     */
    public boolean getDisableAdvancedButton()
    {
        // A false result cannot tell an explicit false from an absent element.
        // hasDisableAdvancedButton makes that distinction.
        return this._disableAdvancedButton;
    } //-- boolean getDisableAdvancedButton() 

    /**
     * Returns the value of field 'displayActivationChoice'.
     * 
     * @return the value of field 'displayActivationChoice'.
     */
    public nl.ixvodex.fews.castor.DisplayActivationChoice getDisplayActivationChoice()
    {
        return this._displayActivationChoice;
    } //-- nl.ixvodex.fews.castor.DisplayActivationChoice getDisplayActivationChoice() 

    /**
     * Returns the value of field 'graceTime'.
     * 
     * @return the value of field 'graceTime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getGraceTime()
    {
        return this._graceTime;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getGraceTime() 

    /**
     * Returns the value of field 'hideModifiersOverviewPanel'.
     * 
     * @return the value of field 'hideModifiersOverviewPanel'.
     */
    public boolean getHideModifiersOverviewPanel()
    {
        return this._hideModifiersOverviewPanel;
    } //-- boolean getHideModifiersOverviewPanel() 

    /**
     * Returns the value of field 'modifiersReadOnly'.
     * 
     * @return the value of field 'modifiersReadOnly'.
     */
    public boolean getModifiersReadOnly()
    {
        return this._modifiersReadOnly;
    } //-- boolean getModifiersReadOnly() 

    /**
     * Returns the value of field 'onlyAllowEditDefaultModifier'.
     * 
     * @return the value of field 'onlyAllowEditDefaultModifier'.
     */
    public boolean getOnlyAllowEditDefaultModifier()
    {
        return this._onlyAllowEditDefaultModifier;
    } //-- boolean getOnlyAllowEditDefaultModifier() 

    /**
     * Returns the value of field 'popupMessageServerRun'.
     * 
     * @return the value of field 'popupMessageServerRun'.
     */
    public java.lang.String getPopupMessageServerRun()
    {
        return this._popupMessageServerRun;
    } //-- java.lang.String getPopupMessageServerRun() 

    /**
     * Returns the value of field 'popupMessageUncommittedModifiers'.
     * 
     * @return the value of field 'popupMessageUncommittedModifiers'.
     */
    public java.lang.String getPopupMessageUncommittedModifiers()
    {
        return this._popupMessageUncommittedModifiers;
    } //-- java.lang.String getPopupMessageUncommittedModifiers() 

    /**
     * Returns the value of field 'runSecondaryWorkflowPermission'.
     * 
     * @return the value of field 'runSecondaryWorkflowPermission'.
     */
    public java.lang.String getRunSecondaryWorkflowPermission()
    {
        return this._runSecondaryWorkflowPermission;
    } //-- java.lang.String getRunSecondaryWorkflowPermission() 

    /**
     * Returns the value of field 'runWorkflowAtServerPermission'.
     * 
     * @return the value of field 'runWorkflowAtServerPermission'.
     */
    public java.lang.String getRunWorkflowAtServerPermission()
    {
        return this._runWorkflowAtServerPermission;
    } //-- java.lang.String getRunWorkflowAtServerPermission() 

    /**
     * Returns the value of field 'runWorkflowLocallyPermission'.
     * 
     * @return the value of field 'runWorkflowLocallyPermission'.
     */
    public java.lang.String getRunWorkflowLocallyPermission()
    {
        return this._runWorkflowLocallyPermission;
    } //-- java.lang.String getRunWorkflowLocallyPermission() 

    /**
     * Returns the value of field 'scadaDisplayId'.
     * 
     * @return the value of field 'scadaDisplayId'.
     */
    public java.lang.String getScadaDisplayId()
    {
        return this._scadaDisplayId;
    } //-- java.lang.String getScadaDisplayId() 

    /**
     * Returns the value of field 'scadaPanelId'.
     * 
     * @return the value of field 'scadaPanelId'.
     */
    public java.lang.String getScadaPanelId()
    {
        return this._scadaPanelId;
    } //-- java.lang.String getScadaPanelId() 

    /**
     * Returns the value of field 'showMacroButton'.
     * 
     * @return the value of field 'showMacroButton'.
     */
    public boolean getShowMacroButton()
    {
        return this._showMacroButton;
    } //-- boolean getShowMacroButton() 

    /**
     * Returns the value of field 'showWorkflowDescriptionBox'.
     * 
     * @return the value of field 'showWorkflowDescriptionBox'.
     */
    public boolean getShowWorkflowDescriptionBox()
    {
        // This field has no initializer, so it reads false until set, just like the fields that
        // default to false explicitly.
        return this._showWorkflowDescriptionBox;
    } //-- boolean getShowWorkflowDescriptionBox() 

    /**
     * Method getThresholdValueSetId.
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getThresholdValueSetId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdValueSetIdList.size())) {
            // Valid indices run from 0 to size-1. An index equal to size passes this test, but
            // ArrayList.get then rejects it with the same exception type, so callers see
            // IndexOutOfBoundsException for any index outside that range.
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _thresholdValueSetIdList.get(index);
    } //-- java.lang.String getThresholdValueSetId(int) 

    /**
     * Method getThresholdValueSetId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getThresholdValueSetId()
    {
        int size = _thresholdValueSetIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            // Fills a fresh array each call, so writes to the result never change the list. An
            // empty list yields a zero-length array, never null.
            mArray[index] = (java.lang.String) _thresholdValueSetIdList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getThresholdValueSetId() 

    /**
     * Method getThresholdValueSetIdCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdValueSetIdCount()
    {
        // The count reflects the live list, so it changes with every add, remove or clear.
        return _thresholdValueSetIdList.size();
    } //-- int getThresholdValueSetIdCount() 

    /**
     * Method getToolWindow.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.types.ToolWindowStringType at the
     * given index
     */
    public nl.ixvodex.fews.castor.types.ToolWindowStringType getToolWindow(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _toolWindowList.size())) {
            // As with threshold value set ids, any index outside 0 to size-1 ends in
            // IndexOutOfBoundsException, from this test or from ArrayList.get when the index
            // equals size.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.types.ToolWindowStringType) _toolWindowList.get(index);
    } //-- nl.ixvodex.fews.castor.types.ToolWindowStringType getToolWindow(int) 

    /**
     * Method getToolWindow.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.types.ToolWindowStringType[] getToolWindow()
    {
        int size = _toolWindowList.size();
        nl.ixvodex.fews.castor.types.ToolWindowStringType[] mArray = new nl.ixvodex.fews.castor.types.ToolWindowStringType[size];
        for (int index = 0; index < size; index++) {
            // Returns a new array on every call. Callers may change it without touching the stored
            // list.
            mArray[index] = (nl.ixvodex.fews.castor.types.ToolWindowStringType) _toolWindowList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.types.ToolWindowStringType[] getToolWindow() 

    /**
     * Method getToolWindowCount.
     * 
     * @return the size of this collection
     */
    public int getToolWindowCount()
    {
        return _toolWindowList.size();
    } //-- int getToolWindowCount() 

    /**
     * Returns the value of field 'url'.
     * 
     * @return the value of field 'url'.
     */
    public java.lang.String getUrl()
    {
        return this._url;
    } //-- java.lang.String getUrl() 

    /**
     * Returns the value of field 'useStatusParentNode'.
     * 
     * @return the value of field 'useStatusParentNode'.
     */
    public boolean getUseStatusParentNode()
    {
        // Returns true when the value was never set or was deleted before any set, because the
        // field starts as true. Use hasUseStatusParentNode to tell a configured value from that
        // default.
        return this._useStatusParentNode;
    } //-- boolean getUseStatusParentNode() 

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'viewPermission'.
     */
    public java.lang.String getViewPermission()
    {
        return this._viewPermission;
    } //-- java.lang.String getViewPermission() 

    /**
     * Method getVisibleModifierGroup.
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getVisibleModifierGroup(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _visibleModifierGroupList.size())) {
            // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, from this test or
            // from ArrayList.get when the index equals size.
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _visibleModifierGroupList.get(index);
    } //-- java.lang.String getVisibleModifierGroup(int) 

    /**
     * Method getVisibleModifierGroup.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getVisibleModifierGroup()
    {
        int size = _visibleModifierGroupList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            // Returns a new array on every call. An empty list gives a zero-length array.
            mArray[index] = (java.lang.String) _visibleModifierGroupList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getVisibleModifierGroup() 

    /**
     * Method getVisibleModifierGroupCount.
     * 
     * @return the size of this collection
     */
    public int getVisibleModifierGroupCount()
    {
        return _visibleModifierGroupList.size();
    } //-- int getVisibleModifierGroupCount() 

    /**
     * Method hasCheckStatusPreviousServerRun.
     * 
     * @return true if CheckStatusPreviousServerRun has been set
     */
    public boolean hasCheckStatusPreviousServerRun()
    {
        return this._has_checkStatusPreviousServerRun;
    } //-- boolean hasCheckStatusPreviousServerRun() 

    /**
     * Method hasDisableAdvancedButton.
     * 
     * @return true if DisableAdvancedButton has been set
     */
    public boolean hasDisableAdvancedButton()
    {
        return this._has_disableAdvancedButton;
    } //-- boolean hasDisableAdvancedButton() 

    /**
     * Method hasHideModifiersOverviewPanel.
     * 
     * @return true if HideModifiersOverviewPanel has been set
     */
    public boolean hasHideModifiersOverviewPanel()
    {
        return this._has_hideModifiersOverviewPanel;
    } //-- boolean hasHideModifiersOverviewPanel() 

    /**
     * Method hasModifiersReadOnly.
     * 
     * @return true if ModifiersReadOnly has been set
     */
    public boolean hasModifiersReadOnly()
    {
        return this._has_modifiersReadOnly;
    } //-- boolean hasModifiersReadOnly() 

    /**
     * Method hasOnlyAllowEditDefaultModifier.
     * 
     * @return true if OnlyAllowEditDefaultModifier has been set
     */
    public boolean hasOnlyAllowEditDefaultModifier()
    {
        return this._has_onlyAllowEditDefaultModifier;
    } //-- boolean hasOnlyAllowEditDefaultModifier() 

    /**
     * Method hasShowMacroButton.
     * 
     * @return true if ShowMacroButton has been set
     */
    public boolean hasShowMacroButton()
    {
        return this._has_showMacroButton;
    } //-- boolean hasShowMacroButton() 

    /**
     * Method hasShowWorkflowDescriptionBox.
     * 
     * @return true if ShowWorkflowDescriptionBox has been set
     */
    public boolean hasShowWorkflowDescriptionBox()
    {
        return this._has_showWorkflowDescriptionBox;
    } //-- boolean hasShowWorkflowDescriptionBox() 

    /**
     * Method hasUseStatusParentNode.
     * 
     * @return true if UseStatusParentNode has been set
     */
    public boolean hasUseStatusParentNode()
    {
        return this._has_useStatusParentNode;
    } //-- boolean hasUseStatusParentNode() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException is turned into false. Runtime exceptions raised during
            // validation still propagate to the caller.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Writes the current state of this object. MarshalException and ValidationException reach
        // the caller unchanged.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Sends the current state as SAX events to the handler. Errors from Castor propagate as
        // declared.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeThresholdValueSetId.
     * 
     * @param vThresholdValueSetId
     * @return true if the object was removed from the collection.
     */
    public boolean removeThresholdValueSetId(java.lang.String vThresholdValueSetId)
    {
        // Removes only the first element equal to the argument, matched with equals. Further
        // duplicates stay, and false comes back when none matched.
        boolean removed = _thresholdValueSetIdList.remove(vThresholdValueSetId);
        return removed;
    } //-- boolean removeThresholdValueSetId(java.lang.String) 

    /**
     * Method removeToolWindow.
     * 
     * @param vToolWindow
     * @return true if the object was removed from the collection.
     */
    public boolean removeToolWindow(nl.ixvodex.fews.castor.types.ToolWindowStringType vToolWindow)
    {
        // Only the first match is removed. The result is false when the list held no equal
        // element.
        boolean removed = _toolWindowList.remove(vToolWindow);
        return removed;
    } //-- boolean removeToolWindow(nl.ixvodex.fews.castor.types.ToolWindowStringType) 

    /**
     * Method removeVisibleModifierGroup.
     * 
     * @param vVisibleModifierGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeVisibleModifierGroup(java.lang.String vVisibleModifierGroup)
    {
        // Only the first equal entry is removed. The result is false when no entry matched.
        boolean removed = _visibleModifierGroupList.remove(vVisibleModifierGroup);
        return removed;
    } //-- boolean removeVisibleModifierGroup(java.lang.String) 

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(java.lang.String areaId)
    {
        // Object-valued fields keep no presence flag. null means absent, so passing null clears
        // the value.
        this._areaId = areaId;
    } //-- void setAreaId(java.lang.String) 

    /**
     * Sets the value of field 'attributeModifierLocationConstraint'.
     * 
     * @param attributeModifierLocationConstraint the value of field
     * 'attributeModifierLocationConstraint'.
     */
    public void setAttributeModifierLocationConstraint(nl.ixvodex.fews.castor.ConstraintsComplexType attributeModifierLocationConstraint)
    {
        // The argument is stored by reference. Later changes to that constraint object show
        // through this getter.
        this._attributeModifierLocationConstraint = attributeModifierLocationConstraint;
    } //-- void setAttributeModifierLocationConstraint(nl.ixvodex.fews.castor.ConstraintsComplexType) 

    /**
     * Sets the value of field 'checkStatusPreviousServerRun'.
     * 
     * @param checkStatusPreviousServerRun the value of field
     * 'checkStatusPreviousServerRun'.
     */
    public void setCheckStatusPreviousServerRun(boolean checkStatusPreviousServerRun)
    {
        this._checkStatusPreviousServerRun = checkStatusPreviousServerRun;
        // The flag is raised even when the value equals the default, so an explicit false is kept
        // apart from "not given".
        this._has_checkStatusPreviousServerRun = true;
    } //-- void setCheckStatusPreviousServerRun(boolean) 

    /**
     * Sets the value of field 'customInfoLabel'.
     * 
     * @param customInfoLabel the value of field 'customInfoLabel'.
     */
    public void setCustomInfoLabel(nl.ixvodex.fews.castor.CustomInfoLabelComplexType customInfoLabel)
    {
        // Stored by reference and not copied. null marks the label as absent.
        this._customInfoLabel = customInfoLabel;
    } //-- void setCustomInfoLabel(nl.ixvodex.fews.castor.CustomInfoLabelComplexType) 

    /**
     * Sets the value of field 'defaultModifierId'.
     * 
     * @param defaultModifierId the value of field
     * 'defaultModifierId'.
     */
    public void setDefaultModifierId(java.lang.String defaultModifierId)
    {
        // No check ties this id to the visible modifier group list. Any string, or null, is
        // accepted.
        this._defaultModifierId = defaultModifierId;
    } //-- void setDefaultModifierId(java.lang.String) 

    /**
     * Sets the value of field 'disableAdvancedButton'.
     * 
     * @param disableAdvancedButton the value of field
     * 'disableAdvancedButton'.
     */
    public void setDisableAdvancedButton(boolean disableAdvancedButton)
    {
        this._disableAdvancedButton = disableAdvancedButton;
        this._has_disableAdvancedButton = true;
    } //-- void setDisableAdvancedButton(boolean) 

    /**
     * Sets the value of field 'displayActivationChoice'.
     * 
     * @param displayActivationChoice the value of field
     * 'displayActivationChoice'.
     */
    public void setDisplayActivationChoice(nl.ixvodex.fews.castor.DisplayActivationChoice displayActivationChoice)
    {
        // Stored by reference. null means no activation choice is set.
        this._displayActivationChoice = displayActivationChoice;
    } //-- void setDisplayActivationChoice(nl.ixvodex.fews.castor.DisplayActivationChoice) 

    /**
     * Sets the value of field 'graceTime'.
     * 
     * @param graceTime the value of field 'graceTime'.
     */
    public void setGraceTime(nl.ixvodex.fews.castor.TimeSpanComplexType graceTime)
    {
        // Stored by reference. Later changes to the time span object are visible here.
        this._graceTime = graceTime;
    } //-- void setGraceTime(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * Sets the value of field 'hideModifiersOverviewPanel'.
     * 
     * @param hideModifiersOverviewPanel the value of field
     * 'hideModifiersOverviewPanel'.
     */
    public void setHideModifiersOverviewPanel(boolean hideModifiersOverviewPanel)
    {
        this._hideModifiersOverviewPanel = hideModifiersOverviewPanel;
        this._has_hideModifiersOverviewPanel = true;
    } //-- void setHideModifiersOverviewPanel(boolean) 

    /**
     * Sets the value of field 'modifiersReadOnly'.
     * 
     * @param modifiersReadOnly the value of field
     * 'modifiersReadOnly'.
     */
    public void setModifiersReadOnly(boolean modifiersReadOnly)
    {
        this._modifiersReadOnly = modifiersReadOnly;
        this._has_modifiersReadOnly = true;
    } //-- void setModifiersReadOnly(boolean) 

    /**
     * Sets the value of field 'onlyAllowEditDefaultModifier'.
     * 
     * @param onlyAllowEditDefaultModifier the value of field
     * 'onlyAllowEditDefaultModifier'.
     */
    public void setOnlyAllowEditDefaultModifier(boolean onlyAllowEditDefaultModifier)
    {
        this._onlyAllowEditDefaultModifier = onlyAllowEditDefaultModifier;
        this._has_onlyAllowEditDefaultModifier = true;
    } //-- void setOnlyAllowEditDefaultModifier(boolean) 

    /**
     * Sets the value of field 'popupMessageServerRun'.
     * 
     * @param popupMessageServerRun the value of field
     * 'popupMessageServerRun'.
     */
    public void setPopupMessageServerRun(java.lang.String popupMessageServerRun)
    {
        this._popupMessageServerRun = popupMessageServerRun;
    } //-- void setPopupMessageServerRun(java.lang.String) 

    /**
     * Sets the value of field 'popupMessageUncommittedModifiers'.
     * 
     * @param popupMessageUncommittedModifiers the value of field
     * 'popupMessageUncommittedModifiers'.
     */
    public void setPopupMessageUncommittedModifiers(java.lang.String popupMessageUncommittedModifiers)
    {
        this._popupMessageUncommittedModifiers = popupMessageUncommittedModifiers;
    } //-- void setPopupMessageUncommittedModifiers(java.lang.String) 

    /**
     * Sets the value of field 'runSecondaryWorkflowPermission'.
     * 
     * @param runSecondaryWorkflowPermission the value of field
     * 'runSecondaryWorkflowPermission'.
     */
    public void setRunSecondaryWorkflowPermission(java.lang.String runSecondaryWorkflowPermission)
    {
        this._runSecondaryWorkflowPermission = runSecondaryWorkflowPermission;
    } //-- void setRunSecondaryWorkflowPermission(java.lang.String) 

    /**
     * Sets the value of field 'runWorkflowAtServerPermission'.
     * 
     * @param runWorkflowAtServerPermission the value of field
     * 'runWorkflowAtServerPermission'.
     */
    public void setRunWorkflowAtServerPermission(java.lang.String runWorkflowAtServerPermission)
    {
        this._runWorkflowAtServerPermission = runWorkflowAtServerPermission;
    } //-- void setRunWorkflowAtServerPermission(java.lang.String) 

    /**
     * Sets the value of field 'runWorkflowLocallyPermission'.
     * 
     * @param runWorkflowLocallyPermission the value of field
     * 'runWorkflowLocallyPermission'.
     */
    public void setRunWorkflowLocallyPermission(java.lang.String runWorkflowLocallyPermission)
    {
        this._runWorkflowLocallyPermission = runWorkflowLocallyPermission;
    } //-- void setRunWorkflowLocallyPermission(java.lang.String) 

    /**
     * Sets the value of field 'scadaDisplayId'.
     * 
     * @param scadaDisplayId the value of field 'scadaDisplayId'.
     */
    public void setScadaDisplayId(java.lang.String scadaDisplayId)
    {
        this._scadaDisplayId = scadaDisplayId;
    } //-- void setScadaDisplayId(java.lang.String) 

    /**
     * Sets the value of field 'scadaPanelId'.
     * 
     * @param scadaPanelId the value of field 'scadaPanelId'.
     */
    public void setScadaPanelId(java.lang.String scadaPanelId)
    {
        this._scadaPanelId = scadaPanelId;
    } //-- void setScadaPanelId(java.lang.String) 

    /**
     * Sets the value of field 'showMacroButton'.
     * 
     * @param showMacroButton the value of field 'showMacroButton'.
     */
    public void setShowMacroButton(boolean showMacroButton)
    {
        this._showMacroButton = showMacroButton;
        this._has_showMacroButton = true;
    } //-- void setShowMacroButton(boolean) 

    /**
     * Sets the value of field 'showWorkflowDescriptionBox'.
     * 
     * @param showWorkflowDescriptionBox the value of field
     * 'showWorkflowDescriptionBox'.
     */
    public void setShowWorkflowDescriptionBox(boolean showWorkflowDescriptionBox)
    {
        this._showWorkflowDescriptionBox = showWorkflowDescriptionBox;
        this._has_showWorkflowDescriptionBox = true;
    } //-- void setShowWorkflowDescriptionBox(boolean) 

    public void setThresholdValueSetId(int index, java.lang.String vThresholdValueSetId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdValueSetIdList.size())) {
            // ArrayList.set also rejects an index equal to size, so only existing positions 0 to
            // size-1 can be replaced, and every other index throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place rather than inserting, so the list size never changes
        // here. To grow the list, use addThresholdValueSetId.
        _thresholdValueSetIdList.set(index, vThresholdValueSetId);
    } //-- void setThresholdValueSetId(int, java.lang.String) 

    public void setThresholdValueSetId(java.lang.String[] thresholdValueSetIdArray)
    {
        //-- copy array
        _thresholdValueSetIdList.clear();
        
        for (int i = 0; i < thresholdValueSetIdArray.length; i++) {
            // Old contents are dropped before copying. A null array throws NullPointerException
            // after the clear and leaves the list empty. Null elements are copied as they are, and
            // later writes to the array do not reach the list.
            _thresholdValueSetIdList.add(thresholdValueSetIdArray[i]);
        }
    } //-- void setThresholdValueSetId(java.lang.String[]) 

    public void setToolWindow(int index, nl.ixvodex.fews.castor.types.ToolWindowStringType vToolWindow)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _toolWindowList.size())) {
            // Only existing positions 0 to size-1 can be replaced. ArrayList.set throws for an
            // index equal to size even though this test lets it through.
            throw new IndexOutOfBoundsException();
        }
        _toolWindowList.set(index, vToolWindow);
    } //-- void setToolWindow(int, nl.ixvodex.fews.castor.types.ToolWindowStringType) 

    public void setToolWindow(nl.ixvodex.fews.castor.types.ToolWindowStringType[] toolWindowArray)
    {
        //-- copy array
        _toolWindowList.clear();
        
        for (int i = 0; i < toolWindowArray.length; i++) {
            // Replaces the whole list in array order. A null array leaves the list empty and
            // throws NullPointerException, and later changes to the array are not seen.
            _toolWindowList.add(toolWindowArray[i]);
        }
    } //-- void setToolWindow(nl.ixvodex.fews.castor.types.ToolWindowStringType[]) 

    /**
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(java.lang.String url)
    {
        this._url = url;
    } //-- void setUrl(java.lang.String) 

    /**
     * Sets the value of field 'useStatusParentNode'.
     * 
     * @param useStatusParentNode the value of field
     * 'useStatusParentNode'.
     */
    public void setUseStatusParentNode(boolean useStatusParentNode)
    {
        this._useStatusParentNode = useStatusParentNode;
        // The flag is raised even when true is passed, which equals the default, so an explicit
        // true is still recorded as present.
        this._has_useStatusParentNode = true;
    } //-- void setUseStatusParentNode(boolean) 

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(java.lang.String viewPermission)
    {
        this._viewPermission = viewPermission;
    } //-- void setViewPermission(java.lang.String) 

    public void setVisibleModifierGroup(int index, java.lang.String vVisibleModifierGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _visibleModifierGroupList.size())) {
            // Only existing positions 0 to size-1 can be replaced. ArrayList.set throws for an
            // index equal to size even though this test lets it through.
            throw new IndexOutOfBoundsException();
        }
        _visibleModifierGroupList.set(index, vVisibleModifierGroup);
    } //-- void setVisibleModifierGroup(int, java.lang.String) 

    public void setVisibleModifierGroup(java.lang.String[] visibleModifierGroupArray)
    {
        //-- copy array
        _visibleModifierGroupList.clear();
        
        for (int i = 0; i < visibleModifierGroupArray.length; i++) {
            // Replaces the whole list in array order. A null array leaves the list empty and
            // throws NullPointerException, and later changes to the array are not seen.
            _visibleModifierGroupList.add(visibleModifierGroupArray[i]);
        }
    } //-- void setVisibleModifierGroup(java.lang.String[]) 

    /**
     * Method unmarshalSharedNodeOptionsGroup.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SharedNodeOptionsGroup
     */
    public static nl.ixvodex.fews.castor.SharedNodeOptionsGroup unmarshalSharedNodeOptionsGroup(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (nl.ixvodex.fews.castor.SharedNodeOptionsGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SharedNodeOptionsGroup.class, reader);
    } //-- nl.ixvodex.fews.castor.SharedNodeOptionsGroup unmarshalSharedNodeOptionsGroup(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is built per call, so no validation state carries over between calls.
        validator.validate(this);
    } //-- void validate() 

}
