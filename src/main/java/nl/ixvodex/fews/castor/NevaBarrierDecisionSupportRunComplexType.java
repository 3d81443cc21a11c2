package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/** Input for a Neva barrier Decision Support run.
 */
public class NevaBarrierDecisionSupportRunComplexType implements java.io.Serializable {


      //----------------/
      //- Constructors -/
      //----------------/

    public NevaBarrierDecisionSupportRunComplexType() {
        super();
        // All four lists are created here, so adds, counts and the array getters never meet a null
        // list. Castor's unmarshaller builds instances through this public no-argument
        // constructor.
        _setPointList = new ArrayList();
        _gateList = new ArrayList();
        _gateScenarioList = new ArrayList();
        _decisionRuleList = new ArrayList();
    }


      //-----------/
      //- Methods -/
      //-----------/

    public void addDecisionRule(
            final nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType vDecisionRule)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate decision rules are accepted, since ArrayList
        // allows both.
        _decisionRuleList.add(vDecisionRule);
    } //-- void addDecisionRule(nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType) 

    public void addDecisionRule(
            final int index,
            final nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType vDecisionRule)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones right. An index equal to
        // the size appends. Below zero or above the size, ArrayList throws
        // IndexOutOfBoundsException.
        _decisionRuleList.add(index, vDecisionRule);
    } //-- void addDecisionRule(int, nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType) 

    public void addGate(
            final nl.ixvodex.fews.castor.NevaGateComplexType vGate)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate gates are accepted.
        _gateList.add(vGate);
    } //-- void addGate(nl.ixvodex.fews.castor.NevaGateComplexType) 

    public void addGate(
            final int index,
            final nl.ixvodex.fews.castor.NevaGateComplexType vGate)
    throws java.lang.IndexOutOfBoundsException {
        // Same insertion rule as addDecisionRule(int, ...): an index equal to the size appends,
        // and later gates shift right.
        _gateList.add(index, vGate);
    } //-- void addGate(int, nl.ixvodex.fews.castor.NevaGateComplexType) 

    public void addGateScenario(
            final nl.ixvodex.fews.castor.NevaGateScenarioComplexType vGateScenario)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate scenarios are accepted.
        _gateScenarioList.add(vGateScenario);
    } //-- void addGateScenario(nl.ixvodex.fews.castor.NevaGateScenarioComplexType) 

    public void addGateScenario(
            final int index,
            final nl.ixvodex.fews.castor.NevaGateScenarioComplexType vGateScenario)
    throws java.lang.IndexOutOfBoundsException {
        // Inserting at an index shifts later scenarios right. An index equal to the size appends.
        _gateScenarioList.add(index, vGateScenario);
    } //-- void addGateScenario(int, nl.ixvodex.fews.castor.NevaGateScenarioComplexType) 

    public void addSetPoint(
            final nl.ixvodex.fews.castor.NevaSetPointComplexType vSetPoint)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate set points are accepted.
        _setPointList.add(vSetPoint);
    } //-- void addSetPoint(nl.ixvodex.fews.castor.NevaSetPointComplexType) 

    public void addSetPoint(
            final int index,
            final nl.ixvodex.fews.castor.NevaSetPointComplexType vSetPoint)
    throws java.lang.IndexOutOfBoundsException {
        // Inserting at an index shifts later set points right. An index equal to the size appends.
        _setPointList.add(index, vSetPoint);
    } //-- void addSetPoint(int, nl.ixvodex.fews.castor.NevaSetPointComplexType) 

    public void clearDecisionRule(
    ) {
        // Empties the list but keeps the same list object, so counts drop to zero and the array
        // getter returns a zero-length array.
        _decisionRuleList.clear();
    } //-- void clearDecisionRule() 

    public void clearGate(
    ) {
        _gateList.clear();
    } //-- void clearGate() 

    public void clearGateScenario(
    ) {
        _gateScenarioList.clear();
    } //-- void clearGateScenario() 

    public void clearSetPoint(
    ) {
        _setPointList.clear();
    } //-- void clearSetPoint() 

    /**
     * Method enumerateDecisionRule.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType elements
     */
    public java.util.Enumeration enumerateDecisionRule(
    ) {
        // The enumeration walks the live list, not a snapshot. Adding or removing rules while it
        // is read makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_decisionRuleList.iterator());
    } //-- java.util.Enumeration enumerateDecisionRule() 

    /**
     * Method enumerateGate.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.NevaGateComplexType elements
     */
    public java.util.Enumeration enumerateGate(
    ) {
        // Walks the live gate list. Changing the list during the walk makes the iterator fail
        // fast.
        return new org.exolab.castor.util.IteratorEnumeration(_gateList.iterator());
    } //-- java.util.Enumeration enumerateGate() 

    /**
     * Method enumerateGateScenario.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.NevaGateScenarioComplexType elements
     */
    public java.util.Enumeration enumerateGateScenario(
    ) {
        // Walks the live scenario list. Changing the list during the walk makes the iterator fail
        // fast.
        return new org.exolab.castor.util.IteratorEnumeration(_gateScenarioList.iterator());
    } //-- java.util.Enumeration enumerateGateScenario() 

    /**
     * Method enumerateSetPoint.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.NevaSetPointComplexType elements
     */
    public java.util.Enumeration enumerateSetPoint(
    ) {
        // Walks the live set point list. Changing the list during the walk makes the iterator fail
        // fast.
        return new org.exolab.castor.util.IteratorEnumeration(_setPointList.iterator());
    } //-- java.util.Enumeration enumerateSetPoint() 

    /**
     * Returns the value of field 'chosenGateClosingSequence'.
     * 
     * @return the value of field 'ChosenGateClosingSequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getChosenGateClosingSequence(
    ) {
        // Null until a value is set. The stored reference is returned as is, so changes made
        // through it show up in this object.
        return this._chosenGateClosingSequence;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getChosenGateClosingSequence() 

    /**
     * Returns the value of field 'chosenGateOpeningSequence'.
     * 
     * @return the value of field 'ChosenGateOpeningSequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getChosenGateOpeningSequence(
    ) {
        return this._chosenGateOpeningSequence;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getChosenGateOpeningSequence() 

    public nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType getDecisionRule(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _decisionRuleList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The list is untyped, so this cast carries the element type. The add and set methods of
        // this class only accept DecisionRuleEnumStringType.
        return (nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType) _decisionRuleList.get(index);
    } //-- nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType getDecisionRule(int) 

    public nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType[] getDecisionRule(
    ) {
        // Builds a fresh array on each call, in list order. Writing into the array leaves the list
        // unchanged, but the elements are the same objects. An empty list gives a zero-length
        // array, never null.
        int size = _decisionRuleList.size();
        nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType[] mArray = new nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType) _decisionRuleList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType[] getDecisionRule() 

    /**
     * Method getDecisionRuleCount.
     * 
     * @return the size of this collection
     */
    public int getDecisionRuleCount(
    ) {
        // Counts null entries and duplicates as well, since add accepts both.
        return _decisionRuleList.size();
    } //-- int getDecisionRuleCount() 

    public nl.ixvodex.fews.castor.NevaGateComplexType getGate(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gateList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the gate add and set methods only accept NevaGateComplexType.
        return (nl.ixvodex.fews.castor.NevaGateComplexType) _gateList.get(index);
    } //-- nl.ixvodex.fews.castor.NevaGateComplexType getGate(int) 

    public nl.ixvodex.fews.castor.NevaGateComplexType[] getGate(
    ) {
        int size = _gateList.size();
        // A fresh array per call in list order, sharing the gate objects with the list. An empty
        // list gives a zero-length array.
        nl.ixvodex.fews.castor.NevaGateComplexType[] mArray = new nl.ixvodex.fews.castor.NevaGateComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NevaGateComplexType) _gateList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.NevaGateComplexType[] getGate() 

    /**
     * Method getGateCount.
     * 
     * @return the size of this collection
     */
    public int getGateCount(
    ) {
        return _gateList.size();
    } //-- int getGateCount() 

    /**
     * Returns the value of field 'gateOperations'.
     * 
     * @return the value of field 'GateOperations'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getGateOperations(
    ) {
        // Null until setGateOperations runs.
        return this._gateOperations;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getGateOperations() 

    public nl.ixvodex.fews.castor.NevaGateScenarioComplexType getGateScenario(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gateScenarioList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.NevaGateScenarioComplexType) _gateScenarioList.get(index);
    } //-- nl.ixvodex.fews.castor.NevaGateScenarioComplexType getGateScenario(int) 

    public nl.ixvodex.fews.castor.NevaGateScenarioComplexType[] getGateScenario(
    ) {
        int size = _gateScenarioList.size();
        // A fresh array per call in list order, sharing the scenario objects with the list.
        nl.ixvodex.fews.castor.NevaGateScenarioComplexType[] mArray = new nl.ixvodex.fews.castor.NevaGateScenarioComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NevaGateScenarioComplexType) _gateScenarioList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.NevaGateScenarioComplexType[] getGateScenario() 

    /**
     * Method getGateScenarioCount.
     * 
     * @return the size of this collection
     */
    public int getGateScenarioCount(
    ) {
        return _gateScenarioList.size();
    } //-- int getGateScenarioCount() 

    /**
     * Returns the value of field 'gatesInService'.
     * 
     * @return the value of field 'GatesInService'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getGatesInService(
    ) {
        return this._gatesInService;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getGatesInService() 

    public nl.ixvodex.fews.castor.NevaSetPointComplexType getSetPoint(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _setPointList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.NevaSetPointComplexType) _setPointList.get(index);
    } //-- nl.ixvodex.fews.castor.NevaSetPointComplexType getSetPoint(int) 

    public nl.ixvodex.fews.castor.NevaSetPointComplexType[] getSetPoint(
    ) {
        int size = _setPointList.size();
        // A fresh array per call in list order, sharing the set point objects with the list.
        nl.ixvodex.fews.castor.NevaSetPointComplexType[] mArray = new nl.ixvodex.fews.castor.NevaSetPointComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NevaSetPointComplexType) _setPointList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.NevaSetPointComplexType[] getSetPoint() 

    /**
     * Method getSetPointCount.
     * 
     * @return the size of this collection
     */
    public int getSetPointCount(
    ) {
        return _setPointList.size();
    } //-- int getSetPointCount() 

    /**
     * Returns the value of field 'waterLevelGateGradients'.
     * 
     * @return the value of field 'WaterLevelGateGradients'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelGateGradients(
    ) {
        return this._waterLevelGateGradients;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelGateGradients() 

    /**
     * Returns the value of field 'waterLevelInflow'.
     * 
     * @return the value of field 'WaterLevelInflow'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelInflow(
    ) {
        return this._waterLevelInflow;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelInflow() 

    /**
     * Returns the value of field 'waterLevelsAtSetPoints'.
     * 
     * @return the value of field 'WaterLevelsAtSetPoints'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsAtSetPoints(
    ) {
        return this._waterLevelsAtSetPoints;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsAtSetPoints() 

    /**
     * Returns the value of field 'waterLevelsAtSetPointsReferenceRun'.
     * 
     * @return the value of field 'WaterLevelsAtSetPointsReferenceRun'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsAtSetPointsReferenceRun(
    ) {
        return this._waterLevelsAtSetPointsReferenceRun;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsAtSetPointsReferenceRun() 

    /**
     * Returns the value of field 'waterLevelsInsideGates'.
     * 
     * @return the value of field 'WaterLevelsInsideGates'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsInsideGates(
    ) {
        return this._waterLevelsInsideGates;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsInsideGates() 

    /**
     * Returns the value of field 'waterLevelsOutsideGates'.
     * 
     * @return the value of field 'WaterLevelsOutsideGates'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsOutsideGates(
    ) {
        return this._waterLevelsOutsideGates;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterLevelsOutsideGates() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException is turned into false. Any other runtime exception from
            // validate still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object and its nested types to the writer as XML. The declared
        // ValidationException lets schema failures surface from marshalling too.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form, but the output goes to SAX events on the given handler.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    public boolean removeDecisionRule(
            final nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType vDecisionRule) {
        // Removes only the first element equal to the argument under equals. Further duplicates
        // stay, and false means nothing matched.
        boolean removed = _decisionRuleList.remove(vDecisionRule);
        return removed;
    } //-- boolean removeDecisionRule(nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType) 

    public boolean removeGate(
            final nl.ixvodex.fews.castor.NevaGateComplexType vGate) {
        // Removes only the first equal gate. False means no gate matched.
        boolean removed = _gateList.remove(vGate);
        return removed;
    } //-- boolean removeGate(nl.ixvodex.fews.castor.NevaGateComplexType) 

    public boolean removeGateScenario(
            final nl.ixvodex.fews.castor.NevaGateScenarioComplexType vGateScenario) {
        boolean removed = _gateScenarioList.remove(vGateScenario);
        return removed;
    } //-- boolean removeGateScenario(nl.ixvodex.fews.castor.NevaGateScenarioComplexType) 

    public boolean removeSetPoint(
            final nl.ixvodex.fews.castor.NevaSetPointComplexType vSetPoint) {
        boolean removed = _setPointList.remove(vSetPoint);
        return removed;
    } //-- boolean removeSetPoint(nl.ixvodex.fews.castor.NevaSetPointComplexType) 

    /**
     * Sets the value of field 'chosenGateClosingSequence'.
     * 
     * @param chosenGateClosingSequence the value of field
     * 'chosenGateClosingSequence'.
     */
    public void setChosenGateClosingSequence(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType chosenGateClosingSequence) {
        // Stores the reference without copying. Passing null unsets the field.
        this._chosenGateClosingSequence = chosenGateClosingSequence;
    } //-- void setChosenGateClosingSequence(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'chosenGateOpeningSequence'.
     * 
     * @param chosenGateOpeningSequence the value of field
     * 'chosenGateOpeningSequence'.
     */
    public void setChosenGateOpeningSequence(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType chosenGateOpeningSequence) {
        this._chosenGateOpeningSequence = chosenGateOpeningSequence;
    } //-- void setChosenGateOpeningSequence(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    public void setDecisionRule(
            final int index,
            final nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType vDecisionRule)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _decisionRuleList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index in place. The list size stays the same.
        _decisionRuleList.set(index, vDecisionRule);
    } //-- void setDecisionRule(int, nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType) 

    public void setDecisionRule(
            final nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType[] decisionRuleArray) {
        //-- copy array
        _decisionRuleList.clear();

        // The old contents are dropped first, so the list ends up holding exactly the array's
        // elements in array order. Entries are copied by reference, null entries are kept, and an
        // empty array leaves the list empty.
        for (int i = 0; i < decisionRuleArray.length; i++) {
                _decisionRuleList.add(decisionRuleArray[i]);
        }
    } //-- void setDecisionRule(nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType[]) 

    public void setGate(
            final int index,
            final nl.ixvodex.fews.castor.NevaGateComplexType vGate)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gateList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _gateList.set(index, vGate);
    } //-- void setGate(int, nl.ixvodex.fews.castor.NevaGateComplexType) 

    public void setGate(
            final nl.ixvodex.fews.castor.NevaGateComplexType[] gateArray) {
        //-- copy array
        _gateList.clear();

        // Replaces the whole gate list with the array's elements in array order, by reference.
        for (int i = 0; i < gateArray.length; i++) {
                _gateList.add(gateArray[i]);
        }
    } //-- void setGate(nl.ixvodex.fews.castor.NevaGateComplexType[]) 

    /**
     * Sets the value of field 'gateOperations'.
     * 
     * @param gateOperations the value of field 'gateOperations'.
     */
    public void setGateOperations(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType gateOperations) {
        this._gateOperations = gateOperations;
    } //-- void setGateOperations(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    public void setGateScenario(
            final int index,
            final nl.ixvodex.fews.castor.NevaGateScenarioComplexType vGateScenario)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gateScenarioList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _gateScenarioList.set(index, vGateScenario);
    } //-- void setGateScenario(int, nl.ixvodex.fews.castor.NevaGateScenarioComplexType) 

    public void setGateScenario(
            final nl.ixvodex.fews.castor.NevaGateScenarioComplexType[] gateScenarioArray) {
        //-- copy array
        _gateScenarioList.clear();

        // Replaces the whole scenario list with the array's elements in array order, by reference.
        for (int i = 0; i < gateScenarioArray.length; i++) {
                _gateScenarioList.add(gateScenarioArray[i]);
        }
    } //-- void setGateScenario(nl.ixvodex.fews.castor.NevaGateScenarioComplexType[]) 

    /**
     * Sets the value of field 'gatesInService'.
     * 
     * @param gatesInService the value of field 'gatesInService'.
     */
    public void setGatesInService(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType gatesInService) {
        this._gatesInService = gatesInService;
    } //-- void setGatesInService(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    public void setSetPoint(
            final int index,
            final nl.ixvodex.fews.castor.NevaSetPointComplexType vSetPoint)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _setPointList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _setPointList.set(index, vSetPoint);
    } //-- void setSetPoint(int, nl.ixvodex.fews.castor.NevaSetPointComplexType) 

    public void setSetPoint(
            final nl.ixvodex.fews.castor.NevaSetPointComplexType[] setPointArray) {
        //-- copy array
        _setPointList.clear();

        // Replaces the whole set point list with the array's elements in array order, by
        // reference.
        for (int i = 0; i < setPointArray.length; i++) {
                _setPointList.add(setPointArray[i]);
        }
    } //-- void setSetPoint(nl.ixvodex.fews.castor.NevaSetPointComplexType[]) 

    /**
     * Sets the value of field 'waterLevelGateGradients'.
     * 
     * @param waterLevelGateGradients the value of field
     * 'waterLevelGateGradients'.
     */
    public void setWaterLevelGateGradients(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterLevelGateGradients) {
        this._waterLevelGateGradients = waterLevelGateGradients;
    } //-- void setWaterLevelGateGradients(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'waterLevelInflow'.
     * 
     * @param waterLevelInflow the value of field 'waterLevelInflow'
     */
    public void setWaterLevelInflow(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterLevelInflow) {
        this._waterLevelInflow = waterLevelInflow;
    } //-- void setWaterLevelInflow(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'waterLevelsAtSetPoints'.
     * 
     * @param waterLevelsAtSetPoints the value of field
     * 'waterLevelsAtSetPoints'.
     */
    public void setWaterLevelsAtSetPoints(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterLevelsAtSetPoints) {
        this._waterLevelsAtSetPoints = waterLevelsAtSetPoints;
    } //-- void setWaterLevelsAtSetPoints(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'waterLevelsAtSetPointsReferenceRun'
     * .
     * 
     * @param waterLevelsAtSetPointsReferenceRun the value of field
     * 'waterLevelsAtSetPointsReferenceRun'.
     */
    public void setWaterLevelsAtSetPointsReferenceRun(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterLevelsAtSetPointsReferenceRun) {
        this._waterLevelsAtSetPointsReferenceRun = waterLevelsAtSetPointsReferenceRun;
    } //-- void setWaterLevelsAtSetPointsReferenceRun(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'waterLevelsInsideGates'.
     * 
     * @param waterLevelsInsideGates the value of field
     * 'waterLevelsInsideGates'.
     */
    public void setWaterLevelsInsideGates(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterLevelsInsideGates) {
        this._waterLevelsInsideGates = waterLevelsInsideGates;
    } //-- void setWaterLevelsInsideGates(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'waterLevelsOutsideGates'.
     * 
     * @param waterLevelsOutsideGates the value of field
     * 'waterLevelsOutsideGates'.
     */
    public void setWaterLevelsOutsideGates(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterLevelsOutsideGates) {
        this._waterLevelsOutsideGates = waterLevelsOutsideGates;
    } //-- void setWaterLevelsOutsideGates(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Method unmarshalNevaBarrierDecisionSupportRunComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType
     */
    public static nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType unmarshalNevaBarrierDecisionSupportRunComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the reader's XML. The cast holds because the class handed
        // to unmarshal is this one.
        return (nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType unmarshalNevaBarrierDecisionSupportRunComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. It throws on a schema rule this object breaks and
        // returns normally otherwise.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

    /**
     * Insertion order in this list is the order seen by getSetPoint and enumerateSetPoint.
     */
    private java.util.ArrayList _setPointList;

    private java.util.ArrayList _gateList;

    private java.util.ArrayList _gateScenarioList;

    private java.util.ArrayList _decisionRuleList;

    /**
     * The ten time series sets from here down are plain references. Each is null until its setter
     * runs and is never copied.
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _chosenGateOpeningSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _chosenGateClosingSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterLevelInflow;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterLevelsAtSetPoints;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterLevelsAtSetPointsReferenceRun;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterLevelsInsideGates;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterLevelsOutsideGates;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterLevelGateGradients;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _gatesInService;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _gateOperations;

}
