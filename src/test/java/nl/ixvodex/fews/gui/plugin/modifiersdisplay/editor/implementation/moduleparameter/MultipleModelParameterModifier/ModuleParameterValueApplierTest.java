/*
 * Reads the example module parameters and ties LP to FC as its intra-model validator. It then
 * checks that setting FC to 300 leaves LP at its own value of 0.7, because no preserve option is
 * set.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;

class ModuleParameterValueApplierTest {

    @Test
    void withoutPreserveARelatedParameterKeepsItsOwnValue() throws Exception {
        PiModuleParameters parameters = new PiModuleParameters(Files.readString(Path.of("src/main/resources/nl/ixvodex/fews/gui/plugin/modifiersdisplay/parametermodeditor/pi_modelparameters.xml")));
        ModuleParameterValueApplier fc = new ModuleParameterValueApplier("FC", "soil", parameters);
        ModuleParameterValueApplier lp = new ModuleParameterValueApplier("LP", "soil", parameters);
        // LP's maximum of 1 is above its value of 0.7.
        lp.setMaximumValue(1f);
        // FC is the applier whose value relations can reach LP.
        fc.addIntraModelValidator(lp);
        ModuleParameterValueAppliers appliers = new ModuleParameterValueAppliers();
        appliers.add(fc);
        appliers.add(lp);

        // LP (0.7, at most 1) is related to FC (250) but no preserve option is set
        appliers.setValue(0, 300);
        // The relations are applied with the same new FC value, which is the step that could
        // change LP.
        fc.setValueRelations(300);

        assertEquals(300, fc.getValue());
        assertEquals(0.7, lp.getValue());
    }
}
