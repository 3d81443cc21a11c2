/*
 * Holds the appliers of one model in parameter order, so list positions match that model's
 * parameter indices, and runs an edit through them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.util.ArrayList;

import nl.ixvodex.util.TextUtils;

public class ModuleParameterValueAppliers {

    private final ArrayList<ModuleParameterValueApplier> list = new ArrayList<ModuleParameterValueApplier>();

    /**
     * -1 stands for no parameter and is ignored; any other out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public void setPreserveType(int index, int preserveType) {
        if(index==-1)
            return;
		list.get(index).setOverruledPreserveType(preserveType);
    }

    public int size(){
        return list.size();
    }

    public void add(ModuleParameterValueApplier applier) {
        list.add(applier);
    }

    public void setValue(int index, double value) throws ValidationException {
        applyValue(index, value);
    }

    /**
     * The order matters. The own range is checked first, then the related ranges, so a failure
     * writes nothing. Related appliers are updated before this one because they compute from its
     * still-unchanged value.
     */
    private void applyValue(int index, double value) throws ValidationException {
        list.get(index).validate(value);

        list.get(index).validateRelations(value);

        if(list.get(index).getPreserve_type()!= ModuleParameterValueApplier.NO_PRESERVE_OPTION ){
            list.get(index).setValueRelations(value);
        }

        list.get(index).setValue(value);

    }

    /**
     * Matches on id alone, ignoring the group id; returns the first match, or null when there is
     * none.
     */
    public ModuleParameterValueApplier getModuleParameterValueApplier(String id) {
        for (ModuleParameterValueApplier moduleParameterValueApplier : list) {
            if(TextUtils.equals(id,moduleParameterValueApplier.getId()))
                return moduleParameterValueApplier;
        }
        return null;
    }

    public ModuleParameterValueApplier getModuleParameterValueApplier(int index) {
        return list.get(index);
    }
}
