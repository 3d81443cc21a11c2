package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ModifiersSelectionEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/** Modifier display configuration */
@SuppressWarnings("serial")
public class ModifierDisplayComplexType implements java.io.Serializable {

    /**
     * Field _dropDownMenuDisplayOrder.
     */
    private DropDownMenuModifierDisplayOrderComplexType _dropDownMenuDisplayOrder;

    /**
     * Field _createModifierButtons.
     */
    private CreateModifierButtonsComplexType _createModifierButtons;

    /**
     * Field _showImportButton.
     */
    private boolean _showImportButton = true;

    /**
     * keeps track of state for field: _showImportButton.
     */
    private boolean _has_showImportButton;

    /**
     * Field _showExportButton.
     */
    private boolean _showExportButton = true;

    /**
     * keeps track of state for field: _showExportButton.
     */
    private boolean _has_showExportButton;

    /**
     * Field _rollbackModifierAfterDelete.
     */
    private boolean _rollbackModifierAfterDelete = true;

    /**
     * keeps track of state for field: _rollbackModifierAfterDelete.
     */
    private boolean _has_rollbackModifierAfterDelete;

    /**
     * Field _showCreateModifierButton.
     */
    private boolean _showCreateModifierButton = true;

    /**
     * keeps track of state for field: _showCreateModifierButton.
     */
    private boolean _has_showCreateModifierButton;

    /**
     * Field _showApplyToButton.
     */
    private boolean _showApplyToButton = true;

    /**
     * keeps track of state for field: _showApplyToButton.
     */
    private boolean _has_showApplyToButton;

    /**
     * Field _showReRunButton.
     */
    private boolean _showReRunButton = true;

    /**
     * keeps track of state for field: _showReRunButton.
     */
    private boolean _has_showReRunButton;

    /**
     * Field _modifiersSelection.
     */
    private ModifiersSelectionEnumStringType _modifiersSelection;

    /**
     * Field _timeSeriesModifiersDisplayConfig.
     */
    private TimeSeriesModifiersDisplayConfigComplexType _timeSeriesModifiersDisplayConfig;

    /**
     * Method deleteRollbackModifierAfterDelete.
     */
    public void deleteRollbackModifierAfterDelete() {
        // Clears only the has flag; the value keeps whatever was last set. After
        // setRollbackModifierAfterDelete(false) and this call, hasRollbackModifierAfterDelete() is
        // false while getRollbackModifierAfterDelete() still returns false, not the default true.
        this._has_rollbackModifierAfterDelete = false;
    }

    /**
     * Method deleteShowApplyToButton.
     */
    public void deleteShowApplyToButton() {
        // Same rule as the other delete methods: the flag is cleared but the last value stays.
        this._has_showApplyToButton = false;
    }

    /**
     * Method deleteShowCreateModifierButton.
     */
    public void deleteShowCreateModifierButton() {
        this._has_showCreateModifierButton = false;
    }

    /**
     * Method deleteShowExportButton.
     */
    public void deleteShowExportButton() {
        this._has_showExportButton = false;
    }

    /**
     * Method deleteShowImportButton.
     */
    public void deleteShowImportButton() {
        this._has_showImportButton = false;
    }

    /**
     * Method deleteShowReRunButton.
     */
    public void deleteShowReRunButton() {
        this._has_showReRunButton = false;
    }

    /**
     * Returns the value of field 'createModifierButtons'.
     * 
     * @return the value of field 'CreateModifierButtons'.
     */
    public CreateModifierButtonsComplexType getCreateModifierButtons() {
        return this._createModifierButtons;
    }

    /**
     * Returns the value of field 'dropDownMenuDisplayOrder'.
     * 
     * @return the value of field 'DropDownMenuDisplayOrder'.
     */
    public DropDownMenuModifierDisplayOrderComplexType getDropDownMenuDisplayOrder() {
        return this._dropDownMenuDisplayOrder;
    }

