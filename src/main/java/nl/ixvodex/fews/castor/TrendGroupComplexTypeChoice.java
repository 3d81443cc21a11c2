package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * XML elements
 */
public class TrendGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesSetList.
     */
    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Field _childList.
     */
    private java.util.ArrayList _childList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TrendGroupComplexTypeChoice() {
        // Time series sets and children are kept in two separate lists. Order is kept within each
        // list, but how the two kinds were interleaved is not recorded anywhere here.
        super();
        this._timeSeriesSetList = new ArrayList();
        this._childList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addChild.
     * 
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChild(
            final nl.ixvodex.fews.castor.TrendGroupChildComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the child list only, leaving the time series sets untouched. Null and
        // duplicates are accepted.
        this._childList.add(vChild);
    }

    /**
     * Method addChild.
     * 
     * @param index
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChild(
            final int index,
            final nl.ixvodex.fews.castor.TrendGroupChildComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the child count, which appends. Outside 0 to count,
        // IndexOutOfBoundsException is thrown and nothing changes.
        this._childList.add(index, vChild);
    }

    /**
     * Method addTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the time series set list only. There is no null or duplicate check.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Method addTimeSeriesSet.
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // The index counts only time series sets, not children. Equal to the count appends, and
        // later sets shift right.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearChild.
     */
    public void clearChild() {
        // Clears only the children. The time series sets stay.
        this._childList.clear();
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet() {
        // Clears only the time series sets. The children stay.
        this._timeSeriesSetList.clear();
    }

    /**
     * Method enumerateChild.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateChild(
    ) {
        // Walks the live child list. Changing it during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._childList.iterator());
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTimeSeriesSet(
    ) {
        // Walks the live set list, with the same fail-fast behaviour as the child enumeration.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    /**
     * Method getChild.
     * 
     * @param index
     * @return TrendGroupChildComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TrendGroupChildComplexType getChild(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._childList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (TrendGroupChildComplexType) _childList.get(index);
    }

    /**
     * Method getChild.Returns the contents of the collection in an
     * Array.
     * 
     * @return TrendGroupChildComplexType
     */
    public nl.ixvodex.fews.castor.TrendGroupChildComplexType[] getChild(
    ) {
        // The empty array supplies only the type. The result is a new array, empty rather than
        // null when there are no children.
        nl.ixvodex.fews.castor.TrendGroupChildComplexType[] array = new nl.ixvodex.fews.castor.TrendGroupChildComplexType[0];
        return (TrendGroupChildComplexType[]) this._childList.toArray(array);
    }

    /**
     * Method getChildCount.
     * 
     * @return int
     */
    public int getChildCount(
    ) {
        return this._childList.size();
    }

    /**
     * Method getTimeSeriesSet.
     * 
     * @param index
     * @return TimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return TimeSeriesSetComplexType
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        // A new array is returned, whose elements are shared with the list.
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return int
     */
    public int getTimeSeriesSetCount(
    ) {
        return this._timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is mapped to false. Other exceptions escape.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Each list is written in its own order. Invalid content is reported as
        // ValidationException, as declared.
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
     * Method removeChild.
     * 
     * @param vChild
     * @return true if the object was removed from the collection.
     */
    public boolean removeChild(
            final nl.ixvodex.fews.castor.TrendGroupChildComplexType vChild) {
        // Removes the first child equal by equals() and returns false when none matches.
        boolean removed = _childList.remove(vChild);
        return removed;
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removes the first equal set only. Duplicates after it stay.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Method setChild.
     * 
     * @param index
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setChild(
            final int index,
            final nl.ixvodex.fews.castor.TrendGroupChildComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._childList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces without growing and throws for any index not below the child
        // count.
        this._childList.set(index, vChild);
    }

    /**
     * Method setChild.
     * 
     * @param vChildArray
     */
    public void setChild(
            final nl.ixvodex.fews.castor.TrendGroupChildComplexType[] vChildArray) {
        //-- copy array
        _childList.clear();

        // All children are dropped before copying. A null array throws after the clear and leaves
        // no children. The time series sets are unaffected.
        for (int i = 0; i < vChildArray.length; i++) {
                this._childList.add(vChildArray[i]);
        }
    }

    /**
     * Method setTimeSeriesSet.
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces without growing and throws for any index not below the set count.
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * Method setTimeSeriesSet.
     * 
     * @param vTimeSeriesSetArray
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // The old sets are cleared first, so the array replaces them. A null array leaves the set
        // list empty.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshalTrendGroupComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return TrendGroupComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice unmarshalTrendGroupComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class given to Castor. Malformed XML surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice.class, reader);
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
        // A new Validator is made on each call.
        validator.validate(this);
    }

}
