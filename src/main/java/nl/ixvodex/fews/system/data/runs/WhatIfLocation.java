/*
 * Describes one location in a what-if: an id, a name, a `GeoPoint`, an optional parent location id
 * and a list of attributes. Instances come only from the nested `Builder`. Its constructor takes
 * the three required values, and `build` checks them before the private constructor copies the
 * fields.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.geodatum.GeoPoint;

@Immutable
public final class WhatIfLocation {
    public static final Clasz<WhatIfLocation> clasz = Clasz.get(WhatIfLocation.class);

    public static final class Builder {

        @Nullable
        private String id = null;
        @Nullable
        private String name = null;
        @Nullable
        private GeoPoint geoPoint = null;
        @Nullable
        private String parentLocationId = null;
        private WhatIfLocationAttribute[] attributes = WhatIfLocationAttribute.clasz.emptyArray();

        /**
         * Only stores the values. Validation happens in `build`, so an empty id or name is
         * accepted here and rejected there.
         */
        public Builder(final String id, final String name, final GeoPoint geoPoint) {
            this.id = id;
            this.name = name;
            this.geoPoint = geoPoint;
        }

        /**
         * The parent location id is optional and is not checked. The attributes cannot be null,
         * since their default is an empty array and a null passed to `setAttributes` fails here.
         */
        public WhatIfLocation build() {
            Arguments.require.notNullAndNotEmpty(id)
                .notNullAndNotEmpty(name)
                .notNull(attributes)
                .notNull(geoPoint);
            return new WhatIfLocation(this);
        }

        public Builder setParentLocationId(final String parentLocationId) {
            this.parentLocationId = parentLocationId;
            return this;
        }

        public Builder setAttributes(final WhatIfLocationAttribute... attributes) {
            this.attributes = ObjectUtils.unsafe(attributes);
            return this;
        }
    }


    private final String id;
    private final String parentLocationId;
    private final String name;
    private final GeoPoint geoPoint;
    private final WhatIfLocationAttribute[] attributes;

    /**
     * Performs no checks of its own and relies on `build` having validated the builder.
     */
    private WhatIfLocation(final Builder builder) {
        id = builder.id;
        name = builder.name;
        geoPoint = builder.geoPoint;
        parentLocationId = builder.parentLocationId;
        attributes = builder.attributes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    @Nullable
    public String getParentLocationId() {
        return parentLocationId;
    }

    /**
     * Returns a list view over the stored attribute array, in the order given to `setAttributes`.
     */
    public UnmodifiableList<WhatIfLocationAttribute> getAttributes() {
        return WhatIfLocationAttribute.clasz.listUnsafe(attributes);
    }
}
