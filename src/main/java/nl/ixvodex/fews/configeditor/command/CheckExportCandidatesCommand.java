package nl.ixvodex.fews.configeditor.command;

import java.util.List;

import nl.ixvodex.fews.configeditor.export.ExportCandidate;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the list of export candidates that the save commands add to under the key ExportCandidate.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckExportCandidatesCommand implements Command {

    private final List<ExportCandidate> value;

    public CheckExportCandidatesCommand(List<ExportCandidate> value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(ExportCandidate.class) == null) {
            context.put(ExportCandidate.class, value);
        }
        return false;
    }
}
