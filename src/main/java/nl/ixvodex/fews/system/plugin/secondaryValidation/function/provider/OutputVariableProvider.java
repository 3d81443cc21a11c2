/*
 * Indexed output variable ids, read from 0 to count minus one.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider;

public interface OutputVariableProvider {
    int outputVariableCount();

    String provideOutputVariable(int index);
}
