// Stand-in for GeoTools (not served by a registry): description of a feature source.
package org.geotools.data;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface ResourceInfo {
    String getName();

    CoordinateReferenceSystem getCRS();
}
