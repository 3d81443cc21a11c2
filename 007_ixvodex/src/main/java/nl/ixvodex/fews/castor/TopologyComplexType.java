/*
 * Holds one topology settings element bound to XML through Castor. It carries eight boolean flags,
 * two single child objects and an ordered list of node groups, with static unmarshalling and
 * instance marshalling and validation. Each boolean pairs a value field with a presence flag.
 * Setters write both, delete methods clear only the presence flag, and has methods report it, so
 * an untouched flag can be told apart from one explicitly set to its default. All list methods
 * work on the one ArrayList, and validate, isValid and both marshal methods check the whole object
 * against the rules in TopologyComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TopologyComplexType implements Serializable {
  private ForecasterHelperDirectories _forecasterHelperDirectories;
  /**
   * Value and presence are separate: a new object reports false from hasEnableOriginalButtons even
   * though getEnableOriginalButtons already returns the default false.
   */
  private boolean _enableOriginalButtons = false;
  private boolean _has_enableOriginalButtons;
  /**
   * Defaults to true, as does _enableSelectNodesFromMap; the other six flags default to false, and
   * every presence flag starts false until its setter runs.
   */
  private boolean _enableAutoRun = true;
  private boolean _has_enableAutoRun;
  /**
   * Neither this field nor _forecasterHelperDirectories has a presence flag; null stands for an
   * absent value.
   */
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
  private boolean _selectFirstPlotOnSelectionChange = false;
  private boolean _has_selectFirstPlotOnSelectionChange;
  /**
   * Raw ArrayList of NodesComplexType entries, created with the object and never reassigned, so it
   * is never null, only possibly empty.
   */
  private ArrayList _nodesList = new ArrayList();

  public void addNodes(NodesComplexType vNodes)
      throws java.lang.IndexOutOfBoundsException {
    _nodesList.add(vNodes);
  }

  public void addNodes(int index, NodesComplexType vNodes)
      throws java.lang.IndexOutOfBoundsException {
    // Inserts and shifts later entries right; index may run from 0 to the current size, and
    // ArrayList throws IndexOutOfBoundsException outside that range.
    _nodesList.add(index,vNodes);
  }

  public void clearNodes(
  ) {
    _nodesList.clear();
  }

  public void deleteEnableAutoRun(
  ) {
    // Clears only the presence flag and keeps the value: after setEnableAutoRun(false) and this
    // call, hasEnableAutoRun is false while getEnableAutoRun still returns false.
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

  public void deleteEnableSelectNodesFromMap(
  ) {
    this._has_enableSelectNodesFromMap= false;
  }

  public void deleteSelectFirstPlotOnSelectionChange(
  ) {
    this._has_selectFirstPlotOnSelectionChange= false;
  }

  public java.util.Enumeration enumerateNodes(
  ) {
    // Wraps a live iterator over the list, so adding or removing nodes while the enumeration is in
    // use makes the ArrayList iterator throw ConcurrentModificationException.
    return new IteratorEnumeration(_nodesList.iterator());
  }

  public boolean getEnableAutoRun(
  ) {
    return this._enableAutoRun;
  }

  public boolean getEnableAutoSaveOnRun(
  ) {
    return this._enableAutoSaveOnRun;
  }

  public boolean getEnableCrossGroupNodeReferencing(
  ) {
    return this._enableCrossGroupNodeReferencing;
  }

  public boolean getEnableOriginalButtons(
  ) {
    return this._enableOriginalButtons;
  }

  public boolean getEnableRunAllPreviousNodes(
  ) {
    return this._enableRunAllPreviousNodes;
  }

  public boolean getEnableRunUpstreamServerNodes(
  ) {
    return this._enableRunUpstreamServerNodes;
  }

  public boolean getEnableSelectNodesFromMap(
  ) {
    return this._enableSelectNodesFromMap;
  }

  public ForecasterHelperDirectories getForecasterHelperDirectories(
  ) {
    return this._forecasterHelperDirectories;
  }

  public NodesComplexType getNodes(
      int index
  ) throws java.lang.IndexOutOfBoundsException {
    // Negative indexes and those past the size are rejected here; an index equal to the size
    // passes and is then rejected by ArrayList.get, so for 3 nodes only 0 to 2 succeed.
    if (index < 0 || index > _nodesList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (NodesComplexType) _nodesList.get(index);
  }

  public NodesComplexType[] getNodes(
  ) {
    // The empty array only fixes the element type; toArray allocates a new array sized to the
    // list, so an empty list yields a zero-length array.
    NodesComplexType[] array = new NodesComplexType[0];
    return (NodesComplexType[]) this._nodesList.toArray(array);
  }

  public int getNodesCount(
  ) {
    return this._nodesList.size();
  }

  public boolean getSelectFirstPlotOnSelectionChange(
  ) {
    return this._selectFirstPlotOnSelectionChange;
  }

  public TopologyComplexTypeChoice getTopologyComplexTypeChoice(
  ) {
    return this._topologyComplexTypeChoice;
  }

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

  public boolean hasEnableSelectNodesFromMap(
  ) {
    return this._has_enableSelectNodesFromMap;
  }

  public boolean hasSelectFirstPlotOnSelectionChange(
  ) {
    return this._has_selectFirstPlotOnSelectionChange;
  }

  public boolean isValid(
  ) {
    try {
      // Only ValidationException is turned into false; any other exception passes through.
      validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  public void marshal(
      java.io.Writer out
  ) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor finds TopologyComplexTypeDescriptor for this class and validates before writing, so
    // an object with no nodes fails with ValidationException.
    Marshaller.marshal(this, out);
  }

  public void marshal(
      ContentHandler handler
  ) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    Marshaller.marshal(this, handler);
  }

  public boolean removeNodes(
      NodesComplexType vNodes
  ) {
    // Matches with equals and removes only the first matching entry; returns false and leaves the
    // list unchanged when nothing matches.
    boolean removed = _nodesList.remove(vNodes);
    return removed;
  }

  public void setEnableAutoRun(
      boolean enableAutoRun
  ) {
    this._enableAutoRun = enableAutoRun;
    // Marks the flag present even when the value equals the default, so setEnableAutoRun(true) on
    // a new object still turns hasEnableAutoRun from false to true.
    this._has_enableAutoRun = true;
  }

  public void setEnableAutoSaveOnRun(
      boolean enableAutoSaveOnRun
  ) {
    this._enableAutoSaveOnRun = enableAutoSaveOnRun;
    this._has_enableAutoSaveOnRun = true;
  }

  public void setEnableCrossGroupNodeReferencing(
      boolean enableCrossGroupNodeReferencing
  ) {
    this._enableCrossGroupNodeReferencing = enableCrossGroupNodeReferencing;
    this._has_enableCrossGroupNodeReferencing = true;
  }

  public void setEnableOriginalButtons(
      boolean enableOriginalButtons
  ) {
    this._enableOriginalButtons = enableOriginalButtons;
    this._has_enableOriginalButtons = true;
  }

  public void setEnableRunAllPreviousNodes(
      boolean enableRunAllPreviousNodes
  ) {
    this._enableRunAllPreviousNodes = enableRunAllPreviousNodes;
    this._has_enableRunAllPreviousNodes = true;
  }

  public void setEnableRunUpstreamServerNodes(
      boolean enableRunUpstreamServerNodes
  ) {
    this._enableRunUpstreamServerNodes = enableRunUpstreamServerNodes;
    this._has_enableRunUpstreamServerNodes = true;
  }

  public void setEnableSelectNodesFromMap(
      boolean enableSelectNodesFromMap
  ) {
    this._enableSelectNodesFromMap = enableSelectNodesFromMap;
    this._has_enableSelectNodesFromMap = true;
  }

  public void setForecasterHelperDirectories(
      ForecasterHelperDirectories forecasterHelperDirectories
  ) {
    this._forecasterHelperDirectories = forecasterHelperDirectories;
  }

  public void setNodes(
      int index,
      NodesComplexType vNodes
  ) throws java.lang.IndexOutOfBoundsException {
    // Same bounds as getNodes: an index equal to the size passes this test and is then rejected by
    // ArrayList.set, so this replaces entries and never appends.
    if (index < 0 || index > _nodesList.size()) {
      throw new IndexOutOfBoundsException();
    }
    _nodesList.set(index, vNodes);
  }

  public void setNodes(
      NodesComplexType[] nodesArray
  ) {
    // Clearing first makes this a full replacement; a null array then throws NullPointerException
    // in the loop after the old entries are already gone.
    _nodesList.clear();

    for (int i = 0; i < nodesArray.length; i++) {
      // Entries are copied one by one, so later changes to the caller's array do not reach this
      // list, although the NodesComplexType objects themselves are shared.
      _nodesList.add(nodesArray[i]);
    }
  }

  public void setSelectFirstPlotOnSelectionChange(
      boolean selectFirstPlotOnSelectionChange
  ) {
    this._selectFirstPlotOnSelectionChange = selectFirstPlotOnSelectionChange;
    this._has_selectFirstPlotOnSelectionChange = true;
  }

  public void setTopologyComplexTypeChoice(
      TopologyComplexTypeChoice topologyComplexTypeChoice
  ) {
    this._topologyComplexTypeChoice = topologyComplexTypeChoice;
  }

  public static TopologyComplexType unmarshalTopologyComplexType(
      Reader reader
  ) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor builds and validates the object from the reader, so XML with no nodes element fails
    // with ValidationException.
    return (TopologyComplexType) Unmarshaller.unmarshal(TopologyComplexType.class, reader);
  }

  public void validate(
  ) throws org.exolab.castor.xml.ValidationException {
    Validator validator = new Validator();
    validator.validate(this);
  }

}
