package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Version attribute plus an ordered list of workflow descriptors. The list is created once in the
 * constructor and never replaced, so it is never null. The array setter clears and refills that
 * same list.
 */
public class WorkflowDescriptorsComplexType implements 
        java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _version = "1.0";

    /**
     * Workflow descriptors
     */
    private java.util.ArrayList _workflowDescriptorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowDescriptorsComplexType() {
        super();
        // The version starts at "1.0". A later setVersion(null) leaves it null.
        setVersion("1.0");
        this._workflowDescriptorList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addWorkflowDescriptor(WorkflowDescriptorComplexType vWorkflowDescriptor)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Null and duplicate entries are both accepted, and this overload
        // never throws IndexOutOfBoundsException.
        this._workflowDescriptorList.add(vWorkflowDescriptor);
    } //-- void addWorkflowDescriptor(WorkflowDescriptorComplexType) 

    /**
     * Method addWorkflowDescriptor.
     * 
     * @param index
     * @param vWorkflowDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowDescriptor(int index, WorkflowDescriptorComplexType vWorkflowDescriptor)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to the count inclusive. An index equal to the count appends,
        // and later elements shift one place right.
        this._workflowDescriptorList.add(index, vWorkflowDescriptor);
    } //-- void addWorkflowDescriptor(int, WorkflowDescriptorComplexType) 

    public void clearWorkflowDescriptor()
    {
        this._workflowDescriptorList.clear();
    } //-- void clearWorkflowDescriptor() 

    /**
     * Method enumerateWorkflowDescriptor.
     * 
     * @return an Enumeration over all
     * WorkflowDescriptorComplexType elements
     */
    public java.util.Enumeration enumerateWorkflowDescriptor()
    {
        // Backed by the live list's iterator. Adding or removing descriptors while enumerating
        // makes ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._workflowDescriptorList.iterator());
    } //-- java.util.Enumeration enumerateWorkflowDescriptor() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion()
    {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method getWorkflowDescriptor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the WorkflowDescriptorComplexType at the
     * given index
     */
    public WorkflowDescriptorComplexType getWorkflowDescriptor(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._workflowDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Any index below 0 or from the count upward ends in IndexOutOfBoundsException. With 3
        // entries, only 0, 1 and 2 return a descriptor.
        return (WorkflowDescriptorComplexType) _workflowDescriptorList.get(index);
    } //-- WorkflowDescriptorComplexType getWorkflowDescriptor(int) 

    /**
     * Method getWorkflowDescriptor.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public WorkflowDescriptorComplexType[] getWorkflowDescriptor()
    {
        int size = this._workflowDescriptorList.size();
        // A new array is built on each call, so changing the array leaves the list alone. The
        // descriptors themselves are shared, not copied.
        WorkflowDescriptorComplexType[] mArray = new WorkflowDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (WorkflowDescriptorComplexType) this._workflowDescriptorList.get(index);
        }
        return mArray;
    } //-- WorkflowDescriptorComplexType[] getWorkflowDescriptor() 

    /**
     * Method getWorkflowDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowDescriptorCount()
    {
        return this._workflowDescriptorList.size();
    } //-- int getWorkflowDescriptorCount() 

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
     * Method removeWorkflowDescriptor.
     * 
     * @param vWorkflowDescriptor
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflowDescriptor(WorkflowDescriptorComplexType vWorkflowDescriptor)
    {
        // Removes only the first match. WorkflowDescriptorComplexType does not override equals, so
        // only the very same instance matches and an equal-looking copy is left in place.
        boolean removed = _workflowDescriptorList.remove(vWorkflowDescriptor);
        return removed;
    } //-- boolean removeWorkflowDescriptor(WorkflowDescriptorComplexType) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version)
    {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method setWorkflowDescriptor.
     * 
     * @param index
     * @param vWorkflowDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWorkflowDescriptor(int index, WorkflowDescriptorComplexType vWorkflowDescriptor)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._workflowDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place, so the count does not change.
        this._workflowDescriptorList.set(index, vWorkflowDescriptor);
    } //-- void setWorkflowDescriptor(int, WorkflowDescriptorComplexType) 

    public void setWorkflowDescriptor(WorkflowDescriptorComplexType[] workflowDescriptorArray)
    {
        //-- copy array
        _workflowDescriptorList.clear();

        // The list is already empty before the loop runs, so a null array leaves it empty and then
        // throws NullPointerException. An array taken from getWorkflowDescriptor() is a copy and
        // can safely be passed back.
        for (int i = 0; i < workflowDescriptorArray.length; i++) {
                this._workflowDescriptorList.add(workflowDescriptorArray[i]);
        }
    } //-- void setWorkflowDescriptor(WorkflowDescriptorComplexType[]) 

    /**
     * Unmarshals an instance from the given reader.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType unmarshalWorkflowDescriptorsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType unmarshalWorkflowDescriptorsComplexType(java.io.Reader) 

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
