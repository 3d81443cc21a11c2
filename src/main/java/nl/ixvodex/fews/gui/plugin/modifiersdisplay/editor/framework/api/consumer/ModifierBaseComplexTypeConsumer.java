package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;

/**
 * An editor that reads its own configuration: the castor object of its modifier type in ModifierTypes.xml.
 */
public interface ModifierBaseComplexTypeConsumer<T extends ModifierBaseComplexType> {
    void setModifierBaseComplexType(T modifierBaseComplexType);
}
