package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the selected icon files under the key IconDescriptor.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckIconFilesCommand implements Command {

    private final ConfigFileSelection<IconDescriptor> value;

    public CheckIconFilesCommand(ConfigFileSelection<IconDescriptor> value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(IconDescriptor.class) == null) {
            context.put(IconDescriptor.class, value);
        }
        return false;
    }
}
