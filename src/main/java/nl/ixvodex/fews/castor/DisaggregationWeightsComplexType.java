package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationWeightsComplexType.
 */
public class DisaggregationWeightsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _weightList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationWeightsComplexType() {
        super();
        this._weightList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DisaggregationWeightsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWeight.
     * 
     * @param vWeight
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWeight(
            final float vWeight)
    throws java.lang.IndexOutOfBoundsException {
        this._weightList.add(java.lang.Float.valueOf(vWeight));
    }

    /**
     * Method getWeight.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public float[] getWeight(
    ) {
        int size = this._weightList.size();
        float[] array = new float[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Float) this._weightList.get(index)).floatValue();
        }
        return array;
    }

}
