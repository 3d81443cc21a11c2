/*
 * Describes a product: an id, a name, a category, view and edit permissions, an expiry span, and
 * time series filters that decide which series belong to it. A product is also its own one-element
 * Products list, and NONE is the empty one. Instances come either from configuration through
 * createFromCastor or from a Builder. The Builder's build hands the builder to a factory function,
 * and of the two constructors only the builder constructor registers the product with its
 * category.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ProductComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Information from filters section defines which time series are part of product.
 */
@Immutable
public final class Product extends Entry<Product> implements Products, Identifiable, None {

    /**
     * Supplies the shallow size used in getMemorySize.
     */
    public static final Clasz<Product> clasz = Clasz.get(Product.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Sentinel with a null id and index -1: size is 0, contains is always false, get throws and
     * toString gives "NONE".
     */
    public static final Product NONE = new Product();

    @NoneConstructor(ReferencesOtherNones.YES)
    private Product() {
        super(0);
        id = null;
        index = -1;
        name = "none";
        category = ProductCategory.NONE;
        filters = TimeSeriesFilters.NONE;
        viewPermission = null;
        editPermission = null;
        expiryTimeSpan = 0;
    }

    private final int index;
    @NullForNone
    private final String id;
    private final String name;
    private final ProductCategory category;
    private final TimeSeriesFilters filters;
    @Nullable
    private final String viewPermission;
    @Nullable
    private final String editPermission;
    private final long expiryTimeSpan;

    @Nullable
    private String toString = null;

    private Product(int index, String id, String name, ProductCategory category, TimeSeriesFilters filters,
                    String viewPermission, String editPermission, long expiryTimeSpan) {
        // The entry hash comes from the id, so products with equal ids hash alike.
        super(hash(id));
        this.index = index;
        this.id = id;
        this.name = name;
        this.category = category;
        this.filters = filters;
        this.viewPermission = viewPermission;
        this.editPermission = editPermission;
        this.expiryTimeSpan = expiryTimeSpan;
    }

    /**
     * Requires an id; a missing name falls back to the id. When the category is not NONE and does
     * not yet hold this product, the product adds itself to it, so a product built this way shows
     * up in its category without another call.
     */
    public Product(Builder builder, int index) {
        super(hash(builder.id));
        ExceptionUtils.illegalStateWhen(builder.id == null);
        this.index = index;
        this.id = builder.id;
        this.name = builder.name == null ? builder.id : builder.name;
        this.category = builder.category;
        this.filters = builder.filters;
        this.viewPermission = builder.viewPermission;
        this.editPermission = builder.editPermission;
        this.expiryTimeSpan = builder.expiryTimeSpan;
        if (!this.category.isNone() && !this.category.getProducts().contains(this))
            this.category.initProducts(this);
    }

    public static Product createFromCastor(int index,
                                           ProductCategory category,
                                           ProductComplexType productConfig,
                                           LocationSets locationSets,
                                           RegionParameters parameters,
                                           RegionQualifiers qualifiers,
                                           RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                           ModuleInstanceSets moduleInstanceSets,
                                           RegionLocations locations,
                                           TimeSteps timeSteps,
                                           ConfigFile file) throws Exception {
        String id = productConfig.getId();
        // The name falls back to the id, as in the builder constructor.
        String name = productConfig.getName() == null ? id : productConfig.getName();
        // The filters are built in GMT.
        TimeSeriesFilters filters = new TimeSeriesFilters(TimeSeriesFilter.createFromCastor(productConfig.getTimeSeriesFilter(), locationSets,
                parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, file));
        String viewPermission = productConfig.getViewPermission();
        String editPermission = productConfig.getEditPermission();
        long expiryTimeSpan = 0;
        try {
            // An invalid expiry time is logged and leaves the span at 0. No category registration
            // happens on this path.
            expiryTimeSpan = CastorUtils.createTimeSpanFromCastor(productConfig.getExpiryTime(), file);
        } catch (ValidationException e) {
            log.error("Config.Error: Invalid expiryTime configured for product %s, %s", id, e);
        }
        return new Product(index, id, name, category, filters, viewPermission, editPermission, expiryTimeSpan);
    }

    public boolean appliesTo(FewsTimeSeriesHeader header) {
        // True when at least one filter accepts the header.
        return filters.appliesToAny(header);
    }

    public boolean appliesTo(TimeSeriesSet.AnyLocation location, Location header) {
        return filters.appliesToAny(location.toTimeSeriesSet(header), header);
    }

    @Override
    public int size() {
        // The product acts as a list that holds only itself.
        return this == NONE ? 0 : 1;
    }

    @Override
    public Product get(int index) {
        // Only index 0 is accepted, and never on NONE.
        Arguments.require.not(this == NONE).equals(0, index);
        return this;
    }

    public boolean idEquals(@Nullable String id) {
        return TextUtils.equals(this.id, id);
    }

    @Override
    public boolean contains(Product product) {
        if (this == NONE) return false;
        // Compares identity, not id: another product with the same id is not contained.
        return this == product;
    }

    public int getIndex() {
        return index;
    }

    @Override
    @NullForNone
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ProductCategory getCategory() {
        return category;
    }

    @Nullable
    public String getViewPermission() {
        return viewPermission;
    }

    @Nullable
    public String getEditPermission() {
        return editPermission;
    }

    public long getExpiryTimeSpan(){
        return expiryTimeSpan;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        // Built once and cached. A name "Rivers" with id "p1" gives "Rivers (p1)", while a name
        // equal to the id gives just the id.
        if (toString==null) toString = TextUtils.equals(name, id)? id : String.format("%s (%s)",name,id);
        return toString;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this product as already counted, so a product
        // reached twice adds its size once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + category.getMemorySize() + MemorySizeUtils.sizeOf(toString)
            +filters.getMemorySize();
    }

    /**
     * Collects the fields and passes itself to the factory on build. Id, name, category and
     * filters reject null; the permissions accept it.
     */
    public static final class Builder {
        private final Function<Builder, Product> factory;
        @Nullable
        private String id = null;
        @Nullable
        private String name = null;
        private ProductCategory category = ProductCategory.NONE;
        private TimeSeriesFilters filters = TimeSeriesFilters.NONE;
        @Nullable
        private String viewPermission = null;
        @Nullable
        private String editPermission = null;
        /**
         * Default expiry of one week in milliseconds: 24*60*60*1000*7 = 604,800,000, which still
         * fits the int arithmetic before it widens to long.
         */
        private long expiryTimeSpan = 24 * 60 * 60 * 1000 * 7;

        Builder(Function<Builder, Product> factory) {
            this.factory = factory;
        }

        public Builder setId(String id) {
            Arguments.require.notNull(id);
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            Arguments.require.notNull(name);
            this.name = name;
            return this;
        }

        public Builder setProductCategory(ProductCategory category) {
            Arguments.require.notNull(category);
            this.category = category;
            return this;
        }

        public Builder setFilters(TimeSeriesFilters filters) {
            Arguments.require.notNull(filters);
            this.filters = filters;
            return this;
        }

        public Builder setViewPermission(String viewPermission) {
            this.viewPermission = viewPermission;
            return this;
        }

        public Builder setEditPermission(String editPermission) {
            this.editPermission = editPermission;
            return this;
        }

        public Builder setExpiryTimeSpan(long expiryTimeSpan){
            this.expiryTimeSpan = expiryTimeSpan;
            return this;
        }

        public Product build() {
            // Each call applies the factory again, so two calls give two products.
            return factory.apply(this);
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
