package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ScenarioWorkflowComplexType.
 */
@SuppressWarnings("serial")
public class ScenarioWorkflowComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _workflowId
     */
    // the ID of the workflow
    private java.lang.String _workflowId;

    /**
     * Field _workflowDisplay
     */
    // the text display information of the workflow
    private nl.ixvodex.fews.castor.EditorTextDisplayComplexType _workflowDisplay;

    /**
     * Field _coldStatesList
     */
    private java.util.ArrayList _coldStatesList;


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addColdStates.
     *
     * @param vColdStates
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addColdStates(nl.ixvodex.fews.castor.EditorColdStateComplexType vColdStates)
            throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Null and repeated cold states are kept, since the raw list does not
        // check.
        _coldStatesList.add(vColdStates);
    }

    /**
     * Method addColdStates.
     *
     * @param index
     * @param vColdStates
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addColdStates(int index, nl.ixvodex.fews.castor.EditorColdStateComplexType vColdStates)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts before the current element at index and moves the rest right. Index equal to the
        // size appends; larger or negative indexes throw IndexOutOfBoundsException from ArrayList.
        _coldStatesList.add(index, vColdStates);
    }

    /**
     * Method clearColdStates.
     */
    public void clearColdStates() {
        _coldStatesList.clear();
    }

    /**
     * Method enumerateColdStates.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateColdStates() {
        // Walks the live list. Any add, remove or clear during the walk causes
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_coldStatesList.iterator());
    }

    /**
     * Method getColdStates.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     * @return the value of the EditorColdStateComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.EditorColdStateComplexType getColdStates(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _coldStatesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds only while every entry came in through the typed adders and setters.
        return (nl.ixvodex.fews.castor.EditorColdStateComplexType) _coldStatesList.get(index);
    }

    /**
     * Method getColdStates.Returns the contents of the collection
     * in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EditorColdStateComplexType[] getColdStates() {
        // Builds a new array each call, so the list cannot be changed through it, but the
        // cold-state objects are shared. No cold states gives a zero-length array.
        int size = _coldStatesList.size();
        nl.ixvodex.fews.castor.EditorColdStateComplexType[] mArray = new nl.ixvodex.fews.castor.EditorColdStateComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.EditorColdStateComplexType) _coldStatesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getColdStatesCount.
     *
     * @return the size of this collection
     */
    public int getColdStatesCount() {
        return _coldStatesList.size();
    }

    /**
     * Returns the value of field 'workflowDisplay'. The field
     * 'workflowDisplay' has the following description: the text
     * display information of the workflow
     *
     * @return the value of field 'WorkflowDisplay'.
     */
    public nl.ixvodex.fews.castor.EditorTextDisplayComplexType getWorkflowDisplay() {
        return this._workflowDisplay;
    }

    /**
     * Returns the value of field 'workflowId'. The field 'workflowId'
     * has the following description: the ID of the workflow
     *
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId() {
        return this._workflowId;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Turns only ValidationException into false; runtime exceptions still escape.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared because Castor may validate this object before writing
        // it.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeColdStates.
     *
     * @param vColdStates
     * @return true if the object was removed from the collection.
     */
    public boolean removeColdStates(nl.ixvodex.fews.castor.EditorColdStateComplexType vColdStates) {
        // Matches by equals and drops only the first match; false when nothing matches.
        boolean removed = _coldStatesList.remove(vColdStates);
        return removed;
    }

    /**
     * Method setColdStates.
     *
     * @param index
     * @param vColdStates
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void setColdStates(int index, nl.ixvodex.fews.castor.EditorColdStateComplexType vColdStates)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _coldStatesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place without changing the list size.
        _coldStatesList.set(index, vColdStates);
    }

    /**
     * Replaces the contents of the collection with the given array.
     *
     * @param coldStatesArray
     */
    public void setColdStates(nl.ixvodex.fews.castor.EditorColdStateComplexType[] coldStatesArray) {
        //-- copy array
        _coldStatesList.clear();

        // The list was cleared before this loop. A null array throws NullPointerException and
        // leaves the workflow with no cold states; null entries are copied as they are.
        for (int i = 0; i < coldStatesArray.length; i++) {
            _coldStatesList.add(coldStatesArray[i]);
        }
    }

    /**
     * Sets the value of field 'workflowDisplay'. The field
     * 'workflowDisplay' has the following description: the text display
     * information of the workflow
     *
     * @param workflowDisplay the value of field 'workflowDisplay'.
     */
    public void setWorkflowDisplay(nl.ixvodex.fews.castor.EditorTextDisplayComplexType workflowDisplay) {
        this._workflowDisplay = workflowDisplay;
    }

    /**
     * Sets the value of field 'workflowId'. The field 'workflowId' has
     * the following description: the ID of the workflow
     *
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

    /**
     * Method unmarshalScenarioWorkflowComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ScenarioWorkflowComplexType
     */
    public static nl.ixvodex.fews.castor.ScenarioWorkflowComplexType unmarshalScenarioWorkflowComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed in decides what Castor builds, so the cast matches the returned object.
        return (nl.ixvodex.fews.castor.ScenarioWorkflowComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScenarioWorkflowComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call checks this object against its class descriptor's
        // constraints.
        validator.validate(this);
    }

    //----------------/
//- Constructors -/
//----------------/

    public ScenarioWorkflowComplexType() {
        super();
        // Created once and never reassigned, so the cold-state methods need no null checks.
        _coldStatesList = new ArrayList();
    }
}
