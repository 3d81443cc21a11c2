package nl.ixvodex.util;

/**
 * An object with a key from IdentityKey, unique per instance, for use in identity caches.
 */
public interface IdentityKeyProvider {
    long getIdentityKey();
}
