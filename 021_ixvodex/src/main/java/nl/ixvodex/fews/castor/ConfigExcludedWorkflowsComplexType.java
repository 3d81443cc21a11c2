package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ConfigExcludedWorkflowsComplexType.
 */
@SuppressWarnings("all")
public class ConfigExcludedWorkflowsComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _workflowNameList
     */
    private java.util.ArrayList _workflowNameList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigExcludedWorkflowsComplexType() {
        super();
        // The list is created only here and never replaced, so it is never null and no accessor
        // checks for null. Names keep insertion order, and duplicates and nulls are accepted.
        _workflowNameList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addWorkflowName(
            final java.lang.String vWorkflowName)
    throws java.lang.IndexOutOfBoundsException {
        _workflowNameList.add(vWorkflowName);
    }

    public void addWorkflowName(
            final int index,
            final java.lang.String vWorkflowName)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList rejects an index below 0 or above the current size. An index equal to the size
        // appends, and any other index shifts later names right.
        _workflowNameList.add(index, vWorkflowName);
    }

    public void clearWorkflowName(
    ) {
        _workflowNameList.clear();
    }

    /**
     * Method enumerateWorkflowName.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateWorkflowName(
    ) {
        // This walks the live list. Adding or removing names during the walk makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowNameList.iterator());
    }

    /**
     * Method getWorkflowName.
     * 
     * @param index
     * @return the value of the field 'WorkflowName'.
     */
    public java.lang.String getWorkflowName(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _workflowNameList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _workflowNameList.get(index);
    }

    /**
     * Method getWorkflowName.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getWorkflowName(
    ) {
        // Returns a fresh array, so edits to it do not reach the list. An empty list gives a
        // zero-length array, not null.
        java.lang.String[] mArray = new java.lang.String[_workflowNameList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (java.lang.String) _workflowNameList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWorkflowNameCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowNameCount(
    ) {
        return _workflowNameList.size();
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
            // Only a ValidationException is turned into false. Other exceptions from validate
            // still propagate.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeWorkflowName.
     * 
     * @param vWorkflowName
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflowName(
            final java.lang.String vWorkflowName) {
        // Matches by equals and removes only the first match. Any duplicates stay in the list.
        boolean removed = _workflowNameList.remove(vWorkflowName);
        return removed;
    }

    public void setWorkflowName(
            final int index,
            final java.lang.String vWorkflowName)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _workflowNameList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _workflowNameList.set(index, vWorkflowName);
    }

    public void setWorkflowName(
            final java.lang.String[] workflowNameArray) {
        //-- copy array
        _workflowNameList.clear();
        
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. Names are copied in, so later changes to
        // the array are not seen.
        for (int i = 0; i < workflowNameArray.length; i++) {
            _workflowNameList.add(workflowNameArray[i]);
        }
    }

    /**
     * Method unmarshalConfigExcludedWorkflowsComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType unmarshalConfigExcludedWorkflowsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
