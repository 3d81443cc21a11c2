package nl.ixvodex.fews.castor;

/**
 * Class FloodClassesComplexType.
 */
public class FloodClassesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _default;

    private java.util.ArrayList _floodClassList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodClassesComplexType() {
        super();
        this._floodClassList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FloodClassesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addFloodClass.
     * 
     * @param vFloodClass
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFloodClass(
            final nl.ixvodex.fews.castor.FloodClassComplexType vFloodClass)
    throws java.lang.IndexOutOfBoundsException {
        this._floodClassList.add(vFloodClass);
    }

    /**
     * Returns the value of field 'default'.
     * 
     * @return the value of field 'Default'.
     */
    public java.lang.String getDefault(
    ) {
        return this._default;
    }

    /**
     * Method getFloodClass.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.FloodClassComplexType at the given index
     */
    public nl.ixvodex.fews.castor.FloodClassComplexType getFloodClass(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._floodClassList.size()) {
            throw new IndexOutOfBoundsException("getFloodClass: Index value '" + index + "' not in range [0.." + (this._floodClassList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.FloodClassComplexType) _floodClassList.get(index);
    }

    /**
     * Method getFloodClass.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FloodClassComplexType[] getFloodClass(
    ) {
        nl.ixvodex.fews.castor.FloodClassComplexType[] array = new nl.ixvodex.fews.castor.FloodClassComplexType[0];
        return (nl.ixvodex.fews.castor.FloodClassComplexType[]) this._floodClassList.toArray(array);
    }

    /**
     * Method getFloodClassCount.
     * 
     * @return the size of this collection
     */
    public int getFloodClassCount(
    ) {
        return this._floodClassList.size();
    }

    /**
     * Sets the value of field 'default'.
     * 
     * @param _default the value of field 'default'.
     */
    public void setDefault(
            final java.lang.String _default) {
        this._default = _default;
    }

}
