package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/** Scenario describing the behaviour of the gate.
 */
public class NevaGateScenarioComplexType implements java.io.Serializable {


      //----------------/
      //- Constructors -/
      //----------------/

    public NevaGateScenarioComplexType() {
        super();
        // The action list is created here, so counts and the array getter never see null. Castor
        // builds instances through this constructor.
        _actionList = new ArrayList();
    }


      //-----------/
      //- Methods -/
      //-----------/

    public void addAction(
            final nl.ixvodex.fews.castor.NevaGateActionComplexType vAction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate actions are accepted.
        _actionList.add(vAction);
    } //-- void addAction(nl.ixvodex.fews.castor.NevaGateActionComplexType) 

    public void addAction(
            final int index,
            final nl.ixvodex.fews.castor.NevaGateActionComplexType vAction)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the action now at index and shifts later ones right. An index equal to
        // the size appends, and beyond that ArrayList throws IndexOutOfBoundsException.
        _actionList.add(index, vAction);
    } //-- void addAction(int, nl.ixvodex.fews.castor.NevaGateActionComplexType) 

    public void clearAction(
    ) {
        _actionList.clear();
    } //-- void clearAction() 

    /**
     * Method enumerateAction.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.NevaGateActionComplexType elements
     */
    public java.util.Enumeration enumerateAction(
    ) {
        // Walks the live action list, not a snapshot. Changing the list during the walk makes the
        // iterator fail fast.
        return new org.exolab.castor.util.IteratorEnumeration(_actionList.iterator());
    } //-- java.util.Enumeration enumerateAction() 

    public nl.ixvodex.fews.castor.NevaGateActionComplexType getAction(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _actionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the add and set methods only accept NevaGateActionComplexType.
        return (nl.ixvodex.fews.castor.NevaGateActionComplexType) _actionList.get(index);
    } //-- nl.ixvodex.fews.castor.NevaGateActionComplexType getAction(int) 

    public nl.ixvodex.fews.castor.NevaGateActionComplexType[] getAction(
    ) {
        int size = _actionList.size();
        // A fresh array per call in list order, sharing the action objects with the list. An empty
        // list gives a zero-length array.
        nl.ixvodex.fews.castor.NevaGateActionComplexType[] mArray = new nl.ixvodex.fews.castor.NevaGateActionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NevaGateActionComplexType) _actionList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.NevaGateActionComplexType[] getAction() 

    /**
     * Method getActionCount.
     * 
     * @return the size of this collection
     */
    public int getActionCount(
    ) {
        return _actionList.size();
    } //-- int getActionCount() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'scenarioType'.
     * 
     * @return the value of field 'ScenarioType'.
     */
    public nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType getScenarioType(
    ) {
        return this._scenarioType;
    } //-- nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType getScenarioType() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    public boolean removeAction(
            final nl.ixvodex.fews.castor.NevaGateActionComplexType vAction) {
        // Removes only the first action equal under equals. Duplicates stay, and false means
        // nothing matched.
        boolean removed = _actionList.remove(vAction);
        return removed;
    } //-- boolean removeAction(nl.ixvodex.fews.castor.NevaGateActionComplexType) 

    public void setAction(
            final int index,
            final nl.ixvodex.fews.castor.NevaGateActionComplexType vAction)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _actionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the action at index without changing the list size.
        _actionList.set(index, vAction);
    } //-- void setAction(int, nl.ixvodex.fews.castor.NevaGateActionComplexType) 

    public void setAction(
            final nl.ixvodex.fews.castor.NevaGateActionComplexType[] actionArray) {
        //-- copy array
        _actionList.clear();

        // The old actions are dropped first, so the list ends up holding exactly the array's
        // elements in order, by reference. An empty array leaves it empty.
        for (int i = 0; i < actionArray.length; i++) {
                _actionList.add(actionArray[i]);
        }
    } //-- void setAction(nl.ixvodex.fews.castor.NevaGateActionComplexType[]) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'scenarioType'.
     * 
     * @param scenarioType the value of field 'scenarioType'.
     */
    public void setScenarioType(
            final nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType scenarioType) {
        // Null until set. The getter then returns null.
        this._scenarioType = scenarioType;
    } //-- void setScenarioType(nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType) 

    /**
     * Method unmarshalNevaGateScenarioComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NevaGateScenarioComplexType
     */
    public static nl.ixvodex.fews.castor.NevaGateScenarioComplexType unmarshalNevaGateScenarioComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.NevaGateScenarioComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NevaGateScenarioComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.NevaGateScenarioComplexType unmarshalNevaGateScenarioComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

    /**
     * ID of this scenario
     */
    private java.lang.String _id;

    /**
     * Type of scenario
     */
    private nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType _scenarioType;

    /**
     * Insertion order is kept, and getAction and enumerateAction return actions in that order.
     */
    private java.util.ArrayList _actionList;

}
