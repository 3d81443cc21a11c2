/*
 * Groups the properties of an AutoOderMethodComplexType element. Order selection, order_ar,
 * order_ma, subtractMean, boxcoxTransformation and lambda are all kept as strings. It also holds
 * an ErrorModelParametersComplexType parameters object, a TimeSeriesSetRelativePeriodComplexType
 * analysis window, an observed and an output time series id, and an ordered list of simulated time
 * series ids. The list uses the package's usual add, set, get, remove and clear pattern over a raw
 * ArrayList created once in the constructor; every other property is a plain field. marshal, the
 * static unmarshal method and validate pass the object to Castor for XML conversion and checking.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class AutoOderMethodComplexType implements Serializable {

    /**
     * Like every scalar property here, it is kept as a String; this class parses and range-checks
     * none of them.
     */
    private String _orderSelection;
    private String _order_ar;
    private String _order_ma;
    /**
     * Null until setParameters is called; the constructor creates no nested objects.
     */
    private ErrorModelParametersComplexType _parameters;
    private String _subtractMean;
    private String _boxcoxTransformation;
    private String _lambda;
    private TimeSeriesSetRelativePeriodComplexType _analysisWindow;
    private String _observedTimeSeriesId;
    /**
     * Raw list of String ids in insertion order; duplicates are kept.
     */
    private ArrayList _simulatedTimeSeriesIdList;
    private String _outputTimeSeriesId;

    public AutoOderMethodComplexType() {
        super();
        _simulatedTimeSeriesIdList = new ArrayList();
    }

    public void addSimulatedTimeSeriesId(final String vSimulatedTimeSeriesId)
    throws IndexOutOfBoundsException {
        _simulatedTimeSeriesIdList.add(vSimulatedTimeSeriesId);
    }

    public void addSimulatedTimeSeriesId(final int index, final String vSimulatedTimeSeriesId)
    throws IndexOutOfBoundsException {
        // Inserts before the element now at index; valid indexes run from 0 to the size, so with
        // two ids index 2 appends and index 3 makes ArrayList throw IndexOutOfBoundsException.
        _simulatedTimeSeriesIdList.add(index, vSimulatedTimeSeriesId);
    }

    public void clearSimulatedTimeSeriesId() {
        _simulatedTimeSeriesIdList.clear();
    }

    public Enumeration enumerateSimulatedTimeSeriesId() {
        // Walks the live list; changing the list mid-walk makes the ArrayList iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_simulatedTimeSeriesIdList.iterator());
    }

    public TimeSeriesSetRelativePeriodComplexType getAnalysisWindow() {
        return this._analysisWindow;
    }

    public String getBoxcoxTransformation() {
        return this._boxcoxTransformation;
    }

    public String getLambda() {
        return this._lambda;
    }

    public String getObservedTimeSeriesId() {
        return this._observedTimeSeriesId;
    }

    public String getOrderSelection() {
        return this._orderSelection;
    }

    public String getOrder_ar() {
        return this._order_ar;
    }

    public String getOrder_ma() {
        return this._order_ma;
    }

    public String getOutputTimeSeriesId() {
        return this._outputTimeSeriesId;
    }

    public ErrorModelParametersComplexType getParameters() {
        return this._parameters;
    }

    public String getSimulatedTimeSeriesId(final int index)
    throws IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _simulatedTimeSeriesIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the adders and setters of this class accept only String.
        return (String) _simulatedTimeSeriesIdList.get(index);
    }

    public String[] getSimulatedTimeSeriesId() {
        int size = _simulatedTimeSeriesIdList.size();
        // Copies the ids into a new array in list order; an empty list yields a zero-length array.
        String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _simulatedTimeSeriesIdList.get(index);
        }

        return mArray;
    }

    public int getSimulatedTimeSeriesIdCount() {
        return _simulatedTimeSeriesIdList.size();
    }

    public String getSubtractMean() {
        return this._subtractMean;
    }

    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; other exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to the writer.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeSimulatedTimeSeriesId(final String vSimulatedTimeSeriesId) {
        // Removes the first id equal by String.equals, so with ids a, b, a, removing a leaves b,
        // a; returns false when the id is absent.
        return _simulatedTimeSeriesIdList.remove(vSimulatedTimeSeriesId);
    }

    public void setAnalysisWindow(final TimeSeriesSetRelativePeriodComplexType analysisWindow) {
        this._analysisWindow = analysisWindow;
    }

    public void setBoxcoxTransformation(final String boxcoxTransformation) {
        this._boxcoxTransformation = boxcoxTransformation;
    }

    public void setLambda(final String lambda) {
        this._lambda = lambda;
    }

    public void setObservedTimeSeriesId(final String observedTimeSeriesId) {
        this._observedTimeSeriesId = observedTimeSeriesId;
    }

    public void setOrderSelection(final String orderSelection) {
        this._orderSelection = orderSelection;
    }

    public void setOrder_ar(final String order_ar) {
        this._order_ar = order_ar;
    }

    public void setOrder_ma(final String order_ma) {
        this._order_ma = order_ma;
    }

    public void setOutputTimeSeriesId(final String outputTimeSeriesId) {
        this._outputTimeSeriesId = outputTimeSeriesId;
    }

    public void setParameters(final ErrorModelParametersComplexType parameters) {
        this._parameters = parameters;
    }

    public void setSimulatedTimeSeriesId(final int index, final String vSimulatedTimeSeriesId)
    throws IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _simulatedTimeSeriesIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the id in place; the size does not change.
        _simulatedTimeSeriesIdList.set(index, vSimulatedTimeSeriesId);
    }

    public void setSimulatedTimeSeriesId(final String[] vSimulatedTimeSeriesIdArray) {
        //-- copy array
        _simulatedTimeSeriesIdList.clear();

        // The old ids are cleared first, so the array replaces them entirely, and null elements
        // are added as they are; a null array leaves the list empty and then throws
        // NullPointerException.
        for (int i = 0; i < vSimulatedTimeSeriesIdArray.length; i++) {
            _simulatedTimeSeriesIdList.add(vSimulatedTimeSeriesIdArray[i]);
        }
    }

    public void setSubtractMean(final String subtractMean) {
        this._subtractMean = subtractMean;
    }

    public static AutoOderMethodComplexType unmarshalAutoOderMethodComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor parses the reader's XML into a new instance of this class.
        return (AutoOderMethodComplexType) Unmarshaller.unmarshal(AutoOderMethodComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Castor's Validator checks this object and throws ValidationException when a rule fails.
        validator.validate(this);
    }

}
