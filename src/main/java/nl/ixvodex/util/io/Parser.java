package nl.ixvodex.util.io;

/**
 * A parser that reads a file into a handler of type H. What it reads from depends on the
 * sub-interface it implements: {@link XmlParser}, {@link TextParser}, {@link BinaryParser} or
 * {@link FileParser}.
 */
public interface Parser<H> {
}
