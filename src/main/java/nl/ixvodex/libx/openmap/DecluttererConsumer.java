package nl.ixvodex.libx.openmap;

/**
 * A layer whose labels share the map's declutterer with the labels of the other layers.
 */
public interface DecluttererConsumer {
    void setDeclutterer(Declutterer declutterer);
}
