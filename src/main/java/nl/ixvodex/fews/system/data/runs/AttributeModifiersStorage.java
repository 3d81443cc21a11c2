/*
 * Declares the backend that loads, stores, updates and deletes attribute modifiers, grouped by
 * their descriptors. AttributeModifiers drives it and receives scan results through ScanCallBack.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;

public interface AttributeModifiersStorage {

    /**
     * Reads the records added or changed since the previous call and reports them through
     * callBack.
     */
    void continueScan(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, long syncTime, boolean isBackup, ScanCallBack callBack) throws Exception;

    void addAll(AttributeModifier[] attributeModifiers) throws Exception;

    void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws Exception;

    void updateExpiryTime(ModifierDescriptor[] modifierDescriptors, long expiryTime) throws Exception;

    void delete(ModifierDescriptor[] modifierDescriptors) throws Exception;

    RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException;

    boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, AttributeModifiers attributeModifiers, boolean isBackup, boolean report) throws Exception;

    /**
     * Used by continueScan to look up an existing modifier, to report a new one or an added value,
     * and to set single values by value index.
     */
    interface ScanCallBack {
        @Nullable
        AttributeModifier get(String locationId, String attributeId, SystemActivityDescriptor systemActivityDescriptor, int modifierId);

        void foundNew(AttributeModifier attributeModifier);

        void valueAdded(AttributeModifier attributeModifier);

        /**
         * The default setters store the value only; an implementer can override them to also track
         * the change.
         */
        default void setNumber(AttributeModifier attributeModifier, int valueId, double number) {
            attributeModifier.setNumber(valueId, number);
        }

        default void setDateTime(AttributeModifier attributeModifier, int valueId, long dateTime) {
            attributeModifier.setDateTime(valueId, dateTime);
        }

        default void setText(AttributeModifier attributeModifier, int valueId, String text) {
            attributeModifier.setText(valueId, text);
        }

        default void setBoolean(AttributeModifier attributeModifier, int valueId, boolean bool) {
            attributeModifier.setBoolean(valueId, bool);
        }
    }
}
