// Stands in for FindAction of the skt.swing.search incremental search package (not served by a
// registry): selects the first item of a component whose text starts with a typed prefix.
package skt.swing.search;

import javax.swing.JComponent;

public abstract class FindAction {

    protected final boolean ignoreCase;

    protected FindAction(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    protected boolean startsWith(Object item, String prefix) {
        if (item == null) return false;
        String text = item.toString();
        return ignoreCase ? text.regionMatches(true, 0, prefix, 0, prefix.length()) : text.startsWith(prefix);
    }

    /** Selects the first matching item of the component; false when none matches. */
    public abstract boolean find(JComponent component, String prefix);
}
