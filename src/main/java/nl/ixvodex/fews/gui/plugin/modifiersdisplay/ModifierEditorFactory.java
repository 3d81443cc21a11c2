/*
 * Creates the editor for a modifier type: it looks the type up by name, loads the configured class
 * by reflection and instantiates it through its no-argument constructor. An editor from the newer
 * framework is wrapped in a host before the type check. Each failure is logged, shown in an error
 * dialog on the top window and answered with null: an unknown name, or a class that cannot be
 * loaded, created or cast. Callers must therefore handle a null editor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

public class ModifierEditorFactory {

    private static final Logger log = Logger.getLogger(ModifierEditorFactory.class);

    public ModifierEditorFactory() {
    }


    /**
     * A null name throws; an unknown name is reported and yields null.
     */
    public ModifiersEditor getModifierEditor(final String modifierTypeName) {
        if (modifierTypeName == null) {
            throw new IllegalArgumentException("modifierTypeName == null");
        }
        ModifierEditorType editorType = ModifierEditorType.getByName(modifierTypeName);
        if (editorType == null) {
            String message = "No modifier editor available for modifier type " + modifierTypeName;
            log.error(message);
            showMessage(modifierTypeName, message);
            return null;
        }
        return createModifierEditor(editorType);
    }


    private ModifiersEditor createModifierEditor(ModifierEditorType editorType) {

        Class cls;

        ModifiersEditor modEditor = null;
        try {
            // Loads the class named in the type configuration; if it cannot be found, null is
            // returned after the dialog.
            cls = Class.forName(editorType.getClassName());
        }
        catch (ClassNotFoundException e) {

            log.error(e.getMessage(), e);
            String message = "Class  " + editorType.getClassName() + "  not available !";
            showMessage(editorType.getName() , message);
            return null;
        }

        try {

            // newInstance needs an accessible no-argument constructor; otherwise one of the
            // catches below reports the failure.
            Object editorObject = cls.newInstance();
            // The bare framework editor is replaced by its host, so the check below tests, and
            // returns, the host.
            if (editorObject instanceof nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor) {
                // an editor of the newer framework, in a host of this display
                editorObject = new TimeSeriesEditorHost(
                    (nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor) editorObject);
            }

            if (editorObject instanceof ModifiersEditor) {

                modEditor = (ModifiersEditor) editorObject;

                // The editor learns which type it serves before it is returned.
                modEditor.setEditorType(editorType);

            }
            else {
                String message = "Class  " + editorType.getClassName() + "  must be an instance of ModifierEditor !";
                log.error(message);
                showMessage(editorType.getName() , message);
            }
        }
        catch (InstantiationException e) {

            log.error(e.getMessage(), e);
            String message = "Cannot create modifier editor for mod.type " + editorType.getName() + " !\n" +
                              "Class name: " + editorType.getClassName() + "\n" +
                              "See also info in the log file." ;
            showMessage(editorType.getName() , message);
        }
        catch (IllegalAccessException e) {

            log.error(e.getMessage(), e);
            String message = "Cannot create modifier editor for mod.type " + editorType.getName() + " !\n" +
                              "Class name: " + editorType.getClassName() + "\n" +
                              "See also info in the log file." ;
            showMessage(editorType.getName() , message);
        }

        // Still null if the class was not a ModifiersEditor or could not be instantiated.
        return modEditor;
    }


    private void showMessage(String editorTypeName, String message) {
        JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), message,
                "ModifiersDisplay: creating editor for" + editorTypeName, JOptionPane.ERROR_MESSAGE);
    }
}
