/*
 * Holds an immutable set of what-if locations together with a set id and a geo datum, converting
 * from the Castor form in createFromCastor and back in getAsComplexType. Conversion first resolves
 * the datum, falling back to WGS 1984, then converts each location with that same datum and turns
 * its attribute list into typed attributes. Construction goes through Builder, which checks the
 * id, datum and locations before the private constructor copies its fields. A private NONE
 * sentinel with a null id exists and cannot be converted back to the Castor form.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.WhatIfLocationComplexType;
import nl.ixvodex.fews.castor.WhatIfLocationSetComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.jetbrains.annotations.Unmodifiable;

/**
 * Represents a "What-If" location set.
 *
 */
@Unmodifiable
public final class WhatIfLocationSet implements None {

    /**
     * Provides the empty arrays and array helpers used for this type.
     */
    public static final Clasz<WhatIfLocationSet> clasz = Clasz.get(WhatIfLocationSet.class);

    private static final WhatIfLocationSet NONE;

    static {
        // With assertions enabled this checks that no public constructor exists, so outside code
        // can get instances only through Builder or createFromCastor.
        assert !ClassUtils.containsPublicConstructor(WhatIfLocationSet.class);
        NONE = new WhatIfLocationSet();
    }

    /**
     * The location set ID.
     */
    @NullForNone
    private final String id;

    /**
     * The geo-datum.
     */
    private final GeoDatum geoDatum;

    /**
     * The locations.
     */
    private final WhatIfLocation[] locations;

    /**
     * NONE has no id, no locations and the default WGS 1984 datum.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private WhatIfLocationSet() {
        this.id = null;
        this.geoDatum = GeoDatum.WGS_1984;
        this.locations = Clasz.get(WhatIfLocation.class).emptyArray();
    }

    private WhatIfLocationSet(Builder builder) {
        this.id = builder.id;
        this.geoDatum = builder.geoDatum;
        // Keeps the builder's array reference as is.
        this.locations = builder.locations;
    }

    @NullForNone
    public String getId() {
        return id;
    }

    public GeoDatum getGeoDatum() {
        return this.geoDatum;
    }

    public UnmodifiableList<WhatIfLocation> getLocations() {
        return WhatIfLocation.clasz.listUnsafe(this.locations);
    }

    /**
     * When GeoDatum.get yields null for the Castor datum name, WGS 1984 is used, and that same
     * datum is applied to every location in the set.
     */
    public static WhatIfLocationSet createFromCastor(WhatIfLocationSetComplexType castorObject) {
        // Get the geo-datum.
        GeoDatum geoDatum = ObjectUtils.defaultIfNull(GeoDatum.get(castorObject.getGeoDatum()), GeoDatum.WGS_1984);

        // Get the locations.
        WhatIfLocation[] locations = WhatIfLocation.clasz.newArrayFromMapped(castorObject.getLocation(), location -> {
            return createLocationFromCastor(location, geoDatum);
        });

        // Create the what-if location set.
        return new Builder().setId(castorObject.getWhatIfLocationSetId())
                .setGeoDatum(geoDatum)
                .setLocation(locations)
                .build();
    }

    /**
     * Create the location from the Castor object.
     *
     * @param locationComplexType
     * @param geoDatum
     * @return The location.
     */
    private static WhatIfLocation createLocationFromCastor(WhatIfLocationComplexType locationComplexType, GeoDatum geoDatum) {
        // Get the name.
        String name = locationComplexType.getName() != null ? locationComplexType.getName() : locationComplexType.getId();

        // Get the geo point.
        GeoPoint geoPoint = WhatIfUtils.getGeoPointFromCastor(locationComplexType, geoDatum);

        // Create the location.
        WhatIfLocation.Builder builder = new WhatIfLocation.Builder(locationComplexType.getId(), name, geoPoint);
        // Attributes are always set, as an empty array when the location has none.
        builder.setAttributes(createAttributes(locationComplexType));
        // The parent id is set only when the Castor location has one.
        if (locationComplexType.getParentLocationId() != null) {
            builder.setParentLocationId(locationComplexType.getParentLocationId());
        }

        // Return the location.
        return builder.build();
    }

