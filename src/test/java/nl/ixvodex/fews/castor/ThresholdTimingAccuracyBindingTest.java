/*
 * Exercises the Castor bindings for verification configuration. A threshold timing accuracy
 * indicator is read from a classpath resource and checked field by field. It is then written back
 * to XML and read again, so both passes meet the same assertions. Other tests feed inline XML for
 * a rate threshold value and for lead time accuracy. A resource whose indicator type is outside
 * the enumeration must fail unmarshalling with a MarshalException.
 */
package nl.ixvodex.fews.castor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdTimingAccuracyEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import org.exolab.castor.xml.MarshalException;
import org.junit.jupiter.api.Test;

class ThresholdTimingAccuracyBindingTest {

    /**
     * Opens a resource under /castor/ as UTF-8 text and hands the open reader to the caller's
     * unmarshal call; it is not closed here.
     */
    private static Reader resource(String name) {
        return new InputStreamReader(ThresholdTimingAccuracyBindingTest.class.getResourceAsStream("/castor/" + name), StandardCharsets.UTF_8);
    }

    /**
     * Shared by both passes of the round trip, so a field dropped by marshal fails here on the
     * second read. It expects exactly one additional criterion and exactly one threshold id.
     */
    private static void assertIndicator(ThresholdTimingAccuracyComplexType indicator) {
        assertEquals(ThresholdTimingAccuracyEnumStringType.MAE, indicator.getIndicatorType());
        assertEquals("simulated", indicator.getCalculatedVariableId());
        assertEquals("observed", indicator.getObservedVariableId());
        assertEquals(1, indicator.getAdditionalCriteriaCount());
        CriteriaComplexType criteria = indicator.getAdditionalCriteria(0);
        assertEquals(CriteriaEnumStringType.MINNUMBEROFFORECASTS, criteria.getCriteria());
        assertEquals("3", criteria.getValue());
        assertEquals(FlagEnumStringType.DOUBTFUL, criteria.getViolationOfCriteriaFaggedAs());
        assertEquals("at least three forecasts", criteria.getDescription());
        ThresholdIdComplexType[] ids = indicator.getThresholdIds().getThresholdId();
        assertEquals(1, ids.length);
        assertEquals("timing", ids[0].getOutputVariableId());
        assertEquals("alarm", ids[0].getIntId());
    }

    @Test
    void configurationIsReadWrittenAndReadAgain() throws Exception {
        ThresholdTimingAccuracyComplexType indicator = ThresholdTimingAccuracyComplexType.unmarshalThresholdTimingAccuracyComplexType(resource("thresholdTimingAccuracy.xml"));
        assertIndicator(indicator);

        // Marshals into memory and unmarshals that text. This checks that writing keeps every
        // asserted field, including the enum values and the nested threshold ids.
        StringWriter out = new StringWriter();
        indicator.marshal(out);
        assertIndicator(ThresholdTimingAccuracyComplexType.unmarshalThresholdTimingAccuracyComplexType(new StringReader(out.toString())));
    }

    @Test
    void rateThresholdValueAndLabelElementsAreRead() throws Exception {
        RateThresholdValueComplexType value = RateThresholdValueComplexType.unmarshalRateThresholdValueComplexType(new StringReader(
                "<rateThresholdValue xmlns=\"http://www.ixvodex.nl/fews\"><rateThresholdId>rise</rateThresholdId><value>2.5</value>"
                + "<label>fast rise</label><timeSpan unit=\"hour\" multiplier=\"1\"/></rateThresholdValue>"));
        // The value sits in the choice group of rateThresholdValue, so it is read through
        // getRateThresholdValueComplexTypeChoice. 2.5 is exact in binary floating point, so the
        // float comparison with assertEquals does not depend on rounding.
        assertEquals(2.5f, value.getRateThresholdValueComplexTypeChoice().getValue());
        assertEquals("fast rise", value.getLabel());
    }

    @Test
    void leadTimeAccuracyLeadTimesAreRead() throws Exception {
        LeadTimeAccuracyComplexType config = LeadTimeAccuracyComplexType.unmarshalLeadTimeAccuracyComplexType(new StringReader(
                "<leadTimeAccuracy xmlns=\"http://www.ixvodex.nl/fews\" indicatorType=\"bias\" calculatedVariableId=\"simulated\" observedVariableId=\"observed\">"
                + "<leadTimes unit=\"hour\" multiplier=\"3\"><leadTime time=\"6\" outputVariableId=\"bias6\"/></leadTimes></leadTimeAccuracy>"));
        LeadTimesComplexType leadTimes = config.getLeadTimes();
        assertEquals(TimeStepUnitEnumStringType.HOUR, leadTimes.getUnit());
        // hasMultiplier reports that the multiplier attribute was present. The snippet has no
        // divider, so hasDivider must stay false, which shows the two optional attributes are
        // tracked separately.
        assertTrue(leadTimes.hasMultiplier() && !leadTimes.hasDivider());
        assertEquals(3, leadTimes.getMultiplier());
        assertEquals(1, leadTimes.getLeadTimeCount());
        // The time attribute is compared as the text "6", not as a number.
        assertEquals("6", leadTimes.getLeadTime(0).getTime());
        assertEquals("bias6", leadTimes.getLeadTime(0).getOutputVariableId());
    }

    @Test
    void unknownIndicatorTypeIsRefused() {
        // The resource's indicator type is not one of the enumeration's values. The failure must
        // surface as a MarshalException, and its message must name the offending value, median.
        MarshalException e = assertThrows(MarshalException.class,
                () -> ThresholdTimingAccuracyComplexType.unmarshalThresholdTimingAccuracyComplexType(resource("thresholdTimingAccuracy-unknownType.xml")));
        assertTrue(e.getMessage().contains("median"), e.getMessage());
    }
}
