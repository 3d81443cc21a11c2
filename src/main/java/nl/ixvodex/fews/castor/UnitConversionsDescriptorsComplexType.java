package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionsDescriptorsComplexType.
 */
public class UnitConversionsDescriptorsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType> _unitConversionsDescriptorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UnitConversionsDescriptorsComplexType() {
        super();
        this._unitConversionsDescriptorList = new java.util.ArrayList<nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType>();
    } //-- nl.ixvodex.fews.castor.UnitConversionsDescriptorsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addUnitConversionsDescriptor.
     * 
     * @param vUnitConversionsDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUnitConversionsDescriptor(
            final nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType vUnitConversionsDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        this._unitConversionsDescriptorList.add(vUnitConversionsDescriptor);
    }

    /**
     * Method getUnitConversionsDescriptor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType at the given index
     */
    public nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType getUnitConversionsDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._unitConversionsDescriptorList.size()) {
            throw new IndexOutOfBoundsException("getUnitConversionsDescriptor: Index value '" + index + "' not in range [0.." + (this._unitConversionsDescriptorList.size() - 1) + "]");
        }

        return this._unitConversionsDescriptorList.get(index);
    }

    /**
     * Method getUnitConversionsDescriptor.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType[] getUnitConversionsDescriptor(
    ) {
        nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType[] array = new nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType[0];
        return this._unitConversionsDescriptorList.toArray(array);
    }

    /**
     * Method getUnitConversionsDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getUnitConversionsDescriptorCount(
    ) {
        return this._unitConversionsDescriptorList.size();
    }

}
