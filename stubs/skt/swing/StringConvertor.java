// Stands in for StringConvertor of the skt.swing incremental search package (not served by a
// registry): turns a list/combo/table item into the text a search matches against.
package skt.swing;

public interface StringConvertor {
    String toString(Object obj);
}
