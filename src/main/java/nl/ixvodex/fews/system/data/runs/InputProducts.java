/*
 * Read-only list of InputProduct values backed by an array, used for the nested products of an
 * InputProduct. NONE is the shared empty instance, and isNone tests for it by identity.
 * createFromCastor builds a list from castor types and returns NONE when given none.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Collection;

import nl.ixvodex.fews.castor.InputProductComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

public final class InputProducts implements UnmodifiableList<InputProduct>, None {
    /**
     * Shared empty instance; returned by createFromCastor for an empty castor list.
     */
    public static final InputProducts NONE = new InputProducts();
    private final InputProduct[] array;

    @NoneConstructor(ReferencesOtherNones.YES)
    private InputProducts() {
        array = Clasz.get(InputProduct.class).emptyArray();
    }

    /**
     * Keeps the given array itself; only createFromCastor calls it, with a freshly filled array.
     */
    private InputProducts(final InputProduct[] array) {
        this.array = array;
    }

    public InputProducts(Collection<InputProduct> collection) {
        // An empty collection gives a new empty instance, not NONE, so isNone returns false for
        // it.
        this.array = collection.toArray(InputProduct.clasz.emptyArray());
    }

    public static InputProducts createFromCastor(InputProductComplexType[] castorList) {
        if (castorList.length == 0)
            return NONE;
        InputProduct[] array = new InputProduct[castorList.length];
        for (int i = 0; i < castorList.length; i++) {
            array[i] = InputProduct.createFromCastor(castorList[i]);
        }
        return new InputProducts(array);
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public InputProduct get(final int index) {
        return array[index];
    }

    @Override
    public boolean contains(InputProduct inputProduct) {
        return ObjectArrayUtils.contains(array, inputProduct);
    }

    @Override
    public boolean isNone() {
        // Identity test, so only the shared NONE instance reports true, even when another instance
        // is also empty.
        return this == NONE;
    }

}
