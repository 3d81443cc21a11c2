/*
 * Describes one configured product category: its position, id, display name and the products
 * attached to it. createFromCastor builds it from configuration, using the id as the name when no
 * name is given. initProducts attaches the products afterwards and may be called more than once,
 * each call joining the new products onto those already held. Until that first call, getProducts
 * throws and isInitialized is false, which ProductCategories checks before accepting a category.
 * NONE has index -1, a null id and the empty product list.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.CategoryComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class ProductCategory extends Entry<ProductCategory> implements Identifiable, MemorySizeProvider, None {

    public static final Clasz<ProductCategory> clasz = Clasz.get(ProductCategory.class);

    public static final ProductCategory NONE = new ProductCategory();

    @NoneConstructor(ReferencesOtherNones.YES)
    private ProductCategory() {
        // NONE has no id to hash, so it passes a fixed 0.
        super(0);
        index = -1;
        id = null;
        name = "none";
        products = Product.NONE;
    }

    private final int index;
    @NullForNone
    private final String id;
    private final String name;

    @Nullable
    private Products products = null;
    @Nullable
    private String toString = null;

    private ProductCategory(int index, String id, String name) {
        // The entry hash comes from the id, matching how categories are found by id in an
        // EntrySet.
        super(hash(id));
        this.index = index;
        this.id = id;
        this.name = name;
    }

    public static ProductCategory createFromCastor(int index, CategoryComplexType config) {
        String id = config.getId();
        String name = config.getName() == null ? id : config.getName();
        return new ProductCategory(index, id, name);
    }

    void initProducts(Products products) {
        Arguments.require.notNull(products);
        // The first call stores the list as given; a later call appends, so attaching 2 products
        // and then 3 leaves 5 in their original order.
        this.products = this.products == null ? products : ProductUtils.join(this.products, products);
    }

    public Products getProducts() {
        ExceptionUtils.illegalStateWhen(products == null, "First call initProducts");
        return products;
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


    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        // The text is built once and cached; name "Rain" with id "rain" gives "Rain (rain)", while
        // a name equal to the id gives just the id.
        if (toString==null) toString = TextUtils.equals(name, id)? id : String.format("%s (%s)",name,id);
        return toString;
    }

    boolean isInitialized() {
        return products != null;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Only the object itself and its cached text are counted, not the attached products; an
        // object already counted in the same pass adds 0, so shared instances count once.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(toString);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
