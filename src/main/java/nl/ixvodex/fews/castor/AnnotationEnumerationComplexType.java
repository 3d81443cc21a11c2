package nl.ixvodex.fews.castor;

/**
 * Class AnnotationEnumerationComplexType.
 */
public class AnnotationEnumerationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _valueList;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationEnumerationComplexType() {
        super();
        this._valueList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.AnnotationEnumerationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getValue.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AnnotationEnumerationValueComplexType at the given index
     */
    public nl.ixvodex.fews.castor.AnnotationEnumerationValueComplexType getValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._valueList.size()) {
            throw new IndexOutOfBoundsException("getValue: Index value '" + index + "' not in range [0.." + (this._valueList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.AnnotationEnumerationValueComplexType) _valueList.get(index);
    }

    /**
     * Method getValueCount.
     * 
     * @return the size of this collection
     */
    public int getValueCount(
    ) {
        return this._valueList.size();
    }

}
