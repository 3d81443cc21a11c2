/*
 * Builds a two-row table whose priority column holds decimal strings, sorts it by priority and
 * then adjusts a priority.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ModuleParameterTableModelTest {

    @Test
    void decimalPrioritiesAreSortedAndAdjustedAsShown() {
        String[][] data = {{"1", "a", "2.6"}, {"2", "b", "1"}};
        ModuleParameterTableModel model = new ModuleParameterTableModel(data, new String[]{"nr", "name", "priority"});

        model.sortPrio();
        // Priority "1" sorts before "2.6", so row "b" moves to the top.
        assertEquals("b", model.getValueAt(0, 1));
        model.adjustPriority(1, 1, 1);
        assertEquals(4, model.getValueAt(1, 2));
    }
}
