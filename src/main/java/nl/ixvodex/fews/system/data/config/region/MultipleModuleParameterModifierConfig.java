/*
 * Per-parameter settings for a modifier editor, held in two maps keyed by parameter id: numeric
 * bounds and relations in one, table axis labels and column names in the other. Together with
 * these maps it keeps the XY editor definitions, the display order, the hidden ids, a flag and two
 * calibration time-series filters. The add and set methods fill it in and the getters then query
 * it by parameter id. An id with no entry gives null, false or an infinite bound instead of an
 * error, so an unconfigured numeric parameter is treated as unbounded.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MultipleModuleParameterModifierConfig implements ModifierTypeConfig {
    /**
     * A second add call for the same id replaces the earlier entry, because put overwrites it. An
     * id may also have both a number entry and a table entry, independently of each other.
     */
    private final Map<String, NumberParameterConfig> numberParameters = new HashMap<>();
    private final Map<String, TableParameterConfig> tableParameters = new HashMap<>();
    /**
     * Kept in insertion order and read back by index. Duplicate parameter ids are kept as separate
     * editors.
     */
    private final ArrayList<UserDefinedXYEditor> userDefinedXYEditors = new ArrayList<>();
    /**
     * The setter stores the caller's list itself rather than a copy, so later changes the caller
     * makes to that list show through here.
     */
    private ArrayList<String> preferredDisplayOrder = new ArrayList<>();
    private ArrayList<String> hideParameters = new ArrayList<>();
    private boolean useAttributeModifiers = false;
    private TimeSeriesFilter calibrationObservedTimeSeries;
    private TimeSeriesFilter calibrationSimulationTimeSeries;

    public boolean isUseAttributeModifiers(){ return useAttributeModifiers;}

    public void setUseAttributeModifiers(boolean useAttributeModifiers){ this.useAttributeModifiers = useAttributeModifiers; }

    /**
     * Matches by equals; the empty default list hides nothing.
     */
    public boolean isHiddenParameter(String parameterId) { return hideParameters.contains(parameterId); }

    public void setHideParameters(ArrayList<String> hideParameters) {this.hideParameters = hideParameters;}

    public void setPreferredDisplayOrder(ArrayList<String> preferredDisplayOrder) {this.preferredDisplayOrder = preferredDisplayOrder; }

    public int getPreferredOrderSize() {return this.preferredDisplayOrder.size(); }

    /**
     * index must lie in 0..getPreferredOrderSize()-1, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public String getPreferredOrder(int index) {return this.preferredDisplayOrder.get(index); }

    /**
     * Returns null both for an id without a table entry and for an entry stored with a null label;
     * callers cannot tell these apart.
     */
    public String getYAxisLabel(String parameterId){ if(tableParameters.containsKey(parameterId)) return tableParameters.get(parameterId).getYAxisLabel(); else return null; }

    public boolean getSwitchAxis(String parameterId){ if(tableParameters.containsKey(parameterId)) return tableParameters.get(parameterId).switchAxis; else return false; }

    public String getXAxisLabel(String parameterId){ if(tableParameters.containsKey(parameterId)) return tableParameters.get(parameterId).getXAxisLabel(); else return  null; }

    /**
     * Returns the stored array itself, so changes made to it by a caller alter this config.
     */
    public String[] getColumnNames(String parameterId){ if(tableParameters.containsKey(parameterId)) return tableParameters.get(parameterId).columnNames; else return null; }

    public boolean isNumberParameterConfig(String parameterId) { return numberParameters.containsKey(parameterId); }

    /**
     * For example, with no entry for "k" the minimum is -Infinity and getMaxValue gives +Infinity,
     * so every finite value passes a min/max check.
     */
    public float getMinValue(String parameterId) {NumberParameterConfig config = numberParameters.get(parameterId); if(config != null) return config.getMinValue(); else return Float.NEGATIVE_INFINITY;}

    public float getMaxValue(String parameterId) {NumberParameterConfig config = numberParameters.get(parameterId); if(config != null) return config.getMaxValue(); else return Float.POSITIVE_INFINITY;}

    /**
     * Null both for an unknown id and for an entry whose relation was stored as null.
     */
    public String getInterModelRelation(String parameterId){if(!numberParameters.containsKey(parameterId)) return null; else return numberParameters.get(parameterId).getInterModelRelation();}

    public String getIntraModelRelation(String parameterId){if(!numberParameters.containsKey(parameterId)) return null; else return numberParameters.get(parameterId).getIntraModelRelation();}

    public String getRelatedModuleParameterId(String parameterId){if(!numberParameters.containsKey(parameterId)) return null; else return numberParameters.get(parameterId).getRelatedModuleParameterId();}

    public int getUserDefinedXYEditorCount(){ return this.userDefinedXYEditors.size(); }

    /**
     * Same bounds rule as getPreferredOrder: 0..getUserDefinedXYEditorCount()-1.
     */
    public UserDefinedXYEditor getUserDefinedXYEditorConfig(int index){ return userDefinedXYEditors.get(index); }

    public void setCalibrationObservedTimeSeries(TimeSeriesFilter calibrationObservedTimeSeries) { this.calibrationObservedTimeSeries = calibrationObservedTimeSeries; }

    public TimeSeriesFilter getCalibrationObservedTimeSeries() { return this.calibrationObservedTimeSeries; }

    public void setCalibrationSimulationTimeSeries(TimeSeriesFilter calibrationSimulationTimeSeries) { this.calibrationSimulationTimeSeries = calibrationSimulationTimeSeries; }

    public TimeSeriesFilter getCalibrationSimulationTimeSeries() { return this.calibrationSimulationTimeSeries; }

    /**
     * The outer class reads the package-private switchAxis and columnNames fields directly, and
     * reads the labels through the getters.
     */
    private static final class TableParameterConfig {
        String xAxisLabel;
        String yAxisLabel;
        boolean switchAxis;
        String[] columnNames;

        private TableParameterConfig(String xAxisLabel, String yAxisLabel, String[] columnNames, boolean switchAxis) {
            this.xAxisLabel = xAxisLabel;
            this.yAxisLabel = yAxisLabel;
            this.columnNames = columnNames;
            this.switchAxis = switchAxis;
        }

        public String getXAxisLabel() {return xAxisLabel;}

        public String getYAxisLabel() {return yAxisLabel;}

    }

    private static final class NumberParameterConfig {
        /**
         * The constructor always overwrites these initial infinities, so the stored bounds are
         * exactly those passed to addNumberParameterConfig.
         */
        private float minValue = Float.NEGATIVE_INFINITY;
        private float maxValue = Float.POSITIVE_INFINITY;
        private final String interModelRelation;
        private final String intraModelRelation;
        private final String relatedModuleParameterId;

        private NumberParameterConfig(float minValue, float maxValue, String interModelRelation, String intraModelRelation, String relatedModuleParameterId) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.interModelRelation = interModelRelation;
            this.intraModelRelation = intraModelRelation;
            this.relatedModuleParameterId = relatedModuleParameterId;
        }

        public float getMinValue(){return minValue;}

        public float getMaxValue(){return maxValue;}

        public String getInterModelRelation(){return interModelRelation;}

        public String getIntraModelRelation(){return intraModelRelation;}

        public String getRelatedModuleParameterId(){return relatedModuleParameterId;}
    }

    public void addUserDefinedXYEditorConfig(String parameterId, String name, double x, double y, double step, boolean editable, String xLabel, String yLabel, String title){
        // editable is passed last to the UserDefinedXYEditor constructor, after title, although it
        // comes before the labels in this method's own parameter list.
        UserDefinedXYEditor editor = new UserDefinedXYEditor(parameterId, name, x, y, step, xLabel, yLabel, title, editable);
        userDefinedXYEditors.add(editor);
    }

    public void addTableParameterConfig(String parameterId, String xAxisLabel, String yAxisLabel, String[] columnNames, boolean switchAxis) {
        TableParameterConfig config = new TableParameterConfig(xAxisLabel, yAxisLabel, columnNames, switchAxis);
        tableParameters.put(parameterId, config);
    }

    public void addNumberParameterConfig(String parameterId, float minValue, float maxValue, String interModelRelation, String intraModelRelation, String relatedModuleParameterId) {
        NumberParameterConfig config = new NumberParameterConfig(minValue, maxValue, interModelRelation, intraModelRelation, relatedModuleParameterId);
        numberParameters.put(parameterId, config);
    }

    /**
     * True exactly when addTableParameterConfig was called for this id; the table getters above
     * make the same check.
     */
    public boolean containsCustomTableEditor(String parameterId){
        return tableParameters.containsKey(parameterId);
    }

}
