package nl.ixvodex.util;

/**
 * Something whose content changes; the version is increased on every change, so a cache built
 * from it knows when it is out of date.
 */
public interface VersionProvider {
    int getVersion();
}
