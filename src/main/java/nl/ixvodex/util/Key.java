package nl.ixvodex.util;

/**
 * A cache key (see Cache) whose equals and hashCode compare its content, not its identity.
 */
public interface Key {
}
