/*
 * Carries the three alternative contents a panel choice can hold (a scenario selector, a value
 * editor or a time editor), each starting null. The matching descriptor marks them as a choice, so
 * the binding treats them as alternatives; these setters do not stop more than one being set.
 */
package nl.ixvodex.fews.castor;

public class PanelChoiceItem implements java.io.Serializable {

    private TaskRunDialogScenarioSelectorComplexType _scenarioSelect;
    private TaskRunDialogValueEditorComplexType _valueEdit;
    private TaskRunDialogTimeEditorComplexType _timeEdit;

    public PanelChoiceItem() {
        super();
    }

    public TaskRunDialogScenarioSelectorComplexType getScenarioSelect() {
        return this._scenarioSelect;
    }

    public TaskRunDialogTimeEditorComplexType getTimeEdit() {
        return this._timeEdit;
    }

    public TaskRunDialogValueEditorComplexType getValueEdit() {
        return this._valueEdit;
    }

    public void setScenarioSelect(TaskRunDialogScenarioSelectorComplexType scenarioSelect) {
        this._scenarioSelect = scenarioSelect;
    }

    public void setTimeEdit(TaskRunDialogTimeEditorComplexType timeEdit) {
        this._timeEdit = timeEdit;
    }

    public void setValueEdit(TaskRunDialogValueEditorComplexType valueEdit) {
        this._valueEdit = valueEdit;
    }

}