    /**
     * Returns the value of field 'modifiersSelection'.
     * 
     * @return the value of field 'ModifiersSelection'.
     */
    public ModifiersSelectionEnumStringType getModifiersSelection() {
        // Null when never set. Unlike the boolean fields there is no separate has flag, so null is
        // the only sign of absence.
        return this._modifiersSelection;
    }

    /**
     * Returns the value of field 'rollbackModifierAfterDelete'.
     * 
     * @return the value of field 'RollbackModifierAfterDelete'.
     */
    public boolean getRollbackModifierAfterDelete() {
        // Returns the value whether or not it was set. A fresh object gives true, the field
        // initialiser, so callers that need to tell a default from an explicit true must ask
        // hasRollbackModifierAfterDelete().
        return this._rollbackModifierAfterDelete;
    }

    /**
     * Returns the value of field 'showApplyToButton'.
     * 
     * @return the value of field 'ShowApplyToButton'.
     */
    public boolean getShowApplyToButton() {
        return this._showApplyToButton;
    }

    /**
     * Returns the value of field 'showCreateModifierButton'.
     * 
     * @return the value of field 'ShowCreateModifierButton'.
     */
    public boolean getShowCreateModifierButton() {
        return this._showCreateModifierButton;
    }

    /**
     * Returns the value of field 'showExportButton'.
     * 
     * @return the value of field 'ShowExportButton'.
     */
    public boolean getShowExportButton() {
        return this._showExportButton;
    }

    /**
     * Returns the value of field 'showImportButton'.
     * 
     * @return the value of field 'ShowImportButton'.
     */
    public boolean getShowImportButton() {
        return this._showImportButton;
    }

    /**
     * Returns the value of field 'showReRunButton'.
     * 
     * @return the value of field 'ShowReRunButton'.
     */
    public boolean getShowReRunButton() {
        return this._showReRunButton;
    }

    /**
     * Returns the value of field 'timeSeriesModifiersDisplayConfig'.
     * 
     * @return the value of field 'TimeSeriesModifiersDisplayConfig'.
     */
    public TimeSeriesModifiersDisplayConfigComplexType getTimeSeriesModifiersDisplayConfig() {
        return this._timeSeriesModifiersDisplayConfig;
    }

    /**
     * Method hasRollbackModifierAfterDelete.
     * 
     * @return true if the field 'rollbackModifierAfterDelete' has been set
     */
    public boolean hasRollbackModifierAfterDelete() {
        // Only a setter makes this true. Reading the getter or relying on the initial default does
        // not.
        return this._has_rollbackModifierAfterDelete;
    }

    /**
     * Method hasShowApplyToButton.
     * 
     * @return true if the field 'showApplyToButton' has been set
     */
    public boolean hasShowApplyToButton() {
        return this._has_showApplyToButton;
    }

    /**
     * Method hasShowCreateModifierButton.
     * 
     * @return true if the field 'showCreateModifierButton' has been set
     */
    public boolean hasShowCreateModifierButton() {
        return this._has_showCreateModifierButton;
    }

    /**
     * Method hasShowExportButton.
     * 
     * @return true if the field 'showExportButton' has been set
     */
    public boolean hasShowExportButton() {
        return this._has_showExportButton;
    }

    /**
     * Method hasShowImportButton.
     * 
     * @return true if the field 'showImportButton' has been set
     */
    public boolean hasShowImportButton() {
        return this._has_showImportButton;
    }

