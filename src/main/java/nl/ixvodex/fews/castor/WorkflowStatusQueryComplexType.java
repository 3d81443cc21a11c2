package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Unmarshaller;

/**
 * Class WorkflowStatusQueryComplexType.
 */
@SuppressWarnings("all")
public class WorkflowStatusQueryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _workflowId
     */
    private java.lang.String _workflowId;

    /**
     * Field _itemText
     */
    private java.lang.String _itemText;

    /**
     * Field _benchmarkText
     */
    private java.lang.String _benchmarkText;

    /**
     * Field _selectCompletedWorkflowsOnly
     */
    private boolean _selectCompletedWorkflowsOnly = false;

    /**
     * keeps track of state for field:
     * _selectCompletedWorkflowsOnly
     */
    private boolean _has_selectCompletedWorkflowsOnly;

    /**
     * Field _statusField
     */
    private java.lang.String _statusField;

    /**
     * Field _extraOutputFieldList
     */
    private java.util.ArrayList _extraOutputFieldList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowStatusQueryComplexType() {
        super();
        // Only the extra output field list is created up front. The four string fields stay null
        // until they are set.
        this._extraOutputFieldList = new ArrayList();
    }



      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vExtraOutputField
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExtraOutputField(
            final java.lang.String vExtraOutputField)
    throws java.lang.IndexOutOfBoundsException {
        // This appends at the end; null and duplicate names are accepted.
        this._extraOutputFieldList.add(vExtraOutputField);
    }

    /**
     * 
     * 
     * @param index
     * @param vExtraOutputField
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExtraOutputField(
            final int index,
            final java.lang.String vExtraOutputField)
    throws java.lang.IndexOutOfBoundsException {
        // The index must lie between 0 and the current size inclusive; later entries shift right.
        this._extraOutputFieldList.add(index, vExtraOutputField);
    }

    /**
     * Method clearExtraOutputField.
     */
    public void clearExtraOutputField(
    ) {
        this._extraOutputFieldList.clear();
    }

    /**
     * Method enumerateExtraOutputField.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateExtraOutputField(
    ) {
        // The enumeration walks the live list, so changing the list during use can make the
        // iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldList.iterator());
    }

    /**
     * Returns the value of field 'benchmarkText'.
     * 
     * @return the value of field 'BenchmarkText'.
     */
    public java.lang.String getBenchmarkText(
    ) {
        return this._benchmarkText;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getExtraOutputField(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._extraOutputFieldList.size()) {
            // A negative index is rejected here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _extraOutputFieldList.get(index);
    }

    /**
     * Method getExtraOutputField.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getExtraOutputField(
    ) {
        // A zero-length typed array yields a new array of exactly the list's size. An empty list
        // gives an empty array, never null.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._extraOutputFieldList.toArray(array);
    }

    /**
     * Method getExtraOutputFieldCount.
     * 
     * @return the size of this collection
     */
    public int getExtraOutputFieldCount(
    ) {
        return this._extraOutputFieldList.size();
    }

    /**
     * Returns the value of field 'itemText'.
     * 
     * @return the value of field 'ItemText'.
     */
    public java.lang.String getItemText(
    ) {
        return this._itemText;
    }

    /**
     * Returns the value of field
     * 'selectCompletedWorkflowsOnly'.
     * 
     * @return the value of field 'SelectCompletedWorkflowsOnly'.
     */
    public boolean getSelectCompletedWorkflowsOnly(
    ) {
        // This returns false both when the value was never set and when it was set to false. Use
        // hasSelectCompletedWorkflowsOnly to tell the two apart.
        return this._selectCompletedWorkflowsOnly;
    }

    /**
     * Returns the value of field 'statusField'.
     * 
     * @return the value of field 'StatusField'.
     */
    public java.lang.String getStatusField(
    ) {
        return this._statusField;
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
     * Method hasSelectCompletedWorkflowsOnly.
     * 
     * @return true if the field 'selectCompletedWorkflowsOnly'
     * has been set
     */
    public boolean hasSelectCompletedWorkflowsOnly(
    ) {
        // This turns true once setSelectCompletedWorkflowsOnly has been called with either value.
        // Nothing in this class resets it.
        return this._has_selectCompletedWorkflowsOnly;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException becomes false; other exceptions still propagate.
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
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not valid according to the schema
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not valid according to the schema
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExtraOutputField.
     * 
     * @param vExtraOutputField
     * @return true if the object was removed from the collection.
     */
    public boolean removeExtraOutputField(
            final java.lang.String vExtraOutputField) {
        // Matching uses String.equals, so content decides the match. Only the first match is
        // removed, and when there is none the method returns false.
        boolean removed = _extraOutputFieldList.remove(vExtraOutputField);
        return removed;
    }

    /**
     * Sets the value of field 'benchmarkText'.
     * 
     * @param benchmarkText the value of field 'benchmarkText'.
     */
    public void setBenchmarkText(
            final java.lang.String benchmarkText) {
        this._benchmarkText = benchmarkText;
    }

    /**
     * 
     * 
     * @param index
     * @param vExtraOutputField
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExtraOutputField(
            final int index,
            final java.lang.String vExtraOutputField)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._extraOutputFieldList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The entry is replaced in place without changing the list size.
        this._extraOutputFieldList.set(index, vExtraOutputField);
    }

    /**
     * 
     * 
     * @param vExtraOutputFieldArray
     */
    public void setExtraOutputField(
            final java.lang.String[] vExtraOutputFieldArray) {
        //-- copy array
        _extraOutputFieldList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old
        // names are gone. An empty array leaves the list empty. The names are copied, so later
        // changes to the array are not seen.
        for (int i = 0; i < vExtraOutputFieldArray.length; i++) {
                this._extraOutputFieldList.add(vExtraOutputFieldArray[i]);
        }
    }

    /**
     * Sets the value of field 'itemText'.
     * 
     * @param itemText the value of field 'itemText'.
     */
    public void setItemText(
            final java.lang.String itemText) {
        this._itemText = itemText;
    }

    /**
     * Sets the value of field 'selectCompletedWorkflowsOnly'.
     * 
     * @param selectCompletedWorkflowsOnly the value of field
     * 'selectCompletedWorkflowsOnly'.
     */
    public void setSelectCompletedWorkflowsOnly(
            final boolean selectCompletedWorkflowsOnly) {
        this._selectCompletedWorkflowsOnly = selectCompletedWorkflowsOnly;
        // The flag is set even for false, so an explicit false stays distinguishable from the
        // default.
        this._has_selectCompletedWorkflowsOnly = true;
    }

    /**
     * Sets the value of field 'statusField'.
     * 
     * @param statusField the value of field 'statusField'.
     */
    public void setStatusField(
            final java.lang.String statusField) {
        this._statusField = statusField;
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
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType unmarshalWorkflowStatusQueryComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This static factory reads one complete document and casts Castor's result to this type.
        return (nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType.class, reader);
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
        // A new Validator is created per call and checks this object against its descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
