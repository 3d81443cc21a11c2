package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceDescriptorsComplexTypeItem.
 */
public class ModuleInstanceDescriptorsComplexTypeItem implements java.io.Serializable {


    //--------------------------/
    //   Member Variables /
    //--------------------------/

    /**
     * Field _moduleInstanceDescriptor.
     */
    private nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType _moduleInstanceDescriptor;

    /**
     * Field _moduleInstanceGroup.
     */
    private nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType _moduleInstanceGroup;


    //----------------/
    //   Constructors /
    //----------------/

    public ModuleInstanceDescriptorsComplexTypeItem() {
        // Both references start null, so a new item holds neither a descriptor nor a group until a
        // setter runs.
        super();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem()


    //-----------/
    //   Methods /
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceDescriptor'.
     * 
     * @return the value of field 'ModuleInstanceDescriptor'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType getModuleInstanceDescriptor() {
        return this._moduleInstanceDescriptor;
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType getModuleInstanceDescriptor() 

    /**
     * Returns the value of field 'moduleInstanceGroup'.
     * 
     * @return the value of field 'ModuleInstanceGroup'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType getModuleInstanceGroup() {
        return this._moduleInstanceGroup;
    } //-- nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType getModuleInstanceGroup() 

    /**
     * Sets the value of field 'moduleInstanceDescriptor'.
     * 
     * @param moduleInstanceDescriptor the value of field
     * 'moduleInstanceDescriptor'.
     */
    public void setModuleInstanceDescriptor(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType moduleInstanceDescriptor) {
        // Setting the descriptor leaves the group as it is. Nothing in this class stops both from
        // being set, or both from being null.
        this._moduleInstanceDescriptor = moduleInstanceDescriptor;
    } //-- void setModuleInstanceDescriptor(nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) 

    /**
     * Sets the value of field 'moduleInstanceGroup'.
     * 
     * @param moduleInstanceGroup the value of field
     * 'moduleInstanceGroup'.
     */
    public void setModuleInstanceGroup(final nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType moduleInstanceGroup) {
        // Null is accepted and clears the group reference. The descriptor is left untouched.
        this._moduleInstanceGroup = moduleInstanceGroup;
    } //-- void setModuleInstanceGroup(nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType) 

}
