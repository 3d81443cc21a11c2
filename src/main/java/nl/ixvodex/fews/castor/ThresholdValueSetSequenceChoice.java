/*
 * Holds the two alternative lists of an XML choice, level threshold values and aggregation level
 * threshold values, each in a raw ArrayList. Each list has its own add, insert, get, set, remove,
 * clear, count and enumerate methods. The Castor descriptor for this class reads each list through
 * its array getter and fills it one element at a time through the single-argument add method while
 * unmarshalling. Marshalling, unmarshalling and validation are delegated to Castor's static entry
 * points, which apply the descriptor's choice compositor and occurrence rules.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.xml.sax.ContentHandler;

@SuppressWarnings({"serial", "rawtypes"})
public class ThresholdValueSetSequenceChoice implements Serializable {

    // Raw list whose elements are cast to LevelThresholdValueComplexType on every read; it is
    // created once with the object and is only cleared and refilled, never replaced.
    private ArrayList _levelThresholdValueList = new ArrayList();

    // Raw list for the other choice alternative, cast to
    // AggregationLevelThresholdValuesComplexType on read; like the level list it is created once
    // and refilled in place.
    private ArrayList _aggregationLevelThresholdValuesList = new ArrayList();

    // Appends at the end; the descriptor's list handler calls this for each
    // aggregationLevelThresholdValues element read, so entries keep document order.
    public void addAggregationLevelThresholdValues(
            AggregationLevelThresholdValuesComplexType vAggregationLevelThresholdValues)
            throws IndexOutOfBoundsException {
        _aggregationLevelThresholdValuesList.add(vAggregationLevelThresholdValues);
    }

    // Inserts and shifts later entries right; ArrayList accepts indexes 0 through size, so on an
    // empty list only 0 succeeds and any other index throws IndexOutOfBoundsException.
    public void addAggregationLevelThresholdValues(
            int index,
            AggregationLevelThresholdValuesComplexType vAggregationLevelThresholdValues)
            throws IndexOutOfBoundsException {
        _aggregationLevelThresholdValuesList.add(index, vAggregationLevelThresholdValues);
    }

    // Appends at the end; the descriptor's list handler calls this once per levelThresholdValue
    // element during unmarshalling.
    public void addLevelThresholdValue(
            LevelThresholdValueComplexType vLevelThresholdValue)
            throws IndexOutOfBoundsException {
        _levelThresholdValueList.add(vLevelThresholdValue);
    }

    public void addLevelThresholdValue(
            int index,
            LevelThresholdValueComplexType vLevelThresholdValue)
            throws IndexOutOfBoundsException {
        _levelThresholdValueList.add(index, vLevelThresholdValue);
    }

    // Empties the list in place, so later adds go into the same list object.
    public void clearAggregationLevelThresholdValues() {
        _aggregationLevelThresholdValuesList.clear();
    }

    public void clearLevelThresholdValue() {
        _levelThresholdValueList.clear();
    }

    // Wraps the live list iterator, so the enumeration reflects current contents, and since
    // ArrayList iterators are fail-fast, changing the list mid-enumeration makes the next step
    // throw ConcurrentModificationException.
    public Enumeration enumerateAggregationLevelThresholdValues() {
        return new IteratorEnumeration(_aggregationLevelThresholdValuesList.iterator());
    }

    public Enumeration enumerateLevelThresholdValue() {
        return new IteratorEnumeration(_levelThresholdValueList.iterator());
    }

    public AggregationLevelThresholdValuesComplexType getAggregationLevelThresholdValues(
            int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _aggregationLevelThresholdValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AggregationLevelThresholdValuesComplexType) _aggregationLevelThresholdValuesList.get(index);
    }

    // Copies into a new array in list order, e.g. three entries yield a three-element array with
    // the first added at index 0; the array is new but shares the element objects, and the
    // descriptor reads the list through this method when marshalling.
    public AggregationLevelThresholdValuesComplexType[] getAggregationLevelThresholdValues() {
        int size = _aggregationLevelThresholdValuesList.size();
        AggregationLevelThresholdValuesComplexType[] mArray = new AggregationLevelThresholdValuesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AggregationLevelThresholdValuesComplexType) _aggregationLevelThresholdValuesList.get(index);
        }
        return mArray;
    }

    public int getAggregationLevelThresholdValuesCount() {
        return _aggregationLevelThresholdValuesList.size();
    }

    public LevelThresholdValueComplexType getLevelThresholdValue(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _levelThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (LevelThresholdValueComplexType) _levelThresholdValueList.get(index);
    }

    public LevelThresholdValueComplexType[] getLevelThresholdValue() {
        int size = _levelThresholdValueList.size();
        LevelThresholdValueComplexType[] mArray = new LevelThresholdValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LevelThresholdValueComplexType) _levelThresholdValueList.get(index);
        }
        return mArray;
    }

    public int getLevelThresholdValueCount() {
        return _levelThresholdValueList.size();
    }

    // Turns only a ValidationException from validate into false; other runtime exceptions still
    // propagate to the caller.
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    // Castor's static marshaller looks up the descriptor for this class to write the XML; the
    // declared ValidationException means an invalid object can stop the write.
    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    // Same as the Writer form, but the XML is delivered as SAX events to the handler.
    public void marshal(ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    // Removes the first entry equal by equals, returning false and leaving the list unchanged when
    // nothing matches.
    public boolean removeAggregationLevelThresholdValues(
            AggregationLevelThresholdValuesComplexType vAggregationLevelThresholdValues) {
        return _aggregationLevelThresholdValuesList.remove(vAggregationLevelThresholdValues);
    }

    public boolean removeLevelThresholdValue(
            LevelThresholdValueComplexType vLevelThresholdValue) {
        return _levelThresholdValueList.remove(vLevelThresholdValue);
    }

    // Replaces the element at index without shifting others, unlike the two-argument add.
    public void setAggregationLevelThresholdValues(
            int index,
            AggregationLevelThresholdValuesComplexType vAggregationLevelThresholdValues)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _aggregationLevelThresholdValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _aggregationLevelThresholdValuesList.set(index, vAggregationLevelThresholdValues);
    }

    // Replaces all contents with the array in array order; because the list is cleared first, an
    // empty array leaves it empty and a null array throws NullPointerException after the clear.
    public void setAggregationLevelThresholdValues(
            AggregationLevelThresholdValuesComplexType[] aggregationLevelThresholdValuesArray) {
        //-- copy array
        _aggregationLevelThresholdValuesList.clear();

        for (int i = 0; i < aggregationLevelThresholdValuesArray.length; i++) {
            _aggregationLevelThresholdValuesList.add(aggregationLevelThresholdValuesArray[i]);
        }
    }

    public void setLevelThresholdValue(
            int index,
            LevelThresholdValueComplexType vLevelThresholdValue)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _levelThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _levelThresholdValueList.set(index, vLevelThresholdValue);
    }

    // Same clear-then-copy replacement for the level list.
    public void setLevelThresholdValue(
            LevelThresholdValueComplexType[] levelThresholdValueArray) {
        //-- copy array
        _levelThresholdValueList.clear();

        for (int i = 0; i < levelThresholdValueArray.length; i++) {
            _levelThresholdValueList.add(levelThresholdValueArray[i]);
        }
    }

    // Castor's unmarshaller builds a new instance from the XML using this class's descriptor; it
    // returns Object, hence the cast.
    public static ThresholdValueSetSequenceChoice unmarshalThresholdValueSetSequenceChoice(
            Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (ThresholdValueSetSequenceChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(
                ThresholdValueSetSequenceChoice.class, reader);
    }

    // Builds a fresh Castor Validator per call and checks this object against its descriptor's
    // rules, throwing ValidationException when a rule is broken.
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
