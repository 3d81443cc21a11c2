/*
 * Declares the backend that ExternalForecastVisibility uses to refresh, query and store
 * disapproved forecast times per product id.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.TimeSet;

public interface ExternalForecastVisibilityStorage {
    String[] refresh() throws Exception;
    boolean isAnyDisapproved();
    @Nullable
    TimeSet getDisapproved(String productId);
    void setDisapproved(String productId, long forecastTime, boolean value, long expiryTimeSpan) throws Exception;
}
