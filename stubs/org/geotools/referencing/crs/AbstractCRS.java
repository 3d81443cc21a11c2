// Part of the stand-in for the GeoTools referencing module (not served by Maven Central): the
// geoapi members of a coordinate reference system that the callers never ask for.
package org.geotools.referencing.crs;

import java.util.Collection;
import java.util.Set;

import org.opengis.metadata.extent.Extent;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.util.GenericName;
import org.opengis.util.InternationalString;

/**
 * A coordinate reference system on an ellipsoid of semi-major axis a and inverse flattening
 * inverseFlattening.
 */
public abstract class AbstractCRS implements CoordinateReferenceSystem {
    private final String name;
    private final double a;
    private final double inverseFlattening;

    protected AbstractCRS(String name, double a, double inverseFlattening) {
        this.name = name;
        this.a = a;
        this.inverseFlattening = inverseFlattening;
    }

    public double getSemiMajorAxis() {
        return a;
    }

    public double getInverseFlattening() {
        return inverseFlattening;
    }

    @Override
    public String toString() {
        return name;
    }

    public CoordinateSystem getCoordinateSystem() {
        throw new UnsupportedOperationException();
    }

    public Extent getDomainOfValidity() {
        throw new UnsupportedOperationException();
    }

    public InternationalString getScope() {
        throw new UnsupportedOperationException();
    }

    public ReferenceIdentifier getName() {
        throw new UnsupportedOperationException();
    }

    public Collection<GenericName> getAlias() {
        throw new UnsupportedOperationException();
    }

    public Set<ReferenceIdentifier> getIdentifiers() {
        throw new UnsupportedOperationException();
    }

    public InternationalString getRemarks() {
        throw new UnsupportedOperationException();
    }

    public String toWKT() {
        throw new UnsupportedOperationException();
    }
}
