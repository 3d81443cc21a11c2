package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Settings object that Castor binds to and from XML. Each boolean is paired with a _has_ flag that
 * records whether it was set explicitly, so an unset field can be told apart from one set to its
 * default.
 */
public class TopologyComplexType implements Serializable {
    private java.util.ArrayList _nodesList = new java.util.ArrayList();


    private ForecasterHelperDirectories _forecasterHelperDirectories;

    /**
     * The value alone cannot show whether the element was given, because false is both the default
     * and a legal setting. Read the matching _has_ flag for that.
     */
    private boolean _enableOriginalButtons = false;

    private boolean _has_enableOriginalButtons;

    private ModifiersGroupChoice _modifiersGroupChoice;

    private boolean _hideThresholdsButton = false;

    private boolean _has_hideThresholdsButton;

    /**
     * Four fields default to true: hideNextSegmentButton, hidePreviousSegmentButton, enableAutoRun
     * and enableSelectNodesFromMap. The delete methods clear only the flag, so after a delete the
     * getter returns the last value set, not this default.
     */
    private boolean _hideNextSegmentButton = true;

    private boolean _has_hideNextSegmentButton;

    private boolean _hidePreviousSegmentButton = true;

    private boolean _has_hidePreviousSegmentButton;

    private boolean _enableAutoRun = true;

    private boolean _has_enableAutoRun;

    private TopologyComplexTypeChoice _topologyComplexTypeChoice;

    private boolean _enableRunUpstreamServerNodes = false;

    private boolean _has_enableRunUpstreamServerNodes;

    private boolean _enableRunAllPreviousNodes = false;

    private boolean _has_enableRunAllPreviousNodes;

    private boolean _enableSelectNodesFromMap = true;

    private boolean _has_enableSelectNodesFromMap;

    private boolean _enableAutoSaveOnRun = false;

    private boolean _has_enableAutoSaveOnRun;

    private boolean _enableCrossGroupNodeReferencing = false;

    private boolean _has_enableCrossGroupNodeReferencing;

    /**
     * There is no initializer, so the default is Java's false, the same as the fields initialized
     * to false explicitly.
     */
    private boolean _enableSelectLastNodeOnStartUp;

    private boolean _has_enableSelectLastNodeOnStartUp;

    private boolean _selectFirstPlotOnSelectionChange = false;

    private boolean _has_selectFirstPlotOnSelectionChange;

    /**
     * Raw list whose elements are only ever added as TopologyComplexTypeChoice2 by the methods
     * below. The getters cast on the way out.
     */
    private java.util.ArrayList _topologyComplexTypeChoice2List;


    public TopologyComplexType() {
        super();
        // The list is created here so the collection methods never meet a null list. A new
        // instance has a count of 0.
        _topologyComplexTypeChoice2List = new java.util.ArrayList();
    }


    /**
     * 
     * 
     * @param vTopologyComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTopologyComplexTypeChoice2(
            TopologyComplexTypeChoice2 vTopologyComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. ArrayList.add(Object) does not throw IndexOutOfBoundsException, and
        // null elements are accepted.
        _topologyComplexTypeChoice2List.add(vTopologyComplexTypeChoice2);
    }


    /**
     * 
     * 
     * @param index
     * @param vTopologyComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTopologyComplexTypeChoice2(
            int index,
            TopologyComplexTypeChoice2 vTopologyComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. Valid indexes run from 0 to size inclusive. With
        // 2 entries, index 2 appends and index 3 throws.
        _topologyComplexTypeChoice2List.add(index, vTopologyComplexTypeChoice2);
    }


    public void clearTopologyComplexTypeChoice2(
    ) {
        _topologyComplexTypeChoice2List.clear();
    }


    /**
     * Clears only the presence flag and leaves the stored value as it was. Every delete method in
     * this class works the same way.
     */
    public void deleteEnableAutoRun(
    ) {
        this._has_enableAutoRun= false;
    }


