/*
 * Backs a Swing table that shows the same parameters for several models side by side. Column 0
 * names the parameter, and each model gets an odd column with its displayed original value
 * followed by an even column with its modified value. Rows are the parameters of the first
 * displayed model, then one button row per user-defined XY editor. Numeric edits go through
 * per-model ModuleParameterValueAppliers, built and linked in the constructor, which check ranges
 * and carry the change to related parameters. The model also holds an auto-calibration settings
 * grid indexed by model and parameter.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.region.MultipleModuleParameterModifierConfig;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;

public class MultipleModelModifierTableModel extends AbstractTableModel {
    private final PiModuleParameters[] originalParameters;
    private final PiModuleParameters[] displayedOriginalParameters;
    /**
     * Indexed by model, like the appliers; table edits land here, while originalParameters
     * supplies the full parameter list for getModifiedParameterModels.
     */
    private final PiModuleParameters[] modifiedParameters;
    private AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings;
    private ModuleParameterValueAppliers[] valueAppliersList = null;
    private final MultipleModuleParameterModifierConfig modifierConfig;
    private boolean edited = false;
    /**
     * When false, setValueAt skips range checks and related updates and writes the value straight
     * into the cell.
     */
    private boolean updateRelatedParameters = true;
    /**
     * Only isCellEditable reads this; setValueAt does not check it.
     */
    private boolean readOnly = false;
    
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setUpdateRelatedParameters(boolean updateRelatedParameters) {
        this.updateRelatedParameters = updateRelatedParameters;
    }

    /**
     * Reads the applier of the first model, so at least one model is required.
     */
    public int getPreserveType(int index){
        return valueAppliersList[0].getModuleParameterValueApplier(index).getPreserve_type();
    }

    /**
     * Overrules the preserve type at the same parameter index in every model; each appliers list
     * ignores index -1.
     */
    public void setSelectedPreserveType(int index, int preserveType) {
		for(ModuleParameterValueAppliers appliers: valueAppliersList){
			appliers.setPreserveType(index, preserveType);
		}
    }

    public int valueApplierCount(){
        return valueAppliersList[0].size();
    }

    /**
     * Builds fresh sets that hold every parameter of the original sets. A value comes from the
     * modified set when it has the same id and group id, and from the original otherwise. For
     * example, original A and B with modified only B give A's original value and B's modified
     * value.
     */
    public PiModuleParameters[] getModifiedParameterModels() {
        PiModuleParameters[] result = new PiModuleParameters[this.modifiedParameters.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = new PiModuleParameters(modifiedParameters[i].getResolvedTemplateLocation());

            for (int parameterIndex = 0; parameterIndex < originalParameters[i].parameterCount(); parameterIndex++) {
                String parameterId = originalParameters[i].getParameterId(parameterIndex);
                String groupId = originalParameters[i].getGroupId(parameterIndex);
                String parameterName = originalParameters[i].getParameterName(parameterIndex);
                result[i].addParameter(parameterId,groupId,parameterName,"");
                int indexOfParameter = modifiedParameters[i].getIndexOfParameter(new String[]{parameterId, groupId});
                if(indexOfParameter==-1){
                    result[i].setParameterValue(parameterIndex,originalParameters[i].getParameterValue(parameterIndex));
                }else{
                    result[i].setParameterValue(parameterIndex,modifiedParameters[i].getParameterValue(indexOfParameter));
                }
            }

        }

        return result;

    }

    public AutoCalibrationParameterSettings[][] getAutoCalibrationParameters() {
        return ObjectUtils.unsafe(autoCalibrationParameterSettings);
    }

    /**
     * The appliers are built first. An empty grid is created only when the config has calibration
     * observed time series and no grid is passed in; it has one row per model and as many columns
     * as the first original set has parameters (0 by 0 with no models). Otherwise the given grid,
     * possibly null, is kept.
     */
    public MultipleModelModifierTableModel(PiModuleParameters[] originalParameters, PiModuleParameters[] displayedOriginalParameters, PiModuleParameters[] modifiedParameters, MultipleModuleParameterModifierConfig modifierConfig,AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings) {
        this.originalParameters = originalParameters;
        this.displayedOriginalParameters = displayedOriginalParameters;
        this.modifiedParameters = modifiedParameters;
        
        this.modifierConfig = modifierConfig;
        createValidators();
        if(modifierConfig.getCalibrationObservedTimeSeries()!=null && autoCalibrationParameterSettings==null){
            final int parameterCount = originalParameters.length==0?0:originalParameters[0].parameterCount();
            this.autoCalibrationParameterSettings = new AutoCalibrationParameterSettings[originalParameters.length][parameterCount];
        }else{
            this.autoCalibrationParameterSettings = autoCalibrationParameterSettings;
        }
    }

    /**
     * Two passes are needed: every model's appliers must exist before the second pass links them,
     * because inter-model links point at appliers of later models as well.
     */
    private void createValidators() {
        valueAppliersList = new ModuleParameterValueAppliers[modifiedParameters.length];
        for(int i=0;i<modifiedParameters.length;i++){
            ModuleParameterValueAppliers appliers = new ModuleParameterValueAppliers();
            PiModuleParameters parameters = modifiedParameters[i];
            for(int parameterIndex=0;parameterIndex<parameters.parameterCount();parameterIndex++){
                String  parameterId = parameters.getParameterId(parameterIndex);
                String groupId = parameters.getGroupId(parameterIndex);
                ModuleParameterValueApplier applier = new ModuleParameterValueApplier(parameterId, groupId,parameters);
                // Only parameters the config treats as number parameters get a range; the others
                // keep the unbounded defaults.
                if(modifierConfig.isNumberParameterConfig(parameterId)){
                    applier.setMinimumValue(modifierConfig.getMinValue(parameterId));
                    applier.setMaximumValue(modifierConfig.getMaxValue(parameterId));
                }
                appliers.add(applier);
            }

            valueAppliersList[i]=appliers;
        }

        for(int i=0;i<modifiedParameters.length;i++) {
            PiModuleParameters parameters = modifiedParameters[i];
            for (int parameterIndex = 0; parameterIndex < parameters.parameterCount(); parameterIndex++) {
                String parameterId = parameters.getParameterId(parameterIndex);
                ModuleParameterValueApplier moduleParameterValueApplier = valueAppliersList[i].getModuleParameterValueApplier(parameterIndex);
                if (modifierConfig.isNumberParameterConfig(parameterId)) {
                    final String interModelRelation = modifierConfig.getInterModelRelation(parameterId);
                    if (interModelRelation != null) {
                        // An applier has a single preserve type, so when both relations are
                        // configured, the intra-model one, set second, also governs the
                        // inter-model updates.
                        moduleParameterValueApplier.setPreserve_type(getPreserveType(interModelRelation));
                        setInterModelRelation(i, parameterIndex, moduleParameterValueApplier);
                    }

                    final String intraModelRelation = modifierConfig.getIntraModelRelation(parameterId);
                    if (intraModelRelation != null) {
                        moduleParameterValueApplier.setPreserve_type(getPreserveType(intraModelRelation));
                        String relatedModuleParameterId = modifierConfig.getRelatedModuleParameterId(parameterId);
                        setIntraModelRelation(i, valueAppliersList[i].getModuleParameterValueApplier(parameterIndex), relatedModuleParameterId);
                    }
                }
            }
        }
    }

    /**
     * Accepts only the exact strings "preserve ratio" and "preserve difference"; anything else
     * throws RuntimeException while the model is being built.
     */
    private static int getPreserveType(String preserveTypeName) {
        int preserveType;
        if(TextUtils.equals(preserveTypeName,"preserve ratio")){
            preserveType = ModuleParameterValueApplier.PRESERVE_RATIO;
        }else if(TextUtils.equals(preserveTypeName,"preserve difference")){
            preserveType = ModuleParameterValueApplier.PRESERVE_DIFFERENCE;
        }else{
            throw new RuntimeException("invalid preserve type found");
        }
        return preserveType;
    }

    private void setIntraModelRelation(int index, ModuleParameterValueApplier applier, String relatedParameterId) {
        applier.addIntraModelValidator(valueAppliersList[index].getModuleParameterValueApplier(relatedParameterId));
    }

    /**
     * Links to the applier at the same parameter index in every other model; with three models and
     * index 1 of model 0, that is index 1 of models 1 and 2. This relies on all models listing
     * their parameters in the same order.
     */
    private void setInterModelRelation(int index, int parameterIndex, ModuleParameterValueApplier applier) {
        for(int otherIndex=0;otherIndex<valueAppliersList.length;otherIndex++){
            if(index!=otherIndex){
                applier.addInterModelValidator(valueAppliersList[otherIndex].getModuleParameterValueApplier(parameterIndex));
            }
        }
    }

    public int getRowCount() {
        final int userDefinedXYEditorCount = modifierConfig.getUserDefinedXYEditorCount();
        return displayedOriginalParameters[0].parameterCount()+userDefinedXYEditorCount;
    }

    /**
     * For example, 3 models give 7 columns: 0 for the name, 1, 3 and 5 for original values, and 2,
     * 4 and 6 for modified values.
     */
    public int getColumnCount() {
        return displayedOriginalParameters.length*2 + 1;
    }

    public void setValueAt(Object aValue, int row, int column) {
        if(isOriginalColumn(column) || isUserDefinedXYEditorRow(row)){
            return ;
        }

        // Modified column 2 maps to model 0, column 4 to model 1 and column 6 to model 2; the row
        // is used directly as the parameter index.
        final int modelIndex = (column -1) / 2;
        PiModuleParameters parameters = modifiedParameters[modelIndex];
        try {
            if(parameters.isDouble(row) || parameters.isInteger(row)) {
                if (updateRelatedParameters) {
                    final double toValue = MultipleModelParameterEditorUtil.toValue(aValue);
                    try {
                        // A range failure shows a warning and returns before the cell is written,
                        // edited is set or the table is refreshed.
                        valueAppliersList[modelIndex].setValue(row, toValue);
                    } catch (ValidationException e) {
                        JOptionPane.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), e.getMessage(), "invalid user edit", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            }
            // The cell is written with aValue as given, which also happens after the appliers have
            // stored the converted number.
            parameters.setParameterValue(row,aValue);
            edited = true;
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), "This input value is not valid for this cell", "invalid user edit", JOptionPane.WARNING_MESSAGE);

        }
        // Refreshes the whole table because related updates can change cells in other rows and
        // models.
        fireTableDataChanged();
    }

    public boolean isEdited() {
        return edited;
    }

    public Object getValueAt(int row, int column) {
        final int parameterCount = displayedOriginalParameters[0].parameterCount();
        if(isUserDefinedXYEditorRow(row)){
            if(column == 0){
                return null;
            }else {
                // The XY rows follow the parameter rows; with 5 parameters, row 6 shows XY editor
                // config 1. A new button is created on every call.
                final String xAxisParameterId = modifierConfig.getUserDefinedXYEditorConfig(row-parameterCount).getXAxisParameterId();
                return new JButton(xAxisParameterId);
            }
        }
        if (column == 0) {
            final String parameterName = displayedOriginalParameters[0].getParameterName(row);
            // Falls back to the parameter id when the first displayed set has no name for the row.
            if(parameterName!=null){
                return parameterName;
            }
            return displayedOriginalParameters[0].getParameterId(row);
        }
        final int modelIndex = (column-1)/2;
        if (isOriginalColumn(column)) {
            return displayedOriginalParameters[modelIndex].getParameterValue(row);
        }

        return modifiedParameters[modelIndex].getParameterValue(row);
    }

    private boolean isUserDefinedXYEditorRow(int row) {
        return  row>=displayedOriginalParameters[0].parameterCount();
    }

    private static boolean isOriginalColumn(int column) {
        return column % 2 != 0;
    }

    public String getColumnName(int column) {
        if(column==0){
            return "Parameter name";
        }

        if(isOriginalColumn(column)){
            return "original value";
        }

        return "modified value";
    }

    public boolean isCellEditable(int row, int column) {
        if(isOriginalColumn(column)){
            return false;
        }
        // In read-only mode, only the XY button rows and the cells whose displayed original value
        // is a GlobalTableComplexType stay editable.
        if(readOnly){
            if(row>=displayedOriginalParameters[0].parameterCount()){
                return true;
            }
            final int modelIndex = (column-1)/2;
            return displayedOriginalParameters[modelIndex].getParameterValue(row) instanceof GlobalTableComplexType;
        }
        return column != 0;
    }

    public float getParameterMinValue(String parameterId){
        return modifierConfig.getMinValue(parameterId);
    }

    public float getParameterMaxValue(String parameterId){
        return modifierConfig.getMaxValue(parameterId);
    }

    /**
     * The column is mapped to a model the same way as in setValueAt, and the change counts as an
     * edit.
     */
    public void setAutoCalibrationParameterSettingsArray(AutoCalibrationParameterSettings settings, int parameterIndex, int column) {
        final int modelIndex = (column -1) / 2;
        autoCalibrationParameterSettings[modelIndex][parameterIndex]=settings;
        edited = true;
    }

    public AutoCalibrationParameterSettings getAutoCalibrationParameterSettings(int parameterIndex, int column) {
        final int modelIndex = (column -1) / 2;
        return autoCalibrationParameterSettings[modelIndex][parameterIndex];
    }

    /**
     * Replacing the whole grid does not mark the model as edited.
     */
    public void setAutoCalibrationParameterSettingsArray(AutoCalibrationParameterSettings[][] settings) {
        this.autoCalibrationParameterSettings= ObjectUtils.unsafe(settings);
    }

}
