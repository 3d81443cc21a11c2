package nl.ixvodex.fews.castor;

/**
 * Class ThresholdIdMapSequence.
 */
public class ThresholdIdMapSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.Threshold> _thresholdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdIdMapSequence() {
        super();
        this._thresholdList = new java.util.ArrayList<nl.ixvodex.fews.castor.Threshold>();
    } //-- nl.ixvodex.fews.castor.ThresholdIdMapSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addThreshold.
     * 
     * @param vThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThreshold(
            final nl.ixvodex.fews.castor.Threshold vThreshold)
    throws java.lang.IndexOutOfBoundsException {
        this._thresholdList.add(vThreshold);
    }

    /**
     * Method getThreshold.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.Threshold at the given index
     */
    public nl.ixvodex.fews.castor.Threshold getThreshold(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._thresholdList.size()) {
            throw new IndexOutOfBoundsException("getThreshold: Index value '" + index + "' not in range [0.." + (this._thresholdList.size() - 1) + "]");
        }

        return this._thresholdList.get(index);
    }

    /**
     * Method getThreshold.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.Threshold[] getThreshold(
    ) {
        nl.ixvodex.fews.castor.Threshold[] array = new nl.ixvodex.fews.castor.Threshold[0];
        return this._thresholdList.toArray(array);
    }

    /**
     * Method getThresholdCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdCount(
    ) {
        return this._thresholdList.size();
    }

}
