/*
 * Keeps an ordered list of listeners, each paired with an optional owner object, and calls them in
 * registration order with one argument. The list is a CopyOnWriteArrayList, so fire walks a
 * snapshot: listeners added or removed during a fire do not change that pass. remove drops every
 * entry whose owner or listener is the given object. A static helper walks an object's instance
 * fields reflectively and collects the listeners held in any Listeners field it reaches.
 */
package nl.ixvodex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Listeners<T> {

    /**
     * Each Box holds the owner as object0 and the listener as object1; the owner is null for
     * entries added without one.
     */
    private final List<Box<Object, Listener<T>>> list = new CopyOnWriteArrayList<>();

    public Listeners() {
    }

    /**
     * An exception thrown by a listener leaves fire at once, and the listeners after it are not
     * called.
     */
    public void fire(T argument) {
        if (list.isEmpty())
            return;

        for (Box<Object, Listener<T>> listener : list)
            listener.getObject1().performed(argument);
    }

    public void add(Object target, Listener<T> listener) {
        list.add(new Box<>(target, listener));
    }

    public void add(Listener<T> listener) {
        list.add(new Box<>(null, listener));
    }

    /**
     * Matching uses identity. For example, with entries (o, a), (o, b) and (null, a), remove(o)
     * returns 2 and remove(a) also returns 2; remove(null) drops every entry added without an
     * owner.
     */
    public int remove(Object target) {
        if (list.isEmpty())
            return 0;

        List<Box<Object, Listener<T>>> removeList = null;
        for (Box<Object, Listener<T>> listenerBox : list) {
            if (listenerBox.getObject0() == target || listenerBox.getObject1() == target) {
                if (removeList == null)
                    removeList = new ArrayList<>();
                removeList.add(listenerBox);
            }
        }

        if (removeList == null)
            return 0;

        // Collecting matches first and removing them in one call copies the backing array once
        // rather than once per match.
        boolean result = list.removeAll(removeList);
        assert result;
        return removeList.size();
    }

    public int size() {
        return list.size();
    }

    public Listener<T> get(int index) {
        return list.get(index).getObject1();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static Listener[] getEventListenersInObjectHierarchy(Object target) {
        List<Listener> listeners = new ArrayList<>();
        IdentityHashMap<Object, Object> registeredObjects = new IdentityHashMap<>();

        try {
            findEventListeners(target, listeners, registeredObjects);
            return Listener.clasz.newArrayFrom(listeners);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Objects whose class lies in a named module, such as JDK types, are skipped; setAccessible on
     * their private fields would otherwise throw.
     */
    private static void findEventListeners(Object target, List<Listener> listeners, IdentityHashMap<Object, Object> registeredObjects) throws IllegalAccessException {
        if (target.getClass().getModule().isNamed())
            return;

        // Only fields declared by the runtime class itself are read; fields inherited from
        // superclasses are not searched.
        for (Field field : target.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            Object value = field.get(target);
            if (value == null)
                continue;
            // The exact class is tested, so an instance of a Listeners subclass is not collected;
            // it is descended into like any other object.
            if (value.getClass() == Listeners.class) {
                List<? extends Box<?, ? extends Listener<?>>> objects = ((Listeners<?>) value).list;
                if (objects != null) {
                    int size = objects.size();
                    for (int i = 0; i < size; i++)
                        listeners.add(objects.get(i).getObject1());
                }
            } else if (registeredObjects.put(value, value) == null) {
                findEventListeners(value, listeners, registeredObjects);
            }
        }
    }
}
