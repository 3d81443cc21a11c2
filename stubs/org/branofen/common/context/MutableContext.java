// Stand-in for MyDoggy (branofen common): a context that can be filled.
package org.branofen.common.context;

public interface MutableContext extends Context {
    void put(Object key, Object value);
}
