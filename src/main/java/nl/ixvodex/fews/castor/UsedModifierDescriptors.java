package nl.ixvodex.fews.castor;

/**
 * Class UsedModifierDescriptors.
 */
public class UsedModifierDescriptors implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType> _modifierDescriptorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UsedModifierDescriptors() {
        super();
        this._modifierDescriptorList = new java.util.ArrayList<nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType>();
    } //-- nl.ixvodex.fews.castor.UsedModifierDescriptors()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModifierDescriptor.
     * 
     * @param vModifierDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModifierDescriptor(
            final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType vModifierDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        this._modifierDescriptorList.add(vModifierDescriptor);
    }

    /**
     * Method getModifierDescriptor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType getModifierDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._modifierDescriptorList.size()) {
            throw new IndexOutOfBoundsException("getModifierDescriptor: Index value '" + index + "' not in range [0.." + (this._modifierDescriptorList.size() - 1) + "]");
        }

        return this._modifierDescriptorList.get(index);
    }

    /**
     * Method getModifierDescriptor.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[] getModifierDescriptor(
    ) {
        nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[] array = new nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[0];
        return this._modifierDescriptorList.toArray(array);
    }

    /**
     * Method getModifierDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getModifierDescriptorCount(
    ) {
        return this._modifierDescriptorList.size();
    }

    /**
     * 
     * 
     * @param vModifierDescriptorArray
     */
    public void setModifierDescriptor(
            final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[] vModifierDescriptorArray) {
        //-- copy array
        _modifierDescriptorList.clear();

        for (int i = 0; i < vModifierDescriptorArray.length; i++) {
                this._modifierDescriptorList.add(vModifierDescriptorArray[i]);
        }
    }

}
