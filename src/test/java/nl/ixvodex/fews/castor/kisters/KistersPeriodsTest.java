/*
 * Reads a periods document through the generic Castor Unmarshaller and checks the group number,
 * the replace flag and each period's rating group. It then writes the object with the static
 * Marshaller and reads it again under the same checks. A second resource must be refused with a
 * MarshalException whose message contains 300.
 */
package nl.ixvodex.fews.castor.kisters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.junit.jupiter.api.Test;

class KistersPeriodsTest {

    private static Reader resource(String name) {
        return new InputStreamReader(KistersPeriodsTest.class.getResourceAsStream("/kisters/" + name), StandardCharsets.UTF_8);
    }

    /**
     * Uses the generic Unmarshaller with the target class; its Object result is cast to Periods.
     */
    private static Periods read(Reader reader) throws Exception {
        return (Periods) Unmarshaller.unmarshal(Periods.class, reader);
    }

    /**
     * getGroup and getReplace return primitives, which cannot show whether the attribute was
     * absent, so hasGroup and hasReplace confirm that both were present. The second period's
     * rating group of 0 must also survive the round trip.
     */
    private static void assertPeriods(Periods periods) {
        assertTrue(periods.hasGroup());
        assertEquals(4, periods.getGroup());
        assertTrue(periods.hasReplace());
        assertTrue(periods.getReplace());
        assertEquals(2, periods.getPeriodCount());
        assertEquals(2, periods.getPeriod(0).getRatingGroup());
        assertEquals(0, periods.getPeriod(1).getRatingGroup());
    }

    @Test
    void periodsAreReadWrittenAndReadAgain() throws Exception {
        Periods periods = read(resource("periods.xml"));
        assertPeriods(periods);

        StringWriter out = new StringWriter();
        Marshaller.marshal(periods, out);
        assertPeriods(read(new StringReader(out.toString())));
    }

    @Test
    void groupOutsideItsRangeIsRefused() {
        MarshalException e = assertThrows(MarshalException.class, () -> read(resource("periods-broken.xml")));
        assertTrue(e.getMessage().contains("300"), e.getMessage());
    }
}
