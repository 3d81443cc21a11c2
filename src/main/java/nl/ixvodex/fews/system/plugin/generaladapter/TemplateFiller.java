/*
 * Contract for turning configured model parameters into run-specific ones and for reporting the
 * locations involved. NONE is a null object for when no filling is configured: it returns null
 * from fillTemplates, Location.NONE from getLocations, and reports itself as none.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.NotNone;

public interface TemplateFiller extends NotNone {
    public final static TemplateFiller NONE = new TemplateFiller() {
        @Override
        public ModelParametersComplexType fillTemplates(ModelParametersComplexType oldModelParameters) {
            // Returns null rather than the input, so a caller using NONE gets no parameters back
            // and should check isNone first.
            return null;
        }

        @Override
        public Locations getLocations() {
            return Location.NONE;
        }

        public boolean isNone() {
            return true;
        }
    };

    public ModelParametersComplexType fillTemplates(ModelParametersComplexType oldModelParameters) throws Exception;

    public Locations getLocations();

}
