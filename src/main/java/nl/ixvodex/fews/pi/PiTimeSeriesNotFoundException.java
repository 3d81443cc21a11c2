package nl.ixvodex.fews.pi;

/**
 * A PI time series document would hold no time series.
 */
public class PiTimeSeriesNotFoundException extends PiIoException {

    public PiTimeSeriesNotFoundException(String message) {
        super(message);
    }
}
