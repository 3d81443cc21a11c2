package nl.ixvodex.fews.system.plugin.performanceindicator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class PerformanceIndicatorUtilsTest {

    @Test
    void variableIdEntryAddsNoLocation() {
        // a sequence input variable puts its variable id into the locations list
        ArrayList locationsIn = new ArrayList();
        locationsIn.add("calculated");
        assertEquals(0, PerformanceIndicatorUtils.getLocations(locationsIn).length);
    }
}
