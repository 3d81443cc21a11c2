/*
 * Holds two or more products and tests membership by product index. An index outside the min and
 * max range gives false, a gap-free range gives true, fewer than 10 entries are scanned by
 * reference, and larger lists test a bit set kept in a static cache under the list's identity key.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;

@Immutable
final class UnmodifiableProductList implements Products, IdentityKeyProvider {
    public static final Clasz<UnmodifiableProductList> clasz = Clasz.get(UnmodifiableProductList.class);
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();

    private final long identityKey = IdentityKey.next();
    private final Product[] products;
    private final int minIndex, maxIndex;

    UnmodifiableProductList(final Product[] products) {
        Arguments.require.notNull(products);
        assert products.length > 1;
        // The bounds loop reads the stored array, so the range matches the elements that contains
        // tests.
        this.products = Product.clasz.copyOfArray(products);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Product product : this.products) {
            int index = product.getIndex();
            min = Math.min(min, index);
            max = Math.max(max, index);
        }
        minIndex = min;
        maxIndex = max;
    }

    public int size() {
        return products.length;
    }

    public Product get(final int index) {
        return products[index];
    }

    public boolean contains(final Product product) {
        final int index = product.getIndex();
        if (index < minIndex) return false;
        if (index > maxIndex) return false;

        // A gap-free range, e.g. indices 20 to 29 held by 10 entries, holds every in-range index.
        if (maxIndex - minIndex + 1 == products.length) return true;

        if (products.length < 10) return ObjectArrayUtils.containsReference(products, product);

        // Goes straight to computeIfAbsent, which returns the cached bit set or builds it with
        // computeBitSet.
        final long[] bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableProductList::computeBitSet, this, MemorySizeUtils::sizeOf);
        return BinaryUtils.isBitSet(bitSet, product.getIndex() - minIndex);
    }

    private long[] computeBitSet() {
        // One bit per offset from minIndex, in (maxIndex - minIndex) / 64 + 1 words.
        final long[] bitSet = new long[(maxIndex - minIndex >> 6) + 1];
        for (final Product product : products) {
            BinaryUtils.setBit(bitSet, product.getIndex() - minIndex);
        }
        return bitSet;
    }

    public long getIdentityKey() {
        return identityKey;
    }

    public long getMemorySize() {
        // Returns 0 when already counted; the bit set belongs to the static cache and is not added
        // here.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(products);
    }
}
