/*
 * Wraps one Parameter as a Parameters list of size one. Index, id and constraint queries are
 * answered from that single parameter, and equality and hash code follow it.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeUtils;

final class SingleParameterList implements Parameters {

    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(SingleParameterList.class);

    final private Parameter parameter;

    SingleParameterList(Parameter parameter) {
        this.parameter = parameter;
    }

    @Deprecated @Override
    public nl.ixvodex.fews.openapi.Parameter get(String id) {
        // Returns the parameter only when the id matches, otherwise null.
        if (parameter.idEquals(id))
            return parameter;
        return null;
    }

    @Override
    public Parameter get(int index) {
        if (index == 0)
            return parameter;
        else
            throw new IllegalArgumentException("index != 0");
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean contains(Parameter parameter) {
        // Uses equals, while indexOf below compares by reference.
        return this.parameter.equals(parameter);
    }

    public boolean contains(nl.ixvodex.fews.openapi.Parameter parameter) {
        // Casts the open API parameter to this package's Parameter and delegates to the overload
        // above.
        return contains((Parameter) parameter);
    }

    @Override
    public int indexOf(Parameter parameter) {
        if (this.parameter == parameter)
            return 0;
        else
            return -1;
    }

    @Override
    public Parameters getSubSet(Constraint<Parameter> constraint) {
        // The constraint is checked at Long.MAX_VALUE; a pass returns this same list and a fail
        // returns the empty NONE.
        if (constraint.isValid(parameter, Long.MAX_VALUE))
            return this;
        return Parameters.NONE;
    }

    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Hash codes are compared first, so most mismatches are rejected before the class check.
        if (hashCode() != o.hashCode())
            return false;
        if (SingleParameterList.class != o.getClass())
            return false;
        return equals((SingleParameterList) o);
    }

    public boolean equals(SingleParameterList o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        return parameter.equals(o.parameter);
    }

    @Override
    public int hashCode() {
        // Equal to the parameter's hash, so equal wrappers hash alike.
        return parameter.hashCode();
    }

    @Override
    public String toString() {
        return parameter.toString();
    }

}
