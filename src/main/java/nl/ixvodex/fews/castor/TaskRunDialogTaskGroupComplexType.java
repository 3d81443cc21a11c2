package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TaskRunDialogTaskGroupComplexType.
 */
public class TaskRunDialogTaskGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _workflowId;

    private nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType _flowchart;

    /**
     * Each entry wraps one choice of the group's content; list order is the element order used
     * when marshaling.
     */
    private java.util.ArrayList _taskRunDialogTaskGroupComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTaskGroupComplexType() {
        super();
        // Created here so the choice accessors never see null; an empty list means the group has
        // no choice entries.
        _taskRunDialogTaskGroupComplexTypeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTaskRunDialogTaskGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTaskRunDialogTaskGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice vTaskRunDialogTaskGroupComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicate entries are accepted as given.
        _taskRunDialogTaskGroupComplexTypeChoiceList.add(vTaskRunDialogTaskGroupComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vTaskRunDialogTaskGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTaskRunDialogTaskGroupComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice vTaskRunDialogTaskGroupComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size; ArrayList.add throws
        // IndexOutOfBoundsException outside that range.
        _taskRunDialogTaskGroupComplexTypeChoiceList.add(index, vTaskRunDialogTaskGroupComplexTypeChoice);
    }

    public void clearTaskRunDialogTaskGroupComplexTypeChoice(
    ) {
        _taskRunDialogTaskGroupComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateTaskRunDialogTaskGroupComplexTypeChoice.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice
     * elements
     */
    public java.util.Enumeration enumerateTaskRunDialogTaskGroupComplexTypeChoice(
    ) {
        // The enumeration is backed by the live list; adding or removing entries while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_taskRunDialogTaskGroupComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'flowchart'.
     * 
     * @return the value of field 'Flowchart'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType getFlowchart(
    ) {
        return this._flowchart;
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
     * Method getTaskRunDialogTaskGroupComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice
     * at the given index
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice getTaskRunDialogTaskGroupComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _taskRunDialogTaskGroupComplexTypeChoiceList.size()) {
            // An index equal to the size passes this check; ArrayList.get then throws
            // IndexOutOfBoundsException itself.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice) _taskRunDialogTaskGroupComplexTypeChoiceList.get(index);
    }

    /**
     * Method getTaskRunDialogTaskGroupComplexTypeChoice.Returns the
     * contents of the collection in an Array.  <p>Note:  Just in
     * case the collection contents are changing in another thread,
     * we pass a 0-length Array of the correct type into the API
     * call.  This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[] getTaskRunDialogTaskGroupComplexTypeChoice(
    ) {
        // Passing a zero-length typed array makes toArray allocate one of exactly the list size,
        // e.g. five choices give a length-5 array.
        nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[] array = new nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[0];
        return (nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[]) this._taskRunDialogTaskGroupComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getTaskRunDialogTaskGroupComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getTaskRunDialogTaskGroupComplexTypeChoiceCount(
    ) {
        return this._taskRunDialogTaskGroupComplexTypeChoiceList.size();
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
    }

    /**
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTaskRunDialogTaskGroupComplexTypeChoice.
     * 
     * @param vTaskRunDialogTaskGroupComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeTaskRunDialogTaskGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice vTaskRunDialogTaskGroupComplexTypeChoice) {
        // Removes only the first entry equal to the argument; returns false when none matches.
        boolean removed = _taskRunDialogTaskGroupComplexTypeChoiceList.remove(vTaskRunDialogTaskGroupComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'flowchart'.
     * 
     * @param flowchart the value of field 'flowchart'.
     */
    public void setFlowchart(
            final nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType flowchart) {
        this._flowchart = flowchart;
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
     * 
     * 
     * @param index
     * @param vTaskRunDialogTaskGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTaskRunDialogTaskGroupComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice vTaskRunDialogTaskGroupComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _taskRunDialogTaskGroupComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count stays the same; an index equal to the size is rejected
        // by ArrayList.set.
        _taskRunDialogTaskGroupComplexTypeChoiceList.set(index, vTaskRunDialogTaskGroupComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param taskRunDialogTaskGroupComplexTypeChoiceArray
     */
    public void setTaskRunDialogTaskGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[] taskRunDialogTaskGroupComplexTypeChoiceArray) {
        //-- copy array
        _taskRunDialogTaskGroupComplexTypeChoiceList.clear();

        // The list was cleared first, so a null array throws NullPointerException after the old
        // entries are gone.
        for (int i = 0; i < taskRunDialogTaskGroupComplexTypeChoiceArray.length; i++) {
            _taskRunDialogTaskGroupComplexTypeChoiceList.add(taskRunDialogTaskGroupComplexTypeChoiceArray[i]);
        }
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

    /**
     * Method unmarshalTaskRunDialogTaskGroupComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType
     */
    public static nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType unmarshalTaskRunDialogTaskGroupComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a fresh group read from the reader; the cast relies on Castor producing the
        // requested class.
        return (nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType.class, reader);
    }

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
        // A new Validator is made on every call, so no state carries over between calls.
        validator.validate(this);
    }

}
