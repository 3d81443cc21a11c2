package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PiModuleParametersTest {

    /** A parameter added to a group that is not the last one gets that group's id from its index. */
    @Test
    void addedParameterKeepsItsGroupId() {
        PiModuleParameters parameters = new PiModuleParameters();
        parameters.addParameter("FC", "soil", "Field capacity", "");
        parameters.addParameter("K", "routing", "Routing constant", "");
        int index = parameters.addParameter("LP", "soil", "Evaporation limit", "");
        assertEquals("LP", parameters.getParameterId(index));
        assertEquals("soil", parameters.getGroupId(index));
        assertEquals("routing", parameters.getGroupId(parameters.getIndexOfParameter(new String[] {"K", "routing"})));
    }
}
