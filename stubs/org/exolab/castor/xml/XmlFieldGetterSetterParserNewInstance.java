// Stand-in for org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance, which castor-xml 1.4.1
// does not ship: a getter/setter field handler for castor value types (Date, Time, GMonthDay...)
// that turns text it is given into the value with the parser the descriptor passes
// (e.g. Date::parseDate) and creates new values with its constructor (e.g. Date::new).
package org.exolab.castor.xml;

import java.text.ParseException;
import java.util.function.Supplier;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlFieldGetterSetterParserNewInstance extends XmlFieldGetterSetterNewInstance {

    @FunctionalInterface
    public interface Parser<V> {
        V parse(String text) throws ParseException;
    }

    private final Parser<?> parser;

    public <T, V> XmlFieldGetterSetterParserNewInstance(Function1<T, V> getter, Procedure2<T, V> setter, Parser<? extends V> parser, Supplier<? extends V> factory) {
        super(getter, setter, factory);
        this.parser = parser;
    }

    @Override
    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        if (value instanceof String) {
            try {
                value = parser.parse((String) value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        super.setValue(object, value);
    }
}
