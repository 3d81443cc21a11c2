// Stand-in for GeoTools' ArcSDE plugin (not served by a registry): an ArcSDE server as data store. No ArcSDE
// client is available, so DataStoreFinder never returns one; the type exists for the callers.
package org.geotools.arcsde.data;

import java.io.IOException;

import org.geotools.arcsde.session.ISession;
import org.geotools.data.DataStore;
import org.geotools.data.Transaction;

public interface ArcSDEDataStore extends DataStore {
    ISession getSession(Transaction transaction) throws IOException;
}
