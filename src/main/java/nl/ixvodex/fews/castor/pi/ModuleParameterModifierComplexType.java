/*
 * Holds one module parameter modifier: an optional location id plus two ordered lists, parameter
 * file names and parameter groups. Each list offers the same operations: append, insert at an
 * index, read one by index, copy out as an array, replace all from an array, and count.
 * ModuleParameterModifierComplexTypeDescriptor reads the lists through the array getters and fills
 * them through the single-argument adders.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ModuleParameterModifierComplexType: a module parameter modifier (parameter files, location, parameter groups).
 */
public class ModuleParameterModifierComplexType implements java.io.Serializable {

    private String _locationId;

    /**
     * Created at construction, so the list is never null; when it is empty, the array getter
     * returns a zero-length array.
     */
    private java.util.ArrayList<String> _moduleParameterFileList = new java.util.ArrayList<String>();

    private java.util.ArrayList<nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType> _modifierParametersGroupList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType>();

    public ModuleParameterModifierComplexType() {
        super();
    }

    public String getLocationId() {
        return this._locationId;
    }

    public void setLocationId(final String locationId) {
        this._locationId = locationId;
    }

    public void addModuleParameterFile(final String vModuleParameterFile) {
        this._moduleParameterFileList.add(vModuleParameterFile);
    }

    /**
     * The index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException; later entries
     * shift right, e.g. ["a","b"] with add(1,"x") becomes ["a","x","b"].
     */
    public void addModuleParameterFile(final int index, final String vModuleParameterFile) {
        this._moduleParameterFileList.add(index, vModuleParameterFile);
    }

    public String getModuleParameterFile(final int index) {
        return this._moduleParameterFileList.get(index);
    }

    /**
     * Returns a new array on each call, so changing the array does not change the list.
     */
    public String[] getModuleParameterFile() {
        return this._moduleParameterFileList.toArray(new String[this._moduleParameterFileList.size()]);
    }

    public void setModuleParameterFile(final String[] vModuleParameterFileArray) {
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        this._moduleParameterFileList.clear();
        for (int i = 0; i < vModuleParameterFileArray.length; i++) this._moduleParameterFileList.add(vModuleParameterFileArray[i]);
    }

    public int getModuleParameterFileCount() {
        return this._moduleParameterFileList.size();
    }

    public void addModifierParametersGroup(final nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType vModifierParametersGroup) {
        this._modifierParametersGroupList.add(vModifierParametersGroup);
    }

    public void addModifierParametersGroup(final int index, final nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType vModifierParametersGroup) {
        this._modifierParametersGroupList.add(index, vModifierParametersGroup);
    }

    public nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType getModifierParametersGroup(final int index) {
        return this._modifierParametersGroupList.get(index);
    }

    /**
     * This is a shallow copy: the group objects in the array are the ones held by the list, so
     * editing them changes this modifier.
     */
    public nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType[] getModifierParametersGroup() {
        return this._modifierParametersGroupList.toArray(new nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType[this._modifierParametersGroupList.size()]);
    }

    public void setModifierParametersGroup(final nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType[] vModifierParametersGroupArray) {
        this._modifierParametersGroupList.clear();
        for (int i = 0; i < vModifierParametersGroupArray.length; i++) this._modifierParametersGroupList.add(vModifierParametersGroupArray[i]);
    }

    public int getModifierParametersGroupCount() {
        return this._modifierParametersGroupList.size();
    }

}
