/*
 * Supplies one integer: the view-period extension for the modifier editor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider;

public interface ViewPeriodExtensionProvider {

    int provideModifierEditorViewPeriodExtension();

}
