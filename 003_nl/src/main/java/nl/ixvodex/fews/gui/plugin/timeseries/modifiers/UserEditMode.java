/*
 * Works out, from the dialog type and configuration flags, which edit toolbar buttons are shown
 * and whether edit mode or modify mode is active, then mirrors that onto the toolbar. Turning one
 * mode on turns the other off. toggleButtons pushes the selected states to the toolbar and enables
 * the default edit button only in edit mode. The toolbar and listeners given to the constructor
 * are used by every selection query, so they must not be null.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.awt.event.ActionListener;

import nl.ixvodex.fews.castor.types.GraphicalEditEnumStringType;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.util.swing.JToolBarPlus;

public class UserEditMode {

    private boolean showModifyButton;
    private boolean modifyModeActivated = false;
    private boolean showGraphicalEditButton = false;
    private boolean showSaveCancelButtons = false;
    private boolean showRunButton = false;
    private boolean initiallyEnableGraphicalEditButton = false;

    public boolean isInitiallyEnableGraphicalEditButton() {
        return initiallyEnableGraphicalEditButton;
    }

    public boolean isEditOrModifyModeEnabled() {
        // && binds tighter than ||: true in modify mode, or in edit mode when a graphical edit
        // type is configured.
        return isModifyModeActivated() || isEditModeActivated() && graphicalEditEnumStringType != null;
    }
    private GraphicalEditEnumStringType graphicalEditEnumStringType = null;

    /**
     * True when the flag is set or when the modify button is pressed on the toolbar.
     */
    public boolean isUserIsModifying() {
        return userIsModifying || toolBar.isSelected(activateModifyModeListener);
    }

    public void setUserIsModifying(boolean userIsModifying) {
        this.userIsModifying = userIsModifying;
    }

    private boolean userIsModifying = false;
    private boolean showEditButton;
    private boolean editModeActivated = false;
    private ActionListener defaultEditActionListener;
    private ActionListener activateModifyModeListener;
    private ActionListener activateEditModeListener;
    private JToolBarPlus toolBar;
    private boolean enableSaveEditsOnRun=false;

    public boolean isModifyModeActivated() {
        return modifyModeActivated;
    }

    public boolean isEnableSaveEditsOnRun() {
        return enableSaveEditsOnRun;
    }


    /**
     * Turning modify mode off does not turn edit mode back on, so both modes can be off at once.
     */
    public void setModifyModeActivated(boolean modifyModeActivated) {
        this.modifyModeActivated = modifyModeActivated;
        if (modifyModeActivated) {
            this.editModeActivated = false;
        }
        toggleButtons();
    }

    public boolean isModifyButtonSelected() {
        return toolBar.isSelected(activateModifyModeListener);
    }

    public boolean isEditButtonSelected() {
        return toolBar.isSelected(activateEditModeListener);
    }

    /**
     * Only buttons that are shown get their selected state updated; the default edit button is
     * enabled exactly when edit mode is on.
     */
    public void toggleButtons() {
        if (showEditButton)
            toolBar.setSelected(activateEditModeListener, editModeActivated);
        if (showModifyButton)
            toolBar.setSelected(activateModifyModeListener, modifyModeActivated);
        toolBar.setEnabled(defaultEditActionListener, editModeActivated);

    }

    public boolean isEditModeActivated() {
        return editModeActivated;
    }

    /**
     * Turning edit mode on also resets userIsModifying, so isUserIsModifying then depends only on
     * the toolbar button.
     */
    public void setEditModeActivated(boolean editModeActivated) {
        this.editModeActivated = editModeActivated;
        if (editModeActivated) {
            this.modifyModeActivated = false;
            userIsModifying=false;
        }
        toggleButtons();
    }

    public boolean isShowEditButton() {
        return showEditButton;
    }

    public boolean isShowModifyButton() {
        return showModifyButton;
    }

    public boolean isShowGraphicalEditButton() {
        return showGraphicalEditButton;
    }

    public boolean isShowSaveCancelButtons() {
        return showSaveCancelButtons;
    }

    public boolean isShowRunButton() {
        return showRunButton;
    }

    /**
     * The constructor sets the flags without touching the toolbar. For example, CHART with
     * modifyOverridesEdit and modifyCapable makes modify mode active and hides the edit and modify
     * buttons (type is not NONE), but shows graphical edit, save/cancel and run; the graphical
     * edit button starts disabled. TABLE makes edit mode active and hides run.
     * activateModifyModeAlways forces modify mode on for any type, so with TABLE both modes start
     * active.
     */
    public UserEditMode(GraphicalEditEnumStringType graphicalEditEnumStringType, boolean modifyCapable, boolean enableSaveEditsOnRun, boolean modifyOverridesEdit,
                        TimeSeriesDialog.Type type, ActionListener activateModifyModeListener, ActionListener activateEditModeListener,
                        JToolBarPlus toolBar, ActionListener defaultEditActionListener, boolean activateModifyModeAlways) {
        this.activateEditModeListener = activateEditModeListener;
        this.activateModifyModeListener = activateModifyModeListener;
        this.defaultEditActionListener = defaultEditActionListener;
        this.toolBar = toolBar;
        this.graphicalEditEnumStringType = graphicalEditEnumStringType;
        this.enableSaveEditsOnRun= enableSaveEditsOnRun;
        showEditButton = type == TimeSeriesDialog.Type.NONE;
        showModifyButton = modifyOverridesEdit && type == TimeSeriesDialog.Type.NONE && modifyCapable;
        modifyModeActivated = type == TimeSeriesDialog.Type.CHART && modifyOverridesEdit && modifyCapable || activateModifyModeAlways;
        editModeActivated = type == TimeSeriesDialog.Type.TABLE;
        showGraphicalEditButton = modifyModeActivated || showModifyButton || editModeActivated && graphicalEditEnumStringType != null || showEditButton && graphicalEditEnumStringType != null;
        showSaveCancelButtons = modifyModeActivated || editModeActivated || showEditButton || showModifyButton;
        showRunButton = modifyCapable && showSaveCancelButtons && type != TimeSeriesDialog.Type.TABLE;
        initiallyEnableGraphicalEditButton = showGraphicalEditButton && editModeActivated;
    }
}
