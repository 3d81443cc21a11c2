package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;

/**
 * Holds a module parameter modifier of several parameter files of a PI modifiers file, as the PI modifiers reader
 * gives it: the files and, index-aligned, their modified parameters.
 */
public final class PiMultipleModelParameterModifier {

    private final String[] configFiles;
    private final ModelParametersComplexType[] modifiedParameters;

    public PiMultipleModelParameterModifier(String[] configFiles, ModelParametersComplexType[] modifiedParameters) {
        this.configFiles = configFiles;
        this.modifiedParameters = modifiedParameters;
    }

    public String[] getConfigFiles() {
        return configFiles;
    }

    public ModelParametersComplexType[] getModifiedParameters() {
        return modifiedParameters;
    }
}
