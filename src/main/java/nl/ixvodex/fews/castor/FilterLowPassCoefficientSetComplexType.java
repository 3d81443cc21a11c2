package nl.ixvodex.fews.castor;

/**
 * Class FilterLowPassCoefficientSetComplexType.
 */
public class FilterLowPassCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _aList;

    private java.util.ArrayList _bList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterLowPassCoefficientSetComplexType() {
        super();
        this._aList = new java.util.ArrayList();
        this._bList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addA.
     * 
     * @param vA
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addA(
            final float vA)
    throws java.lang.IndexOutOfBoundsException {
        this._aList.add(java.lang.Float.valueOf(vA));
    }

    /**
     * Method addB.
     * 
     * @param vB
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addB(
            final float vB)
    throws java.lang.IndexOutOfBoundsException {
        this._bList.add(java.lang.Float.valueOf(vB));
    }

    /**
     * Method getA.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public float[] getA(
    ) {
        int size = this._aList.size();
        float[] array = new float[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Float) this._aList.get(index)).floatValue();
        }
        return array;
    }

    /**
     * Method getB.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public float[] getB(
    ) {
        int size = this._bList.size();
        float[] array = new float[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Float) this._bList.get(index)).floatValue();
        }
        return array;
    }

}