    public void deleteEnableAutoSaveOnRun(
    ) {
        this._has_enableAutoSaveOnRun= false;
    }


    public void deleteEnableCrossGroupNodeReferencing(
    ) {
        this._has_enableCrossGroupNodeReferencing= false;
    }


    public void deleteEnableOriginalButtons(
    ) {
        this._has_enableOriginalButtons= false;
    }


    public void deleteEnableRunAllPreviousNodes(
    ) {
        this._has_enableRunAllPreviousNodes= false;
    }


    public void deleteEnableRunUpstreamServerNodes(
    ) {
        this._has_enableRunUpstreamServerNodes= false;
    }


    public void deleteEnableSelectLastNodeOnStartUp(
    ) {
        this._has_enableSelectLastNodeOnStartUp= false;
    }


    public void deleteEnableSelectNodesFromMap(
    ) {
        this._has_enableSelectNodesFromMap= false;
    }


    public void deleteHideNextSegmentButton(
    ) {
        this._has_hideNextSegmentButton= false;
    }


    public void deleteHidePreviousSegmentButton(
    ) {
        this._has_hidePreviousSegmentButton= false;
    }


    public void deleteHideThresholdsButton(
    ) {
        this._has_hideThresholdsButton= false;
    }


    public void deleteSelectFirstPlotOnSelectionChange(
    ) {
        this._has_selectFirstPlotOnSelectionChange= false;
    }


    /**
     * Method enumerateTopologyComplexTypeChoice2
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTopologyComplexTypeChoice2(
    ) {
        // The enumeration wraps a live iterator over the list. If the list is changed while
        // enumerating, the next access throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_topologyComplexTypeChoice2List.iterator());
    }


    /**
     * Returns the value of field 'enableAutoRun'.
     * 
     * @return boolean
     * @return the value of field 'enableAutoRun'.
     */
    public boolean getEnableAutoRun(
    ) {
        // Returns the field whether or not it was set. Use hasEnableAutoRun to tell an explicit
        // value from the default.
        return this._enableAutoRun;
    }


    /**
     * Returns the value of field 'enableAutoSaveOnRun'.
     * 
     * @return boolean
     * @return the value of field 'enableAutoSaveOnRun'.
     */
    public boolean getEnableAutoSaveOnRun(
    ) {
        return this._enableAutoSaveOnRun;
    }


    /**
     * Returns the value of field
     * 'enableCrossGroupNodeReferencing'.
     * 
     * @return boolean
     * @return the value of field 'enableCrossGroupNodeReferencing'
     */
    public boolean getEnableCrossGroupNodeReferencing(
    ) {
        return this._enableCrossGroupNodeReferencing;
    }


    /**
     * Returns the value of field 'enableOriginalButtons'.
     * 
     * @return boolean
     * @return the value of field 'enableOriginalButtons'.
     */
    public boolean getEnableOriginalButtons(
    ) {
        return this._enableOriginalButtons;
    }


    /**
     * Returns the value of field 'enableRunAllPreviousNodes'.
     * 
     * @return boolean
     * @return the value of field 'enableRunAllPreviousNodes'.
     */
    public boolean getEnableRunAllPreviousNodes(
    ) {
        return this._enableRunAllPreviousNodes;
    }


    /**
     * Returns the value of field 'enableRunUpstreamServerNodes'.
     * 
     * @return boolean
     * @return the value of field 'enableRunUpstreamServerNodes'.
     */
    public boolean getEnableRunUpstreamServerNodes(
    ) {
        return this._enableRunUpstreamServerNodes;
    }


    /**
     * Returns the value of field 'enableSelectLastNodeOnStartUp'.
     * 
     * @return boolean
     * @return the value of field 'enableSelectLastNodeOnStartUp'.
     */
    public boolean getEnableSelectLastNodeOnStartUp(
    ) {
        return this._enableSelectLastNodeOnStartUp;
    }


