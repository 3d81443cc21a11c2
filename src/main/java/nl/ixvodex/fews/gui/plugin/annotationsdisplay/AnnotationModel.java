/*
 * Exposes a list of annotations as a Swing table model with seven fixed columns, followed by one
 * column per property definition in the metadata schema. Column 0 hands back the annotation object
 * itself, so the cell editor and renderer can build per-row action buttons. The other columns
 * return display values: user, location name, creation time, optional start and end times, text,
 * and metadata values. setAnnotations swaps the list and tells attached tables to reload every
 * row.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.annotationsdisplay.AnnotationDisplay.Annotation;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.UnmodifiableList;

public class AnnotationModel extends AbstractTableModel {
    private final FewsEnvironment environment;
    private final AnnotationMetadataSchema annotationMetadataSchema;
    /**
     * Not final so setAnnotations can replace it; every row query reads whichever list is current.
     */
    private UnmodifiableList<Annotation> annotations;

    public AnnotationModel(FewsEnvironment environment, AnnotationMetadataSchema annotationMetadataSchema, UnmodifiableList<Annotation> annotations) {
        super();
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
        // Seven fixed columns plus one per schema property; a schema with three property
        // definitions yields ten columns, indices 7 to 9.
        return 7 + annotationMetadataSchema.getPropertyDefCount();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the action column is editable, which is what lets the table hand clicks in it to
        // the cell editor's buttons.
        return columnIndex == 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final Annotation annotation = this.annotations.get(rowIndex);
        switch (columnIndex) {
            case 0: {
                // The whole annotation is returned rather than a display value, because the action
                // buttons need it to edit, copy or delete this row.
                return annotation;
            }
            case 1: {
                return annotation.getUser();
            }
            case 2: {
                final Location location = annotation.getLocation();
                final String shortName = location.getShortName();
                final String description = location.getDescription();
                return environment.getIdNameDescription(location.getId(), shortName, description);
            }
            case 3: {
                return annotation.getTime();
            }
            case 4: {
                final long startTime = annotation.getStartTime();
                // Long.MIN_VALUE is treated as having no start time; returning null leaves the
                // cell blank instead of formatting an extreme date.
                if (startTime == Long.MIN_VALUE) {
                    return null;
                }
                return startTime;
            }
            case 5: {
                final long endTime = annotation.getEndTime();
                // Likewise Long.MAX_VALUE is treated as having no end time and is shown as an
                // empty cell.
                if (endTime == Long.MAX_VALUE) {
                    return null;
                }
                return endTime;
            }
            case 6: {
                return annotation.getText();
            }
            default: {
                // Metadata columns are offset by the seven fixed ones, so column 8 reads property
                // definition 1.
                final AnnotationMetadataPropertyDef propertyDef = annotationMetadataSchema.getPropertyDef(columnIndex - 7);
                final String propertyValue = annotation.getPropertyValue(propertyDef.getId());
                if (propertyValue == null) {
                    return null;
                }
                // If enumeration, then try to get label instead of value
                final AnnotationMetadataValueType valueType = propertyDef.getValueType();
                if (valueType.getEnumerationValueCount() == 0) {
                    //If not an enumeration
                    return propertyValue;
                } else {
                    // Looks up the stored value among the enumeration's entries; a value that is
                    // not found falls back to the raw string, so nothing is hidden.
                    final AnnotationMetadataEnumerationValue enumerationValue = valueType.getEnumerationValue(propertyValue);
                    if (enumerationValue == null) {
                        return propertyValue;
                    } else {
                        return enumerationValue.getLabel();
                    }
                }
            }
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: {
                return Messages.get("AnnotationDisplay.actions");
            }
            case 1: {
                return Messages.get("AnnotationDisplay.user");
            }
            case 2: {
                return Messages.get("AnnotationDisplay.location");
            }
            case 3: {
                return Messages.get("AnnotationDisplay.creationTime");
            }
            case 4: {
                return Messages.get("AnnotationDisplay.startTime");
            }
            case 5: {
                return Messages.get("AnnotationDisplay.endTime");
            }
            case 6: {
                return Messages.get("AnnotationDisplay.annotation");
            }
            default: {
                // Metadata column headers come from the property definition names rather than the
                // message bundle, using the same offset of seven.
                return annotationMetadataSchema.getPropertyDef(column - 7).getName();
            }
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0: {
                return Object.class;
            }
            case 1: {
                return String.class;
            }
            case 2: {
                return String.class;
            }
            case 3: {
                // Creation, start and end times are declared Long; the renderer turns Long values
                // into formatted dates.
                return Long.class;
            }
            case 4: {
                return Long.class;
            }
            case 5: {
                return Long.class;
            }
            case 6: {
                return String.class;
            }
            default: {
                return String.class;
            }
        }
    }

    public void setAnnotations(UnmodifiableList<Annotation> annotations){
        this.annotations = annotations;
        // Tells attached tables that all rows may have changed, so the row count and every cell
        // are read again.
        fireTableDataChanged();
    }
}
