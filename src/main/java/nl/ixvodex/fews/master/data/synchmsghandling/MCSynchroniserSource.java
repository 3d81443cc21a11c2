/*
 * Builds the synchronisers used for MCs: forecast, configuration, log and pending-deletion, each
 * constructed with the same request context. A new set is created on every call, and an
 * MCException from any constructor aborts the whole call.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

/**
 * Class to make the synchronisers source for MCs.
 *
 */
public class MCSynchroniserSource implements SynchroniserSource
{
    public MCSynchroniserSource()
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
        mySynchronisers.add(new PendingDeletionSynchroniser(theContext));

        return mySynchronisers;
    }
}
