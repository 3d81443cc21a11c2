// Stand-in for org.exolab.castor.xml.XmlFieldGetterSetterNewInstance, which castor-xml 1.4.1 does
// not ship: a getter/setter field handler that also creates the field's object for the unmarshaller
// through the constructor the descriptor passes (e.g. Bar::new).
package org.exolab.castor.xml;

import java.util.function.Supplier;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlFieldGetterSetterNewInstance extends XmlFieldGetterSetter {

    private final Supplier<?> factory;

    public <T, V> XmlFieldGetterSetterNewInstance(Function1<T, V> getter, Procedure2<T, V> setter, Supplier<? extends V> factory) {
        super(getter, setter);
        this.factory = factory;
    }

    @Override
    public Object newInstance(Object parent) throws IllegalStateException {
        return factory.get();
    }
}