    /**
     * Method hasShowReRunButton.
     * 
     * @return true if the field 'showReRunButton' has been set
     */
    public boolean hasShowReRunButton() {
        return this._has_showReRunButton;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false; other exceptions propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Declares ValidationException because the Castor marshaller can validate the object
        // before writing it.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'createModifierButtons'.
     * 
     * @param createModifierButtons
     *            the value of field 'createModifierButtons'.
     */
    public void setCreateModifierButtons(final CreateModifierButtonsComplexType createModifierButtons) {
        this._createModifierButtons = createModifierButtons;
    }

    /**
     * Sets the value of field 'dropDownMenuDisplayOrder'.
     * 
     * @param dropDownMenuDisplayOrder
     *            the value of field 'dropDownMenuDisplayOrder'.
     */
    public void setDropDownMenuDisplayOrder(
            final DropDownMenuModifierDisplayOrderComplexType dropDownMenuDisplayOrder) {
        this._dropDownMenuDisplayOrder = dropDownMenuDisplayOrder;
    }

    /**
     * Sets the value of field 'modifiersSelection'.
     * 
     * @param modifiersSelection
     *            the value of field
     *            'modifiersSelection'.
     */
    public void setModifiersSelection(final ModifiersSelectionEnumStringType modifiersSelection) {
        this._modifiersSelection = modifiersSelection;
    }

    /**
     * Sets the value of field 'rollbackModifierAfterDelete'.
     * 
     * @param rollbackModifierAfterDelete
     *            the value of field 'rollbackModifierAfterDelete'.
     */
    public void setRollbackModifierAfterDelete(final boolean rollbackModifierAfterDelete) {
        this._rollbackModifierAfterDelete = rollbackModifierAfterDelete;
        // Marks the field as set even when the value equals the default true, so an explicit true
        // stays distinguishable from an unset one.
        this._has_rollbackModifierAfterDelete = true;
    }

    /**
     * Sets the value of field 'showApplyToButton'.
     * 
     * @param showApplyToButton
     *            the value of field 'showApplyToButton'.
     */
    public void setShowApplyToButton(final boolean showApplyToButton) {
        this._showApplyToButton = showApplyToButton;
        this._has_showApplyToButton = true;
    }

    /**
     * Sets the value of field 'showCreateModifierButton'.
     * 
     * @param showCreateModifierButton
     *            the value of field 'showCreateModifierButton'.
     */
    public void setShowCreateModifierButton(final boolean showCreateModifierButton) {
        this._showCreateModifierButton = showCreateModifierButton;
        this._has_showCreateModifierButton = true;
    }

    /**
     * Sets the value of field 'showExportButton'.
     * 
     * @param showExportButton
     *            the value of field 'showExportButton'.
     */
    public void setShowExportButton(final boolean showExportButton) {
        this._showExportButton = showExportButton;
        this._has_showExportButton = true;
    }

    /**
     * Sets the value of field 'showImportButton'.
     * 
     * @param showImportButton
     *            the value of field 'showImportButton'.
     */
    public void setShowImportButton(final boolean showImportButton) {
        this._showImportButton = showImportButton;
        this._has_showImportButton = true;
    }

    /**
     * Sets the value of field 'showReRunButton'.
     * 
     * @param showReRunButton
     *            the value of field 'showReRunButton'.
     */
    public void setShowReRunButton(final boolean showReRunButton) {
        this._showReRunButton = showReRunButton;
        this._has_showReRunButton = true;
    }

    /**
     * Sets the value of field 'timeSeriesModifiersDisplayConfig'.
     * 
     * @param timeSeriesModifiersDisplayConfig
     *            the value of field 'timeSeriesModifiersDisplayConfig'.
     */
    public void setTimeSeriesModifiersDisplayConfig(
            final TimeSeriesModifiersDisplayConfigComplexType timeSeriesModifiersDisplayConfig) {
        // A null argument is stored as is and leaves the element absent.
        this._timeSeriesModifiersDisplayConfig = timeSeriesModifiersDisplayConfig;
    }

    /**
     * Method unmarshalModifierDisplayComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ModifierDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ModifierDisplayComplexType unmarshalModifierDisplayComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Any boolean missing from the document keeps its default of true with its has flag false,
        // because no setter is called for it.
        return (nl.ixvodex.fews.castor.ModifierDisplayComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModifierDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation is driven by the descriptor registered for this class, not by checks in this
        // file.
        validator.validate(this);
    }
}
