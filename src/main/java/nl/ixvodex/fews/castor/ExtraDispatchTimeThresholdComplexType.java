/*
 * Holds three separate ordered lists (workflow id strings, workflow id pattern strings and
 * TimeThresholdComplexType entries) and gives each the same add, get, set, remove, clear, count
 * and enumerate accessors, through which Castor reads and fills the object. The lists are raw
 * ArrayLists, so element types are kept only by the parameter types of the add and set methods and
 * by the casts in the getters. marshal writes the object as XML through Castor's Marshaller, the
 * static unmarshal method builds one from a Reader, and validate and isValid check it with
 * Castor's Validator. No accessor is synchronized.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ExtraDispatchTimeThresholdComplexType.
 */
@SuppressWarnings("unused")
public class ExtraDispatchTimeThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal list storage
     */
    private java.util.ArrayList _workflowIdList;

    /**
     * Internal list storage
     */
    private java.util.ArrayList _workflowIdPatternList;

    /**
     * Internal list storage
     */
    private java.util.ArrayList _timeThresholdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtraDispatchTimeThresholdComplexType() {
        super();
        // All three lists are created here and never reassigned afterwards, so every accessor can
        // use them without a null check; the array setters clear and refill them rather than
        // replacing them.
        this._workflowIdList = new ArrayList();
        this._workflowIdPatternList = new ArrayList();
        this._timeThresholdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeThreshold
     * 
     * 
     * 
     * @param vTimeThreshold
     */
    public void addTimeThreshold(final TimeThresholdComplexType vTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates are kept, and null is accepted because ArrayList allows
        // it.
        this._timeThresholdList.add(vTimeThreshold);
    }

    /**
     * Method addTimeThreshold
     * 
     * 
     * 
     * @param index
     * @param vTimeThreshold
     */
    public void addTimeThreshold(final int index, final TimeThresholdComplexType vTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries one place right; ArrayList accepts any index from 0 to
        // the current size inclusive, so index equal to size appends and any other index throws
        // IndexOutOfBoundsException.
        this._timeThresholdList.add(index, vTimeThreshold);
    }

    /**
     * Method addWorkflowId
     * 
     * 
     * 
     * @param vWorkflowId
     */
    public void addWorkflowId(final java.lang.String vWorkflowId)
    throws java.lang.IndexOutOfBoundsException {
        // Ids are kept in insertion order and the same string may be added more than once.
        this._workflowIdList.add(vWorkflowId);
    }

    /**
     * Method addWorkflowId
     * 
     * 
     * 
     * @param index
     * @param vWorkflowId
     */
    public void addWorkflowId(final int index, final java.lang.String vWorkflowId)
    throws java.lang.IndexOutOfBoundsException {
        // With ids [a, b], addWorkflowId(1, "x") gives [a, x, b].
        this._workflowIdList.add(index, vWorkflowId);
    }

    /**
     * Method addWorkflowIdPattern
     * 
     * 
     * 
     * @param vWorkflowIdPattern
     */
    public void addWorkflowIdPattern(final java.lang.String vWorkflowIdPattern)
    throws java.lang.IndexOutOfBoundsException {
        // Patterns are stored as plain strings; nothing in this class checks their form.
        this._workflowIdPatternList.add(vWorkflowIdPattern);
    }

    /**
     * Method addWorkflowIdPattern
     * 
     * 
     * 
     * @param index
     * @param vWorkflowIdPattern
     */
    public void addWorkflowIdPattern(final int index, final java.lang.String vWorkflowIdPattern)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowIdPatternList.add(index, vWorkflowIdPattern);
    }

    /**
     * Method clearTimeThreshold
     */
    public void clearTimeThreshold() {
        // Empties only the threshold list; ids and patterns are left as they are.
        this._timeThresholdList.clear();
    }

    /**
     * Method clearWorkflowId
     */
    public void clearWorkflowId() {
        this._workflowIdList.clear();
    }

    /**
     * Method clearWorkflowIdPattern
     */
    public void clearWorkflowIdPattern() {
        this._workflowIdPatternList.clear();
    }

    /**
     * Method enumerateTimeThreshold
     */
    public java.util.Enumeration enumerateTimeThreshold() {
        // The enumeration wraps a live ArrayList iterator, which is fail-fast: changing the list
        // while the enumeration is in use makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeThresholdList.iterator());
    }

    /**
     * Method enumerateWorkflowId
     */
    public java.util.Enumeration enumerateWorkflowId() {
        return new org.exolab.castor.util.IteratorEnumeration(this._workflowIdList.iterator());
    }

    /**
     * Method enumerateWorkflowIdPattern
     */
    public java.util.Enumeration enumerateWorkflowIdPattern() {
        return new org.exolab.castor.util.IteratorEnumeration(this._workflowIdPatternList.iterator());
    }

    /**
     * Method getTimeThreshold
     * 
     * 
     * 
     * @param index
     */
    public TimeThresholdComplexType getTimeThreshold(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeThresholdList.size()) {
            // Negative indexes are rejected here before the list is touched.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds for entries put in through this class's typed add and set methods.
        return (TimeThresholdComplexType) _timeThresholdList.get(index);
    }

    /**
     * Method getTimeThreshold
     */
    public TimeThresholdComplexType[] getTimeThreshold() {
        // The array is a fresh copy of the list at this moment; replacing its slots does not
        // change the list, though the threshold objects themselves are shared with it.
        final int size = this._timeThresholdList.size();
        // For an empty list this is a zero-length array, never null.
        final TimeThresholdComplexType[] mArray = new TimeThresholdComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeThresholdComplexType) this._timeThresholdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getTimeThresholdCount
     */
    public int getTimeThresholdCount() {
        return this._timeThresholdList.size();
    }

    /**
     * Method getWorkflowId
     * 
     * 
     * 
     * @param index
     */
    public java.lang.String getWorkflowId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._workflowIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only String values reach this list through its add and set
        // methods.
        return (java.lang.String) _workflowIdList.get(index);
    }

    /**
     * Method getWorkflowId
     */
    public java.lang.String[] getWorkflowId() {
        // With ids [a, b] this returns a new two-element array {a, b}.
        final int size = this._workflowIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._workflowIdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getWorkflowIdCount
     */
    public int getWorkflowIdCount() {
        return this._workflowIdList.size();
    }

    /**
     * Method getWorkflowIdPattern
     * 
     * 
     * 
     * @param index
     */
    public java.lang.String getWorkflowIdPattern(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._workflowIdPatternList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _workflowIdPatternList.get(index);
    }

    /**
     * Method getWorkflowIdPattern
     */
    public java.lang.String[] getWorkflowIdPattern() {
        final int size = this._workflowIdPatternList.size();
        final java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._workflowIdPatternList.get(index);
        }

        return mArray;
    }

    /**
     * Method getWorkflowIdPatternCount
     */
    public int getWorkflowIdPatternCount() {
        return this._workflowIdPatternList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception thrown during
        // validation still reaches the caller.
        try {
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML text; ValidationException is declared because Castor can
        // validate the object before writing it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Emits the same XML as SAX events to the handler instead of writing text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeThreshold
     * 
     * 
     * 
     * @param vTimeThreshold
     */
    public boolean removeTimeThreshold(final TimeThresholdComplexType vTimeThreshold) {
        // Removes only the first entry equal to the argument by its equals method and returns
        // false when there is none.
        return _timeThresholdList.remove(vTimeThreshold);
    }

    /**
     * Method removeWorkflowId
     * 
     * 
     * 
     * @param vWorkflowId
     */
    public boolean removeWorkflowId(final java.lang.String vWorkflowId) {
        // Removal is by string value: with [a, b, a], removeWorkflowId("a") leaves [b, a] and
        // returns true.
        return _workflowIdList.remove(vWorkflowId);
    }

    /**
     * Method removeWorkflowIdPattern
     * 
     * 
     * 
     * @param vWorkflowIdPattern
     */
    public boolean removeWorkflowIdPattern(final java.lang.String vWorkflowIdPattern) {
        return _workflowIdPatternList.remove(vWorkflowIdPattern);
    }

    /**
     * Method setTimeThreshold
     * 
     * 
     * 
     * @param index
     * @param vTimeThreshold
     */
    public void setTimeThreshold(final int index, final TimeThresholdComplexType vTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // set replaces an existing slot and never grows the list.
        this._timeThresholdList.set(index, vTimeThreshold);
    }

    /**
     * Method setTimeThreshold
     * 
     * 
     * 
     * @param timeThresholdArray
     */
    public void setTimeThreshold(TimeThresholdComplexType[] timeThresholdArray) {
        //-- copy array
        _timeThresholdList.clear();

        // The list is cleared before this loop, so a null array throws NullPointerException at
        // length and leaves the list empty.
        for (int i = 0; i < timeThresholdArray.length; i++) {
            this._timeThresholdList.add(timeThresholdArray[i]);
        }
    }

    /**
     * Method setWorkflowId
     * 
     * 
     * 
     * @param index
     * @param vWorkflowId
     */
    public void setWorkflowId(final int index, final java.lang.String vWorkflowId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._workflowIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._workflowIdList.set(index, vWorkflowId);
    }

    /**
     * Method setWorkflowId
     * 
     * 
     * 
     * @param workflowIdArray
     */
    public void setWorkflowId(java.lang.String[] workflowIdArray) {
        //-- copy array
        _workflowIdList.clear();

        // Passing {"x", "y"} replaces whatever ids were held before with [x, y], in array order.
        for (int i = 0; i < workflowIdArray.length; i++) {
            this._workflowIdList.add(workflowIdArray[i]);
        }
    }

    /**
     * Method setWorkflowIdPattern
     * 
     * 
     * 
     * @param index
     * @param vWorkflowIdPattern
     */
    public void setWorkflowIdPattern(final int index, final java.lang.String vWorkflowIdPattern)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._workflowIdPatternList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._workflowIdPatternList.set(index, vWorkflowIdPattern);
    }

    /**
     * Method setWorkflowIdPattern
     * 
     * 
     * 
     * @param workflowIdPatternArray
     */
    public void setWorkflowIdPattern(java.lang.String[] workflowIdPatternArray) {
        //-- copy array
        _workflowIdPatternList.clear();

        // Copies pattern references in array order; an empty array leaves no patterns.
        for (int i = 0; i < workflowIdPatternArray.length; i++) {
            this._workflowIdPatternList.add(workflowIdPatternArray[i]);
        }
    }

    /**
     * Method unmarshalExtraDispatchTimeThresholdComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType unmarshalExtraDispatchTimeThresholdComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object; XML it cannot read
        // ends in MarshalException.
        return (nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call; a failed check leaves it as ValidationException,
        // and isValid relies on that.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
