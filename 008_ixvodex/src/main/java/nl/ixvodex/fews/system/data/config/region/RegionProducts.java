/*
 * Loads a region's products and product categories from its products config files and serves them
 * by id, by index and by time-series header, plus products added later through a builder for unit
 * tests. create parses each file, numbers categories and products in the order they are read,
 * drops invalid files and duplicates with a logged error, then gives each category its product
 * list before building the instance. Configured products sit in an id-keyed EntrySet and an
 * index-ordered list; added products get the following indexes and go into a concurrent set and an
 * array. get(int) and size span both parts, while contains and getFirstApplicableProduct look only
 * at configured products.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.fews.castor.CategoryComplexType;
import nl.ixvodex.fews.castor.ProductComplexType;
import nl.ixvodex.fews.castor.ProductsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegionProducts implements Products {
	public static final Clasz<RegionProducts> clasz = Clasz.get(RegionProducts.class);
	private static final Logger log = LogManager.getLogger();

	private final EntrySet<Product> configuredProductsSet;
	private final Products configuredProducts;
	private final int configuredSize;

	private final ConcurrentEntrySet<Product> additionalSet = new ConcurrentEntrySet<>();
	private volatile AtomicReferenceArray<Product> additionalArray = new AtomicReferenceArray<>(0);
	private volatile int additionalSize = 0;

	private final ProductCategories categories;

	public RegionProducts(EntrySet<Product> configuredProductsSet, EntrySet<ProductCategory> categories) {
		this.configuredProductsSet = configuredProductsSet;
		this.configuredProducts = asList(configuredProductsSet);
		this.configuredSize = configuredProductsSet.size();
		this.categories = new ProductCategories(categories);
	}

	private static Products asList(EntrySet<Product> set) {
		Product[] products = new Product[set.size()];
		for (Product product : set) {
			// Products must carry indexes 0..size-1 with no duplicates; create guarantees this by
			// numbering each product with the current set size.
			assert products[product.getIndex()] == null;
			products[product.getIndex()] = product;
		}
		return ProductUtils.asList(products);
	}

	public static RegionProducts create(final ConfigFileSelection<RegionConfigType> configFileSelection, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, final RegionLocations regionLocations, final TimeSteps timeSteps) {
		Arguments.require.notNull(configFileSelection);
		ConfigFile[] configFiles = configFileSelection.getAll(RegionConfigType.PRODUCTS);
		// With no products config file the result has empty product and category sets.
		if (configFiles.length == 0) return new RegionProducts(new EntrySet<>(0), new EntrySet<>(0));
		EntrySet<ProductCategory> categories = new EntrySet<>();
		EntrySet<Product> products = new EntrySet<>();
		for (ConfigFile configFile : configFiles) {
			ProductsComplexType productsCastor;
			try {
				productsCastor = configFile.unmarshal(ProductsComplexType.class);
			} catch (DataStoreException e) {
				log.error("Config.Error: " + e.getMessage(), e);
				// A file that fails to unmarshal is skipped, and reading goes on with the next
				// file.
				continue;
			}

			for (int j = 0; j < productsCastor.getProductCategoryCount(); j++) {
				CategoryComplexType categoryCastor = productsCastor.getProductCategory(j);
				// The index is the number of categories accepted so far, so a rejected duplicate
				// doesn't leave a gap.
				ProductCategory category = ProductCategory.createFromCastor(categories.size(), categoryCastor);
				try {
					categories.extend(category);
				} catch (DuplicateException e) {
					log.error(e);
					// When a category is a duplicate, its products are skipped together with it.
					continue;
				}
				for (int k = 0; k < categoryCastor.getProductCount(); k++) {
					ProductComplexType productCastor = categoryCastor.getProduct(k);
					Product product = Product.createFromCastor(products.size(), category, productCastor, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, regionLocations, timeSteps, configFile);
					try {
						products.extend(product);
					} catch (DuplicateException e) {
						// A duplicate product is dropped; products.size() doesn't grow, so the
						// next product reuses the same index and numbering stays contiguous.
						log.error(e);
					}
				}
			}
		}
		// Must run after all files are read, because products for one category may come from
		// several files.
		initChildren(products, categories);
		return new RegionProducts(products, categories);
	}

	private static void initChildren(final EntrySet<Product> products, final EntrySet<ProductCategory> categories) {
		Map<ProductCategory, List<Product>> categoryMap = new HashMap<ProductCategory, List<Product>>();
		for (Product product : products) {
			categoryMap.compute(product.getCategory(), (category, list) -> {
				if (list == null) list = new ArrayList<>();
				list.add(product);
				return list;
			});
		}
		for (ProductCategory category : categories) {
			List<Product> productList = categoryMap.get(category);
			// A category without products gets Product.NONE instead of an empty list built from
			// the map.
			category.initProducts(productList == null ? Product.NONE : ProductUtils.asList(productList));
		}
	}

	public ProductCategories getCategories() {
		return this.categories;
	}

	@Override
	public int size() {
		return this.configuredSize + this.additionalSize;
	}

	@Override
	public Product get(int i) {
		if (i < this.configuredSize) {
			return this.configuredProducts.get(i);
		} else if (i < configuredSize + this.additionalSize) {
			// Example: with 4 configured and 1 added product, index 4 maps to additionalArray slot
			// 0 and index 5 throws.
			return this.additionalArray.get(i - configuredSize);
		} else {
			throw new IllegalArgumentException("index >= size()");
		}
	}

	public Product get(String id) {
		Arguments.require.notNull(id);
		Product existing = this.configuredProductsSet.get(id);
		if (existing != null) return existing;
		// The additional set is consulted only after at least one product has been added.
		if (additionalSize == 0) return null;
		existing = this.additionalSet.get(id);
		return existing;
	}

	@Override
	public boolean contains(Product product) {
		return this.configuredProductsSet.contains(product);
	}

	public Product getFirstApplicableProduct(FewsTimeSeriesHeader header) {
		// Headers whose forecast time is Long.MIN_VALUE never match a product.
		if (header.getForecastTime() == Long.MIN_VALUE) return null;
		// Products are tried in index order and the first match wins; added products are not
		// searched.
		for (int i = 0; i < configuredProducts.size(); i++) {
			Product product = configuredProducts.get(i);
			if (product.appliesTo(header)) return product;
		}
		return null;
	}

	public Product.Builder createBuilderForUnitTest() {
		return new Product.Builder(builder -> {
			synchronized (additionalSet) {
				// The index is assigned before interning; if an equal product is already present,
				// it is returned and this new one is discarded without using the index.
				Product product = new Product(builder, configuredSize + additionalSize);
				Product existing = this.additionalSet.intern(product);
				if (existing != product) return existing;
				// The element is stored before additionalSize grows, so readers that see the new
				// size find it in the array.
				this.additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
				additionalArray.set(additionalSize++, product);
				return product;
			}
		});
	}

	@Override
	public long getMemorySize() {
		long size = clasz.getShallowMemorySize();
		size += this.configuredProductsSet.getShallowMemUsage();
		size += MemorySizeUtils.getShallowSizeOfObjectArray(this.additionalArray.length());
		size += this.additionalSet.getShallowMemUsage();
		size += this.configuredProducts.getMemorySize();

		// One identity map is passed to every product's getMemorySize, so all products, configured
		// and added, share it during a single measurement.
		IdentityHashMap<Object, Object> shared = new IdentityHashMap<Object, Object>();
		for (int i = 0, configuredSize = this.configuredProducts.size(); i < configuredSize; i++) {
			Product product = this.configuredProducts.get(i);
			size += product.getMemorySize(shared);
		}
		// The size is read before the array, so the loop only visits slots that were filled before
		// that size was published.
		int additionalSize = this.additionalSize;
		AtomicReferenceArray<Product> array = this.additionalArray;
		for (int i = 0; i < additionalSize; i++) {
			Product product = array.get(i);
			size += product.getMemorySize(shared);
		}
		return size;
	}
}
