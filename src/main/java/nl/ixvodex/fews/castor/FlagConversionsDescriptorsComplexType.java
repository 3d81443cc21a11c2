package nl.ixvodex.fews.castor;

/**
 * Class FlagConversionsDescriptorsComplexType.
 */
public class FlagConversionsDescriptorsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _flagConversionsDescriptorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagConversionsDescriptorsComplexType() {
        super();
        this._flagConversionsDescriptorList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FlagConversionsDescriptorsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addFlagConversionsDescriptor.
     * 
     * @param vFlagConversionsDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagConversionsDescriptor(
            final nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType vFlagConversionsDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        this._flagConversionsDescriptorList.add(vFlagConversionsDescriptor);
    }

    /**
     * Method getFlagConversionsDescriptor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType at the given index
     */
    public nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType getFlagConversionsDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._flagConversionsDescriptorList.size()) {
            throw new IndexOutOfBoundsException("getFlagConversionsDescriptor: Index value '" + index + "' not in range [0.." + (this._flagConversionsDescriptorList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType) _flagConversionsDescriptorList.get(index);
    }

    /**
     * Method getFlagConversionsDescriptor.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType[] getFlagConversionsDescriptor(
    ) {
        nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType[] array = new nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType[0];
        return (nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType[]) this._flagConversionsDescriptorList.toArray(array);
    }

    /**
     * Method getFlagConversionsDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getFlagConversionsDescriptorCount(
    ) {
        return this._flagConversionsDescriptorList.size();
    }

}
