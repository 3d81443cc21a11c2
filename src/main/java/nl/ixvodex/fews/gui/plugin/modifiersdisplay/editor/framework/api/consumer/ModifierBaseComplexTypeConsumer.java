package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer;

/**
 * An editor that reads its own configuration: the castor object of its modifier type in ModifierTypes.xml.
 */
public interface ModifierBaseComplexTypeConsumer<T> {
    void setModifierBaseComplexType(T modifierBaseComplexType);
}
