// Stand-in for org.ixvodex.castor.Function1 of the castor runtime the descriptors were generated
// against (not in castor-xml 1.4.1): the getter a descriptor hands to its field handler.
package org.ixvodex.castor;

@FunctionalInterface
public interface Function1<T, R> {

    R apply(T target);
}
