package nl.ixvodex.fews.configeditor.command;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.configeditor.export.ExportCandidate;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the list, keyed by this class, of map layer files that are to be
 * imported with the next export. SaveMapLayerFilesCommand hands them on to the export candidates.
 */
public class CheckMapLayerFilesToImportCommand implements Command {

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(CheckMapLayerFilesToImportCommand.class) == null) {
            context.put(CheckMapLayerFilesToImportCommand.class, new ArrayList<ExportCandidate>());
        }
        return false;
    }

    /**
     * @return the map layer files to import held by the context, null when this command has not run
     */
    @SuppressWarnings("unchecked")
    public static List<ExportCandidate> getMapLayerFilesToImport(Context context) {
        return (List<ExportCandidate>) context.get(CheckMapLayerFilesToImportCommand.class);
    }
}
