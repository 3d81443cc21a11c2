package nl.ixvodex.util.swing;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid arrangements for containers with a SpringLayout. The children are taken in the order they
 * were added, row by row.
 */
public final class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Rows and columns as small as their largest cell: every column gets the width of its widest
     * component, every row the height of its tallest. initialX/initialY is the offset of the grid,
     * xPad/yPad the gap between columns/rows (and after the last one).
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = getSpringLayout(parent);
        int count = Math.min(rows * cols, parent.getComponentCount());

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                int i = r * cols + c;
                if (i < count) width = Spring.max(width, layout.getConstraints(parent.getComponent(i)).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                int i = r * cols + c;
                if (i >= count) continue;
                SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(i));
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                if (i < count) height = Spring.max(height, layout.getConstraints(parent.getComponent(i)).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                if (i >= count) continue;
                SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(i));
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    /**
     * A two-column form of label and field pairs (children added as label, field, label, field...).
     */
    public static void makeForm(Container parent, int initialX, int initialY, int xPad, int yPad) {
        makeCompactGrid(parent, (parent.getComponentCount() + 1) / 2, 2, initialX, initialY, xPad, yPad);
    }

    private static SpringLayout getSpringLayout(Container parent) {
        if (parent.getLayout() instanceof SpringLayout) return (SpringLayout) parent.getLayout();
        throw new IllegalArgumentException("The layout of " + parent.getClass().getName() + " is no SpringLayout");
    }
}
