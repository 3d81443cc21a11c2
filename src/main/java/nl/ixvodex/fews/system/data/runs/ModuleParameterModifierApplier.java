/*
 * Contract for applying a modifier parameter group onto a module parameter group at a given time
 * step, with an init hook taking the group to modify, an application-order flag and a groups
 * getter.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.util.Period;

interface ModuleParameterModifierApplier {

    void applyModifier(final PiModelParameterGroup moduleGroup, final PiModelParameterGroup modifierGroup, final Period timeStep);

    PiModelParameterGroups getPiModelParameterGroups();

    boolean applyFromOldToNew();

    void init(final PiModelParameterGroup groupToModify);
}
