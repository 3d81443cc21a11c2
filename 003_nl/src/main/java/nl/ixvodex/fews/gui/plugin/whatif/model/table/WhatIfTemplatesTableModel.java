/*
 * Backs a Swing table that shows what-if scenarios against the template that defines them, and
 * lets the user edit one of them. Rows come from the template: a header row, its property rows and
 * its modifier-type rows, then the same for each referenced template. Columns are a label column
 * plus one column per what-if. updateModel or startCreatingNewWhatIf loads a template and
 * what-ifs, and each then calls updateWhatIfs, which rebuilds the value matrix and fires a
 * structure change. Cell edits go into that matrix, and getWhatIf, getNewModifiers and
 * getModifierTypesWithoutModifier read them back from the first what-if column, which holds the
 * editable what-if when there is one.
 */
package nl.ixvodex.fews.gui.plugin.whatif.model.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateBooleanValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateDateTimeValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateDoubleValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateIntValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateStringValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfTemplatesTableModel extends AbstractTableModel
{
    private static final Logger log = LogManager.getLogger();

    private final ActiveConfigFiles activeConfigFiles;
    private final WhatIfTemplates whatIfTemplates;
    private WhatIfTemplate whatIfTemplate = null;
    private final List<WhatIfTemplateTableModelRow> rows = new ArrayList<>();
    /**
     * updateWhatIfs sets the flag to true only for the editable what-if, which it always puts
     * first. isCellEditable and isColumnEnabled read this flag to decide whether a column can be
     * edited.
     */
    private final List<Box<Boolean, WhatIf>> whatIfs = new ArrayList<>(); // first object in box indicates if whatIf is editable
    private WhatIf editableWhatIf = null;
    private WhatIfScenarioDescriptor editableWhatIfDescriptor = null;
    /**
     * Because this is a HashSet, read-only columns appear in its iteration order, not in the order
     * the caller passed them.
     */
    private final Set<WhatIf> viewableWhatIfs = new HashSet<>();
    /**
     * Indexed as [row][what-if column], so table column c maps to index c - 1. Its row order must
     * match rows and its column order must match whatIfs, which holds as long as it is rebuilt
     * only in updateWhatIfs.
     */
    private Object[][] values = Clasz.objectArrays.emptyArray();
    private Supplier<Modifier[], DataStoreException> modifiersSupplier;

    public WhatIfTemplatesTableModel(ActiveConfigFiles activeConfigFiles,
                                     WhatIfTemplates whatIfTemplates,
                                     Supplier<Modifier[], DataStoreException> modifiersSupplier)
    {
        this.activeConfigFiles = activeConfigFiles;
        this.whatIfTemplates = whatIfTemplates;
        this.modifiersSupplier = modifiersSupplier;
    }

    /**
     * Scans only the first what-if column. Each modifier-type row whose cell is not
     * ModifierDescriptor.NONE is cast to Modifier, so the matrix factory must put Modifier objects
     * or NONE in those cells. Equal modifiers collapse into one set entry.
     */
    public Set<Modifier> getNewModifiers()
    {
        Set<Modifier> modifiers = new HashSet<>();
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.get(i).getModifierType() != null)
            {
                if (values[i][0] != ModifierDescriptor.NONE)
                {
                    modifiers.add((Modifier) values[i][0]);
                }
            }
        }
        return modifiers;
    }

    /**
     * Returns the modifier types whose first-column cell is exactly NONE, so with getNewModifiers
     * it splits every modifier row into one of two groups.
     */
    public Set<ModifierType> getModifierTypesWithoutModifier()
    {
        Set<ModifierType> modifierTypes = new HashSet<>();
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.get(i).getModifierType() != null)
            {
                if (values[i][0] == ModifierDescriptor.NONE)
                {
                    modifierTypes.add(rows.get(i).getModifierType());
                }
            }
        }
        return modifierTypes;
    }

    /**
     * On a DataStoreException it logs and returns an empty array, so updateWhatIfs still builds a
     * matrix, just with no modifiers to offer.
     */
    public Modifier[] getModifiersForSelectedSegment()
    {
        try
        {
            return modifiersSupplier.get();
        }
        catch (DataStoreException e)
        {
            log.error(e);
            log.error("An error was thrown when trying to get the modifiers for the selected segment");
        }
        return new Modifier[0];
    }

    public WhatIfTemplateTableModelRow getRow(int rowIndex)
    {
        return rows.get(rowIndex);
    }

    /**
     * Keeps activeConfigFiles, whatIfTemplates and the supplier, so the model can be loaded again.
     * The structure-changed event makes the table drop its what-if columns.
     */
    public void clear()
    {
        whatIfTemplate = null;
        editableWhatIf = null;
        editableWhatIfDescriptor = null;
        whatIfs.clear();
        viewableWhatIfs.clear();
        rows.clear();
        values = Clasz.objectArrays.emptyArray();
        fireTableStructureChanged();
    }

    /**
     * Appends rows in the order header, properties, modifiers, and never clears rows first, so the
     * caller must clear them. It does not follow the template's own references.
     */
    private void addRowsFromTemplate(WhatIfTemplate template)
    {
        // add template header row
        final WhatIfTemplateTableModelRow templateRow = WhatIfTemplateTableModelRow.clasz.newBuilder()
                .setWhatIfTemplate(template)
                .build();
        rows.add(templateRow);

        // add property rows for each property of current template
        template.getWhatIfProperties().forEach(property ->
        {
            // add rows for whatif properties
            final WhatIfTemplateTableModelRow propertyRow = WhatIfTemplateTableModelRow.clasz.newBuilder()
                    .setWhatIfProperty(property)
                    .build();
            rows.add(propertyRow);
        });

        // add modifier rows
        template.getModifiers().forEach(modifierType ->
        {
            // add rows for modifier types
            final WhatIfTemplateTableModelRow modifierRow = WhatIfTemplateTableModelRow.clasz.newBuilder()
                    .setModifierType(modifierType)
                    .build();
            rows.add(modifierRow);
        });
    }

    // TableModel implementation

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        // For example, one editable and two read-only what-ifs give 1 + 3 = 4 columns.
        return 1 + whatIfs.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The label comes from whichever reference the row holds, checking the modifier type
        // first, then the template, then the property.
        if (columnIndex == 0)
        {
            WhatIfTemplateTableModelRow row = rows.get(rowIndex);

            if (row.getModifierType() != null)
            {
                return row.getModifierType().getName();
            }

            if (row.getWhatIfTemplate() != null)
            {
                return row.getWhatIfTemplate().getName();
            }

            if (row.getWhatIfProperty() != null)
            {
                return row.getWhatIfProperty().getName();
            }

            // should not be possible
            return "";
        }

        // The offset of one is needed because values has no label column.
        return values[rowIndex][columnIndex - 1];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return Object.class;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        if (columnIndex == 0)
        {
            return "Property";
        }

        // getObject1 is the WhatIf held in the box, so each what-if column is headed by its
        // what-if's name.
        return whatIfs.get(columnIndex - 1).getObject1().getName();
    }

    /**
     * Requires editableWhatIf to be set, which startCreatingNewWhatIf or a single-descriptor
     * updateModel does. A what-if built from bare template defaults has the id "template" and gets
     * no parent. Any other what-if becomes the parent of the new one.
     */
    public WhatIf getWhatIf(final String name, final String description)
    {
        final WhatIf.Builder builder = new WhatIf.Builder();

        builder.setProperties(getWhatIfProperties());

        if (!editableWhatIf.getId().equals("template"))
        {
            builder.setParentId(editableWhatIf.getId());
        }

        // Creation time is rounded to whole seconds by DateUtils.
        final long currentTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        builder.setCreationTime(currentTime);
        builder.setTemplateId(editableWhatIf.getTemplateId());
        builder.setName(name);
        builder.setDescription(description);
        builder.setUserId(editableWhatIf.getUserId());

        // When an existing descriptor is being edited, its own id and parent id replace the parent
        // set above, and build() is used. New what-ifs use buildTemplate() instead.
        if (editableWhatIfDescriptor != null)
        {
            builder.setId(editableWhatIf.getId());
            builder.setParentId(editableWhatIf.getParentId());
            return builder.build();
        }
        return builder.buildTemplate();
    }

    /**
     * Reads each property row from the first what-if column. The casts require the matrix to hold
     * an Integer, Double, Boolean or Long for those value types. Config-file values are turned
     * back into config file names, and every other type, such as strings and enumerations, is
     * stored as its String.valueOf text.
     */
    private Properties getWhatIfProperties()
    {
        final Properties.Builder builder = new Properties.Builder();
        for (int i = 0; i < rows.size(); i++)
        {
            WhatIfTemplateTableModelRow row = rows.get(i);
            if (row.getWhatIfProperty() != null)
            {
                WhatIfProperty property = row.getWhatIfProperty();
                String key = property.getId();
                WhatIfTemplateValueType type = property.getValueType();
                Object value = values[i][0];
                if (type instanceof WhatIfTemplateIntValueType)
                {
                    // integer
                    int actValue = (Integer)value;
                    builder.addInt(key, actValue);
                }
                else if (type instanceof WhatIfTemplateDoubleValueType)
                {
                    // double
                    double actValue = (Double)value;
                    builder.addDouble(key, actValue);
                }
                else if (type instanceof WhatIfTemplateBooleanValueType)
                {
                    // boolean
                    boolean actValue = (Boolean)value;
                    builder.addBoolean(key, actValue);
                }
                else if (type instanceof WhatIfTemplateDateTimeValueType)
                {
                    // datetime
                    long actValue = (Long)value;
                    builder.addDateTime(key, actValue);
                }
                else if (type instanceof WhatIfTemplateConfigFileType)
                {
                    WhatIfTemplateConfigFileType fileType = (WhatIfTemplateConfigFileType) type;

                    String actValue = String.valueOf(value);
                    actValue = WhatIfTemplateConfigFile.convertToConfigFileName(actValue, fileType, activeConfigFiles);

                    builder.addString(key, actValue);
                }
                else
                {
                    String actValue = String.valueOf(value);
                    builder.addString(key, actValue);
                }
            }
        }
        return builder.build();
    }

    // ACTIONS

    public void startCreatingNewWhatIf(WhatIfTemplate template, WhatIf wi)
    {
        // Clearing the descriptor makes getWhatIf take the buildTemplate path and lets cells be
        // edited whatever the source's persistence.
        editableWhatIfDescriptor = null;
        viewableWhatIfs.clear();
        // With no template, the new what-if copies wi. wi is shown read-only beside the copy,
        // which has an empty name and description but keeps wi's id, so getWhatIf later makes wi
        // the parent.
        if (template == null)
        {
            // based on what if
            setWhatIfTemplate(whatIfTemplates.getWhatIfTemplate(wi.getTemplateId()));
            viewableWhatIfs.add(wi);
            editableWhatIf = wi.toBuilder()
                    .setDescription("")
                    .setName("")
                    .build();
        }
        else
        {
            // based on template
            setWhatIfTemplate(template);
            // Starts from the template's default values, with the marker id "template".
            editableWhatIf = createWhatIfFromTemplate(template);
        }
        updateWhatIfs();
    }

    /**
     * Rows are rebuilt in this order: the main template first, then each directly referenced
     * template. References held by referenced templates are not followed.
     */
    private void setWhatIfTemplate(WhatIfTemplate whatIfTemplate)
    {
        this.whatIfTemplate = whatIfTemplate;

        rows.clear();

        addRowsFromTemplate(whatIfTemplate);

        whatIfTemplate.getWhatIfTemplateReferences().forEach(templateReference ->
        {
            addRowsFromTemplate(templateReference.getWhatIfTemplate());
        });
    }

    public WhatIf getEditableWhatIf()
    {
        return editableWhatIf;
    }

    public WhatIfScenarioDescriptor getEditableWhatIfDescriptor()
    {
        return editableWhatIfDescriptor;
    }

    /**
     * Adds one default per property, chosen by its value type. Enumerations store their default
     * code and config files store a default file name. A property whose type matches no branch
     * gets no entry.
     */
    private void addProperties(final List<WhatIfProperty> whatIfProperties, final Properties.Builder builder)
    {
        for (int i = 0; i < whatIfProperties.size(); i++)
        {
            final WhatIfProperty property = whatIfProperties.get(i);
            final WhatIfTemplateValueType valueType = property.getValueType();
            if (valueType instanceof WhatIfTemplateIntValueType)
            {
                // integer
                int defValue = ((WhatIfTemplateIntValueType)valueType).getDefaultValue();
                builder.addInt(property.getId(), defValue);
            }
            else if (valueType instanceof WhatIfTemplateDoubleValueType)
            {
                // double
                double defValue = ((WhatIfTemplateDoubleValueType)valueType).getDefaultValue();
                builder.addDouble(property.getId(), defValue);
            }
            else if (valueType instanceof WhatIfTemplateBooleanValueType)
            {
                // boolean
                boolean defValue = ((WhatIfTemplateBooleanValueType)valueType).getDefaultValue();
                builder.addBoolean(property.getId(), defValue);
            }
            else if (valueType instanceof WhatIfTemplateStringValueType)
            {
                // string
                String defValue = ((WhatIfTemplateStringValueType)valueType).getDefaultValue();
                builder.addString(property.getId(), defValue);
            }
            else if (valueType instanceof WhatIfTemplateDateTimeValueType)
            {
                // datetime
                long defValue = ((WhatIfTemplateDateTimeValueType)valueType).getDefaultValue();
                builder.addDateTime(property.getId(), defValue);
            }
            else if (valueType instanceof WhatIfTemplateValueEnumeration)
            {
                // enum
                WhatIfTemplateValueEnumeration valueEnumeration = (WhatIfTemplateValueEnumeration)valueType;
                builder.addString(property.getId(), valueEnumeration.getDefaultValueCode());
            }
            else if (valueType instanceof WhatIfTemplateConfigFileType)
            {
                WhatIfTemplateConfigFileType fileType = (WhatIfTemplateConfigFileType) valueType;

                String defValue = WhatIfTemplateConfigFile.getDefaultConfigFileName(activeConfigFiles, fileType);
                builder.addString(property.getId(), defValue);
            }
        }
    }

    private WhatIf createWhatIfFromTemplate(WhatIfTemplate template)
    {
        final WhatIf.Builder builder = new WhatIf.Builder();
        // getWhatIf tests for this id to tell a what-if built from defaults apart from one derived
        // from an existing what-if.
        builder.setId("template");
        builder.setName("template");
        // The user display name is passed through TextUtils.leftUtf with a limit of 30.
        builder.setUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
        builder.setTemplateId(template.getId());

        // add new whatIf properties of current template
        final List<WhatIfProperty> whatIfProperties = template.getWhatIfProperties();
        final Properties.Builder propertiesBuilder = new Properties.Builder();

        // add properties
        addProperties(whatIfProperties, propertiesBuilder);

        // add properties for additional templates
        template.getWhatIfTemplateReferences().forEach(templateReference ->
        {
            final WhatIfTemplate additionalTemplate = templateReference.getWhatIfTemplate();
            addProperties(additionalTemplate.getWhatIfProperties(), propertiesBuilder);
        });

        builder.setProperties(propertiesBuilder.build());

        return builder.build();
    }

    // END ACTIONS

    // ACTIONS

    public void updateModel(final WhatIfScenarioDescriptor whatIfScenarioDescriptor)
    {
        final Set<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = new HashSet<>(1);
        whatIfScenarioDescriptors.add(whatIfScenarioDescriptor);
        updateModel(whatIfScenarioDescriptors);
    }

    /**
     * The template comes from the first id in HashSet iteration. If the descriptors name different
     * templates, only that one template's rows are shown.
     */
    public void updateModel(Set<WhatIfScenarioDescriptor> whatIfScenarioDescriptors)
    {
        // if no whatif-s clear the model except the whatIfTemplates and the activeConfigFiles
        if (whatIfScenarioDescriptors.isEmpty())
        {
            clear();
            return;
        }

        // retrieve template
        final Set<String> whatIfTemplateIds = new HashSet<>(whatIfScenarioDescriptors.size());
        whatIfScenarioDescriptors.forEach(whatIfScenarioDescriptor ->
        {
            whatIfTemplateIds.add(whatIfScenarioDescriptor.getWhatIf().getTemplateId());
        });
        assert(!whatIfTemplateIds.isEmpty());
        this.whatIfTemplate = whatIfTemplates.getWhatIfTemplate(whatIfTemplateIds.iterator().next());


        // set rows
        setWhatIfTemplate(whatIfTemplate);

        // set whatIf(s)
        viewableWhatIfs.clear();

        editableWhatIf = null;
        editableWhatIfDescriptor = null;
        // With several descriptors, all columns are read-only and there is no editable what-if.
        // With exactly one, it becomes the editable column, and its descriptor is kept so
        // getWhatIf keeps its id and isCellEditable can check whether it is persistent.
        if (whatIfScenarioDescriptors.size() > 1)
        {
            whatIfScenarioDescriptors.forEach(whatIfScenarioDescriptor ->
            {
                viewableWhatIfs.add(whatIfScenarioDescriptor.getWhatIf());
            });
        }
        else
        {
            editableWhatIfDescriptor = whatIfScenarioDescriptors.iterator().next();
            editableWhatIf = editableWhatIfDescriptor.getWhatIf().toBuilder().build();
        }
        updateWhatIfs();
    }

    /**
     * The editable what-if goes in column 1, followed by the read-only ones. The local list below
     * shadows the field and only passes the bare WhatIf objects, in column order, to the matrix
     * factory.
     */
    private void updateWhatIfs()
    {
        whatIfs.clear();

        if (editableWhatIf != null)
        {
            whatIfs.add(new Box<>(true, editableWhatIf));
        }

        viewableWhatIfs.forEach(viewableWhatIf ->
        {
            whatIfs.add(new Box<>(false, viewableWhatIf));
        });

        final List<WhatIf> whatIfs = new ArrayList<>();
        this.whatIfs.forEach(box ->
        {
            whatIfs.add(box.getObject1());
        });

        // Must run after rows are rebuilt, since the matrix is sized and filled from the current
        // rows.
        values = WhatIfTemplateModelValueArrayFactory.createValueMatrix(
                activeConfigFiles, rows, whatIfs, getModifiersForSelectedSegment());

        // Rebuild columns
        fireTableStructureChanged();
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
        {
            // you cannot edit the name of a property/template
            return;
        }
        // Writes straight into the matrix, which getWhatIfProperties and the modifier getters read
        // later.
        values[rowIndex][columnIndex - 1] = value;
    }

    // END ACTIONS

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // A cell is editable only in a property or modifier row of the editable what-if's column,
        // and never when the loaded descriptor is persistent. Template header rows are always
        // locked.
        if (columnIndex == 0)
        {
            return false;
        }

        WhatIfTemplateTableModelRow templateRow = rows.get(rowIndex);
        if (templateRow.getWhatIfTemplate() != null)
        {
            return false;
        }

        if (editableWhatIfDescriptor != null)
        {
            if (editableWhatIfDescriptor.isPersistent())
            {
                return false;
            }
        }

        return whatIfs.get(columnIndex - 1).getObject0();
    }

    /**
     * The same rule as isCellEditable, applied to a whole column without checking the row. Column
     * 0 and negative indexes are never enabled.
     */
    public boolean isColumnEnabled(int columnIndex)
    {
        if (columnIndex < 1)
        {
            return false;
        }

        if (editableWhatIfDescriptor != null)
        {
            if (editableWhatIfDescriptor.isPersistent())
            {
                return false;
            }
        }

        return whatIfs.get(columnIndex - 1).getObject0();
    }
}
