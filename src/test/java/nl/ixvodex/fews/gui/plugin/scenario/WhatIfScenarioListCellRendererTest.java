/*
 * Renders two list cells in a row with one WhatIfScenarioListCellRenderer, to check that the first
 * call leaves nothing behind that shows in the second.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JList;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;

import org.junit.jupiter.api.Test;

class WhatIfScenarioListCellRendererTest {

    @Test
    void unfocusedCellShowsItsOwnValue() {
        LinkedHashMap<String, WhatIfScenarioDataSet> map = new LinkedHashMap<String, WhatIfScenarioDataSet>();
        map.put("a", new WhatIfScenarioDataSet("a", "A", ""));
        map.put("b", new WhatIfScenarioDataSet("b", "B", ""));
        WhatIfScenarioListCellRenderer renderer = new WhatIfScenarioListCellRenderer(new WhatIfScenarioDataSets(map));
        JList list = new JList(new Object[]{"A", "B"});
        // This selected, focused cell is rendered first, so the next plain cell shows whether its
        // text and colour are set afresh on each call.
        renderer.getListCellRendererComponent(list, "A", 0, true, true);
        JLabel label = (JLabel) renderer.getListCellRendererComponent(list, "B", 1, false, false);
        assertEquals("B", label.getText());
        // An unselected cell takes the list's own background, not a highlight left over from the
        // earlier call.
        assertEquals(list.getBackground(), label.getBackground());
    }
}