    /**
     * Returns the value of field 'enableSelectNodesFromMap'.
     * 
     * @return boolean
     * @return the value of field 'enableSelectNodesFromMap'.
     */
    public boolean getEnableSelectNodesFromMap(
    ) {
        return this._enableSelectNodesFromMap;
    }


    /**
     * Returns the value of field 'forecasterHelperDirectories'.
     * 
     * @return ForecasterHelperDirectories
     * @return the value of field 'forecasterHelperDirectories'.
     */
    public ForecasterHelperDirectories getForecasterHelperDirectories(
    ) {
        return this._forecasterHelperDirectories;
    }


    /**
     * Returns the value of field 'hideNextSegmentButton'.
     * 
     * @return boolean
     * @return the value of field 'hideNextSegmentButton'.
     */
    public boolean getHideNextSegmentButton(
    ) {
        return this._hideNextSegmentButton;
    }


    /**
     * Returns the value of field 'hidePreviousSegmentButton'.
     * 
     * @return boolean
     * @return the value of field 'hidePreviousSegmentButton'.
     */
    public boolean getHidePreviousSegmentButton(
    ) {
        return this._hidePreviousSegmentButton;
    }


    /**
     * Returns the value of field 'hideThresholdsButton'.
     * 
     * @return boolean
     * @return the value of field 'hideThresholdsButton'.
     */
    public boolean getHideThresholdsButton(
    ) {
        return this._hideThresholdsButton;
    }


    /**
     * Returns the value of field 'modifiersGroupChoice'.
     * 
     * @return ModifiersGroupChoice
     * @return the value of field 'modifiersGroupChoice'.
     */
    public ModifiersGroupChoice getModifiersGroupChoice(
    ) {
        return this._modifiersGroupChoice;
    }


    /**
     * Returns the value of field 'selectFirstPlotOnSelectionChange
     * '.
     * 
     * @return boolean
     * @return the value of field 'selectFirstPlotOnSelectionChange
     * '.
     */
    public boolean getSelectFirstPlotOnSelectionChange(
    ) {
        return this._selectFirstPlotOnSelectionChange;
    }


    /**
     * Returns the value of field 'topologyComplexTypeChoice'.
     * 
     * @return TopologyComplexTypeChoice
     * @return the value of field 'topologyComplexTypeChoice'.
     */
    public TopologyComplexTypeChoice getTopologyComplexTypeChoice(
    ) {
        return this._topologyComplexTypeChoice;
    }


    /**
     * Returns the value of field 'topologyComplexTypeChoice2'.
     * 
     * @param index
     * @return TopologyComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of field 'topologyComplexTypeChoice2'.
     */
    public TopologyComplexTypeChoice2 getTopologyComplexTypeChoice2(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _topologyComplexTypeChoice2List.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on every element being a TopologyComplexTypeChoice2, which all adding
        // methods enforce through their parameter types.
        return (TopologyComplexTypeChoice2) _topologyComplexTypeChoice2List.get(index);
    }


