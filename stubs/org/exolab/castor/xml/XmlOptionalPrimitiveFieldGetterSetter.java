// Stand-in for org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter, which castor-xml 1.4.1
// does not ship: the castor field handler of an optional primitive field. The value counts only
// while has-method says it is set; a null value deletes it through the delete method.
package org.exolab.castor.xml;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlOptionalPrimitiveFieldGetterSetter extends XMLFieldHandler<Object> {

    private final Function1<Object, Object> getter;
    private final Predicate<Object> has;
    private final Procedure2<Object, Object> setter;
    private final Consumer<Object> delete;

    @SuppressWarnings("unchecked")
    public <T, V> XmlOptionalPrimitiveFieldGetterSetter(Function1<T, V> getter, Predicate<T> has, Procedure2<T, V> setter, Consumer<T> delete) {
        this.getter = (Function1<Object, Object>) getter;
        this.has = (Predicate<Object>) has;
        this.setter = (Procedure2<Object, Object>) setter;
        this.delete = (Consumer<Object>) delete;
    }

    @Override
    public Object getValue(Object object) throws IllegalStateException {
        return has.test(object) ? getter.apply(object) : null;
    }

    @Override
    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        if (value == null) {
            delete.accept(object);
            return;
        }
        try {
            setter.apply(object, value);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e.toString(), e);
        }
    }

    @Override
    public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
        delete.accept(object);
    }

    @Override
    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }
}
