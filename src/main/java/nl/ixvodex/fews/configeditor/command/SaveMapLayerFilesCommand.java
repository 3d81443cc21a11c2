package nl.ixvodex.fews.configeditor.command;

import java.util.List;

import nl.ixvodex.fews.configeditor.export.ExportCandidate;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.log4j.Logger;

/**
 * Puts the map layer files, the icon files and the list of map layer files to import in the
 * context, and once the whole chain has run without error hands the map layer files to import on
 * to the export candidates.
 */
public class SaveMapLayerFilesCommand extends ChainBase implements Filter {

    private static final Logger logger = Logger.getLogger(SaveMapLayerFilesCommand.class);

    public SaveMapLayerFilesCommand(Catalog catalog) {
        addRequired(catalog, CheckMapLayerFilesCommand.class);
        addRequired(catalog, CheckIconFilesCommand.class);
        addRequired(catalog, CheckMapLayerFilesToImportCommand.class);
        addRequired(catalog, CheckExportCandidatesCommand.class);
    }

    private void addRequired(Catalog catalog, Class<?> commandClass) {
        Command command = catalog.getCommand(commandClass.toString());
        if (command == null) {
            throw new IllegalStateException(commandClass.getSimpleName() + " not available in Command Catalog");
        }
        super.addCommand(command);
    }

    public boolean postprocess(Context context, Exception exception) {
        if (exception != null) return false;

        List<ExportCandidate> toImport = CheckMapLayerFilesToImportCommand.getMapLayerFilesToImport(context);
        @SuppressWarnings("unchecked")
        List<ExportCandidate> candidates = (List<ExportCandidate>) context.get(ExportCandidate.class);
        if (toImport == null || candidates == null)
            throw new IllegalStateException("Context should contain the map layer files to import and List<ExportCandidate>.");

        // Moved rather than copied, so a second run of the chain does not export them twice.
        if (!toImport.isEmpty()) {
            logger.debug("Adding " + toImport.size() + " map layer files to import candidate list.");
            candidates.addAll(toImport);
            toImport.clear();
        }
        return false;
    }
}
