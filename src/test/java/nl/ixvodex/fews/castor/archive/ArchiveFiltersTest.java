/*
 * Checks the Castor binding for archive filters. A resource with two filters is read and its
 * fields are asserted. It is then marshalled to a string and read back, so the same assertions
 * hold after a round trip. A resource whose filter lacks timeSeriesType must be rejected during
 * unmarshalling with a MarshalException that names that field.
 */
package nl.ixvodex.fews.castor.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import org.exolab.castor.xml.MarshalException;
import org.junit.jupiter.api.Test;

class ArchiveFiltersTest {

    private static Reader resource(String name) {
        return new InputStreamReader(ArchiveFiltersTest.class.getResourceAsStream("/archive/" + name), StandardCharsets.UTF_8);
    }

    /**
     * Expects exactly two filters in document order. The second filter has no areaId, so its
     * getter gives null; the round trip must not add one.
     */
    private static void assertFilters(ArchiveFiltersComplexType filters) {
        assertEquals(2, filters.getArchiveFilterCount());
        ArchiveFilterComplexType first = filters.getArchiveFilter(0);
        assertEquals("observed-rivers", first.getId());
        assertEquals("rivers", first.getAreaId());
        assertEquals("telemetry", first.getSourceId());
        assertEquals(ArchiveTimeSeriesType.OBSERVED, first.getTimeSeriesType());
        ArchiveFilterComplexType second = filters.getArchiveFilter(1);
        assertEquals("forecasts", second.getId());
        assertNull(second.getAreaId());
        assertEquals(ArchiveTimeSeriesType.EXTERNALFORECAST, second.getTimeSeriesType());
    }

    @Test
    void archiveFiltersAreReadWrittenAndReadAgain() throws Exception {
        ArchiveFiltersComplexType filters = ArchiveFiltersComplexType.unmarshalArchiveFiltersComplexType(resource("archiveFilters.xml"));
        assertFilters(filters);

        StringWriter out = new StringWriter();
        filters.marshal(out);
        assertFilters(ArchiveFiltersComplexType.unmarshalArchiveFiltersComplexType(new StringReader(out.toString())));
    }

    @Test
    void filterWithoutTimeSeriesTypeIsRefused() {
        // The message is checked for timeSeriesType so that the test passes only on this refusal,
        // not on some other parse error in the broken resource.
        MarshalException e = assertThrows(MarshalException.class,
                () -> ArchiveFiltersComplexType.unmarshalArchiveFiltersComplexType(resource("archiveFilters-broken.xml")));
        assertTrue(e.getMessage().contains("timeSeriesType"), e.getMessage());
    }
}
