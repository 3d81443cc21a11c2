package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the selected map layer files under the key MapLayerDescriptor.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckMapLayerFilesCommand implements Command {

    private final ConfigFileSelection<MapLayerDescriptor> value;

    public CheckMapLayerFilesCommand(ConfigFileSelection<MapLayerDescriptor> value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(MapLayerDescriptor.class) == null) {
            context.put(MapLayerDescriptor.class, value);
        }
        return false;
    }
}
