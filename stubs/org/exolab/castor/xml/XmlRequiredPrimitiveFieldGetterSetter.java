// Stand-in for org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter, which castor-xml 1.4.1
// does not ship: the castor field handler of a required primitive field. An unset field reads as
// null, so castor's validation reports it missing; null values are not written into the field.
package org.exolab.castor.xml;

import java.util.function.Predicate;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlRequiredPrimitiveFieldGetterSetter extends XMLFieldHandler<Object> {

    private final Function1<Object, Object> getter;
    private final Predicate<Object> has;
    private final Procedure2<Object, Object> setter;

    @SuppressWarnings("unchecked")
    public <T, V> XmlRequiredPrimitiveFieldGetterSetter(Function1<T, V> getter, Predicate<T> has, Procedure2<T, V> setter) {
        this.getter = (Function1<Object, Object>) getter;
        this.has = (Predicate<Object>) has;
        this.setter = (Procedure2<Object, Object>) setter;
    }

    @Override
    public Object getValue(Object object) throws IllegalStateException {
        return has.test(object) ? getter.apply(object) : null;
    }

    @Override
    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        if (value == null) {
            return;
        }
        try {
            setter.apply(object, value);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e.toString(), e);
        }
    }

    @Override
    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }
}
