/*
 * Wraps a configured statistical function with the icon, label, tooltip and keyboard accelerator
 * needed to offer it as a quick-view action. createFromCastor builds the inner function from the
 * same XML element, passing ConfigFile.NONE as its file. It then loads the icon from the supplied
 * icon files and parses the accelerator text. The getters use the inner function's text when no
 * label or tooltip was configured.
 */
package nl.ixvodex.fews.util.display;

import java.io.InputStream;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.castor.QuickViewTimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.IconUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesDisplayConfiguredQuickViewStatisticalFunction {
    private static final Logger log = LogManager.getLogger();

    private final Icon icon;
    private final String label;
    private final String toolTip;
    private final KeyStroke accelerator;
    private final TimeSeriesDisplayConfiguredStatisticalFunction function;

    public static TimeSeriesDisplayConfiguredQuickViewStatisticalFunction createFromCastor(final ConfigFileSelection<IconDescriptor> iconFiles,
                                                                                           final QuickViewTimeSeriesStatisticalFunctionComplexType quickViewFunction,
                                                                                           final List<Float> exceedencePercentiles,
                                                                                           final List<Float> nonExceedencePercentiles,
                                                                                           final TimeSteps timeSteps) throws Exception {
        final TimeSeriesDisplayConfiguredStatisticalFunction function = TimeSeriesDisplayConfiguredStatisticalFunction.createFromCastor(quickViewFunction, exceedencePercentiles, nonExceedencePercentiles,  timeSteps,ConfigFile.NONE);
        // KeyStroke.getKeyStroke(String) returns null when the accelerator text is absent or
        // cannot be parsed, so such an action has no shortcut. The icon may also be null; see
        // getIcon below.
        return new TimeSeriesDisplayConfiguredQuickViewStatisticalFunction(function, getIcon(iconFiles, quickViewFunction.getIconName()),
                quickViewFunction.getLabel(), quickViewFunction.getToolTip(), KeyStroke.getKeyStroke(quickViewFunction.getAccelerator()));
    }

    TimeSeriesDisplayConfiguredQuickViewStatisticalFunction(final TimeSeriesDisplayConfiguredStatisticalFunction function,
                                                            final Icon icon, final String label, final String toolTip, final KeyStroke accelerator) {
        this.icon = icon;
        this.label = label;
        this.toolTip = toolTip;
        this.accelerator = accelerator;

        this.function = function;
    }

    public TimeSeriesDisplayConfiguredStatisticalFunction getFunction() {
        return function;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getLabel() {
        // A null label falls back to the inner function's toString, which is its description, so
        // the XML label or the function type name is shown instead.
        return label != null ? label : function.toString();
    }

    public String getToolTip() {
        return toolTip != null ? toolTip : function.toString();
    }

    public KeyStroke getAccelerator() {
        return accelerator;
    }

    /**
     * Returns null in three cases: no icon name is configured, the name is not found in iconFiles
     * (logged), or reading or creating the icon throws (logged). Try-with-resources closes the
     * input stream on the success path and on the failure path.
     */
    private static Icon getIcon(final ConfigFileSelection<IconDescriptor> iconFiles, final String iconFileName) {
        if (iconFileName == null) return null; else {
            final ConfigFile configFile = iconFiles.get(iconFileName);
            if (configFile == null) log.error("Can not find icon " + iconFileName); else {
                try (InputStream input = configFile.createInputStream()) {
                    return IconUtils.createIcon(input, iconFileName);
                } catch (final Exception e) {
                    log.error(e);
                }
            }
            return null;
        }
    }
}
