package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Unmarshaller;

/**
 * Class WorkflowPropertiesComplexType.
 */
@SuppressWarnings("all")
public class WorkflowPropertiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * description
     */
    private java.lang.String _description;

    /**
     * Field _propertiesChoiceList
     */
    private java.util.ArrayList _propertiesChoiceList;

    /**
     * Field _workflowPropertiesAttributeChoiceList
     */
    private java.util.ArrayList _workflowPropertiesAttributeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowPropertiesComplexType() {
        super();
        // Both lists start empty rather than null, so a fresh object reports a count of zero for
        // each. The add, clear, enumerate and count methods never meet a null list.
        this._propertiesChoiceList = new ArrayList();
        this._workflowPropertiesAttributeChoiceList = new ArrayList();
    }



      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPropertiesChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPropertiesChoice(
            final nl.ixvodex.fews.castor.PropertiesChoice vPropertiesChoice)
    throws java.lang.IndexOutOfBoundsException {
        // This appends at the end, so it cannot go out of bounds despite the throws clause.
        // ArrayList accepts null and duplicate entries, and neither is rejected here.
        this._propertiesChoiceList.add(vPropertiesChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vPropertiesChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPropertiesChoice(
            final int index,
            final nl.ixvodex.fews.castor.PropertiesChoice vPropertiesChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 up to the current size inclusive, and later entries shift one
        // place to the right. Any other index makes the list throw IndexOutOfBoundsException.
        this._propertiesChoiceList.add(index, vPropertiesChoice);
    }

    /**
     * 
     * 
     * @param vWorkflowPropertiesAttributeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowPropertiesAttributeChoice(
            final nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice vWorkflowPropertiesAttributeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // This appends at the end; null and duplicate entries are accepted.
        this._workflowPropertiesAttributeChoiceList.add(vWorkflowPropertiesAttributeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflowPropertiesAttributeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowPropertiesAttributeChoice(
            final int index,
            final nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice vWorkflowPropertiesAttributeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // The index must lie between 0 and the current size inclusive; later entries shift right.
        this._workflowPropertiesAttributeChoiceList.add(index, vWorkflowPropertiesAttributeChoice);
    }

    /**
     * Method clearPropertiesChoice.
     */
    public void clearPropertiesChoice(
    ) {
        this._propertiesChoiceList.clear();
    }

    /**
     * Method clearWorkflowPropertiesAttributeChoice.
     */
    public void clearWorkflowPropertiesAttributeChoice(
    ) {
        this._workflowPropertiesAttributeChoiceList.clear();
    }

    /**
     * Method enumeratePropertiesChoice.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.PropertiesChoice elements
     */
    public java.util.Enumeration enumeratePropertiesChoice(
    ) {
        // The enumeration walks the live list. Adding or removing entries while it is in use can
        // make the underlying ArrayList iterator fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._propertiesChoiceList.iterator());
    }

    /**
     * Method enumerateWorkflowPropertiesAttributeChoice.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice
     * elements
     */
    public java.util.Enumeration enumerateWorkflowPropertiesAttributeChoice(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._workflowPropertiesAttributeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.PropertiesChoice at the given index
     */
    public nl.ixvodex.fews.castor.PropertiesChoice getPropertiesChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._propertiesChoiceList.size()) {
            // A negative index is rejected here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the typed add and set methods are the only way entries enter this
        // list. A null entry is returned as null.
        return (nl.ixvodex.fews.castor.PropertiesChoice) _propertiesChoiceList.get(index);
    }

    /**
     * Method getPropertiesChoice.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.PropertiesChoice[] getPropertiesChoice(
    ) {
        // Passing a zero-length typed array makes toArray allocate a new array of exactly the
        // list's size. An empty list yields an empty array, never null, and changes to the
        // returned array do not reach the list.
        nl.ixvodex.fews.castor.PropertiesChoice[] array = new nl.ixvodex.fews.castor.PropertiesChoice[0];
        return (nl.ixvodex.fews.castor.PropertiesChoice[]) this._propertiesChoiceList.toArray(array);
    }

    /**
     * Method getPropertiesChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getPropertiesChoiceCount(
    ) {
        return this._propertiesChoiceList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice at
     * the given index
     */
    public nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice getWorkflowPropertiesAttributeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._workflowPropertiesAttributeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice) _workflowPropertiesAttributeChoiceList.get(index);
    }

    /**
     * Method getWorkflowPropertiesAttributeChoice.Returns the
     * contents of the collection in an Array.  <p>Note:  Just in
     * case the collection contents are changing in another
     * thread, we pass a 0-length Array of the correct type into
     * the API call.  This way we <i>know</i> that the Array
     * returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice[] getWorkflowPropertiesAttributeChoice(
    ) {
        nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice[] array = new nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice[0];
        return (nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice[]) this._workflowPropertiesAttributeChoiceList.toArray(array);
    }

    /**
     * Method getWorkflowPropertiesAttributeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowPropertiesAttributeChoiceCount(
    ) {
        return this._workflowPropertiesAttributeChoiceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false. Any other exception thrown by validate
        // still propagates to the caller.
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
        // Element names and order come from WorkflowPropertiesComplexTypeDescriptor. A schema
        // violation surfaces as ValidationException.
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
     * Method removePropertiesChoice.
     * 
     * @param vPropertiesChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removePropertiesChoice(
            final nl.ixvodex.fews.castor.PropertiesChoice vPropertiesChoice) {
        // This removes only the first entry that is equal to the argument. When no entry matches
        // it returns false and leaves the list unchanged.
        boolean removed = _propertiesChoiceList.remove(vPropertiesChoice);
        return removed;
    }

    /**
     * Method removeWorkflowPropertiesAttributeChoice.
     * 
     * @param vWorkflowPropertiesAttributeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflowPropertiesAttributeChoice(
            final nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice vWorkflowPropertiesAttributeChoice) {
        boolean removed = _workflowPropertiesAttributeChoiceList.remove(vWorkflowPropertiesAttributeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        // null is accepted; the descriptor does not mark description as required.
        this._description = description;
    }

    /**
     * 
     * 
     * @param index
     * @param vPropertiesChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPropertiesChoice(
            final int index,
            final nl.ixvodex.fews.castor.PropertiesChoice vPropertiesChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._propertiesChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The entry is replaced in place, so the list size does not change.
        this._propertiesChoiceList.set(index, vPropertiesChoice);
    }

    /**
     * 
     * 
     * @param vPropertiesChoiceArray
     */
    public void setPropertiesChoice(
            final nl.ixvodex.fews.castor.PropertiesChoice[] vPropertiesChoiceArray) {
        //-- copy array
        _propertiesChoiceList.clear();

        // The list is cleared before this loop runs. A null array therefore throws
        // NullPointerException after the old entries are already gone, and an empty array leaves
        // the list empty. Entries are copied one by one, so later changes to the array do not
        // affect the list.
        for (int i = 0; i < vPropertiesChoiceArray.length; i++) {
                this._propertiesChoiceList.add(vPropertiesChoiceArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflowPropertiesAttributeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWorkflowPropertiesAttributeChoice(
            final int index,
            final nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice vWorkflowPropertiesAttributeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._workflowPropertiesAttributeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        this._workflowPropertiesAttributeChoiceList.set(index, vWorkflowPropertiesAttributeChoice);
    }

    /**
     * 
     * 
     * @param vWorkflowPropertiesAttributeChoiceArray
     */
    public void setWorkflowPropertiesAttributeChoice(
            final nl.ixvodex.fews.castor.WorkflowPropertiesAttributeChoice[] vWorkflowPropertiesAttributeChoiceArray) {
        //-- copy array
        _workflowPropertiesAttributeChoiceList.clear();

        // This has the same replace-all behaviour as the array form of setPropertiesChoice,
        // including on a null or empty array.
        for (int i = 0; i < vWorkflowPropertiesAttributeChoiceArray.length; i++) {
                this._workflowPropertiesAttributeChoiceList.add(vWorkflowPropertiesAttributeChoiceArray[i]);
        }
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
     * nl.ixvodex.fews.castor.WorkflowPropertiesComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowPropertiesComplexType unmarshalWorkflowPropertiesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This static factory reads one complete document from the reader and casts Castor's
        // result to this type.
        return (nl.ixvodex.fews.castor.WorkflowPropertiesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowPropertiesComplexType.class, reader);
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
        // A new Validator is created on every call. It checks this object against its descriptor,
        // including each field's minimum occurrences.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
