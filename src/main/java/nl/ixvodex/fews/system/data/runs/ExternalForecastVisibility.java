/*
 * Records, through a storage backend, which external forecast times of a product are disapproved,
 * and notifies registered listeners with the ids of affected products. Both refresh and
 * setDisapproved can fire the listeners, and storage failures in the public methods surface as
 * DataStoreException.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Locale;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExternalForecastVisibility {
    private static final Logger log = LogManager.getLogger();

    private final ExternalForecastVisibilityStorage storage;
    private final Listeners<String[]> changeListeners;

    ExternalForecastVisibility(final ExternalForecastVisibilityStorage storage, ListenersFactory listenersFactory) {
        this.storage = storage;
        changeListeners = listenersFactory.get();
    }

    /**
     * Listeners fire only when storage reports at least one changed id; an empty result is
     * ignored.
     */
    void refresh() throws Exception {
        final String[] ids = storage.refresh();
        if (ids.length==0) return;
        changeListeners.fire(ids);
    }

    public boolean isAnyHidden() throws DataStoreException {
        try {
            return storage.isAnyDisapproved();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }
    public TimeSet getDisapproved(Product product) {
        return storage.getDisapproved(product.getId());
    }

    /**
     * Logs the change with the time formatted in GMT and the user's display name, stores it with
     * the product's expiry time span, and notifies listeners with the product id only after
     * storing, so a failed store sends no notification.
     */
    public void setDisapproved(final Product product, final long forecastTime, final boolean disapproved) throws DataStoreException {
        Arguments.require.notNull(product).notEqualsMinMax(forecastTime);
        String time = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US, null).format(forecastTime);

        if (disapproved) {
            log.info("ExternalForecast.Disapproved: %s with forecast time %s GMT is disapproved by %s", product.getId(), time, SystemUtils.getUserDisplayName());
        }
        else {
            log.info("ExternalForecast.Approved: %s with forecast time %s GMT is approved by %s", product.getId(), time, SystemUtils.getUserDisplayName());
        }
        try {
            storage.setDisapproved(product.getId(), forecastTime, disapproved, product.getExpiryTimeSpan());
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        changeListeners.fire(new String[]{product.getId()});
    }

    public void addChangeListener(Object owner, Listener<String[]> listener){
        changeListeners.add(owner,listener);
    }

}
