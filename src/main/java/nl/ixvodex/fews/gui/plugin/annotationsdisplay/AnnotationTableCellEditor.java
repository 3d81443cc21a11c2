/*
 * Acts as the table's cell editor, and for the first column replaces the usual text field with a
 * panel of action buttons bound to the row's annotation. The create, edit and delete permission
 * flags fixed at construction decide which buttons appear. The edit button opens an annotation
 * editor dialog wired to the save callback and the current location selection. The copy button
 * forwards to the duplicate callback, and the delete button asks for confirmation before calling
 * the remove callback. Other columns fall back to the inherited text-field editor.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.annotationsdisplay.AnnotationDisplay.Annotation;
import nl.ixvodex.fews.gui.plugin.annotationsdisplay.AnnotationDisplay.DuplicateAnnotationCallback;
import nl.ixvodex.fews.gui.plugin.annotationsdisplay.AnnotationDisplay.RemoveAnnotationCallback;
import nl.ixvodex.fews.gui.plugin.annotationsdisplay.AnnotationDisplay.SaveAnnotationCallback;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.WindowUtils;

public class AnnotationTableCellEditor extends DefaultCellEditor {
    private final SaveAnnotationCallback saveAnnotationCallback;
    private final DuplicateAnnotationCallback duplicateAnnotationCallback;
    private final RemoveAnnotationCallback removeAnnotationCallback;
    private final FewsEnvironment environment;
    private final boolean hasCreatePermission;
    private final boolean hasDeletePermission;
    private final boolean hasEditPermission;
    /**
     * Not final: setLocationSelection swaps it, and each editor dialog opened afterwards receives
     * the newer selection.
     */
    private Locations locationSelection;
    private final AnnotationDisplay annotationDisplay;
    private final BufferedImageIcon editIcon;
    private final BufferedImageIcon copyIcon;
    private final BufferedImageIcon deleteIcon;

    public AnnotationTableCellEditor(JTextField textField, SaveAnnotationCallback saveAnnotationCallback, DuplicateAnnotationCallback duplicateAnnotationCallback,
                                     RemoveAnnotationCallback removeAnnotationCallback,
                                     FewsEnvironment environment,
                                     boolean hasCreatePermission, boolean hasDeletePermission, boolean hasEditPermission,
                                     Locations locationSelection,
                                     AnnotationDisplay annotationDisplay) {
        super(textField);
        this.saveAnnotationCallback = saveAnnotationCallback;
        this.duplicateAnnotationCallback = duplicateAnnotationCallback;
        this.removeAnnotationCallback = removeAnnotationCallback;
        this.environment = environment;
        this.hasCreatePermission = hasCreatePermission;
        this.hasDeletePermission = hasDeletePermission;
        this.hasEditPermission = hasEditPermission;
        this.locationSelection = locationSelection;
        this.annotationDisplay = annotationDisplay;

        // Icons are loaded once here and shared by every panel the editor builds.
        editIcon = IconUtils.toBufferedImageIcon(IconUtils.getIcon(getClass(), "icons", "edit.png"));
        copyIcon = IconUtils.toBufferedImageIcon(IconUtils.getIcon(getClass(), "icons", "copy.png"));
        deleteIcon = IconUtils.toBufferedImageIcon(IconUtils.getIcon(getClass(), "icons", "delete.png"));
    }

    @Override
    public Object getCellEditorValue() {
        // Always null because the buttons act through callbacks and no value is written back;
        // AnnotationModel does not override setValueAt, and the AbstractTableModel default ignores
        // it.
        return null;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // The inherited editor is configured first even for column 0, although only its result for
        // other columns is returned.
        Component editorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (column > 0) {
            return editorComponent;
        } else {
            //This part is needed to add some button always displayed in table and allowing interaction
            final Annotation annotation = (Annotation) value;
            // Column 0 of the model returns the Annotation itself, which is why the cast above
            // holds; a new panel and new buttons are built on every edit start, so each listener
            // captures the annotation of the row being edited.
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            // BorderLayout places edit, copy and delete at west, centre and east; a button without
            // permission leaves its region empty, and the others keep their sides.
            if (hasEditPermission) {
                JButton button = new JButton(editIcon);
                button.setBorder(null);
                button.addActionListener(e -> openAnnotationEditorDisplay(annotation));
                panel.add(button, BorderLayout.WEST);
            }
            if (hasCreatePermission) {
                JButton button = new JButton(copyIcon);
                button.setBorder(null);
                button.addActionListener(e -> duplicateAnnotationCallback.duplicateAnnotation(annotation));
                panel.add(button, BorderLayout.CENTER);
            }
            if (hasDeletePermission) {
                JButton button = new JButton(deleteIcon);
                button.setBorder(null);
                button.addActionListener(e -> deleteAction(annotation));
                panel.add(button, BorderLayout.EAST);
            }
            return panel;
        }
    }

    private void deleteAction(Annotation annotation) {
        // The annotation text is appended to the question so the user sees which annotation would
        // be removed; any answer except Yes, including closing the dialog, cancels.
        final int option = JOptionPane.showConfirmDialog(annotationDisplay, Messages.get("AnnotationDisplay.deleteQuestion") + annotation.getText(), Messages.get("AnnotationDisplay.delete"), JOptionPane.YES_NO_OPTION);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        removeAnnotationCallback.removeAnnotation(annotation);
    }

    private void openAnnotationEditorDisplay(Annotation annotation) {
        final AnnotationEditorDialog annotationEditDialog =
                new AnnotationEditorDialog(WindowUtils.findTopWindow(), "Annotation Editor", environment, locationSelection, saveAnnotationCallback);
        annotationEditDialog.setAnnotation(annotation);
        annotationEditDialog.run();
    }

    public void setLocationSelection(Locations locationSelection) {
        this.locationSelection = locationSelection;
    }
}