    /**
     * Returns the value of field 'topologyComplexTypeChoice2'.
     * 
     * @return TopologyComplexTypeChoice2[]
     */
    public TopologyComplexTypeChoice2[] getTopologyComplexTypeChoice2(
    ) {
        // Builds a new array on each call, so changing the array leaves the list alone, though the
        // elements themselves are shared. An empty list gives a zero-length array, never null.
        int size = _topologyComplexTypeChoice2List.size();
        TopologyComplexTypeChoice2[] mArray = new TopologyComplexTypeChoice2[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TopologyComplexTypeChoice2) _topologyComplexTypeChoice2List.get(index);
        }
        return mArray;
    }


    /**
     * Method getTopologyComplexTypeChoice2Count
     * 
     * 
     * @return int
     */
    public int getTopologyComplexTypeChoice2Count(
    ) {
        return this._topologyComplexTypeChoice2List.size();
    }


    /**
     * True only after a setter has run and before the matching delete. Every has method follows
     * this rule.
     */
    public boolean hasEnableAutoRun(
    ) {
        return this._has_enableAutoRun;
    }


    public boolean hasEnableAutoSaveOnRun(
    ) {
        return this._has_enableAutoSaveOnRun;
    }


    public boolean hasEnableCrossGroupNodeReferencing(
    ) {
        return this._has_enableCrossGroupNodeReferencing;
    }


    public boolean hasEnableOriginalButtons(
    ) {
        return this._has_enableOriginalButtons;
    }


    public boolean hasEnableRunAllPreviousNodes(
    ) {
        return this._has_enableRunAllPreviousNodes;
    }


    public boolean hasEnableRunUpstreamServerNodes(
    ) {
        return this._has_enableRunUpstreamServerNodes;
    }


    public boolean hasEnableSelectLastNodeOnStartUp(
    ) {
        return this._has_enableSelectLastNodeOnStartUp;
    }


    public boolean hasEnableSelectNodesFromMap(
    ) {
        return this._has_enableSelectNodesFromMap;
    }


    public boolean hasHideNextSegmentButton(
    ) {
        return this._has_hideNextSegmentButton;
    }


    public boolean hasHidePreviousSegmentButton(
    ) {
        return this._has_hidePreviousSegmentButton;
    }


    public boolean hasHideThresholdsButton(
    ) {
        return this._has_hideThresholdsButton;
    }


    public boolean hasSelectFirstPlotOnSelectionChange(
    ) {
        return this._has_selectFirstPlotOnSelectionChange;
    }


    /**
     * Method isValid
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Turns a ValidationException into false, which loses its message. Call validate directly
        // to see why an instance fails.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    /**
     * Method marshal
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled don't match the
     * schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is well-formed, but  is invalid
     * according to the schema
     */
    public void marshal(
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object graph as XML through Castor's Marshaller. Per the declared
        // exceptions, an invalid graph fails here rather than producing output.
        Marshaller.marshal(this, out);
    }


    /**
     * Method marshal
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled don't match the
     * schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is well-formed, but  is invalid
     * according to the schema
     */
    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }


    /**
     * Method removeTopologyComplexTypeChoice2
     * 
     * 
     * @param vTopologyComplexTypeChoice2
     * @return boolean
     */
    public boolean removeTopologyComplexTypeChoice2(
            TopologyComplexTypeChoice2 vTopologyComplexTypeChoice2) {
        // Removes only the first element equal to the argument. TopologyComplexTypeChoice2 does
        // not override equals, so this matches by identity. Returns false and leaves the list
        // unchanged when the element is absent.
        boolean removed = _topologyComplexTypeChoice2List.remove(vTopologyComplexTypeChoice2);
        return removed;
    }


    /**
     * Sets the value of field 'enableAutoRun'.
     * 
     * @param enableAutoRun the value of field 'enableAutoRun'.
     */
    public void setEnableAutoRun(
            boolean enableAutoRun) {
        // Every setter also raises the presence flag, so even writing the default value makes the
        // has method return true.
        this._enableAutoRun = enableAutoRun;
        this._has_enableAutoRun = true;
    }


    /**
     * Sets the value of field 'enableAutoSaveOnRun'.
     * 
     * @param enableAutoSaveOnRun the value of field
     * 'enableAutoSaveOnRun'.
     */
    public void setEnableAutoSaveOnRun(
            boolean enableAutoSaveOnRun) {
        this._enableAutoSaveOnRun = enableAutoSaveOnRun;
        this._has_enableAutoSaveOnRun = true;
    }


    /**
     * Sets the value of field 'enableCrossGroupNodeReferencing'.
     * 
     * @param enableCrossGroupNodeReferencing the value of field
     * 'enableCrossGroupNodeReferencing'.
     */
    public void setEnableCrossGroupNodeReferencing(
            boolean enableCrossGroupNodeReferencing) {
        this._enableCrossGroupNodeReferencing = enableCrossGroupNodeReferencing;
        this._has_enableCrossGroupNodeReferencing = true;
    }


    /**
     * Sets the value of field 'enableOriginalButtons'.
     * 
     * @param enableOriginalButtons the value of field
     * 'enableOriginalButtons'.
     */
    public void setEnableOriginalButtons(
            boolean enableOriginalButtons) {
        this._enableOriginalButtons = enableOriginalButtons;
        this._has_enableOriginalButtons = true;
    }


    /**
     * Sets the value of field 'enableRunAllPreviousNodes'.
     * 
     * @param enableRunAllPreviousNodes the value of field
     * 'enableRunAllPreviousNodes'.
     */
    public void setEnableRunAllPreviousNodes(
            boolean enableRunAllPreviousNodes) {
        this._enableRunAllPreviousNodes = enableRunAllPreviousNodes;
        this._has_enableRunAllPreviousNodes = true;
    }


    /**
     * Sets the value of field 'enableRunUpstreamServerNodes'.
     * 
     * @param enableRunUpstreamServerNodes the value of field
     * 'enableRunUpstreamServerNodes'.
     */
    public void setEnableRunUpstreamServerNodes(
            boolean enableRunUpstreamServerNodes) {
        this._enableRunUpstreamServerNodes = enableRunUpstreamServerNodes;
        this._has_enableRunUpstreamServerNodes = true;
    }


    /**
     * Sets the value of field 'enableSelectLastNodeOnStartUp'.
     * 
     * @param enableSelectLastNodeOnStartUp the value of field
     * 'enableSelectLastNodeOnStartUp'.
     */
    public void setEnableSelectLastNodeOnStartUp(
            boolean enableSelectLastNodeOnStartUp) {
        this._enableSelectLastNodeOnStartUp = enableSelectLastNodeOnStartUp;
        this._has_enableSelectLastNodeOnStartUp = true;
    }


    /**
     * Sets the value of field 'enableSelectNodesFromMap'.
     * 
     * @param enableSelectNodesFromMap the value of field
     * 'enableSelectNodesFromMap'.
     */
    public void setEnableSelectNodesFromMap(
            boolean enableSelectNodesFromMap) {
        this._enableSelectNodesFromMap = enableSelectNodesFromMap;
        this._has_enableSelectNodesFromMap = true;
    }


    /**
     * Sets the value of field 'forecasterHelperDirectories'.
     * 
     * @param forecasterHelperDirectories the value of field
     * 'forecasterHelperDirectories'.
     */
    public void setForecasterHelperDirectories(
            ForecasterHelperDirectories forecasterHelperDirectories) {
        // Object fields carry no flag, because null already means absent.
        this._forecasterHelperDirectories = forecasterHelperDirectories;
    }


    /**
     * Sets the value of field 'hideNextSegmentButton'.
     * 
     * @param hideNextSegmentButton the value of field
     * 'hideNextSegmentButton'.
     */
    public void setHideNextSegmentButton(
            boolean hideNextSegmentButton) {
        this._hideNextSegmentButton = hideNextSegmentButton;
        this._has_hideNextSegmentButton = true;
    }


    /**
     * Sets the value of field 'hidePreviousSegmentButton'.
     * 
     * @param hidePreviousSegmentButton the value of field
     * 'hidePreviousSegmentButton'.
     */
    public void setHidePreviousSegmentButton(
            boolean hidePreviousSegmentButton) {
        this._hidePreviousSegmentButton = hidePreviousSegmentButton;
        this._has_hidePreviousSegmentButton = true;
    }


    /**
     * Sets the value of field 'hideThresholdsButton'.
     * 
     * @param hideThresholdsButton the value of field
     * 'hideThresholdsButton'.
     */
    public void setHideThresholdsButton(
            boolean hideThresholdsButton) {
        this._hideThresholdsButton = hideThresholdsButton;
        this._has_hideThresholdsButton = true;
    }


    /**
     * Sets the value of field 'modifiersGroupChoice'.
     * 
     * @param modifiersGroupChoice the value of field
     * 'modifiersGroupChoice'.
     */
    public void setModifiersGroupChoice(
            ModifiersGroupChoice modifiersGroupChoice) {
        this._modifiersGroupChoice = modifiersGroupChoice;
    }


    /**
     * Sets the value of field 'selectFirstPlotOnSelectionChange'.
     * 
     * @param selectFirstPlotOnSelectionChange the value of field
     * 'selectFirstPlotOnSelectionChange'.
     */
    public void setSelectFirstPlotOnSelectionChange(
            boolean selectFirstPlotOnSelectionChange) {
        this._selectFirstPlotOnSelectionChange = selectFirstPlotOnSelectionChange;
        this._has_selectFirstPlotOnSelectionChange = true;
    }


    /**
     * Sets the value of field 'topologyComplexTypeChoice'.
     * 
     * @param topologyComplexTypeChoice the value of field
     * 'topologyComplexTypeChoice'.
     */
    public void setTopologyComplexTypeChoice(
            TopologyComplexTypeChoice topologyComplexTypeChoice) {
        this._topologyComplexTypeChoice = topologyComplexTypeChoice;
    }


    /**
     * 
     * 
     * @param index
     * @param vTopologyComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTopologyComplexTypeChoice2(
            int index,
            TopologyComplexTypeChoice2 vTopologyComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _topologyComplexTypeChoice2List.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without shifting the others.
        _topologyComplexTypeChoice2List.set(index, vTopologyComplexTypeChoice2);
    }


    /**
     * 
     * 
     * @param topologyComplexTypeChoice2Array
     */
    public void setTopologyComplexTypeChoice2(
            TopologyComplexTypeChoice2[] topologyComplexTypeChoice2Array) {
        //-- copy array
        _topologyComplexTypeChoice2List.clear();

        // The list is cleared first, so it ends with exactly the array's contents in order. A null
        // array throws NullPointerException after the list has already been emptied.
        for (int i = 0; i < topologyComplexTypeChoice2Array.length; i++) {
            _topologyComplexTypeChoice2List.add(topologyComplexTypeChoice2Array[i]);
        }
    }


    /**
     * Method unmarshalTopologyComplexType
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return TopologyComplexType
     */
    public static TopologyComplexType unmarshalTopologyComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a whole instance from XML. The cast holds because the target class is passed to
        // the Unmarshaller.
        return (TopologyComplexType) Unmarshaller.unmarshal(TopologyComplexType.class, reader);
    }


    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator checks this object against its Castor descriptor rules, such as
        // required elements and minOccurs.
        Validator validator = new Validator();
        validator.validate(this);
    }

 //-- boolean getEnableAutoRun()

    public nl.ixvodex.fews.castor.NodesComplexType getNodes(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > nodesList().size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.NodesComplexType) nodesList().get(index);
    }

    /**
     * A new array each call: changing it does not touch the list, but the nodes objects are
     * shared.
     */
    public nl.ixvodex.fews.castor.NodesComplexType[] getNodes()
    {
        int size = nodesList().size();
        nl.ixvodex.fews.castor.NodesComplexType[] mArray = new nl.ixvodex.fews.castor.NodesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NodesComplexType) nodesList().get(index);
        }
        return mArray;
    }

 //-- nl.ixvodex.fews.castor.NodesComplexType[] getNodes() 

    public int getNodesCount()
    {
        return nodesList().size();
    }

    /**
     * The top-level nodes as castor reads them: each one is the item of a choice2 entry (the
     * entries that name a group id hold no nodes).
     */
    private java.util.ArrayList nodesList()
    {
        java.util.ArrayList list = new java.util.ArrayList(_nodesList);
        for (Object choice : _topologyComplexTypeChoice2List) {
            TopologyComplexTypeChoice2Item item = ((TopologyComplexTypeChoice2) choice).getTopologyComplexTypeChoice2Item();
            if (item != null && item.getNodes() != null) list.add(item.getNodes());
        }
        return list;
    }

}
