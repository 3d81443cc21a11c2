package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.PrecipitationPerformanceEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * The properties of the accumulated precipitation indicators which
 * describe their properties. The period over which the indicators are
 * determined and the output variable in which they will be stored is
 * also set by this element.
 * 
 * 
 */
@SuppressWarnings("serial")
public class PrecipitationPerformanceComplexType implements java.io.Serializable {

    private PrecipitationPerformanceEnumStringType _indicatorType;
    private String _observedVariableId;
    private String _forecastVariableId;
    private String _outputVariableId;
    /**
     * Created in the constructor and never replaced, so it is not null. The setters change its
     * contents only.
     */
    private java.util.ArrayList<CriteriaComplexType> _additionalCriteriaList;
    private RelativePeriodComplexType _accumulationPeriod;
    private TimeSpanComplexType _assessmentInterval;

    public PrecipitationPerformanceComplexType() {
        // Starts empty, so a newly built object has zero additional criteria.
        this._additionalCriteriaList = new ArrayList<CriteriaComplexType>();
    }

    /**
     * @param vAdditionalCriteria
     * @throws IndexOutOfBoundsException if the index given is outside the
     *                                   bounds of the collection
     */
    public void addAdditionalCriteria(final CriteriaComplexType vAdditionalCriteria) throws IndexOutOfBoundsException {
        // Appends to the end. Null and duplicate entries are accepted as ArrayList allows them.
        this._additionalCriteriaList.add(vAdditionalCriteria);
    }

    /**
     * @param index
     * @param vAdditionalCriteria
     * @throws IndexOutOfBoundsException if the index given is outside the
     *                                   bounds of the collection
     */
    public void addAdditionalCriteria(final int index, final CriteriaComplexType vAdditionalCriteria)
            throws IndexOutOfBoundsException {
        // index may run from 0 up to the current size, where size appends. Outside that range,
        // ArrayList throws IndexOutOfBoundsException.
        this._additionalCriteriaList.add(index, vAdditionalCriteria);
    }

    public void clearAdditionalCriteria() {
        this._additionalCriteriaList.clear();
    }

    /**
     * @return Enumeration
     */
    public java.util.Enumeration<? extends CriteriaComplexType> enumerateAdditionalCriteria() {
        // Wraps a live iterator over the list. Adding or removing criteria while enumerating makes
        // the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._additionalCriteriaList.iterator());
    }

    /**
     * Returns the value of field 'accumulationPeriod'.
     * 
     * @return the value of field 'AccumulationPeriod'.
     */
    public RelativePeriodComplexType getAccumulationPeriod() {
        return this._accumulationPeriod;
    }

    /**
     * Method getAdditionalCriteria.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public CriteriaComplexType[] getAdditionalCriteria() {
        // Copies the references into a new array. Changing the array does not change the list, but
        // the elements themselves are shared.
        final int size = this._additionalCriteriaList.size();
        final CriteriaComplexType[] mArray = new CriteriaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = this._additionalCriteriaList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAdditionalCriteria.
     * 
     * @param index
     * @return the value of the CriteriaComplexType at the given index
     * @throws IndexOutOfBoundsException if the index given is outside the
     *                                   bounds of the collection
     */
    public CriteriaComplexType getAdditionalCriteria(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._additionalCriteriaList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return this._additionalCriteriaList.get(index);
    }

    /**
     * Method getAdditionalCriteriaCount.
     * 
     * @return the size of this collection
     */
    public int getAdditionalCriteriaCount() {
        // Returns 0 when no criteria were added.
        return this._additionalCriteriaList.size();
    }

    /**
     * Returns the value of field 'assessmentInterval'.
     * 
     * @return the value of field 'AssessmentInterval'.
     */
    public TimeSpanComplexType getAssessmentInterval() {
        return this._assessmentInterval;
    }

    /**
     * Returns the value of field 'forecastVariableId'.
     * 
     * @return the value of field 'ForecastVariableId'.
     */
    public java.lang.String getForecastVariableId() {
        return this._forecastVariableId;
    }

    /**
     * Returns the value of field 'indicatorType'.
     * 
     * @return the value of field 'IndicatorType'.
     */
    public PrecipitationPerformanceEnumStringType getIndicatorType() {
        return this._indicatorType;
    }

