package nl.ixvodex.util;

/**
 * An object with a check mark, as the user object of a check box tree node: the tree shows the
 * object (toString) and the node's selection is kept here.
 */
public class SelectableWrapper<T> implements Selectable {
    private final T object;
    private boolean selected = false;

    public SelectableWrapper(T object) {
        this.object = object;
    }

    public T get() {
        return object;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        return String.valueOf(object);
    }

    /**
     * The number of selected wrappers; null rows count none.
     */
    public static int countSelected(SelectableWrapper<?>[][] wrappers) {
        int count = 0;
        for (SelectableWrapper<?>[] row : wrappers) {
            if (row == null) continue;
            for (SelectableWrapper<?> wrapper : row) if (wrapper.isSelected()) count++;
        }
        return count;
    }

    /**
     * The number of selected wrappers in one row.
     */
    public static int countSelected(SelectableWrapper<?>[] wrappers) {
        int count = 0;
        for (SelectableWrapper<?> wrapper : wrappers) if (wrapper.isSelected()) count++;
        return count;
    }

    /**
     * Puts the objects of the selected wrappers, in order, at the start of selected.
     */
    public static void copySelected(SelectableWrapper<?>[] wrappers, Object[] selected) {
        int i = 0;
        for (SelectableWrapper<?> wrapper : wrappers) if (wrapper.isSelected()) selected[i++] = wrapper.get();
    }
}
