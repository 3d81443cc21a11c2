// Stand-in for org.geotools.referencing.operation.DefaultCoordinateOperationFactory (GeoTools, not
// served by Maven Central): builds the operation between a Transverse Mercator ProjectedCRS and a
// geographic CRS on the same ellipsoid, either way. Other datums only with LENIENT_DATUM_SHIFT,
// and then without a datum shift.
package org.geotools.referencing.operation;

import java.util.Map;

import org.geotools.referencing.crs.AbstractCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.ProjectedCRS;
import org.opengis.metadata.citation.Citation;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.Conversion;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.referencing.operation.OperationNotFoundException;
import org.opengis.util.FactoryException;

public final class DefaultCoordinateOperationFactory implements CoordinateOperationFactory {
    private final boolean lenientDatumShift;

    public DefaultCoordinateOperationFactory(boolean lenientDatumShift) {
        this.lenientDatumShift = lenientDatumShift;
    }

    /**
     * Only projected-to-geographic and geographic-to-projected pairs are built here; GeoTools also
     * builds operations between two projected or two geographic systems.
     */
    public CoordinateOperation createOperation(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS) throws FactoryException {
        if (sourceCRS instanceof ProjectedCRS && targetCRS instanceof DefaultGeographicCRS) {
            checkDatum((ProjectedCRS) sourceCRS, (AbstractCRS) targetCRS);
            return new Operation(sourceCRS, targetCRS, new TransverseMercatorTransform((ProjectedCRS) sourceCRS, true));
        }
        if (sourceCRS instanceof DefaultGeographicCRS && targetCRS instanceof ProjectedCRS) {
            checkDatum((ProjectedCRS) targetCRS, (AbstractCRS) sourceCRS);
            return new Operation(sourceCRS, targetCRS, new TransverseMercatorTransform((ProjectedCRS) targetCRS, false));
        }
        throw new OperationNotFoundException("No operation from " + sourceCRS + " to " + targetCRS);
    }

    private void checkDatum(ProjectedCRS projected, AbstractCRS geographic) throws OperationNotFoundException {
        if (lenientDatumShift) return;
        // Only ellipsoid axis and flattening are compared, so two datums sharing an ellipsoid pass
        // unshifted; GeoTools compares the datums themselves.
        if (projected.getSemiMajorAxis() != geographic.getSemiMajorAxis() || projected.getInverseFlattening() != geographic.getInverseFlattening())
            throw new OperationNotFoundException("Datum shift from " + projected + " to " + geographic + " unknown");
    }

    public CoordinateOperation createOperation(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS, OperationMethod method) {
        throw new UnsupportedOperationException();
    }

    public CoordinateOperation createConcatenatedOperation(Map<String, ?> properties, CoordinateOperation... operations) {
        throw new UnsupportedOperationException();
    }

    public Conversion createDefiningConversion(Map<String, ?> properties, OperationMethod method, ParameterValueGroup parameters) {
        throw new UnsupportedOperationException();
    }

    public Citation getVendor() {
        throw new UnsupportedOperationException();
    }
}