    /**
     * Returns the value of field 'observedVariableId'.
     * 
     * @return the value of field 'ObservedVariableId'.
     */
    public java.lang.String getObservedVariableId() {
        return this._observedVariableId;
    }

    /**
     * Returns the value of field 'outputVariableId'.
     * 
     * @return the value of field 'OutputVariableId'.
     */
    public java.lang.String getOutputVariableId() {
        return this._outputVariableId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Returns false on any ValidationException and discards its message.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException                    if object is
     *                                                                   null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object
     *                                                                   is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException                                       if an
     *                                                                   IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object
     *                                                                   is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException                    if object is
     *                                                                   null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * @param vAdditionalCriteria
     * @return true if the object was removed from the collection.
     */
    public boolean removeAdditionalCriteria(final CriteriaComplexType vAdditionalCriteria) {
        // Removes the first element equal to the argument by equals. Returns false and leaves the
        // list unchanged when none matches.
        return this._additionalCriteriaList.remove(vAdditionalCriteria);
    }

    /**
     * Sets the value of field 'accumulationPeriod'.
     * 
     * @param accumulationPeriod the value of field 'accumulationPeriod'.
     */
    public void setAccumulationPeriod(final RelativePeriodComplexType accumulationPeriod) {
        this._accumulationPeriod = accumulationPeriod;
    }

    /**
     * 
     * 
     * @param index
     * @param vAdditionalCriteria
     * @throws IndexOutOfBoundsException if the index given is outside the
     *                                   bounds of the collection
     */
    public void setAdditionalCriteria(final int index, final CriteriaComplexType vAdditionalCriteria)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._additionalCriteriaList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._additionalCriteriaList.set(index, vAdditionalCriteria);
    }

    /**
     * 
     * 
     * @param vAdditionalCriteriaArray
     */
    public void setAdditionalCriteria(final CriteriaComplexType[] vAdditionalCriteriaArray) {
        //-- copy array
        this._additionalCriteriaList.clear();

        // The list was cleared just before, so this replaces the whole contents. An empty array
        // leaves no criteria. Later changes to the caller's array do not reach the list.
        for (int i = 0; i < vAdditionalCriteriaArray.length; i++) {
            this._additionalCriteriaList.add(vAdditionalCriteriaArray[i]);
        }
    }

    /**
     * Sets the value of field 'assessmentInterval'.
     * 
     * @param assessmentInterval the value of field 'assessmentInterval'.
     */
    public void setAssessmentInterval(final TimeSpanComplexType assessmentInterval) {
        this._assessmentInterval = assessmentInterval;
    }

    /**
     * Sets the value of field 'forecastVariableId'.
     * 
     * @param forecastVariableId the value of field 'forecastVariableId'.
     */
    public void setForecastVariableId(final java.lang.String forecastVariableId) {
        this._forecastVariableId = forecastVariableId;
    }

    /**
     * Sets the value of field 'indicatorType'.
     * 
     * @param indicatorType the value of field 'indicatorType'.
     */
    public void setIndicatorType(final PrecipitationPerformanceEnumStringType indicatorType) {
        this._indicatorType = indicatorType;
    }

    /**
     * Sets the value of field 'observedVariableId'.
     * 
     * @param observedVariableId the value of field 'observedVariableId'.
     */
    public void setObservedVariableId(final java.lang.String observedVariableId) {
        this._observedVariableId = observedVariableId;
    }

    /**
     * Sets the value of field 'outputVariableId'.
     * 
     * @param outputVariableId the value of field 'outputVariableId'.
     */
    public void setOutputVariableId(final java.lang.String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

    /**
     * Method unmarshalPrecipitationPerformanceComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType
     * @throws org.exolab.castor.xml.MarshalException                    if object is
     *                                                                   null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object
     *                                                                   is an invalid instance according to the schema
     */
    public static PrecipitationPerformanceComplexType unmarshalPrecipitationPerformanceComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the unmarshaller.
        return (PrecipitationPerformanceComplexType) Unmarshaller.unmarshal(PrecipitationPerformanceComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *                                                   invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is built for each call.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
