/*
 * Builds the cell matrix for the what-if template table, with one row per table-model row and one
 * column per what-if. A modifier-type row gets the first matching modifier, or
 * ModifierDescriptor.NONE if none matches. A template row gets descriptions on matrix row 0 and
 * blanks elsewhere. A property row gets each what-if's typed property, and config-file properties
 * are turned into displayed names through WhatIfTemplateConfigFile; cells that no branch fills
 * stay null.
 */
package nl.ixvodex.fews.gui.plugin.whatif.model.table;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateBooleanValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateDateTimeValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateDoubleValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateIntValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateStringValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Properties;

public final class WhatIfTemplateModelValueArrayFactory {
    private WhatIfTemplateModelValueArrayFactory() {
    }

    /**
     * The template branch runs after modifier filling and overwrites those cells when a row has
     * both. Property values are read only for rows without a template.
     */
    public static Object[][] createValueMatrix(ActiveConfigFiles configFiles, List<WhatIfTemplateTableModelRow> rows, List<WhatIf> whatIfs, Modifier[] modifiers) {
        Object[][] values = new Object[rows.size()][];
        for (int row = 0; row < rows.size(); row++) {
            values[row] = new Object[whatIfs.size()];
            WhatIfTemplateTableModelRow tableModelRow = rows.get(row);

            if (tableModelRow.getModifierType() != null) {
                addValuesForModifiers(whatIfs, modifiers, tableModelRow, row, values);
            }
            if (tableModelRow.getWhatIfTemplate() != null) {
                addValuesForWhatIfTemplate(whatIfs, values, row);
            } else if (tableModelRow.getWhatIfProperty() != null) {
                addValuesForWhatIfProperty(configFiles, whatIfs, values, row, tableModelRow);
            }
        }
        return values;
    }

    private static void addValuesForModifiers(List<WhatIf> whatIfs, Modifier[] modifiers, WhatIfTemplateTableModelRow tableModelRow, int row, Object[][] values) {
        for (int column = 0; column < whatIfs.size(); column++) {
            WhatIf wi = whatIfs.get(column);

            List<Modifier> modifiersForWhatIfTmp = getModifiersForWhatIf(modifiers, tableModelRow.getModifierType(), wi);
            // The first match in array order wins, and later matches for the same what-if are not
            // shown.
            values[row][column] = modifiersForWhatIfTmp.isEmpty() ? ModifierDescriptor.NONE : modifiersForWhatIfTmp.get(0);
        }
    }

    /**
     * The editor type is compared by identity and unbound modifiers are dropped. What-ifs are then
     * compared by id with equals, so separate objects for the same what-if still match.
     */
    public static List<Modifier> getModifiersForWhatIf(Modifier[] modifiers, ModifierType modifierType, WhatIf wi) {
        return Arrays
                .stream(modifiers)
                .filter(modifier -> modifier.getModifierEditorType() == modifierType)
                .filter(modifier -> modifier.getDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE)
                .filter(modifier -> {
                    WhatIfScenarioDescriptor whatIfScenarioDescriptor = modifier.getDescriptor().getWhatIfScenarioDescriptor();
                    return whatIfScenarioDescriptor.hasWhatIf() && whatIfScenarioDescriptor.getWhatIf().getId().equals(wi.getId());
                })
                .collect(Collectors.toList());
    }

    private static void addValuesForWhatIfProperty(ActiveConfigFiles configFiles, List<WhatIf> whatIfs, Object[][] values, int row, WhatIfTemplateTableModelRow tableModelRow) {
        WhatIfProperty property = tableModelRow.getWhatIfProperty();
        if (property == null) {
            return;
        }

        String id = property.getId();
        WhatIfTemplateValueType valueType = property.getValueType();

        // The first instanceof that matches picks the getter, and enumerations are read as
        // strings. A value type that no branch handles leaves the cell null.
        for (int column = 0; column < whatIfs.size(); column++) {
            Properties properties = whatIfs.get(column).getProperties();
            if (valueType instanceof WhatIfTemplateIntValueType) {
                values[row][column] = properties.getInt(id);
            } else if (valueType instanceof WhatIfTemplateDoubleValueType) {
                values[row][column] = properties.getDouble(id);
            } else if (valueType instanceof WhatIfTemplateBooleanValueType) {
                values[row][column] = properties.getBool(id);
            } else if (valueType instanceof WhatIfTemplateStringValueType) {
                values[row][column] = properties.getString(id);
            } else if (valueType instanceof WhatIfTemplateDateTimeValueType) {
                values[row][column] = properties.getDateTime(id);
            } else if (valueType instanceof WhatIfTemplateValueEnumeration) {
                values[row][column] = properties.getString(id);
            } else if (valueType instanceof WhatIfTemplateConfigFileType) {

                WhatIfTemplateConfigFileType configFileType = (WhatIfTemplateConfigFileType) valueType;

                String propertyValue = getPropertyValue(configFiles, id, configFileType, properties, configFileType);
                values[row][column] = propertyValue;
            }
        }
    }

    /**
     * A null or empty stored value falls back to the first displayed name in the map, which
     * follows the file-list order, or to "" if there are no files. A stored name is shown with its
     * pattern text removed. The caller passes the same object for both config-file-type
     * parameters.
     */
    private static String getPropertyValue(ActiveConfigFiles configFiles, String id, WhatIfTemplateConfigFileType configFileType, Properties properties, WhatIfTemplateConfigFileType configFileType2) {
        String configFileNameVal = properties.getString(id);
        String result;
        if (configFileNameVal == null || configFileNameVal.isEmpty()) {
            Map<String, WhatIfTemplateConfigFile> configFileMap = WhatIfTemplateConfigFile.getConfigFileMap(configFiles, configFileType2);
            if (configFileMap.isEmpty()) {
                result = "";
            } else {
                result = configFileMap.keySet().iterator().next();
            }
        } else {
            result = WhatIfTemplateConfigFile.convertToDisplayedConfigFileName(properties.getString(id), configFileType);
        }
        return result;
    }

    private static void addValuesForWhatIfTemplate(List<WhatIf> whatIfs, Object[][] values, int row) {
        for (int column = 0; column < whatIfs.size(); column++) {
            // This tests the matrix row index, not the row kind, so descriptions appear only when
            // the template row comes first. A description equal to "template", ignoring case, is
            // shown blank.
            if (row == 0) {
                String whatIfDescription = whatIfs.get(column).getDescription();
                values[row][column] = whatIfDescription.equalsIgnoreCase("template") ? "" : whatIfDescription;
            } else {
                values[row][column] = "";
            }
        }
    }
}
