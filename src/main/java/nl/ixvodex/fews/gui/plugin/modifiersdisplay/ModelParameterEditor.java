/*
 * Base for panels that edit model parameters as text: subclasses supply setParameters,
 * setOriginalParameters and getParameters. This class keeps the root pane and editor type passed
 * to the ModifiersEditor setters, and setEditorType must be called before getEditorType, which
 * throws until then.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import javax.swing.JPanel;
import javax.swing.JRootPane;

import nl.ixvodex.fews.util.modifiers.ModifierEditorType;

/***
 * This class is a baseclass for Modifier Editor panels that edit model parameters.
 */
public abstract class ModelParameterEditor extends JPanel implements ModifiersEditor {

    private JRootPane rootPane = null;
    private ModifierEditorType editorType = null;

    @Override
    public void setRootPane(final JRootPane rootPane) {
        this.rootPane = rootPane;
    }

    @Override
    public JRootPane getRootPane() {
        return rootPane;
    }

    @Override
    public void setEditorType(final ModifierEditorType editorType) {
        if (editorType == null) { throw new IllegalArgumentException("editorType == null"); }
        this.editorType = editorType;
    }

    @Override
	public ModifierEditorType getEditorType() {
        if (editorType == null) { throw new IllegalStateException(
                "ModifiersEditor not initialized properly yet. Use first method setEditorType ! "); }
        return editorType;
    }

    public abstract void setParameters(String parameters);

    public abstract void setOriginalParameters(String parameters);

    public abstract String getParameters();

}
