package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Query filters for workflow status. workflowId, itemText, benchmarkText and statusField are null
 * when not given. selectCompletedWorkflowsOnly defaults to false and has a presence flag. No
 * delete method exists for that flag, so once it is set it stays true for the life of the object.
 * The extra output field list is never null.
 */
public class WorkflowStatusQueryComplexType implements 
        java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Workflow identifier
     */
    private java.lang.String _workflowId;

    /**
     * Item text filter
     */
    private java.lang.String _itemText;

    /**
     * Benchmark text filter
     */
    private java.lang.String _benchmarkText;

    /**
     * Select completed workflows only filter
     */
    private boolean _selectCompletedWorkflowsOnly = false;

    /**
     * keeps track of state for field: _selectCompletedWorkflowsOnly
     */
    private boolean _has_selectCompletedWorkflowsOnly;

    /**
     * Status field
     */
    private java.lang.String _statusField;

    /**
     * Extra output fields
     */
    private java.util.ArrayList _extraOutputFieldList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowStatusQueryComplexType() {
        super();
        // Creating the list here lets every extra output field method run on a new instance
        // without a null check.
        this._extraOutputFieldList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addExtraOutputField(java.lang.String vExtraOutputField)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Null and repeated field names are both accepted, and this overload
        // never throws IndexOutOfBoundsException.
        this._extraOutputFieldList.add(vExtraOutputField);
    } //-- void addExtraOutputField(java.lang.String) 

    /**
     * Method addExtraOutputField.
     * 
     * @param index
     * @param vExtraOutputField
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExtraOutputField(int index, java.lang.String vExtraOutputField)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to the count inclusive. An index equal to the count appends,
        // and later names shift one place right.
        this._extraOutputFieldList.add(index, vExtraOutputField);
    } //-- void addExtraOutputField(int, java.lang.String) 

    public void clearExtraOutputField()
    {
        this._extraOutputFieldList.clear();
    } //-- void clearExtraOutputField() 

    /**
     * Method enumerateExtraOutputField.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateExtraOutputField()
    {
        // Backed by the live list's iterator. Changing the list while enumerating makes
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldList.iterator());
    } //-- java.util.Enumeration enumerateExtraOutputField() 

    /**
     * Returns the value of field 'benchmarkText'.
     * 
     * @return the value of field 'BenchmarkText'.
     */
    public java.lang.String getBenchmarkText()
    {
        return this._benchmarkText;
    } //-- java.lang.String getBenchmarkText() 

    /**
     * Method getExtraOutputField.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getExtraOutputField(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._extraOutputFieldList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Any index below 0 or from the count upward ends in IndexOutOfBoundsException. With 4
        // names, only 0 to 3 return a value.
        return (String) _extraOutputFieldList.get(index);
    } //-- java.lang.String getExtraOutputField(int) 

    /**
     * Method getExtraOutputField.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getExtraOutputField()
    {
        int size = this._extraOutputFieldList.size();
        // A new array is built on each call, so changing it leaves the query's list alone.
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) this._extraOutputFieldList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getExtraOutputField() 

    /**
     * Method getExtraOutputFieldCount.
     * 
     * @return the size of this collection
     */
    public int getExtraOutputFieldCount()
    {
        return this._extraOutputFieldList.size();
    } //-- int getExtraOutputFieldCount() 

    /**
     * Returns the value of field 'itemText'.
     * 
     * @return the value of field 'ItemText'.
     */
    public java.lang.String getItemText()
    {
        return this._itemText;
    } //-- java.lang.String getItemText() 

    /**
     * Returns the value of field 'selectCompletedWorkflowsOnly'.
     * 
     * @return the value of field 'SelectCompletedWorkflowsOnly'.
     */
    public boolean getSelectCompletedWorkflowsOnly()
    {
        // Returns false both for an explicit false and for a filter that was never given.
        // hasSelectCompletedWorkflowsOnly() tells them apart.
        return this._selectCompletedWorkflowsOnly;
    } //-- boolean getSelectCompletedWorkflowsOnly() 

    /**
     * Returns the value of field 'statusField'.
     * 
     * @return the value of field 'StatusField'.
     */
    public java.lang.String getStatusField()
    {
        return this._statusField;
    } //-- java.lang.String getStatusField() 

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
     * @return true if field 'SelectCompletedWorkflowsOnly' has been
     * set
     */
    public boolean hasSelectCompletedWorkflowsOnly()
    {
        // False on a new instance, and true after the first setter call even when that call passes
        // false.
        return this._has_selectCompletedWorkflowsOnly;
    } //-- boolean hasSelectCompletedWorkflowsOnly() 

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
     * Method removeExtraOutputField.
     * 
     * @param vExtraOutputField
     * @return true if the object was removed from the collection.
     */
    public boolean removeExtraOutputField(java.lang.String vExtraOutputField)
    {
        // String equals compares content, so any equal name matches. Only the first occurrence is
        // removed, so a name added twice stays once.
        boolean removed = _extraOutputFieldList.remove(vExtraOutputField);
        return removed;
    } //-- boolean removeExtraOutputField(java.lang.String) 

    /**
     * Sets the value of field 'benchmarkText'.
     * 
     * @param benchmarkText the value of field 'benchmarkText'.
     */
    public void setBenchmarkText(java.lang.String benchmarkText)
    {
        this._benchmarkText = benchmarkText;
    } //-- void setBenchmarkText(java.lang.String) 

    /**
     * Method setExtraOutputField.
     * 
     * @param index
     * @param vExtraOutputField
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExtraOutputField(int index, java.lang.String vExtraOutputField)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._extraOutputFieldList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place, so the count does not change.
        this._extraOutputFieldList.set(index, vExtraOutputField);
    } //-- void setExtraOutputField(int, java.lang.String) 

    public void setExtraOutputField(java.lang.String[] extraOutputFieldArray)
    {
        //-- copy array
        _extraOutputFieldList.clear();

        // The list is already cleared, so a null array leaves it empty and then throws
        // NullPointerException. An array from getExtraOutputField() is a copy and can safely be
        // passed back.
        for (int i = 0; i < extraOutputFieldArray.length; i++) {
                this._extraOutputFieldList.add(extraOutputFieldArray[i]);
        }
    } //-- void setExtraOutputField(java.lang.String[]) 

    /**
     * Sets the value of field 'itemText'.
     * 
     * @param itemText the value of field 'itemText'.
     */
    public void setItemText(java.lang.String itemText)
    {
        this._itemText = itemText;
    } //-- void setItemText(java.lang.String) 

    /**
     * Sets the value of field 'selectCompletedWorkflowsOnly'.
     * 
     * @param selectCompletedWorkflowsOnly the value of field
     * 'selectCompletedWorkflowsOnly'.
     */
    public void setSelectCompletedWorkflowsOnly(boolean selectCompletedWorkflowsOnly)
    {
        this._selectCompletedWorkflowsOnly = selectCompletedWorkflowsOnly;
        // The flag is raised on every call, including one that passes false. From then on the
        // filter counts as explicitly given.
        this._has_selectCompletedWorkflowsOnly = true;
    } //-- void setSelectCompletedWorkflowsOnly(boolean) 

    /**
     * Sets the value of field 'statusField'.
     * 
     * @param statusField the value of field 'statusField'.
     */
    public void setStatusField(java.lang.String statusField)
    {
        this._statusField = statusField;
    } //-- void setStatusField(java.lang.String) 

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
     * nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType unmarshalWorkflowStatusQueryComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType unmarshalWorkflowStatusQueryComplexType(java.io.Reader) 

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
