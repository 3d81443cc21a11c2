/*
 * Builds the synchronisers used for OCs, in the same order as for MCs but with a live status
 * synchroniser added before the pending-deletion one. All of them receive the same request context
 * and are created anew on each call, so an MCException from any constructor aborts the call.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

/**
 * Class to make the synchronisers source for OCs.
 *
 */
public class OCSynchroniserSource implements SynchroniserSource
{
    public OCSynchroniserSource()
    throws MCException
    {
    }


    public List getSynchronisers(DataRequestContext theContext)
    throws MCException
    {
        List mySynchronisers = new ArrayList();
        //
        mySynchronisers.add(new ForecastSynchroniser(theContext));
        mySynchronisers.add(new ConfigSynchroniser(theContext));
        mySynchronisers.add(new LogSynchroniser(theContext));
        mySynchronisers.add(new LiveStatusSynchroniser(theContext));
        mySynchronisers.add(new PendingDeletionSynchroniser(theContext));

        return mySynchronisers;
    }
}
