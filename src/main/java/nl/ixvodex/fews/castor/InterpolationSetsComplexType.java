package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetsComplexType.
 */
public class InterpolationSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _interpolationSetList;

    private java.util.ArrayList _basinGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSetsComplexType() {
        super();
        this._interpolationSetList = new java.util.ArrayList();
        this._basinGroupList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InterpolationSetsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addBasinGroup.
     * 
     * @param vBasinGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBasinGroup(
            final nl.ixvodex.fews.castor.BasinGroupComplexType vBasinGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._basinGroupList.add(vBasinGroup);
    }

    /**
     * Method addInterpolationSet.
     * 
     * @param vInterpolationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInterpolationSet(
            final nl.ixvodex.fews.castor.InterpolationSetComplexType vInterpolationSet)
    throws java.lang.IndexOutOfBoundsException {
        this._interpolationSetList.add(vInterpolationSet);
    }

    /**
     * Method getBasinGroup.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BasinGroupComplexType[] getBasinGroup(
    ) {
        nl.ixvodex.fews.castor.BasinGroupComplexType[] array = new nl.ixvodex.fews.castor.BasinGroupComplexType[0];
        return (nl.ixvodex.fews.castor.BasinGroupComplexType[]) this._basinGroupList.toArray(array);
    }

    /**
     * Method getInterpolationSet.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.InterpolationSetComplexType at the given index
     */
    public nl.ixvodex.fews.castor.InterpolationSetComplexType getInterpolationSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._interpolationSetList.size()) {
            throw new IndexOutOfBoundsException("getInterpolationSet: Index value '" + index + "' not in range [0.." + (this._interpolationSetList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.InterpolationSetComplexType) _interpolationSetList.get(index);
    }

    /**
     * Method getInterpolationSet.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InterpolationSetComplexType[] getInterpolationSet(
    ) {
        nl.ixvodex.fews.castor.InterpolationSetComplexType[] array = new nl.ixvodex.fews.castor.InterpolationSetComplexType[0];
        return (nl.ixvodex.fews.castor.InterpolationSetComplexType[]) this._interpolationSetList.toArray(array);
    }

    /**
     * Method getInterpolationSetCount.
     * 
     * @return the size of this collection
     */
    public int getInterpolationSetCount(
    ) {
        return this._interpolationSetList.size();
    }

}
