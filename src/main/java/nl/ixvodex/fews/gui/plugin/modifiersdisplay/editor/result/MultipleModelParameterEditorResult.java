/*
 * Carries the parameter XML strings and the config files as a single modifier. It acts as both the
 * results container and its only result: getEditorResult returns this for any index, and the
 * period is always Period.NEVER. The getters return the same arrays given to the constructor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Period;

public class MultipleModelParameterEditorResult implements EditorResults,EditorResult {
    
    private final String[] parameterXmls;
    private final ConfigFile[] configFiles;

    public String[] getParameterXmls() {
        return parameterXmls;
    }

    public ConfigFile[] getConfigFiles() {
        return configFiles;
    }

    @Override
    public int numberOfModifiers() {
        return 1;
    }

    @Override
    public EditorResult getEditorResult(int modifierIndex) {
        return this;
    }


    @Override
    public Period getPeriod(int modifierIndex) {
        return Period.NEVER;
    }

    public MultipleModelParameterEditorResult(String[] parameterXmls, ConfigFile[] configFiles) {
        this.parameterXmls = parameterXmls;
        this.configFiles = configFiles;
    }
}
