package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.
 *
 */
public class NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _workflowTimeSeriesSelectionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2() {
        super();
        // Both lists start empty rather than null, so the count, array and enumerate methods work
        // on a fresh instance. An empty instance still fails validate(), because the descriptor
        // requires at least one element in the chosen branch.
        _timeSeriesSetList = new ArrayList<>();
        _workflowTimeSeriesSelectionList = new ArrayList<>();
    }
      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list accepts duplicates and null. Unmarshalling calls this once
        // per timeSeriesSet element, in document order.
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final int index,
            final TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at the given position and shifts later elements one place right. ArrayList
        // accepts 0 to size inclusive and throws IndexOutOfBoundsException for anything else.
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param vWorkflowTimeSeriesSelection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowTimeSeriesSelection(
            final WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted. Unmarshalling calls this once per
        // workflowTimeSeriesSelection element, in document order.
        _workflowTimeSeriesSelectionList.add(vWorkflowTimeSeriesSelection);
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflowTimeSeriesSelection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowTimeSeriesSelection(
            final int index,
            final WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection)
    throws java.lang.IndexOutOfBoundsException {
        _workflowTimeSeriesSelectionList.add(index, vWorkflowTimeSeriesSelection);
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }

    /**
     * Method clearWorkflowTimeSeriesSelection.
     */
    public void clearWorkflowTimeSeriesSelection() {
        _workflowTimeSeriesSelectionList.clear();
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return an Enumeration over all
     * TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateTimeSeriesSet(
    ) {
        // The enumeration reads the live list through its iterator. Adding or removing elements
        // while it is in use makes the next read throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(
                _timeSeriesSetList.iterator());
    }

    /**
     * Method enumerateWorkflowTimeSeriesSelection.
     * 
     * @return an Enumeration over all
     * WorkflowTimeSeriesSelectionComplexType elements
     */
    public java.util.Enumeration enumerateWorkflowTimeSeriesSelection(
    ) {
        // Reads the live list just as enumerateTimeSeriesSet does, so the list must not be changed
        // structurally while this is in use.
        return new org.exolab.castor.util.IteratorEnumeration(
                _workflowTimeSeriesSelectionList.iterator());
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @param index
     * @return the value of field 'TimeSeriesSet'.
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every adder and setter takes TimeSeriesSetComplexType, so this cast holds. A null that
        // was added comes back as null.
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        // A zero-length typed array lets toArray allocate a new array of the right type and size.
        // An empty list gives an empty array, not null. The array is new, but its elements are the
        // objects held in the list.
        TimeSeriesSetComplexType[] array = new TimeSeriesSetComplexType[0];
        return (TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount(
    ) {
        return this._timeSeriesSetList.size();
    }

    /**
     * Returns the value of field 'workflowTimeSeriesSelection'.
     * 
     * @param index
     * @return the value of field
     * 'WorkflowTimeSeriesSelection'.
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public WorkflowTimeSeriesSelectionComplexType getWorkflowTimeSeriesSelection(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _workflowTimeSeriesSelectionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (WorkflowTimeSeriesSelectionComplexType) _workflowTimeSeriesSelectionList.get(index);
    }

    /**
     * Returns the value of field 'workflowTimeSeriesSelection'.
     * 
     * @return the value of field
     * 'WorkflowTimeSeriesSelection'.
     */
    public WorkflowTimeSeriesSelectionComplexType[] getWorkflowTimeSeriesSelection(
    ) {
        // As with getTimeSeriesSet, the result is a new array, possibly empty, holding the same
        // element objects as the list.
        WorkflowTimeSeriesSelectionComplexType[] array = new WorkflowTimeSeriesSelectionComplexType[0];
        return (WorkflowTimeSeriesSelectionComplexType[]) this._workflowTimeSeriesSelectionList.toArray(array);
    }

    /**
     * Method getWorkflowTimeSeriesSelectionCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowTimeSeriesSelectionCount(
    ) {
        return this._workflowTimeSeriesSelectionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // The ValidationException detail is not kept here; call validate() directly to get the
        // message.
        try {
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
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up the matching Descriptor class to decide element names and order. That
        // descriptor marks this type as a choice group.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(
            final TimeSeriesSetComplexType vTimeSeriesSet) {
        // ArrayList.remove matches with equals and drops only the first match. It returns false
        // and leaves the list unchanged when nothing matches.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Method removeWorkflowTimeSeriesSelection.
     * 
     * @param vWorkflowTimeSeriesSelection
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflowTimeSeriesSelection(
            final WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection) {
        // Only the first element equal to the argument is removed. The result is false if none
        // matched.
        boolean removed = _workflowTimeSeriesSelectionList.remove(vWorkflowTimeSeriesSelection);
        return removed;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param index
     * @param vTimeSeriesSet the value of field 'timeSeriesSet'.
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(
            final int index,
            final TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param vTimeSeriesSetArray the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // The list is cleared before this loop, so the call replaces the contents rather than
        // appending. A null array throws NullPointerException here with the list already emptied.
        // Element references are copied, not the elements.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * Sets the value of field 'workflowTimeSeriesSelection'.
     * 
     * @param index
     * @param vWorkflowTimeSeriesSelection the value of field
     * 'workflowTimeSeriesSelection'.
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWorkflowTimeSeriesSelection(
            final int index,
            final WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _workflowTimeSeriesSelectionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _workflowTimeSeriesSelectionList.set(index, vWorkflowTimeSeriesSelection);
    }

    /**
     * Sets the value of field 'workflowTimeSeriesSelection'.
     * 
     * @param vWorkflowTimeSeriesSelectionArray the value of field
     * 'workflowTimeSeriesSelection'.
     */
    public void setWorkflowTimeSeriesSelection(
            final WorkflowTimeSeriesSelectionComplexType[] vWorkflowTimeSeriesSelectionArray) {
        //-- copy array
        _workflowTimeSeriesSelectionList.clear();

        // Replaces the contents, since the list was cleared just before. A null array throws here
        // after that clear.
        for (int i = 0; i < vWorkflowTimeSeriesSelectionArray.length; i++) {
                this._workflowTimeSeriesSelectionList.add(vWorkflowTimeSeriesSelectionArray[i]);
        }
    }

    /**
     * Method unmarshalNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2
     */
    public static NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2 unmarshalNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor resolves the descriptor for the class passed in. The cast holds because that same
        // class is requested.
        return (NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2) Unmarshaller.unmarshal(NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // The validator checks each field against the FieldValidator set in the descriptor,
        // including the minimum of one element.
        validator.validate(this);
    }

}
