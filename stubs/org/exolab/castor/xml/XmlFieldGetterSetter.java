// Stand-in for org.exolab.castor.xml.XmlFieldGetterSetter, which castor-xml 1.4.1 does not ship:
// a castor field handler for a single-valued field that reads and writes it through the getter and
// setter the descriptor passes (e.g. Foo::getX, Foo::setX).
package org.exolab.castor.xml;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlFieldGetterSetter extends XMLFieldHandler<Object> {

    private final Function1<Object, Object> getter;
    private final Procedure2<Object, Object> setter;

    @SuppressWarnings("unchecked")
    public <T, V> XmlFieldGetterSetter(Function1<T, V> getter, Procedure2<T, V> setter) {
        this.getter = (Function1<Object, Object>) getter;
        this.setter = (Procedure2<Object, Object>) setter;
    }

    @Override
    public Object getValue(Object object) throws IllegalStateException {
        return getter.apply(object);
    }

    @Override
    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        try {
            setter.apply(object, value);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e.toString(), e);
        }
    }

    @Override
    public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
        setValue(object, null);
    }

    @Override
    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }
}
