/*
 * Checks that a LookupTableBean initialised with a what-if data set that has no transformations
 * reports zero transformations in its updated data set.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

class LookupTableModelTest {

    @Test
    void aDataSetWithoutTransformationsGivesAnEmptyTable() {
        LookupTableBean bean = new LookupTableBean();
        bean.init(new WhatIfScenarioDataSet("id", "name", "description"));
        assertEquals(0, bean.getUpdatedDataSet().getTotalTransformations());
    }
}
