package nl.ixvodex.util.geodatum;

/**
 * Receives the geo datum in which it writes coordinates.
 */
public interface GeoDatumConsumer {
    void setGeoDatum(GeoDatum geoDatum);
}
