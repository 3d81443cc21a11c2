// Stand-in for the ESRI ArcSDE Java SDK (not served by a registry): a query on the server.
package com.esri.sde.sdk.client;

import java.io.IOException;

public interface SeQuery {
    SeLayer.SeLayerStats calculateLayerStatistics(SeQueryInfo queryInfo) throws IOException;

    void close() throws IOException;
}
