package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * The types of actions next to which the icon must be shown.
 */
public class GrantsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The id of a typesof action which is needed to view the
     *  element with which the icon is associated.
     */
    private java.util.ArrayList _actionIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GrantsComplexType() {
        super();
        // The list is created here so that an instance with no action ids is empty rather than
        // null.
        this._actionIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vActionId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActionId(final java.lang.String vActionId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicate ids are kept as separate entries.
        this._actionIdList.add(vActionId);
    }

    /**
     * 
     * 
     * @param index
     * @param vActionId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActionId(final int index, final java.lang.String vActionId)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index. ArrayList throws for an index below zero or
        // above the count.
        this._actionIdList.add(index, vActionId);
    }

    /**
     * Method clearActionId
     * 
     */
    public void clearActionId()
    {
        this._actionIdList.clear();
    }

    /**
     * Method enumerateActionId
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateActionId()
    {
        // Enumerates the live list. Changing it during the walk makes the underlying iterator
        // fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._actionIdList.iterator());
    }

    /**
     * Returns the value of field 'actionId'. The field 'actionId'
     * has the following description: The id of a typesof action
     * which is needed to view the element with which the icon is
     * associated.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return String
     */
    public java.lang.String getActionId(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._actionIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) this._actionIdList.get(index);
    }

    /**
     * Returns the value of field 'actionId'. The field 'actionId'
     * has the following description: The id of a typesof action
     * which is needed to view the element with which the icon is
     * associated.
     * 
     * @return String
     */
    public java.lang.String[] getActionId()
    {
        // Returns a new array on each call. Strings are immutable, so the copy is fully detached
        // from the list.
        final int size = this._actionIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._actionIdList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getActionIdCount
     * 
     * 
     * 
     * @return int
     */
    public int getActionIdCount()
    {
        return this._actionIdList.size();
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vActionId
     * @return true if the object is removed from the collection.
     */
    public boolean removeActionId(final java.lang.String vActionId)
    {
        // Matching uses String equality, not identity. Only the first equal id is removed, so a
        // duplicated id stays listed once after one call.
        boolean removed = _actionIdList.remove(vActionId);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vActionId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setActionId(final int index, final java.lang.String vActionId)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._actionIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the count.
        this._actionIdList.set(index, vActionId);
    }

    /**
     * 
     * 
     * @param actionIdArray
     */
    public void setActionId(final java.lang.String[] actionIdArray)
    {
        //-- copy array
        _actionIdList.clear();
        
        // The list was already cleared. A null array throws here and leaves no ids.
        for (int i = 0; i < actionIdArray.length; i++) {
                this._actionIdList.add(actionIdArray[i]);
        }
    }

    /**
     * Method unmarshalGrantsComplexType
     * 
     * 
     * 
     * @param reader
     * @return GrantsComplexType
     */
    public static nl.ixvodex.fews.castor.GrantsComplexType unmarshalGrantsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the whole reader.
        return (nl.ixvodex.fews.castor.GrantsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GrantsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call.
        validator.validate(this);
    }

}
