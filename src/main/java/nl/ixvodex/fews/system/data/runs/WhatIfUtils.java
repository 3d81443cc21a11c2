/*
 * Converts between Castor XML location types and the what-if location model: a Castor location
 * becomes a GeoPoint in a given datum, and a WhatIfLocation is written back as a
 * WhatIfLocationComplexType together with its attributes.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.castor.AttributeComplexType;
import nl.ixvodex.fews.castor.AttributesSequence;
import nl.ixvodex.fews.castor.WhatIfLocationComplexType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.XYZOnlyPoint;

final class WhatIfUtils {

    private WhatIfUtils() {
    }

    static GeoPoint getGeoPointFromCastor(WhatIfLocationComplexType castorLocation,
                                          GeoDatum geoDatum) {
        return XYZOnlyPoint.create(
                geoDatum,
                castorLocation.getX(),
                castorLocation.getY(),
                castorLocation.hasZ() ? castorLocation.getZ() : Double.NaN);
    }

    static WhatIfLocationComplexType getAsComplexType(WhatIfLocation whatIfLocation) {
        WhatIfLocationComplexType whatIfLocationComplexType = new WhatIfLocationComplexType();
        whatIfLocationComplexType.setId(whatIfLocation.getId());
        // The name is written only when internEquals finds it differs from the id.
        if (!TextUtils.internEquals(whatIfLocation.getName(), whatIfLocation.getId()))
            whatIfLocationComplexType.setName(whatIfLocation.getName());
        // Only x and y of the point are written; z is not carried into the Castor object.
        whatIfLocationComplexType.setX(whatIfLocation.getGeoPoint().getX());
        whatIfLocationComplexType.setY(whatIfLocation.getGeoPoint().getY());
        if (whatIfLocation.getParentLocationId() != null)
            whatIfLocationComplexType.setParentLocationId(whatIfLocation.getParentLocationId());
        AttributesSequence attributesSequence = getAttributesSequenceAsComplexType(whatIfLocation);
        // An empty attributes sequence is left out of the result entirely.
        if (attributesSequence.getAttributeCount() > 0)
            whatIfLocationComplexType.setAttributesSequence(attributesSequence);
        return whatIfLocationComplexType;
    }

    private static AttributesSequence getAttributesSequenceAsComplexType(
            WhatIfLocation whatIfLocation) {
        UnmodifiableList<WhatIfLocationAttribute> attributes = whatIfLocation.getAttributes();
        AttributesSequence castorAttributesSequence = new AttributesSequence();
        // Copies id, name and description of each attribute, in list order, into new Castor
        // attribute objects.
        for (int i = 0; i < attributes.size(); i++) {
            WhatIfLocationAttribute attribute = attributes.get(i);
            AttributeComplexType attrib = new AttributeComplexType();
            attrib.setId(attribute.getId());
            attrib.setName(attribute.getName());
            attrib.setDescription(attribute.getDescription());
            castorAttributesSequence.addAttribute(attrib);
        }
        return castorAttributesSequence;
    }
}
