package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WorkflowComplexType.
 */
public class WorkflowComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

      /**
       * Field _version
        */
      private java.lang.String _version;

      /**
       * Holds ActivityComplexType elements in order. Every write in this class is typed, which is
       * what the casts on read depend on.
       */
      private java.util.ArrayList _activityList;


        //----------------/
       //- Constructors -/
      //----------------/

      public WorkflowComplexType() { 
          super();
          // Unlike the scenario collections, no version default is set, so getVersion returns null
          // until setVersion is called. Only the activity list is created here.
          _activityList = new ArrayList();
      }


        //-----------/
       //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActivity(
            final ActivityComplexType vActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are kept.
        _activityList.add(vActivity);
    }

    /**
     * 
     * 
     * @param vActivity
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActivity(
            final int index,
            final ActivityComplexType vActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes are 0 through the current count inclusive, and activities at and after the
        // index move up by one.
        _activityList.add(index, vActivity);
    }

    /**
     * Method clearActivity.
     */
    public void clearActivity(
    ) {
        _activityList.clear();
    }

    /**
     * Method enumerateActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ActivityComplexType elements
     */
    public java.util.Enumeration enumerateActivity(
    ) {
        // Backed by the live list. Inserting or removing activities during enumeration makes the
        // ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_activityList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return nl.ixvodex.fews.castor.ActivityComplexType
     */
    public ActivityComplexType getActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _activityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ActivityComplexType) _activityList.get(index);
    }

    /**
     * Method getActivity.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public ActivityComplexType[] getActivity(
    ) {
        // Each call returns a fresh array in list order, sharing the activity objects with the
        // list. An empty list gives length 0.
        final ActivityComplexType[] mArray = new ActivityComplexType[_activityList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (ActivityComplexType) _activityList.get(index);
        }
        return mArray;
    }

    /**
     * Method getActivityCount.
     * 
     * @return the size of this collection
     */
    public int getActivityCount(
    ) {
        return _activityList.size();
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // The reason for a failure is dropped; call validate() to get the ValidationException.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeActivity(
            final ActivityComplexType vActivity) {
        // Only the first activity equal by equals is removed, and the order of the rest is kept.
        boolean removed = _activityList.remove(vActivity);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setActivity(
            final int index,
            final ActivityComplexType vActivity)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _activityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the activity count and the order of the others stay the same.
        _activityList.set(index, vActivity);
    }

    /**
     * 
     * 
     * @param activityArray
     */
    public void setActivity(
            final ActivityComplexType[] activityArray) {
        //-- copy array
        _activityList.clear();
        for (int i = 0; i < activityArray.length; i++) {
            // The list was already cleared, so a null array throws NullPointerException with no
            // activities left. Array order becomes activity order.
            _activityList.add(activityArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        // Stored without a check; null returns the version to its unset state.
        this._version = version;
    }

    /**
     * Method unmarshalWorkflowComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.WorkflowComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowComplexType unmarshalWorkflowComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.WorkflowComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowComplexType.class, reader);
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
        validator.validate(this);
    }

}
