/*
 * Parameter collection with a membership test.
 */
package nl.ixvodex.fews.openapi;

public interface Parameters {

    boolean contains(Parameter parameter);

    /**
     * Lookup by id is deprecated here; RegionParameters redeclares it without the annotation.
     */
    @Deprecated
    Parameter get(final String parameterId);
}
