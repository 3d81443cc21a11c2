// Stand-in for the ESRI ArcSDE Java SDK (not served by a registry): a spatial layer of the server.
package com.esri.sde.sdk.client;

import java.util.Date;

public interface SeLayer {
    String getName();

    String getQualifiedName();

    interface SeLayerStats {
        Date getLastModified();
    }
}
