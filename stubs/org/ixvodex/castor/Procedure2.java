// Stand-in for org.ixvodex.castor.Procedure2 of the castor runtime the descriptors were generated
// against (not in castor-xml 1.4.1): the setter or adder a descriptor hands to its field handler.
package org.ixvodex.castor;

@FunctionalInterface
public interface Procedure2<T, V> {

    void apply(T target, V value);
}
