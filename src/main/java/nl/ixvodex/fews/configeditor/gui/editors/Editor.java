package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.Component;

/**
 * Generic Editor Interface. Defines a set of methods to simplify field value retrieval.
 */
public interface Editor<T> {

    T getValue();

    void setEditorValue(T value);

    /**
     * Both implementations shown here return themselves.
     */
    Component getComponent();

}
