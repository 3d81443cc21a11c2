package nl.ixvodex.fews.castor;

/**
 * Class ResamplingComplexType.
 */
public class ResamplingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeStepComplexType> _timeStepList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ResamplingComplexType() {
        super();
        this._timeStepList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeStepComplexType>();
    } //-- nl.ixvodex.fews.castor.ResamplingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeStep.
     * 
     * @param vTimeStep
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType vTimeStep)
    throws java.lang.IndexOutOfBoundsException {
        this._timeStepList.add(vTimeStep);
    }

    /**
     * Method getTimeStep.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeStepComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeStepList.size()) {
            throw new IndexOutOfBoundsException("getTimeStep: Index value '" + index + "' not in range [0.." + (this._timeStepList.size() - 1) + "]");
        }

        return this._timeStepList.get(index);
    }

    /**
     * Method getTimeStep.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType[] getTimeStep(
    ) {
        nl.ixvodex.fews.castor.TimeStepComplexType[] array = new nl.ixvodex.fews.castor.TimeStepComplexType[0];
        return this._timeStepList.toArray(array);
    }

    /**
     * Method getTimeStepCount.
     * 
     * @return the size of this collection
     */
    public int getTimeStepCount(
    ) {
        return this._timeStepList.size();
    }

}
