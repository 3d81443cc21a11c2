package nl.ixvodex.util.io;

/**
 * A serializer that writes a content of type C to a file. How it writes depends on the
 * sub-interface it implements: {@link XmlSerializer}, {@link TextSerializer},
 * {@link BinarySerializer} or {@link FileSerializer}.
 */
public interface Serializer<C> {
}
