// Stand-in for org.exolab.castor.xml.XmlListPrimitiveFieldHandler, which castor-xml 1.4.1 does not
// ship: the castor field handler of a multi-valued field of primitives (int[], float[]...). Castor
// reads the array through the getter and hands every unmarshalled (boxed) value to the adder.
package org.exolab.castor.xml;

import org.ixvodex.castor.Function1;
import org.ixvodex.castor.Procedure2;

public class XmlListPrimitiveFieldHandler<T, V> extends XmlListFieldHandler<T, V> {

    public XmlListPrimitiveFieldHandler(Function1<T, ?> getter, Procedure2<T, V> adder) {
        super(getter, adder);
    }
}
