/*
 * Backs a Swing table with one row per annotation: seven fixed columns (actions, user, location,
 * creation time, start time, end time, text), followed by one column per property definition in
 * the metadata schema. Column 0 hands the whole annotation object to the cell editor and renderer,
 * which draw the action buttons. The time columns are exposed as Long so the renderer can format
 * them as dates. The row list is replaced as a whole through setAnnotations, which tells attached
 * tables to re-read every cell.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.UnmodifiableList;

public class AnnotationModel extends AbstractTableModel {

    private final FewsEnvironment environment;
    public static final Messages MESSAGES = Messages.initLanguage(AnnotationDisplay.class.getPackage().getName(), "messages");
    private final AnnotationMetadataSchema annotationMetadataSchema;
    /**
     * Not final because setAnnotations replaces it. Row indices from the table are used directly
     * as positions in this list.
     */
    private UnmodifiableList<AnnotationDisplay.Annotation> annotations;

    public AnnotationModel(final FewsEnvironment environment, final AnnotationMetadataSchema annotationMetadataSchema, final UnmodifiableList<AnnotationDisplay.Annotation> annotations) {
        this.environment = environment;
        this.annotationMetadataSchema = annotationMetadataSchema;
        this.annotations = annotations;
    }

    @Override
    public int getRowCount() {
        return annotations.size();
    }

    @Override
    public int getColumnCount() {
        // The fixed columns take indices 0 to 6 and schema properties follow; with two property
        // definitions the table has 9 columns, and column 8 maps to property def 1.
        return 7 + annotationMetadataSchema.getPropertyDefCount();
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the actions column is editable, so clicks there reach the buttons built by
        // AnnotationTableCellEditor; every other cell is display-only.
        return columnIndex == 0;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final AnnotationDisplay.Annotation annotation = annotations.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return annotation; // buttons collumn with actions
            case 1:
                return annotation.getUser();
            case 2:
                final Location location = annotation.getLocation();
                return environment.getIdNameDescription(location.getId(), location.getShortName(), location.getDescription());
            case 3:
                return annotation.getTime();
            case 4:
                // Long.MIN_VALUE for the start and Long.MAX_VALUE for the end act as sentinels and
                // become null, so the cell shows nothing instead of a formatted extreme date.
                final long startTime = annotation.getStartTime();
                if (startTime == Long.MIN_VALUE) return null;
                return startTime;
            case 5:
                final long endTime = annotation.getEndTime();
                if (endTime == Long.MAX_VALUE) return null;
                return endTime;
            case 6:
                return annotation.getText();
            default:
                // Property columns are found in the schema by offset, so column 7 is property def
                // 0.
                final AnnotationMetadataPropertyDef propertyDef = annotationMetadataSchema.getPropertyDef(columnIndex - 7);
                final String propertyValue = annotation.getPropertyValue(propertyDef.getId());
                // An unset property gives an empty cell. For an enumerated type the stored value
                // is replaced by its label; a type with no enumeration values, or a value with no
                // matching entry, is shown as stored.
                if (propertyValue == null) return null;
                final AnnotationMetadataValueType valueType = propertyDef.getValueType();
                if (valueType.getEnumerationValueCount() == 0) return propertyValue;
                final AnnotationMetadataEnumerationValue enumerationValue = valueType.getEnumerationValue(propertyValue);
                if (enumerationValue == null) return propertyValue;
                return enumerationValue.getLabel();
        }
    }

    @Override
    public String getColumnName(final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return MESSAGES.getString("AnnotationDisplay.actions");
            case 1:
                return MESSAGES.getString("AnnotationDisplay.user");
            case 2:
                return MESSAGES.getString("AnnotationDisplay.location");
            case 3:
                return MESSAGES.getString("AnnotationDisplay.creationTime");
            case 4:
                return MESSAGES.getString("AnnotationDisplay.startTime");
            case 5:
                return MESSAGES.getString("AnnotationDisplay.endTime");
            case 6:
                return MESSAGES.getString("AnnotationDisplay.annotation");
            default:
                // Property headers use the definition's name, with the same offset of 7 as
                // getValueAt.
                return annotationMetadataSchema.getPropertyDef(columnIndex - 7).getName();
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Object.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                // Columns 3 to 5 report Long so the renderer formats their values with its date
                // format.
                return Long.class;
            case 4:
                return Long.class;
            case 5:
                return Long.class;
            case 6:
                return String.class;
            default:
                return String.class;
        }
    }

    /**
     * Replaces the whole row set; fireTableDataChanged makes attached tables re-query the row
     * count and every cell.
     */
    public void setAnnotations(final UnmodifiableList<AnnotationDisplay.Annotation> annotations) {
        this.annotations = annotations;
        fireTableDataChanged();
    }
}
