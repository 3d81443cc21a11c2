/*
 * Callback that receives the ensemble member chosen by a selection.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;

public interface EnsembleMemberSelectionConsumer {
    void setEnsembleMemberSelection(EnsembleMember ensembleMember);
}
