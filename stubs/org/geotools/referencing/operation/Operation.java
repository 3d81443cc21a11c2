// Part of the stand-in for the GeoTools referencing module (not served by Maven Central): a
// coordinate operation, of which the callers only take the math transform.
package org.geotools.referencing.operation;

import java.util.Collection;
import java.util.Set;

import org.opengis.metadata.extent.Extent;
import org.opengis.metadata.quality.PositionalAccuracy;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.util.GenericName;
import org.opengis.util.InternationalString;

final class Operation implements CoordinateOperation {
    private final CoordinateReferenceSystem sourceCRS;
    private final CoordinateReferenceSystem targetCRS;
    private final MathTransform mathTransform;

    Operation(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS, MathTransform mathTransform) {
        this.sourceCRS = sourceCRS;
        this.targetCRS = targetCRS;
        this.mathTransform = mathTransform;
    }

    public MathTransform getMathTransform() {
        return mathTransform;
    }

    public CoordinateReferenceSystem getSourceCRS() {
        return sourceCRS;
    }

    public CoordinateReferenceSystem getTargetCRS() {
        return targetCRS;
    }

    /**
     * From here on each getter throws UnsupportedOperationException in this stub, while a GeoAPI
     * CoordinateOperation answers them, with null or an empty collection where the value is
     * optional; only the two CRSs and the transform are kept.
     */
    public String getOperationVersion() {
        throw new UnsupportedOperationException();
    }

    public Collection<PositionalAccuracy> getCoordinateOperationAccuracy() {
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
