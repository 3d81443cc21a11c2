package nl.ixvodex.fews.castor;

/**
 * Class ModuleDescriptorsComplexType.
 */
public class ModuleDescriptorsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ModuleDescriptorComplexType> _moduleDescriptorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleDescriptorsComplexType() {
        super();
        this._moduleDescriptorList = new java.util.ArrayList<nl.ixvodex.fews.castor.ModuleDescriptorComplexType>();
    } //-- nl.ixvodex.fews.castor.ModuleDescriptorsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleDescriptor.
     * 
     * @param vModuleDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleDescriptor(
            final nl.ixvodex.fews.castor.ModuleDescriptorComplexType vModuleDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleDescriptorList.add(vModuleDescriptor);
    }

    /**
     * Method getModuleDescriptor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ModuleDescriptorComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ModuleDescriptorComplexType getModuleDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleDescriptorList.size()) {
            throw new IndexOutOfBoundsException("getModuleDescriptor: Index value '" + index + "' not in range [0.." + (this._moduleDescriptorList.size() - 1) + "]");
        }

        return this._moduleDescriptorList.get(index);
    }

    /**
     * Method getModuleDescriptor.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModuleDescriptorComplexType[] getModuleDescriptor(
    ) {
        nl.ixvodex.fews.castor.ModuleDescriptorComplexType[] array = new nl.ixvodex.fews.castor.ModuleDescriptorComplexType[0];
        return this._moduleDescriptorList.toArray(array);
    }

    /**
     * Method getModuleDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getModuleDescriptorCount(
    ) {
        return this._moduleDescriptorList.size();
    }

}
