/*
 * Holds the data of one function element as a bean that Castor marshals to and from XML. The data
 * is the input and output variables, a list of polygon values, an optional location id, an
 * optional minimum polygon area and a nested sequence object. Polygon values are stored boxed as
 * Float and exposed through index, array and enumeration accessors. The optional double is paired
 * with a flag that its setter raises and deleteMinimumPolygonArea lowers. The marshal, validate
 * and static unmarshal methods each pass the whole object to Castor's Marshaller, Validator or
 * Unmarshaller.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class InterpolationSpatialGridToPolygonsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType
implements java.io.Serializable {

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    /**
     * A raw list: adders box each float to Float and getters cast back to Float, so only Float
     * elements may ever be put in it.
     */
    private java.util.ArrayList _polygonValueList;

    private java.lang.String _areaOfInterestLocationId;

    private double _minimumPolygonArea;

    /**
     * Tells an unset area apart from an explicit 0.0, since the primitive double reads 0.0 in both
     * cases.
     */
    private boolean _has_minimumPolygonArea;

    private nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence _interpolationSpatialGridToPolygonsComplexTypeSequence;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private java.lang.String _className;

    public InterpolationSpatialGridToPolygonsComplexType() {
        super();
        this._polygonValueList = new ArrayList<>();
        // Every new instance starts with this class name preset, so it is filled even if no
        // className element is read.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialGridToPolygonsFunction");
    }

    public void addPolygonValue(float vPolygonValue) throws java.lang.IndexOutOfBoundsException {
        this._polygonValueList.add(Float.valueOf(vPolygonValue));
    }

    /**
     * ArrayList rejects an index below 0 or above the size; an index equal to the size appends, so
     * index 3 on a list of 3 adds a fourth value.
     */
    public void addPolygonValue(int index, float vPolygonValue) throws java.lang.IndexOutOfBoundsException {
        this._polygonValueList.add(index, Float.valueOf(vPolygonValue));
    }

    public void clearPolygonValue() {
        this._polygonValueList.clear();
    }

    /**
     * Only lowers the flag; the stored double keeps its old value, so getMinimumPolygonArea still
     * returns it and callers must check hasMinimumPolygonArea first.
     */
    public void deleteMinimumPolygonArea() {
        this._has_minimumPolygonArea= false;
    }

    public java.util.Enumeration enumeratePolygonValue() {
        // Wraps a live iterator over the list, so changing the list while enumerating can make the
        // iterator fail.
        return new IteratorEnumeration(this._polygonValueList.iterator());
    }

    public java.lang.String getAreaOfInterestLocationId() {
        return this._areaOfInterestLocationId;
    }

    public java.lang.String getClassName() {
        return this._className;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence getInterpolationSpatialGridToPolygonsComplexTypeSequence() {
        return this._interpolationSpatialGridToPolygonsComplexTypeSequence;
    }

    public double getMinimumPolygonArea() {
        return this._minimumPolygonArea;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public float getPolygonValue(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _polygonValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return ((Float)_polygonValueList.get(index)).floatValue();
    }

    /**
     * Unboxes into a new array, so writing to the returned array does not change the stored
     * values.
     */
    public float[] getPolygonValue() {
        int size = _polygonValueList.size();
        float[] mArray = new float[size];

        for (int y = 0; y < size; y++) {
            mArray[y] = ((Float)_polygonValueList.get(y)).floatValue();
        }
        return mArray;
    }

    public int getPolygonValueCount() {
        return this._polygonValueList.size();
    }

    public boolean hasMinimumPolygonArea() {
        return this._has_minimumPolygonArea;
    }

    /**
     * Turns a ValidationException into false; runtime exceptions from validate still propagate.
     */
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

    public boolean removePolygonValue(float vPolygonValue) {
        // Float.valueOf boxing compares by Float.equals, so only the first matching value is
        // removed; removing 2.0f from [2.0, 5.0, 2.0] leaves [5.0, 2.0], and 0.0f does not match a
        // stored -0.0f.
        boolean removed = _polygonValueList.remove(Float.valueOf(vPolygonValue));
        return removed;
    }

    public void setAreaOfInterestLocationId(java.lang.String areaOfInterestLocationId) {
        this._areaOfInterestLocationId = areaOfInterestLocationId;
    }

    public void setClassName(java.lang.String className) {
        this._className = className;
    }

    public void setInputVariable(nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setInterpolationSpatialGridToPolygonsComplexTypeSequence(nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence interpolationSpatialGridToPolygonsComplexTypeSequence) {
        this._interpolationSpatialGridToPolygonsComplexTypeSequence = interpolationSpatialGridToPolygonsComplexTypeSequence;
    }

    /**
     * Raising the flag here is what lets the value be treated as present; setting 0.0 still counts
     * as set.
     */
    public void setMinimumPolygonArea(double minimumPolygonArea) {
        this._minimumPolygonArea = minimumPolygonArea;
        this._has_minimumPolygonArea = true;
    }

    public void setOutputVariable(nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setPolygonValue(int index, float vPolygonValue) throws java.lang.IndexOutOfBoundsException {
        // Same check as the indexed getter; for an index equal to the size, ArrayList.set throws
        // IndexOutOfBoundsException because set cannot append.
        if (index < 0 || index > _polygonValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _polygonValueList.set(index, Float.valueOf(vPolygonValue));
    }


    public void setPolygonValue(float[] vPolygonValueArray) {
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        _polygonValueList.clear();
        for (int i = 0; i < vPolygonValueArray.length; i++) {
            this._polygonValueList.add(Float.valueOf(vPolygonValueArray[i]));
            }
    }

    public static nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexType unmarshalInterpolationSpatialGridToPolygonsComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor returns an Object for the requested class; the cast narrows it to this type.
        return (nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator checks this object against the field rules in its Castor descriptor and
        // throws ValidationException on the first rule broken.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
