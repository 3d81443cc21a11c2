package nl.ixvodex.fews.gui.plugin.correlation;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;

/**
 * ComboBoxModel for use in CorrelationDialog combo boxes.
 */
public class TravelTimeLocationsSelectionModel implements ComboBoxModel<TravelTimeLocations>, CorrelationEventSelectionModelChangeListener {

    /**
     * Any value other than DOWNSTREAM_LOCATION_TYPE behaves as upstream.
     */
    public static final int UPSTREAM_LOCATION_TYPE = 0;
    public static final int DOWNSTREAM_LOCATION_TYPE = 1;

    private final CorrelationEventSelectionModel model;
    private final ArrayList<ListDataListener> listeners;
    private final int locationType;
    private final ErrorHandler errorHandler;

    /**
     * Constructor
     *
     * @param model        CorrelationEventSelectionModel for getting location info and setting selections.
     * @param locationType Defines whether the model operates as upstream or downstream selection model.
     * @param errorHandler Receives the messages of errors raised while setting a selection.
     */
    public TravelTimeLocationsSelectionModel( final CorrelationEventSelectionModel model, final int locationType, final ErrorHandler errorHandler ) {
        this.model = model;
        this.locationType = locationType;
        this.listeners = new ArrayList<ListDataListener>();
        model.addCorrelationEventSelectionModelChangeListener( this );
        this.errorHandler = errorHandler;
    }

    /**
     * Fires event to signal content changes.
     */
    @Override
    public void correlationEventSelectionModelChanged() {
        // The size is read from the model when the event fires, so listeners see the model's
        // current list length.
        int size;

        if( locationType == DOWNSTREAM_LOCATION_TYPE ) {
            size = model.getAvailableDownstreamLocationsList().length;
        } else {
            size = model.getAvailableUpstreamLocationsList().length;
        }

        final ListDataEvent event = new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, 0, size );

        for( final ListDataListener listener : listeners ) {
            listener.contentsChanged( event );
        }
    }

    /**
     * Passes the selected item to the correlation event selection model.
     * For the downstream type only the first contained location is used.
     * Errors are passed to the error handler.
     *
     * @param travelTimeLocations the selected item, a TravelTimeLocations object.
     */
    @Override
    public void setSelectedItem(final Object travelTimeLocations) {
        // Items that are not TravelTimeLocations fail here, outside the try. A null item fails
        // inside the downstream branch and goes to the error handler.
        final TravelTimeLocations locations = (TravelTimeLocations) travelTimeLocations;
        try {
            if (locationType == DOWNSTREAM_LOCATION_TYPE) {
                // Only the first location in sorted order is used. get returns null when the set
                // is empty.
                model.setSelectedDownstreamLocation(locations.get(0));
            } else {
                model.setSelectedUpstreamLocations(locations);
            }
        } catch (Exception ex) {
            // Errors are reported, not rethrown, so the combo box call returns normally.
            errorHandler.setErrorMessage(ex.getMessage());
        }
    }

    /**
     * @return The selected TravelTimeLocation(s)
     */
    @Override
    public TravelTimeLocations getSelectedItem() {
        if (locationType == DOWNSTREAM_LOCATION_TYPE) {
            // Returns a new wrapper on each call. Matching it against list elements relies on
            // TravelTimeLocations.equals, which compares contents.
            return new TravelTimeLocations(new TravelTimeLocation[]{model.getSelectedDownstreamLocation()});
        } else {
            return model.getSelectedUpstreamLocations();
        }
    }

    @Override
    public int getSize() {
        if (locationType == DOWNSTREAM_LOCATION_TYPE) {
            return model.getAvailableDownstreamLocationsList().length;
        } else {
            return model.getAvailableUpstreamLocationsList().length;
        }
    }

    @Override
    public TravelTimeLocations getElementAt(final int i) {
        // Force creation of TravelTimeLocations objects for downstream locations.
        if (locationType == DOWNSTREAM_LOCATION_TYPE) {
            // The downstream list holds plain TravelTimeLocation objects, so each call wraps one
            // in a new object.
            return new TravelTimeLocations(new TravelTimeLocation[]{model.getAvailableDownstreamLocationsList()[i]});
        } else {
            return model.getAvailableUpstreamLocationsList()[i];
        }
    }

    @Override
    public void addListDataListener(final ListDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListDataListener(final ListDataListener listener) {
        listeners.remove(listener);
    }
}
