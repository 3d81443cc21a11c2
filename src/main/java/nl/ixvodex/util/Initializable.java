package nl.ixvodex.util;

/**
 * Something that is set up by init() once before it is used.
 */
public interface Initializable {
    void init() throws Exception;
}
