package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ScenarioVariableComplexType.
 */
@SuppressWarnings("serial")
public class ScenarioVariableComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _variable
     */
    private nl.ixvodex.fews.castor.VariableComplexType _variable;

    /**
     * Field _transformationType
     */
    // the transformation type of the scenario variable
    private nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType _transformationType;

    /**
     * Field _defaultValueList
     */
    private java.util.ArrayList _defaultValueList;


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addDefaultValue.
     *
     * @param vDefaultValue
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addDefaultValue(float vDefaultValue)
            throws java.lang.IndexOutOfBoundsException {
        // The float is boxed into Float because the raw list holds objects. The getters unbox it
        // again.
        _defaultValueList.add(new Float(vDefaultValue));
    }

    /**
     * Method addDefaultValue.
     *
     * @param index
     * @param vDefaultValue
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addDefaultValue(int index, float vDefaultValue)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later values right. An index equal to the size appends;
        // beyond that, ArrayList throws IndexOutOfBoundsException.
        _defaultValueList.add(index, new Float(vDefaultValue));
    }

    /**
     * Method clearDefaultValue.
     */
    public void clearDefaultValue() {
        _defaultValueList.clear();
    }

    /**
     * Method enumerateDefaultValue.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateDefaultValue() {
        // Yields the boxed Float objects, not primitives, over the live list. Changing the list
        // mid-walk throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_defaultValueList.iterator());
    }

    /**
     * Method getDefaultValue.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     * @return the value of the float at the given index
     */
    public float getDefaultValue(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _defaultValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every element is a Float because all adders and setters box their argument. Any other
        // object in the list would fail this cast.
        return ((Float) _defaultValueList.get(index)).floatValue();
    }

    /**
     * Method getDefaultValue.Returns the contents of the collection
     * in an Array.
     *
     * @return this collection as an Array
     */
    public float[] getDefaultValue() {
        int size = _defaultValueList.size();
        // Unboxes into a new primitive array, so edits to it never reach the list. An empty list
        // gives a zero-length array.
        float[] mArray = new float[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = ((Float) _defaultValueList.get(index)).floatValue();
        }
        return mArray;
    }

    /**
     * Method getDefaultValueCount.
     *
     * @return the size of this collection
     */
    public int getDefaultValueCount() {
        return _defaultValueList.size();
    }

    /**
     * Returns the value of field 'transformationType'. The field
     * 'transformationType' has the following description: the
     * transformation type of the scenario variable
     *
     * @return the value of field 'TransformationType'.
     */
    public nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType getTransformationType() {
        return this._transformationType;
    }

    /**
     * Returns the value of field 'variable'.
     *
     * @return the value of field 'Variable'.
     */
    public nl.ixvodex.fews.castor.VariableComplexType getVariable() {
        return this._variable;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false; other exceptions from validate propagate.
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
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDefaultValue.
     *
     * @param vDefaultValue
     * @return true if the object was removed from the collection.
     */
    public boolean removeDefaultValue(float vDefaultValue) {
        // Removal uses Float.equals, which compares bit patterns. A NaN argument removes a stored
        // NaN, but 0.0f does not remove a stored -0.0f. Only the first match goes.
        boolean removed = _defaultValueList.remove(new Float(vDefaultValue));
        return removed;
    }

    /**
     * Method setDefaultValue.
     *
     * @param index
     * @param vDefaultValue
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void setDefaultValue(int index, float vDefaultValue)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _defaultValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size stays the same.
        _defaultValueList.set(index, new Float(vDefaultValue));
    }

    /**
     * Replaces the contents of the collection with the given array.
     *
     * @param defaultValueArray
     */
    public void setDefaultValue(float[] defaultValueArray) {
        //-- copy array
        _defaultValueList.clear();

        for (int i = 0; i < defaultValueArray.length; i++) {
            // The list was cleared before this loop, so a null array throws NullPointerException
            // and leaves no default values.
            _defaultValueList.add(new Float(defaultValueArray[i]));
        }
    }

    /**
     * Sets the value of field 'transformationType'. The field
     * 'transformationType' has the following description: the
     * transformation type of the scenario variable
     *
     * @param transformationType the value of field
     *                           'transformationType'.
     */
    public void setTransformationType(nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType transformationType) {
        this._transformationType = transformationType;
    }

    /**
     * Sets the value of field 'variable'.
     *
     * @param variable the value of field 'variable'.
     */
    public void setVariable(nl.ixvodex.fews.castor.VariableComplexType variable) {
        this._variable = variable;
    }

    /**
     * Method unmarshalScenarioVariableComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ScenarioVariableComplexType
     */
    public static nl.ixvodex.fews.castor.ScenarioVariableComplexType unmarshalScenarioVariableComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed in fixes the type Castor builds, so the cast matches the result.
        return (nl.ixvodex.fews.castor.ScenarioVariableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScenarioVariableComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call applies the constraints from this class's descriptor.
        validator.validate(this);
    }

    //----------------/
//- Constructors -/
//----------------/

    public ScenarioVariableComplexType() {
        super();
        // Created once and never reassigned, so the collection methods need no null check.
        _defaultValueList = new ArrayList();
    }
}
