// Stand-in for MyDoggy docking: a context backed by a map.
package org.branofen.xing.mydoggy.plaf.common.context;

import java.util.HashMap;
import java.util.Map;

import org.branofen.common.context.MutableContext;

public class DefaultMutableContext implements MutableContext {
    private final Map<Object, Object> map = new HashMap<Object, Object>();

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }
}
