/*
 * Returns an attribute of a location for a template: args[0] is NAME, SHORTNAME, ID or the id of a
 * region attribute definition. The location comes from the Scada settings when they are in use,
 * otherwise from the header of the series named by the variable id, otherwise from the current
 * location in report settings. NAME, SHORTNAME and ID are read straight from the location. Other
 * attributes are taken as of time zero and formatted with an optional format string. Argument
 * positions differ: Scada templates put the format second and the variable id third, reports the
 * reverse.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.scada.ScadaTemplateSettingsProvider;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LocationAttributeFunction implements TemplateFunction, VariableIdProvider {

    private static final Logger log = LogManager.getLogger();
    private final Template template;

    public LocationAttributeFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        // Returns args[1] for any settings provider, or null when only the attribute name is
        // given.
        return args.length > 1 ? args[1] : null;
    }

    public boolean missingResultAllowed(String[] args) {
        // Returns false for the three built-in location fields and true for any attribute
        // definition id, comparing without regard to case.
        boolean errorAllowed = args[0].equalsIgnoreCase("NAME") || args[0].equalsIgnoreCase("SHORTNAME") || args[0].equalsIgnoreCase("ID");
        return !errorAllowed;
    }

    public String getKey() {
        return "LOCATIONATTRIBUTE";
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 3;
    }

    public String parse(String[] args) throws Exception {
    	
        boolean isScada = template.getSettingsProvider() instanceof ScadaTemplateSettingsProvider;
        
        // Scada templates pass the variable id as third argument and the format as second
        String variableId = null;
        // An empty string counts as no variable id, so a template can leave this position blank.
        if (args.length > 1 && !args[1].isEmpty()){
            variableId = args[1];
        }
        if (isScada) {
        	// Scada settings discard the id read above and take it only from the third position,
        	// because the second holds the format there.
        	variableId = null;
        	if (args.length > 2 && !args[2].isEmpty()){
        		variableId = args[2];
        	}
        }
        
        int formatAttributeIndex ;
        if (isScada){
        	formatAttributeIndex = 1;
        }else {
        	formatAttributeIndex = 2;
        }
        
        
        String formatString = null;
        // As with the id, an empty format string means no format.
        if (args.length > formatAttributeIndex && !"".equals(args[formatAttributeIndex])){
            formatString = args[formatAttributeIndex];
        }
        AttributeDef attributeDef = null;

		// The built-in fields need no definition. Any other name must match a known attribute
		// definition, or the result is the no-data text after a debug log entry.
		if (!args[0].equalsIgnoreCase("NAME") && !args[0].equalsIgnoreCase("SHORTNAME") && !args[0].equalsIgnoreCase("ID")) {
			attributeDef = template.getSettingsProvider().getRegionConfig().getAttributeDefs().get(args[0]);
			if (attributeDef == null) {
				log.debug("Unknown attribute {}", args[0]);
				return template.getSettingsProvider().getNoDataAvailableText();
			}
		}

        Attributes attributes;
        if(isScada){
            final ScadaTemplateSettingsProvider scadaTemplateSettings = (ScadaTemplateSettingsProvider) template.getSettingsProvider();
            // Without a variable id, the Scada settings' own location is used.
            final Location location = variableId != null ? scadaTemplateSettings.getLocation(variableId) : scadaTemplateSettings.getLocation();
            if (attributeDef == null)
                return getAttribute(args[0], location);
            // Attribute values are taken at the settings' time zero, as in the other two branches.
            attributes = location.getAttributes(template.getSettingsProvider().getTime0());

        } else if (variableId != null) {
            TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, variableId);
            // A variable id whose series cannot be found gives the no-data text. Otherwise the
            // location is taken from the series header.
            if (timeSeries == null)
                return template.getSettingsProvider().getNoDataAvailableText();
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
            if (attributeDef == null)
                return getAttribute(args[0], header.getLocation());
            attributes = header.getLocation().getAttributes(template.getSettingsProvider().getTime0());
            
        } else {
            // Without a variable id only report settings can supply a location. Any other provider
            // raises an exception, and so does a report that has no current location set.
            if (!(template.getSettingsProvider() instanceof ReportSettings))
                throw new Exception("LOCATIONATTRIBUTE function without variableId can be used only in Reports !");
            Location location = ((ReportSettings) template.getSettingsProvider()).getLocation();
            if (location == null)
                throw new Exception("LOCATIONATTRIBUTE function without variableId is used. Set first current location in ReportSettings !");
            if (attributeDef == null)
                return getAttribute(args[0], location);
            attributes = location.getAttributes(template.getSettingsProvider().getTime0());
        }

        
        // A null result is treated as an unsupported attribute type: the type is logged and the
        // no-data text is returned.
        final String value = FunctionUtils.formatAttribute(template, attributes, attributeDef, formatString);
        if (value != null)
            return value;

        log.debug("Unknown attribute type: {}", attributeDef.getType());
        return template.getSettingsProvider().getNoDataAvailableText();
    }

    /**
     * Compares without regard to case. Anything other than NAME or SHORTNAME returns the id, and
     * callers reach this method only with NAME, SHORTNAME or ID.
     */
    private static String getAttribute(final String attributeValue, final Location currentLocation) {
        if (attributeValue.equalsIgnoreCase("NAME"))
            return currentLocation.getName();
        if (attributeValue.equalsIgnoreCase("SHORTNAME"))
            return currentLocation.getShortName();
        return currentLocation.getId();
    }
}
