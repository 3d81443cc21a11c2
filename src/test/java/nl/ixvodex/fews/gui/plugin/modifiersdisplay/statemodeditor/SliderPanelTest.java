/*
 * Checks that a SliderPanel given a new range rebuilds its slider's label table for that range,
 * rather than keeping labels placed for the earlier one.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

class SliderPanelTest {

    /** A panel given a second range labels the new range, not the positions of the first. */
    @Test
    void labelsFollowTheLastRange() {
        SliderPanel panel = new SliderPanel();
        panel.setRange(0f, 10f);
        panel.setRange(0f, 100f);
        Dictionary<?, ?> labels = ((JSlider) panel.getComponent(1)).getLabelTable();
        assertNotNull(labels);
        // The labels sit at quarter steps of the slider; since 100 is labelled at position 100000,
        // each slider position here is a thousandth of a value unit.
        assertEquals(Set.of(0, 25000, 50000, 75000, 100000), new HashSet<>(Collections.list(labels.keys())));
        assertEquals("100", ((JLabel) labels.get(100000)).getText());
    }
}