    /**
     * Returns an empty array when the attribute sequence or its attribute list is missing. Each
     * Castor attribute is checked for boolean, text, number and date-time values in turn; the
     * checks are independent, so an attribute with two typed values yields two entries sharing one
     * id, and one with none yields nothing.
     */
    private static WhatIfLocationAttribute[] createAttributes(WhatIfLocationComplexType complexType) {
        final WhatIfLocationAttribute[] attributes;
        if (complexType.getAttributesSequence() == null) {
            return WhatIfLocationAttribute.clasz.emptyArray();
        }
        if (complexType.getAttributesSequence().getAttribute() == null) {
            return WhatIfLocationAttribute.clasz.emptyArray();
        } else {
            ArrayBuilder arrayBuilder = WhatIfLocationAttribute.clasz.newArrayBuilder();
            Arrays.stream(complexType.getAttributesSequence().getAttribute())
                    .forEach(attribute -> {
                        String id = attribute.getId();
                        String name = attribute.getName();
                        String description = attribute.getDescription();
                        AttributeComplexTypeChoice typeChoice = attribute.getAttributeComplexTypeChoice();
                        if (typeChoice.getBoolean() != null) {
                            arrayBuilder.add(new WhatIfLocationAttribute(id, name, description, WhatIfLocationAttribute.TYPE.BOOLEAN, typeChoice.getBoolean()));
                        }
                        // A text value counts only when both the choice sequence and its text are
                        // present.
                        if (typeChoice.getAttributeComplexTypeChoiceSequence() != null && typeChoice.getAttributeComplexTypeChoiceSequence().getText() != null) {
                            arrayBuilder.add(new WhatIfLocationAttribute(id, name, description, WhatIfLocationAttribute.TYPE.TEXT, typeChoice.getAttributeComplexTypeChoiceSequence().getText()));
                        }
                        if (typeChoice.getNumber() != null) {
                            arrayBuilder.add(new WhatIfLocationAttribute(id, name, description, WhatIfLocationAttribute.TYPE.NUMBER, typeChoice.getNumber()));
                        }
                        if (typeChoice.getDateTime() != null) {
                            arrayBuilder.add(new WhatIfLocationAttribute(id, name, description, WhatIfLocationAttribute.TYPE.DATE_TIME, typeChoice.getDateTime()));
                        }
                    });
            // The untyped builder returns an array that is cast back to the attribute array type.
            attributes = (WhatIfLocationAttribute[])arrayBuilder.build();
        }
        return attributes;
    }

    WhatIfLocationSetComplexType getAsComplexType() {
        // NONE has a null id and cannot be written out, so this throws for it.
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");

        WhatIfLocationSetComplexType complexType = new WhatIfLocationSetComplexType();
        complexType.setWhatIfLocationSetId(this.id);
        // The datum is written by name, which createFromCastor resolves back through GeoDatum.get.
        complexType.setGeoDatum(this.geoDatum.getName());
        // Each location is converted by WhatIfUtils.getAsComplexType, in the same order.
        complexType.setLocation(Clasz.get(WhatIfLocationComplexType.class).newArrayFromMapped(this.locations, WhatIfUtils::getAsComplexType));
        return complexType;
    }

    @Override
    public boolean isNone() {
        return (this == NONE);
    }

    /**
     * Defaults are no id, WGS 1984 and no locations, so build fails unless setId is given a
     * non-empty id.
     */
    public static final class Builder {

        private String id = null;

        private GeoDatum geoDatum = GeoDatum.WGS_1984;

        private WhatIfLocation[] locations = WhatIfLocation.clasz.emptyArray();

        /**
         * Fails when the id is null or empty, or when the datum or locations were set to null.
         */
        public WhatIfLocationSet build() {
            // Argument validation.
            Arguments.require.notNullAndNotEmpty(this.id)
                    .notNull(this.geoDatum)
                    .notNull(this.locations);

            return new WhatIfLocationSet(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setGeoDatum(GeoDatum geoDatum) {
            // Null is accepted here but rejected by build.
            this.geoDatum = geoDatum;
            return this;
        }

        public Builder setLocation(WhatIfLocation[] locations) {
            this.locations = ObjectUtils.unsafe(locations);
            return this;
        }

    }

}
