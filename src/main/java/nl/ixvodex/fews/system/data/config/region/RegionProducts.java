/*
 * Builds and serves the region's products and their categories. create reads every products config
 * file and numbers categories and products in the order they load. It logs and skips whatever
 * fails, then gives each category its list of products. After that the configured products are
 * fixed; they are looked up by index or id, and the first applicable product for a time series
 * header or task is chosen from them. The unit-test builder can append extra products after the
 * configured ones, and get(int), get(String) and size() also see these.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.CategoryComplexType;
import nl.ixvodex.fews.castor.ProductComplexType;
import nl.ixvodex.fews.castor.ProductsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegionProducts implements Products {
    public static final Clasz<RegionProducts> clasz = Clasz.get(RegionProducts.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Hash set used for id lookups; configuredProducts holds the same products as a list in index
     * order.
     */
    private final UnmodifiableSet<Product> configuredProductsSet;
    private final Products configuredProducts;
    private final int configuredSize;

    private final ConcurrentEntrySet<Product> additionalSet = new ConcurrentEntrySet<>(Product.clasz);
    private final AtomicSparseArray<Product> additionalArray = Product.clasz.newAtomicSparseArray(0);

    private final ProductCategories categories;

    public RegionProducts(EntrySet<Product> products, EntrySet<ProductCategory> categories) {
        this.configuredProductsSet = new UnmodifiableSet<>(Product.clasz.newArrayFrom(products));
        this.configuredProducts = asList(products);
        this.configuredSize = products.size();
        this.categories = new ProductCategories(categories);
    }

    /**
     * Indexes must be 0 to size-1 without repeats, so list position equals getIndex; create's
     * numbering produces exactly that.
     */
    private static Products asList(EntrySet<Product> products) {
        Product[] array = new Product[products.size()];
        for (Product product : products) {
            assert array[product.getIndex()] == null;
            array[product.getIndex()] = product;
        }
        return ProductUtils.asList(array);
    }

    public static RegionProducts create(ConfigFileSelection<Type.Regions> files,
                                        LocationSets locationSets,
                                        RegionParameters parameters,
                                        RegionQualifiers qualifiers,
                                        RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                        ModuleInstanceSets moduleInstanceSets,
                                        RegionLocations locations,
                                        TimeSteps timeSteps
    ) {
        Arguments.require.notNull(files);
        ConfigFile[] cfgFiles = files.getAll(RegionConfigType.PRODUCTS);
        // With no products files, this returns an empty instance with no products and no
        // categories.
        if (cfgFiles.length == 0)
            return new RegionProducts(new EntrySet<>(Product.clasz, 0),
                    new EntrySet<>(ProductCategory.clasz, 0));

        EntrySet<ProductCategory> categories = new EntrySet<>(ProductCategory.clasz);
        EntrySet<Product> products = new EntrySet<>(Product.clasz);

        for (ConfigFile cfgFile : cfgFiles) {
            ProductsComplexType cx;
            try {
                // A file that fails to unmarshal is logged and skipped, and the remaining files
                // still load.
                cx = cfgFile.unmarshal(ProductsComplexType.class);
            } catch (Exception e) {
                log.error(e);
                continue;
            }
            for (int i = 0; i < cx.getProductCategoryCount(); i++) {
                CategoryComplexType categoryCx = cx.getProductCategory(i);
                // The index is the current count, taken before extend; if extend rejects a
                // duplicate the count does not grow, so the next category reuses that index and
                // indexes stay 0 to size-1.
                ProductCategory category = ProductCategory.createFromCastor(categories.size(), categoryCx);
                try {
                    categories.extend(category);
                } catch (DuplicateException e) {
                    log.error(e);
                    // Skipping here also drops every product of the duplicate category.
                    continue;
                }
                for (int j = 0; j < categoryCx.getProductCount(); j++) {
                    ProductComplexType productCx = categoryCx.getProduct(j);
                    try {
                        // Products are numbered the same way as categories: a product that fails
                        // to build never reaches extend, so its index goes to the next product;
                        // for example, if the third product fails, the fourth gets index 2.
                        products.extend(Product.createFromCastor(products.size(),
                                category,
                                productCx,
                                locationSets,
                                parameters,
                                qualifiers,
                                moduleInstanceDescriptors,
                                moduleInstanceSets,
                                locations,
                                timeSteps,
                                cfgFile));
                    } catch (ConfigException e) {
                        // Attaches the product id as the error location before logging; any other
                        // exception is logged as is.
                        log.error(e.setLocation("product id %s", productCx.getId()));
                    } catch (Exception e) {
                        log.error(e);
                    }
                }
            }
        }

        // Runs once all products exist, so each category receives its full list in a single call.
        initChildren(products, categories);

        return new RegionProducts(products, categories);
    }

    /**
     * Groups the products by category in product order; a category with no products gets
     * Product.NONE instead of a list.
     */
    private static void initChildren(EntrySet<Product> products, EntrySet<ProductCategory> categories) {
        Map<ProductCategory, ArrayBuilder<Product>> map = new HashMap<>();
        for (Product p : products) {
            map.compute(p.getCategory(), (k, builder) -> {
                if (builder == null)
                    builder = Product.clasz.newArrayBuilder();
                builder.add(p);
                return builder;
            });
        }
        for (ProductCategory category : categories) {
            ArrayBuilder<Product> builder = map.get(category);
            category.initProducts(builder == null ? Product.NONE : ProductUtils.asList(builder));
        }
    }

    public ProductCategories getCategories() {
        return categories;
    }

    @Override public int size() {
        return configuredSize + additionalArray.length();
    }

    @Override public Product get(int index) {
        if (index < configuredSize)
            return configuredProducts.get(index);
        if (index < configuredSize + additionalArray.length())
            return additionalArray.get(index - configuredSize);

        throw new IllegalArgumentException("index >= size()");
    }

    /**
     * Configured products are checked first using Entry.hash of the id; added products are
     * searched only when any exist.
     */
    public @Nullable Product get(String id) {
        Arguments.require.notNull(id);
        Product configured = configuredProductsSet.get(Entry.hash(id), id, Product::idEquals);
        if (configured != null)
            return configured;

        if (additionalArray.isEmpty())
            return null;
        return additionalSet.get(id);
    }

    @Override public boolean contains(Product e) {
        // Only the configured products are consulted; products added through the test builder are
        // not.
        return configuredProductsSet.contains(e);
    }

    public @Nullable Product getFirstApplicableProduct(FewsTimeSeriesHeader header) {
        // A header whose forecast time is Long.MIN_VALUE never matches a product.
        if (header.getForecastTime() == Long.MIN_VALUE)
            return null;
        // Takes the first configured product in index order whose appliesTo accepts the header;
        // added products are not considered.
        return configuredProducts.getFirst(p -> p.appliesTo(header));
    }

    public @Nullable Product getFirstApplicableProduct(TimeSeriesSet.AnyLocation task, Location ancestor) {
        return configuredProducts.getFirst(p -> p.appliesTo(task, ancestor));
    }

    // used in test only
    Product.Builder createBuilderForUnitTest() {
        return new Product.Builder(b -> {
            // The lock keeps the index computation, the intern and the array append together, so
            // two builders cannot take the same index.
            synchronized (additionalSet) {
                Product t = new Product(b, configuredSize + additionalArray.length());
                Product stored = additionalSet.intern(t);
                // An equal product was already interned, so that one is returned and the array is
                // not extended, leaving the index unused.
                if (stored != t)
                    return stored;
                additionalArray.add(t);
                return t;
            }
        });
    }

    @Override public long getMemorySize() {
        // Returns 0 when this object was already counted; otherwise it adds the shallow sizes of
        // this object, both sets and the added array, the configured list, and every configured
        // and added product.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return 0
                 + clasz.getShallowMemorySize()
                 + configuredProductsSet.getShallowMemUsage()
                 + additionalArray.getShallowMemorySize()
                 + additionalSet.getShallowMemUsage()
                 + configuredProducts.getMemorySize()
                 + configuredProducts.getSum(Product::getMemorySize)
                 + additionalArray.sumLongSkipNull(Product::getMemorySize);
    }
}
