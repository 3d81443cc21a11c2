package nl.ixvodex.util;

/**
 * An object that is removed (e.g. by the rolling barrel) once its expiry time has passed.
 */
public interface Expirable {

    long getExpiryTime();
}
