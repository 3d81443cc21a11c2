/*
 * Holds a fixed collection of product categories that can be reached both by position and by id.
 * The constructor rejects any category whose products have not been initialized yet. It then keeps
 * the given entry set for lookup by id and for contains, and copies the categories into an array
 * where each one sits at its own index, which backs size and positional get. NONE is the empty
 * instance and is recognised by reference only.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Container class for ProductCategory.
 */
@Immutable
public final class ProductCategories implements UnmodifiableList<ProductCategory>, None {

    public static final ProductCategories NONE = new ProductCategories();

    @NoneConstructor(ReferencesOtherNones.NO)
    private ProductCategories() {
        categoriesArray = Clasz.get(ProductCategory.class).emptyArray();
        categoriesSet = new EntrySet(Clasz.get(ProductCategory.class));
    }

    private final EntrySet<ProductCategory> categoriesSet;
    private final ProductCategory[] categoriesArray;

    ProductCategories(EntrySet<ProductCategory> categories) {
        for (ProductCategory productCategory : categories) {
            // Categories must have had initProducts called before being collected, so every
            // category reached through this container can hand out its products without an
            // IllegalStateException.
            if (!productCategory.isInitialized()) throw new IllegalArgumentException("!productCategory.isInitialised()");
        }
        this.categoriesSet = ObjectUtils.unsafe(categories);
        this.categoriesArray = asArray(categories);
    }

    private static ProductCategory[] asArray(EntrySet<ProductCategory> categories) {
        ProductCategory[] array = new ProductCategory[categories.size()];
        for (ProductCategory category : categories) {
            // Indices must be distinct and run from 0 to size minus 1, because the array is only
            // as long as the number of categories; three categories need indices 0, 1 and 2, and
            // an index of 3 would fail here with ArrayIndexOutOfBoundsException.
            assert array[category.getIndex()] == null;
            array[category.getIndex()] = category;
        }
        return array;
    }

    @Override
    public int size() {
        return categoriesArray.length;
    }

    @Override
    public ProductCategory get(int index) {
        // The position is the category's own index, not its order within the entry set.
        return categoriesArray[index];
    }

    @Nullable
    public ProductCategory get(String id) {
        return categoriesSet.get(id);
    }

    @Override
    public boolean contains(ProductCategory productCategory) {
        return categoriesSet.contains(productCategory);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
