package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Names the workflow to run, its run period options, and an ordered list of trigger options. The
 * trigger list is created in the constructor and never replaced, so it is never null. workflowId
 * and runPeriodOptions stay null until set.
 */
public class WorkflowLoopRunnerComplexType implements 
        java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Reference to the workflow that is to be run
     */
    private java.lang.String _workflowId;

    /**
     * Options for the period of the runs of the workflow
     */
    private RunPeriodOptionsComplexType _runPeriodOptions;

    /**
     * Trigger options
     */
    private java.util.ArrayList _triggerOptionsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowLoopRunnerComplexType() {
        super();
        // Creating the list here lets every trigger method run on a new instance without a null
        // check.
        this._triggerOptionsList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTriggerOptions(TriggerOptionsComplexType vTriggerOptions)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Null and duplicate trigger options are both accepted, and this
        // overload never throws IndexOutOfBoundsException.
        this._triggerOptionsList.add(vTriggerOptions);
    } //-- void addTriggerOptions(TriggerOptionsComplexType) 

    /**
     * Method addTriggerOptions.
     * 
     * @param index
     * @param vTriggerOptions
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTriggerOptions(int index, TriggerOptionsComplexType vTriggerOptions)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to the count inclusive. An index equal to the count appends,
        // and later options shift one place right.
        this._triggerOptionsList.add(index, vTriggerOptions);
    } //-- void addTriggerOptions(int, TriggerOptionsComplexType) 

    public void clearTriggerOptions()
    {
        this._triggerOptionsList.clear();
    } //-- void clearTriggerOptions() 

    /**
     * Method enumerateTriggerOptions.
     * 
     * @return an Enumeration over all TriggerOptionsComplexType
     * elements
     */
    public java.util.Enumeration enumerateTriggerOptions()
    {
        // Backed by the live list's iterator. Changing the trigger list while enumerating makes
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._triggerOptionsList.iterator());
    } //-- java.util.Enumeration enumerateTriggerOptions() 

    /**
     * Returns the value of field 'runPeriodOptions'.
     * 
     * @return the value of field 'RunPeriodOptions'.
     */
    public RunPeriodOptionsComplexType getRunPeriodOptions()
    {
        return this._runPeriodOptions;
    } //-- RunPeriodOptionsComplexType getRunPeriodOptions() 

    /**
     * Method getTriggerOptions.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the TriggerOptionsComplexType at the
     * given index
     */
    public TriggerOptionsComplexType getTriggerOptions(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._triggerOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Any index below 0 or from the count upward ends in IndexOutOfBoundsException. With 2
        // entries, only 0 and 1 return an option.
        return (TriggerOptionsComplexType) _triggerOptionsList.get(index);
    } //-- TriggerOptionsComplexType getTriggerOptions(int) 

    /**
     * Method getTriggerOptions.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public TriggerOptionsComplexType[] getTriggerOptions()
    {
        int size = this._triggerOptionsList.size();
        // A new array is built on each call, so changing the array leaves the list alone. The
        // option objects themselves are shared.
        TriggerOptionsComplexType[] mArray = new TriggerOptionsComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TriggerOptionsComplexType) this._triggerOptionsList.get(index);
        }
        return mArray;
    } //-- TriggerOptionsComplexType[] getTriggerOptions() 

    /**
     * Method getTriggerOptionsCount.
     * 
     * @return the size of this collection
     */
    public int getTriggerOptionsCount()
    {
        return this._triggerOptionsList.size();
    } //-- int getTriggerOptionsCount() 

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId()
    {
        return this._workflowId;
    } //-- java.lang.String getWorkflowId() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTriggerOptions.
     * 
     * @param vTriggerOptions
     * @return true if the object was removed from the collection.
     */
    public boolean removeTriggerOptions(TriggerOptionsComplexType vTriggerOptions)
    {
        // Removes only the first entry equal to the argument, as decided by
        // TriggerOptionsComplexType's equals. Returns false when nothing matched.
        boolean removed = _triggerOptionsList.remove(vTriggerOptions);
        return removed;
    } //-- boolean removeTriggerOptions(TriggerOptionsComplexType) 

    /**
     * Sets the value of field 'runPeriodOptions'.
     * 
     * @param runPeriodOptions the value of field 'runPeriodOptions'
     */
    public void setRunPeriodOptions(RunPeriodOptionsComplexType runPeriodOptions)
    {
        this._runPeriodOptions = runPeriodOptions;
    } //-- void setRunPeriodOptions(RunPeriodOptionsComplexType) 

    /**
     * Method setTriggerOptions.
     * 
     * @param index
     * @param vTriggerOptions
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTriggerOptions(int index, TriggerOptionsComplexType vTriggerOptions)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._triggerOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place, so the count does not change.
        this._triggerOptionsList.set(index, vTriggerOptions);
    } //-- void setTriggerOptions(int, TriggerOptionsComplexType) 

    public void setTriggerOptions(TriggerOptionsComplexType[] triggerOptionsArray)
    {
        //-- copy array
        _triggerOptionsList.clear();

        // The list is already cleared, so a null array leaves it empty and then throws
        // NullPointerException. An array from getTriggerOptions() is a copy and can safely be
        // passed back.
        for (int i = 0; i < triggerOptionsArray.length; i++) {
                this._triggerOptionsList.add(triggerOptionsArray[i]);
        }
    } //-- void setTriggerOptions(TriggerOptionsComplexType[]) 

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(java.lang.String workflowId)
    {
        this._workflowId = workflowId;
    } //-- void setWorkflowId(java.lang.String) 

    /**
     * Unmarshals an instance from the given reader.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType unmarshalWorkflowLoopRunnerComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType unmarshalWorkflowLoopRunnerComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
