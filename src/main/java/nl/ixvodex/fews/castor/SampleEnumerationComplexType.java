/*
 * Holds one id and an ordered list of SampleEnumerationValueComplexType values. Castor fills it by
 * calling setId and then addValue once per value in document order, and reads the values back
 * through getValue.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SampleEnumerationComplexType.
 * 
 * Bound through SampleEnumerationComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SampleEnumerationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _valueList.
     */
    private java.util.ArrayList _valueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleEnumerationComplexType() {
        super();
        // Created here so that addValue, getValueCount and getValue work on a new object without a
        // null check.
        this._valueList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addValue(final SampleEnumerationValueComplexType vValue) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so values keep their document order; duplicates are kept.
        this._valueList.add(vValue);
    }

    public java.lang.String getId() {
        return this._id;
    }

    public SampleEnumerationValueComplexType[] getValue() {
        // A zero-length typed array makes toArray return a new array of exactly the list size, or
        // an empty array rather than null when no values were added.
        SampleEnumerationValueComplexType[] array = new SampleEnumerationValueComplexType[0];
        return (SampleEnumerationValueComplexType[]) this._valueList.toArray(array);
    }

    public SampleEnumerationValueComplexType getValue(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._valueList.size()) {
            throw new IndexOutOfBoundsException("getValue: Index value '" + index + "' not in range [0.." + (this._valueList.size() - 1) + "]");
        }
        return (SampleEnumerationValueComplexType) _valueList.get(index);
    }

    public int getValueCount() {
        return this._valueList.size();
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

}
