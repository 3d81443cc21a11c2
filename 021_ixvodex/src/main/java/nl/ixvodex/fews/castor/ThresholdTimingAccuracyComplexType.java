/*
 * Holds one threshold timing accuracy setting as a plain bean that Castor reads from and writes to
 * XML: an indicator type, calculated and observed variable ids, threshold ids and an ordered list
 * of additional criteria. The scalar fields are simple set/get pairs with no checks. The criteria
 * list is created empty in the constructor and is managed through add, insert, replace, remove,
 * bulk set, array and enumeration accessors. marshal, the static unmarshal method and validate
 * each hand the whole object to Castor, which applies the rules described for this class.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ThresholdTimingAccuracyEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ThresholdTimingAccuracyComplexType implements java.io.Serializable {

    private ThresholdTimingAccuracyEnumStringType _indicatorType;

    private String _calculatedVariableId;

    private String _observedVariableId;

    /**
     * Untyped list that only the typed add and set methods fill; the getters cast each element
     * back to CriteriaComplexType.
     */
    private java.util.ArrayList _additionalCriteriaList;

    private ThresholdIdsComplexType _thresholdIds;

    public ThresholdTimingAccuracyComplexType() {
        super();
        // The list must exist before any accessor runs, since none of the methods checks it for
        // null.
        _additionalCriteriaList = new ArrayList();
    }

    public void addAdditionalCriteria(CriteriaComplexType vAdditionalCriteria) throws IndexOutOfBoundsException {
        _additionalCriteriaList.add(vAdditionalCriteria);
    }

    /**
     * Inserts and shifts later entries right; ArrayList accepts 0 to count, where count appends,
     * and any other index throws IndexOutOfBoundsException.
     */
    public void addAdditionalCriteria(int index, CriteriaComplexType vAdditionalCriteria)
            throws IndexOutOfBoundsException {
        _additionalCriteriaList.add(index, vAdditionalCriteria);
    }

    public void clearAdditionalCriteria() {
        _additionalCriteriaList.clear();
    }

    /**
     * The enumeration walks the live list through its iterator, so changing the list while
     * enumerating makes the next read throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateAdditionalCriteria() {
        return (new org.exolab.castor.util.IteratorEnumeration(_additionalCriteriaList.iterator()));
    }

    /**
     * A negative index fails the explicit check, and an index at or past the count fails inside
     * the list's own get, so the caller sees IndexOutOfBoundsException either way.
     */
    public CriteriaComplexType getAdditionalCriteria(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _additionalCriteriaList.size()) {
            return (CriteriaComplexType) _additionalCriteriaList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies the current references into a new array, so changing the array leaves the list alone,
     * but the criteria objects themselves are shared.
     */
    public CriteriaComplexType[] getAdditionalCriteria() {
        int size = _additionalCriteriaList.size();
        CriteriaComplexType[] mArray = new CriteriaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (CriteriaComplexType) _additionalCriteriaList.get(index);
        }
        return mArray;
    }

    public int getAdditionalCriteriaCount() {
        return _additionalCriteriaList.size();
    }

    public String getCalculatedVariableId() {
        return _calculatedVariableId;
    }

    public ThresholdTimingAccuracyEnumStringType getIndicatorType() {
        return _indicatorType;
    }

    public String getObservedVariableId() {
        return _observedVariableId;
    }

    public ThresholdIdsComplexType getThresholdIds() {
        return _thresholdIds;
    }

    /**
     * Only ValidationException is turned into false; other runtime exceptions raised during
     * validation still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument and returns false when none matches.
     */
    public boolean removeAdditionalCriteria(CriteriaComplexType vAdditionalCriteria) {
        boolean removed = _additionalCriteriaList.remove(vAdditionalCriteria);
        return removed;
    }

    public void setAdditionalCriteria(int index, CriteriaComplexType vAdditionalCriteria) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _additionalCriteriaList.size()) {
            _additionalCriteriaList.set(index, vAdditionalCriteria);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The list is emptied before copying, so a null array throws NullPointerException on its
     * length with the list already cleared.
     */
    public void setAdditionalCriteria(CriteriaComplexType[] additionalCriteriaArray) {
        _additionalCriteriaList.clear();
        for (int i = 0; i < additionalCriteriaArray.length; i++) {
            _additionalCriteriaList.add(additionalCriteriaArray[i]);
        }
    }

    public void setCalculatedVariableId(String calculatedVariableId) {
        _calculatedVariableId = calculatedVariableId;
    }

    public void setIndicatorType(ThresholdTimingAccuracyEnumStringType indicatorType) {
        _indicatorType = indicatorType;
    }

    public void setObservedVariableId(String observedVariableId) {
        _observedVariableId = observedVariableId;
    }

    public void setThresholdIds(ThresholdIdsComplexType thresholdIds) {
        _thresholdIds = thresholdIds;
    }

    /**
     * Parses XML from reader into a new instance through Castor and casts the result; parse
     * problems surface as MarshalException.
     */
    public static ThresholdTimingAccuracyComplexType unmarshalThresholdTimingAccuracyComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ThresholdTimingAccuracyComplexType) Unmarshaller.unmarshal(ThresholdTimingAccuracyComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
