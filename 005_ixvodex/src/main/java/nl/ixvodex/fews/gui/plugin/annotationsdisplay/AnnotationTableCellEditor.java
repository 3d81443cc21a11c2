/*
 * Supplies the interactive actions column: when a table starts editing column 0, it builds a panel
 * of edit, duplicate and delete buttons, limited by the user's permissions, and wires each to its
 * callback. Edit opens an AnnotationEditorDialog that saves through the save callback. Duplicate
 * forwards straight to the duplicate callback, and delete asks for confirmation before calling the
 * remove callback. The editor never produces a value, so finishing an edit stores nothing in the
 * model. The location selection given to new editor dialogs can be replaced later through
 * setLocationSelection.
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
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.WindowUtils;

public class AnnotationTableCellEditor extends DefaultCellEditor {
    public static final Messages MESSAGES = Messages.initLanguage(AnnotationDisplay.class.getPackage().getName(), "messages");
    private final AnnotationDisplay.SaveAnnotationCallback saveAnnotationCallback;
    private final AnnotationDisplay.DuplicateAnnotationCallback duplicateAnnotationCallback;
    private final AnnotationDisplay.RemoveAnnotationCallback removeAnnotationCallback;
    private final FewsEnvironment environment;
    private final boolean hasCreatePermission;
    private final boolean hasDeletePermission;
    private final boolean hasEditPermission;
    /**
     * Not final: setLocationSelection replaces it, and each edit click reads the current value
     * when it opens its dialog.
     */
    private Locations locationSelection;
    private final AnnotationDisplay annotationDisplay;
    private final BufferedImageIcon editIcon;
    private final BufferedImageIcon copyIcon;
    private final BufferedImageIcon deleteIcon;

    public AnnotationTableCellEditor(final JTextField field, final AnnotationDisplay.SaveAnnotationCallback saveAnnotationCallback, final AnnotationDisplay.DuplicateAnnotationCallback duplicateAnnotationCallback, final AnnotationDisplay.RemoveAnnotationCallback removeAnnotationCallback, final FewsEnvironment environment, final boolean hasCreatePermission, final boolean hasDeletePermission, final boolean hasEditPermission, final Locations locationSelection, final AnnotationDisplay annotationDisplay) {
        // The text field given to the superclass is only returned as the editor for columns other
        // than 0.
        super(field);
        this.saveAnnotationCallback = saveAnnotationCallback;
        this.duplicateAnnotationCallback = duplicateAnnotationCallback;
        this.removeAnnotationCallback = removeAnnotationCallback;
        this.environment = environment;
        this.hasCreatePermission = hasCreatePermission;
        this.hasDeletePermission = hasDeletePermission;
        this.hasEditPermission = hasEditPermission;
        this.locationSelection = locationSelection;
        this.annotationDisplay = annotationDisplay;
        editIcon = IconUtils.getIcon(getClass(), "icons","edit.png");
        copyIcon = IconUtils.getIcon(getClass(), "icons","copy.png");
        deleteIcon = IconUtils.getIcon(getClass(), "icons","delete.png");
    }

    @Override
    public Object getCellEditorValue() {
        // The buttons act through callbacks, so there is no edited value; AnnotationModel does not
        // override setValueAt, so the null returned here is discarded.
        return null;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // The superclass call comes first so that columns other than 0 get the plain text field
        // editor unchanged.
        final Component tableCellEditorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (column > 0) return tableCellEditorComponent;
        // Column 0 of AnnotationModel holds the annotation itself, and each button's listener
        // captures it.
        final AnnotationDisplay.Annotation annotation = (AnnotationDisplay.Annotation) value;
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Fixed BorderLayout positions keep the order edit, copy, delete even when some buttons
        // are absent; a user with none of the permissions gets an empty panel.
        if (hasEditPermission) {
            final JButton button = new JButton(editIcon);
            button.addActionListener(e -> openAnnotationEditorDisplay(annotation));
            panel.add(button,BorderLayout.WEST);
        }
        if (hasCreatePermission) {
            final JButton button = new JButton(copyIcon);
            button.addActionListener(e -> duplicateAnnotationCallback.duplicateAnnotation(annotation));
            panel.add(button,BorderLayout.CENTER);
        }
        if (hasDeletePermission) {
            final JButton button = new JButton(deleteIcon);
            button.addActionListener(e -> deleteAction(annotation));
            panel.add(button,BorderLayout.EAST);
        }
        return panel;
    }

    private void deleteAction(final AnnotationDisplay.Annotation annotation) {
        // showConfirmDialog returns 0 (YES_OPTION) only for yes, so answering no or closing the
        // dialog skips removal. The annotation text is appended to the question so the user can
        // see which annotation is meant.
        if (JOptionPane.showConfirmDialog(annotationDisplay, MESSAGES.getString("AnnotationDisplay.deleteQuestion") + annotation.getText(), MESSAGES.getString("AnnotationDisplay.delete"), JOptionPane.YES_NO_OPTION) != 0) return;
        removeAnnotationCallback.removeAnnotation(annotation);
    }

    private void openAnnotationEditorDisplay(final AnnotationDisplay.Annotation annotation) {
        // A new dialog is built on each click, parented to the top window and given the location
        // selection current at that moment, and the annotation is loaded into it before run is
        // called.
        final AnnotationEditorDialog dialog = new AnnotationEditorDialog(WindowUtils.findTopWindow(), "Annotation Editor", environment, locationSelection, saveAnnotationCallback);
        dialog.setAnnotation(annotation);
        dialog.run();
    }

    public void setLocationSelection(final Locations locationSelection) {
        this.locationSelection = locationSelection;
    }
}
