/*
 * Plain holder with one field for each alternative of a choice: a single module instance
 * descriptor, a module instance group or a CSV file of descriptors. Each field has its own getter
 * and setter.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class ModuleInstanceDescriptorsComplexTypeChoiceItem implements java.io.Serializable {
    /**
     * All three fields start null. Each setter assigns only its own field, so setting one
     * alternative does not clear the others.
     */
    private ModuleInstanceDescriptorComplexType _moduleInstanceDescriptor;

    private ModuleInstanceGroupComplexType _moduleInstanceGroup;

    private ModuleInstanceDescriptorsCsvFileComplexType _moduleInstanceDescriptorsCsvFile;

    public ModuleInstanceDescriptorsComplexTypeChoiceItem() {
        super();
    }

    public ModuleInstanceDescriptorComplexType getModuleInstanceDescriptor() {
        return _moduleInstanceDescriptor;
    }

    public ModuleInstanceDescriptorsCsvFileComplexType getModuleInstanceDescriptorsCsvFile() {
        return _moduleInstanceDescriptorsCsvFile;
    }

    public ModuleInstanceGroupComplexType getModuleInstanceGroup() {
        return _moduleInstanceGroup;
    }

    public void setModuleInstanceDescriptor(ModuleInstanceDescriptorComplexType moduleInstanceDescriptor) {
        _moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public void setModuleInstanceDescriptorsCsvFile(ModuleInstanceDescriptorsCsvFileComplexType moduleInstanceDescriptorsCsvFile) {
        _moduleInstanceDescriptorsCsvFile = moduleInstanceDescriptorsCsvFile;
    }

    public void setModuleInstanceGroup(ModuleInstanceGroupComplexType moduleInstanceGroup) {
        _moduleInstanceGroup = moduleInstanceGroup;
    }

}
