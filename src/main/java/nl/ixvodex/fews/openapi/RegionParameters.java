/*
 * Region parameter collection that redeclares lookup by id without the deprecation on Parameters.
 */
package nl.ixvodex.fews.openapi;

public interface RegionParameters extends Parameters {
    @Override
    Parameter get(String id);
}
