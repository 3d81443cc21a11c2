/*
 * Hands its charts to a ChartConsumer through listCharts. NONE lists nothing and reports isNone as
 * true.
 */
package nl.ixvodex.libx.jfreechart;

import nl.ixvodex.util.NotNone;

public interface ChartProvider extends NotNone {
    static final ChartProvider NONE = new ChartProvider() {

        @Override
        public boolean isNone() {
            return true;
        }

        @Override
        public void listCharts(ChartConsumer consumer) {
        }
    };

    public void listCharts(ChartConsumer consumer);
}
