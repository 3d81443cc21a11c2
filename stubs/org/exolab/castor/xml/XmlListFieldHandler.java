// Stand-in for org.exolab.castor.xml.XmlListFieldHandler, which castor-xml 1.4.1 does not ship:
// the castor field handler of a multi-valued field. Castor reads the whole list through the getter
// (an array or collection) and hands every unmarshalled item to the adder; new items come from the
// constructor the descriptor passes (e.g. Item::new).
// The descriptor's getter and adder are overloaded (getX()/getX(int), addX(x)/addX(int, x)), so a
// call names the owner and item types: new XmlListFieldHandler<Owner, Item>(...).
package org.exolab.castor.xml;

import java.util.function.Supplier;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlListFieldHandler<T, V> extends XMLFieldHandler<Object> {

    private final Function1<T, ?> getter;
    private final Procedure2<T, V> adder;
    private final Supplier<? extends V> factory;

    public XmlListFieldHandler(Function1<T, ?> getter, Procedure2<T, V> adder, Supplier<? extends V> factory) {
        this.getter = getter;
        this.adder = adder;
        this.factory = factory;
    }

    public XmlListFieldHandler(Function1<T, ?> getter, Procedure2<T, V> adder) {
        this(getter, adder, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValue(Object object) throws IllegalStateException {
        return getter.apply((T) object);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        if (value == null) {
            return;
        }
        try {
            adder.apply((T) object, (V) value);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e.toString(), e);
        }
    }

    @Override
    public Object newInstance(Object parent) throws IllegalStateException {
        return factory == null ? null : factory.get();
    }
}
