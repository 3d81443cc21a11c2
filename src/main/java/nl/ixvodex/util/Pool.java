package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one shared instance of equal objects and numbers them in the order they were added, so a
 * cache file can store the index instead of the object. getObject(Object) and getIndex add an
 * object that is not pooled yet.
 */
public class Pool {
    private final List<Object> objects;
    private final Map<Object, Integer> indexes;

    public Pool(int initialCapacity) {
        objects = new ArrayList<Object>(initialCapacity);
        indexes = new HashMap<Object, Integer>(initialCapacity * 2);
    }

    /** A pool of the given objects with their array positions as indexes; duplicates keep the first index. */
    public Pool(Object[] objects) {
        this(objects.length);
        for (Object object : objects) add(object);
    }

    private int add(Object object) {
        Integer index = indexes.get(object);
        if (index != null) return index;
        int res = objects.size();
        objects.add(object);
        indexes.put(object, res);
        return res;
    }

    /** The pooled instance equal to the object; the object itself when it was not pooled yet. */
    public synchronized Object getObject(Object object) {
        return objects.get(add(object));
    }

    public synchronized Object getObject(int index) {
        return objects.get(index);
    }

    public synchronized int getIndex(Object object) {
        return add(object);
    }

    public synchronized boolean contains(Object object) {
        return indexes.containsKey(object);
    }

    public synchronized int size() {
        return objects.size();
    }

    public synchronized void clear() {
        objects.clear();
        indexes.clear();
    }

    /** The objects in index order. */
    public synchronized Object[] toArray(Object[] array) {
        return objects.toArray(array);
    }
}
