package nl.ixvodex.util.swing;

import javax.swing.AbstractButton;

import nl.ixvodex.util.TextUtils;

/**
 * Null-safe state changes of buttons and menu items (items that are not created in some
 * configurations are null). A state is only set when it changes, so no needless events or
 * repaints are fired.
 */
public final class ButtonUtils {

    private ButtonUtils() {
    }

    public static boolean isSelected(AbstractButton button) {
        return button != null && button.isSelected();
    }

    public static void setSelected(AbstractButton button, boolean selected) {
        if (button == null || button.isSelected() == selected) return;
        button.setSelected(selected);
    }

    public static void toggle(AbstractButton button) {
        if (button == null) return;
        button.setSelected(!button.isSelected());
    }

    public static void setEnabled(AbstractButton button, boolean enabled) {
        if (button == null || button.isEnabled() == enabled) return;
        button.setEnabled(enabled);
    }

    public static void setToolTipText(AbstractButton button, String text) {
        if (button == null || TextUtils.equals(button.getToolTipText(), text)) return;
        button.setToolTipText(text);
    }
}
