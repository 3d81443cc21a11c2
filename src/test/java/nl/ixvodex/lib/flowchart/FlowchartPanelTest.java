package nl.ixvodex.lib.flowchart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlowchartPanelTest {

    /** The task run dialog hides "run all" for a task group without a workflow; the cell menu stays usable. */
    @Test
    void hidingRunAllKeepsTheCellMenu() {
        FlowchartPanel<String> panel = new FlowchartPanel<>(4, 1, 40);
        panel.setRunAllMenuItemVisible(false);
        assertTrue(panel.rerunMenuItem.isVisible());
        assertTrue(panel.showResultsMenuItem.isVisible());
    }
}
