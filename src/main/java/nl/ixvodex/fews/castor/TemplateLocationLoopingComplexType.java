package nl.ixvodex.fews.castor;

/**
 * Class TemplateLocationLoopingComplexType.
 */
public class TemplateLocationLoopingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.LocationModelLoopComplexType> _locationModelLoopList;

    private java.util.List<nl.ixvodex.fews.castor.LocationTableLoopComplexType> _locationTableLoopList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemplateLocationLoopingComplexType() {
        super();
        this._locationModelLoopList = new java.util.ArrayList<nl.ixvodex.fews.castor.LocationModelLoopComplexType>();
        this._locationTableLoopList = new java.util.ArrayList<nl.ixvodex.fews.castor.LocationTableLoopComplexType>();
    } //-- nl.ixvodex.fews.castor.TemplateLocationLoopingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationModelLoop.
     * 
     * @param vLocationModelLoop
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationModelLoop(
            final nl.ixvodex.fews.castor.LocationModelLoopComplexType vLocationModelLoop)
    throws java.lang.IndexOutOfBoundsException {
        this._locationModelLoopList.add(vLocationModelLoop);
    }

    /**
     * Method addLocationTableLoop.
     * 
     * @param vLocationTableLoop
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationTableLoop(
            final nl.ixvodex.fews.castor.LocationTableLoopComplexType vLocationTableLoop)
    throws java.lang.IndexOutOfBoundsException {
        this._locationTableLoopList.add(vLocationTableLoop);
    }

    /**
     * Method getLocationModelLoop.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.LocationModelLoopComplexType at the given index
     */
    public nl.ixvodex.fews.castor.LocationModelLoopComplexType getLocationModelLoop(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._locationModelLoopList.size()) {
            throw new IndexOutOfBoundsException("getLocationModelLoop: Index value '" + index + "' not in range [0.." + (this._locationModelLoopList.size() - 1) + "]");
        }

        return this._locationModelLoopList.get(index);
    }

    /**
     * Method getLocationModelLoop.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LocationModelLoopComplexType[] getLocationModelLoop(
    ) {
        nl.ixvodex.fews.castor.LocationModelLoopComplexType[] array = new nl.ixvodex.fews.castor.LocationModelLoopComplexType[0];
        return this._locationModelLoopList.toArray(array);
    }

    /**
     * Method getLocationModelLoopCount.
     * 
     * @return the size of this collection
     */
    public int getLocationModelLoopCount(
    ) {
        return this._locationModelLoopList.size();
    }

    /**
     * Method getLocationTableLoop.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LocationTableLoopComplexType[] getLocationTableLoop(
    ) {
        nl.ixvodex.fews.castor.LocationTableLoopComplexType[] array = new nl.ixvodex.fews.castor.LocationTableLoopComplexType[0];
        return this._locationTableLoopList.toArray(array);
    }

    /**
     * Method getLocationTableLoopCount.
     * 
     * @return the size of this collection
     */
    public int getLocationTableLoopCount(
    ) {
        return this._locationTableLoopList.size();
    }

}
