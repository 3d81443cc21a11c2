/*
 * Holds two independent lists, one of TimeSeriesSetComplexType entries and one of
 * WorkflowTimeSeriesSelectionComplexType entries, and ties them to XML through Castor. Both lists
 * are created in the constructor and share one access pattern: add appends or inserts, get reads
 * by index or copies into a new array, set replaces one slot or the whole content, remove deletes
 * by equality, and enumerate walks the live list. Nothing in the class links the two lists, so
 * both, one or neither may be filled. marshal, unmarshal, validate and isValid pass the object to
 * Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NetcdfObservedExportActivityComplexTypeChoice2 implements java.io.Serializable {

    /**
     * Raw list; entries enter through TimeSeriesSetComplexType parameters, which is why the casts
     * in the getters hold, and nulls and duplicates are accepted.
     */
    private java.util.ArrayList _timeSeriesSetList;
    private java.util.ArrayList _workflowTimeSeriesSelectionList;

    public NetcdfObservedExportActivityComplexTypeChoice2() {
        super();
        // Created eagerly so that on an empty object the counts return 0, the array getters return
        // empty arrays and the enumerations yield nothing.
        this._timeSeriesSetList = new java.util.ArrayList();
        this._workflowTimeSeriesSelectionList = new java.util.ArrayList();
    }

    public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, ...) accepts 0 to the current size, where size appends; otherwise
        // it throws IndexOutOfBoundsException and nothing is inserted.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void addWorkflowTimeSeriesSelection(WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection) throws java.lang.IndexOutOfBoundsException {
        this._workflowTimeSeriesSelectionList.add(vWorkflowTimeSeriesSelection);
    }

    public void addWorkflowTimeSeriesSelection(int index, WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection) throws java.lang.IndexOutOfBoundsException {
        this._workflowTimeSeriesSelectionList.add(index, vWorkflowTimeSeriesSelection);
    }

    public void clearTimeSeriesSet() {
        this._timeSeriesSetList.clear();
    }

    public void clearWorkflowTimeSeriesSelection() {
        this._workflowTimeSeriesSelectionList.clear();
    }

    public java.util.Enumeration enumerateTimeSeriesSet() {
        // Backed by the list's live iterator; changing the list before the enumeration is finished
        // can throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    public java.util.Enumeration enumerateWorkflowTimeSeriesSelection() {
        return new org.exolab.castor.util.IteratorEnumeration(this._workflowTimeSeriesSelectionList.iterator());
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(int index) throws java.lang.IndexOutOfBoundsException {
        // Refuses negatives and indices above the size; an index equal to the size passes, but
        // ArrayList.get throws for it, so with 3 sets indices 0, 1 and 2 succeed and 3 fails
        // either way.
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = this._timeSeriesSetList.size();
        // A new array per call: replacing its slots does not touch the list, though the elements
        // are shared with it.
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }

        return mArray;
    }

    public int getTimeSeriesSetCount() {
        return this._timeSeriesSetList.size();
    }

    public WorkflowTimeSeriesSelectionComplexType getWorkflowTimeSeriesSelection(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._workflowTimeSeriesSelectionList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (WorkflowTimeSeriesSelectionComplexType) _workflowTimeSeriesSelectionList.get(index);
    }

    public WorkflowTimeSeriesSelectionComplexType[] getWorkflowTimeSeriesSelection() {
        int size = this._workflowTimeSeriesSelectionList.size();
        WorkflowTimeSeriesSelectionComplexType[] mArray = new WorkflowTimeSeriesSelectionComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (WorkflowTimeSeriesSelectionComplexType) this._workflowTimeSeriesSelectionList.get(index);
        }

        return mArray;
    }

    public int getWorkflowTimeSeriesSelectionCount() {
        return this._workflowTimeSeriesSelectionList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
        // Matches with equals; only the first matching entry is removed, and false means no entry
        // matched.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    public boolean removeWorkflowTimeSeriesSelection(WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection) {
        boolean removed = _workflowTimeSeriesSelectionList.remove(vWorkflowTimeSeriesSelection);
        return removed;
    }

    public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.set cannot grow the list, so an index equal to the size also throws here.
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    public void setTimeSeriesSet(TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // After the clear, a null array throws NullPointerException with the list already empty;
        // otherwise the list becomes the array's elements in order.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
            this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    public void setWorkflowTimeSeriesSelection(int index, WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._workflowTimeSeriesSelectionList.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._workflowTimeSeriesSelectionList.set(index, vWorkflowTimeSeriesSelection);
    }

    public void setWorkflowTimeSeriesSelection(WorkflowTimeSeriesSelectionComplexType[] vWorkflowTimeSeriesSelectionArray) {
        //-- copy array
        _workflowTimeSeriesSelectionList.clear();

        // Same whole-list replacement as setTimeSeriesSet(array): setting {a, b} on a list holding
        // {x} leaves exactly {a, b}.
        for (int i = 0; i < vWorkflowTimeSeriesSelectionArray.length; i++) {
            this._workflowTimeSeriesSelectionList.add(vWorkflowTimeSeriesSelectionArray[i]);
        }
    }

    public static NetcdfObservedExportActivityComplexTypeChoice2 unmarshalNetcdfObservedExportActivityComplexTypeChoice2(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from XML read from the reader; the cast holds because this
        // class is passed as the target.
        return (NetcdfObservedExportActivityComplexTypeChoice2) Unmarshaller.unmarshal(NetcdfObservedExportActivityComplexTypeChoice2.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // The constraints checked come from Castor, not from code in this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
