/*
 * Checks that sizeOf of a fresh instance with two null reference fields equals the shallow
 * instance size of its class.
 */
package nl.ixvodex.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class MemorySizeUtilsTest {

    private static final class TwoReferences {
        Object first;
        Object second;
    }

    @Test
    public void sizeOfObjectIsRoundedUpLikeItsShallowSize() {
        assertEquals(MemorySizeUtils.getShallowSizeOfInstanceOf(TwoReferences.class), MemorySizeUtils.sizeOf(new TwoReferences()));
    }
}
