/*
 * Implements PARAMETERATTRIBUTE. The first argument names an attribute and the second the variable
 * whose time series header supplies the parameter. The four built-in names ID, NAME, SHORTNAME and
 * UNIT, matched ignoring case, are read directly from the parameter. Any other name is looked up
 * in the region's attribute definitions and formatted by FunctionUtils with an optional format id.
 * A missing series, an unknown attribute name or a value the formatter cannot produce yields the
 * template's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ParameterAttributeFunction implements TemplateFunction, VariableIdProvider {

    private static final Logger log = LogManager.getLogger();
    private final Template template;

    public ParameterAttributeFunction(Template template1) {
        template = template1;
    }

    @Override
    public String getVariableId(final String[] args) {
        // The variable id is the second argument, after the attribute name.
        return args[1];
    }

    @Override
    public boolean missingResultAllowed(final String[] args) {
        // Returns false for the four built-in attribute names in any case and true for every other
        // name.
        return !(args[0].equalsIgnoreCase("NAME") || args[0].equalsIgnoreCase("SHORTNAME") || args[0].equalsIgnoreCase("ID") || args[0].equalsIgnoreCase("UNIT"));
    }

    public String getKey() {
        return "PARAMETERATTRIBUTE";
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 3;
    }

    public String parse(String[] args) throws Exception {
        // With only one argument an empty variable id is passed on, leaving FunctionUtils to
        // resolve it.
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args.length > 1 ? args[1] : "");
        if (timeSeries == null) {
            return template.getSettingsProvider().getNoDataAvailableText();
        }

        // The cast requires a FewsTimeSeriesHeader, which carries the parameter and whether the
        // display unit is in use.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();

        if (args[0].equalsIgnoreCase("ID") || args[0].equalsIgnoreCase("NAME") || args[0].equalsIgnoreCase("SHORTNAME") || args[0].equalsIgnoreCase("UNIT")) {
            return getAttribute(args[0], header.getParameter(), header.isDisplayUnitUsed());
        }

        // Names other than the four built-ins are keys into the region config's attribute
        // definitions. A name with no definition is logged at debug level and gives the no-data
        // text.
        AttributeDef attributeDef = template.getSettingsProvider().getRegionConfig().getAttributeDefs().get(args[0]);
        if (attributeDef == null) {
            if (log.isDebugEnabled()) {
                log.debug("Unknown attribute " + args[0]);
            }
            return template.getSettingsProvider().getNoDataAvailableText();
        }

        // A null from formatAttribute is treated as an attribute type it cannot render, which is
        // logged before the no-data text is returned.
        String attributeValue = FunctionUtils.formatAttribute(template, header.getParameter().getAttributes(), attributeDef, getFormatId(template, args));
        if (attributeValue != null) {
            return attributeValue;
        }

        if (log.isDebugEnabled()) {
            log.debug("Unknown attribute type: " + attributeDef.getType().toString());
        }
        return template.getSettingsProvider().getNoDataAvailableText();
    }

    /**
     * Where the optional format id sits depends on the settings provider: the third argument for a
     * VariableTimeSeriesProvider, the second for a TemplateTimeSeriesProvider. Any other provider
     * raises IllegalArgumentException. A provider implementing both interfaces takes the first
     * branch.
     */
    private static String getFormatId(Template template, final String[] args) throws Exception {
        final TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if ( settingsProvider instanceof  VariableTimeSeriesProvider) {
            return args.length > 2 ? args[2] : null;
        } else if (settingsProvider instanceof  TemplateTimeSeriesProvider) {
            return args.length > 1 ? args[1] : null;
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }

    }

    /**
     * Anything other than ID, NAME or SHORTNAME falls through to the unit, and parse only calls
     * this with those four names. The unit comes from the parameter's group, using the display
     * unit when the header says it is in use.
     */
    private String getAttribute(String attributeX, Parameter parameter, boolean isDisplayUnitUsed) {
        if (attributeX.equalsIgnoreCase("ID")) return parameter.getId();
        else if (attributeX.equalsIgnoreCase("NAME")) return parameter.getName();
        else if (attributeX.equalsIgnoreCase("SHORTNAME")) return parameter.getShortName();
        else if (isDisplayUnitUsed) return parameter.getGroup().getDisplayUnit();
        else return parameter.getGroup().getUnit();
    }
}
