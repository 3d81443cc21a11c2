// Stand-in for com.l2fprod.common.beans.editor.AbstractPropertyEditor (l2fprod-common, not served
// by a registry): a bean property editor whose custom editor is the component in the field editor.
package com.l2fprod.common.beans.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

/**
 * Keeps the value in a plain field, edits through the component in editor, and fires changes named
 * value; setAsText rejects every text with IllegalArgumentException.
 */
public class AbstractPropertyEditor implements PropertyEditor {
    protected JComponent editor;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private Object value;

    public boolean isPaintable() {
        return false;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        return editor;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getAsText() {
        Object v = getValue();
        return v == null ? null : v.toString();
    }

    public void setAsText(String text) throws IllegalArgumentException {
        throw new IllegalArgumentException(text);
    }

    public String getJavaInitializationString() {
        return null;
    }

    public String[] getTags() {
        return null;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(Object oldValue, Object newValue) {
        listeners.firePropertyChange("value", oldValue, newValue);
    }
}
