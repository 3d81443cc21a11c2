/*
 * Supplies the list of synchronisers that SynchMsgHandler dispatches to, built from a request
 * context.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

public interface SynchroniserSource
{
    List getSynchronisers(final DataRequestContext theContext) throws MCException;
}
