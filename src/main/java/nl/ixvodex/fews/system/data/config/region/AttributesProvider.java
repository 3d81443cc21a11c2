/*
 * Supplies the Attributes that hold at a given time.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface AttributesProvider {

    Attributes getAttributes(long time);
}
