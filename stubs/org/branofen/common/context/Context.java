// Stand-in for MyDoggy (branofen common): a read-only key/value context handed to element parsers and writers.
package org.branofen.common.context;

public interface Context {
    Object get(Object key);
}
