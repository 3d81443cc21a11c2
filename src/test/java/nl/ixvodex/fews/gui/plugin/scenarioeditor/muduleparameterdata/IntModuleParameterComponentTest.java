/*
 * Checks that text typed into the formatted field of an IntModuleParameterComponent reaches its
 * PiParameter at once.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JFormattedTextField;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.util.CastorUtils;

import org.junit.jupiter.api.Test;

class IntModuleParameterComponentTest {

    @Test
    void typedValueIsStoredBeforeFocusLeaves() {
        IntModuleParameterComponent component = new IntModuleParameterComponent(
                CastorUtils.getModuleParameterCastorObject(new PiParameter("n", "n", 5, 0, 100)));
        ((JFormattedTextField) component.getComponent()).setText("42");
        // The text was only set, never committed and focus never left, so this reads the value
        // stored by the edit itself.
        assertEquals(42, ((Number) component.getPiParameter().getValue()).intValue());
    }
}
