package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TaskRunDialogTaskComplexType.
 */
public class TaskRunDialogTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _workflowId;

    private java.lang.String _iconName;

    /**
     * internal boolean to keep track of the primitive type object
     * value
     */
    private boolean _disableRun;

    /**
     * keeps track of state for field: _disableRun
     */
    private boolean _has_disableRun;

    /**
     * internal boolean to keep track of the primitive type object
     * value
     */
    private boolean _disableSchedule;

    /**
     * keeps track of state for field: _disableSchedule
     */
    private boolean _has_disableSchedule;

    private java.lang.String _explorerLocationId;

    /**
     * internal boolean to keep track of the primitive type object
     * value
     */
    private boolean _runLocally;

    /**
     * keeps track of state for field: _runLocally
     */
    private boolean _has_runLocally;

    private nl.ixvodex.fews.castor.PixelPosition _center;

    private java.util.ArrayList _dependencyList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTaskComplexType() {
        super();
        // The list is created here so collection accessors never see null; an empty list means no
        // dependency elements.
        _dependencyList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDependency
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDependency(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType vDependency)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicate entries are accepted as given.
        _dependencyList.add(vDependency);
    }

    /**
     * 
     * 
     * @param index
     * @param vDependency
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDependency(
            final int index,
            final nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType vDependency)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size; ArrayList.add throws
        // IndexOutOfBoundsException outside that range.
        _dependencyList.add(index, vDependency);
    }

    public void clearDependency(
    ) {
        _dependencyList.clear();
    }

    /**
     * Method deleteDisableRun.
     */
    public void deleteDisableRun(
    ) {
        // Only the presence flag is cleared; getDisableRun still returns the last value set, or
        // false if none was ever set.
        this._has_disableRun= false;
    }

    /**
     * Method deleteDisableSchedule.
     */
    public void deleteDisableSchedule(
    ) {
        this._has_disableSchedule= false;
    }

    /**
     * Method deleteRunLocally.
     */
    public void deleteRunLocally(
    ) {
        this._has_runLocally= false;
    }

    /**
     * Method enumerateDependency.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType
     * elements
     */
    public java.util.Enumeration enumerateDependency(
    ) {
        // The enumeration walks the live list; changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dependencyList.iterator());
    }

    /**
     * Returns the value of field 'center'.
     * 
     * @return the value of field 'Center'.
     */
    public nl.ixvodex.fews.castor.PixelPosition getCenter(
    ) {
        return this._center;
    }

    /**
     * Method getDependency.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType getDependency(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _dependencyList.size()) {
            // An index equal to the size passes this check; ArrayList.get then throws the same
            // exception type, so callers see IndexOutOfBoundsException for every out-of-range
            // index.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType) _dependencyList.get(index);
    }

    /**
     * Method getDependency.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType[] getDependency(
    ) {
        // With a zero-length array, toArray allocates a new array of exactly the list size and the
        // right element type, e.g. three dependencies give a length-3 array.
        nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType[] array = new nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType[0];
        return (nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType[]) this._dependencyList.toArray(array);
    }

    /**
     * Method getDependencyCount.
     * 
     * @return the size of this collection
     */
    public int getDependencyCount(
    ) {
        return this._dependencyList.size();
    }

    /**
     * Returns the value of field 'disableRun'.
     * 
     * @return the value of field 'DisableRun'.
     */
    public boolean getDisableRun(
    ) {
        // Returns false when the value was never set; hasDisableRun tells an unset value from an
        // explicit false.
        return this._disableRun;
    }

    /**
     * Returns the value of field 'disableSchedule'.
     * 
     * @return the value of field 'DisableSchedule'.
     */
    public boolean getDisableSchedule(
    ) {
        return this._disableSchedule;
    }

    /**
     * Returns the value of field 'explorerLocationId'.
     * 
     * @return the value of field 'ExplorerLocationId'.
     */
    public java.lang.String getExplorerLocationId(
    ) {
        return this._explorerLocationId;
    }

    /**
     * Returns the value of field 'iconName'.
     * 
     * @return the value of field 'IconName'.
     */
    public java.lang.String getIconName(
    ) {
        return this._iconName;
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
     * Returns the value of field 'runLocally'.
     * 
     * @return the value of field 'RunLocally'.
     */
    public boolean getRunLocally(
    ) {
        return this._runLocally;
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
     * Method hasDisableRun.
     * 
     * @return true if DisableRun has been set
     */
    public boolean hasDisableRun(
    ) {
        return this._has_disableRun;
    }

    /**
     * Method hasDisableSchedule.
     * 
     * @return true if DisableSchedule has been set
     */
    public boolean hasDisableSchedule(
    ) {
        return this._has_disableSchedule;
    }

    /**
     * Method hasRunLocally.
     * 
     * @return true if RunLocally has been set
     */
    public boolean hasRunLocally(
    ) {
        return this._has_runLocally;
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
            // The validation message is dropped; call validate directly to see why the object was
            // rejected.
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
        // May throw ValidationException when the object does not meet the schema while being
        // written.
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
     * Method removeDependency.
     * 
     * @param vDependency
     * @return true if the object was removed from the collection.
     */
    public boolean removeDependency(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType vDependency) {
        // Removes only the first element equal to the argument; returns false and leaves the list
        // unchanged when none matches.
        boolean removed = _dependencyList.remove(vDependency);
        return removed;
    }

    /**
     * Sets the value of field 'center'.
     * 
     * @param center the value of field 'center'.
     */
    public void setCenter(
            final nl.ixvodex.fews.castor.PixelPosition center) {
        this._center = center;
    }

    /**
     * 
     * 
     * @param index
     * @param vDependency
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDependency(
            final int index,
            final nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType vDependency)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _dependencyList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the size stays the same; an index equal to the size is
        // rejected by ArrayList.set.
        _dependencyList.set(index, vDependency);
    }

    /**
     * 
     * 
     * @param dependencyArray
     */
    public void setDependency(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType[] dependencyArray) {
        //-- copy array
        _dependencyList.clear();

        // The old entries are cleared before copying, so a null array throws NullPointerException
        // only after the list has been emptied.
        for (int i = 0; i < dependencyArray.length; i++) {
            _dependencyList.add(dependencyArray[i]);
        }
    }

    /**
     * Sets the value of field 'disableRun'.
     * 
     * @param disableRun the value of field 'disableRun'.
     */
    public void setDisableRun(
            final boolean disableRun) {
        this._disableRun = disableRun;
        // The flag is set on every call, so hasDisableRun is true even after setDisableRun(false).
        this._has_disableRun = true;
    }

    /**
     * Sets the value of field 'disableSchedule'.
     * 
     * @param disableSchedule the value of field 'disableSchedule'.
     */
    public void setDisableSchedule(
            final boolean disableSchedule) {
        this._disableSchedule = disableSchedule;
        this._has_disableSchedule = true;
    }

    /**
     * Sets the value of field 'explorerLocationId'.
     * 
     * @param explorerLocationId the value of field
     * 'explorerLocationId'.
     */
    public void setExplorerLocationId(
            final java.lang.String explorerLocationId) {
        this._explorerLocationId = explorerLocationId;
    }

    /**
     * Sets the value of field 'iconName'.
     * 
     * @param iconName the value of field 'iconName'.
     */
    public void setIconName(
            final java.lang.String iconName) {
        this._iconName = iconName;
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
     * Sets the value of field 'runLocally'.
     * 
     * @param runLocally the value of field 'runLocally'.
     */
    public void setRunLocally(
            final boolean runLocally) {
        this._runLocally = runLocally;
        this._has_runLocally = true;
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
     * Method unmarshalTaskRunDialogTaskComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType
     */
    public static nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType unmarshalTaskRunDialogTaskComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a fresh instance built from the reader; the cast relies on Castor producing the
        // requested class.
        return (nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType.class, reader);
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
        // A new Validator is made on every call, so nothing is kept between validations.
        validator.validate(this);
    }

}
