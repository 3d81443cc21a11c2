/*
 * Reads a catchment's viewport rectangle (left, top, width, height) from four configured numeric
 * location attributes and combines it with a fixed geographic extent and background map into a
 * FloodScenarioViewPort. The constructor sets the attribute ids, the longitude and latitude bounds
 * and the map once, and every viewport this object produces shares them. getViewPortFromLocation
 * is the only entry point and can be called for any location and time.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CatchmentViewportLocationAttributes {
    private static final Logger log = LogManager.getLogger();

    /**
     * Ids of the location attributes looked up among the location's attribute definitions; an id
     * with no definition leaves that viewport element at -1.
     */
    private final String leftAttribute;
    private final String topAttribute;
    private final String widthAttribute;
    private final String heightAttribute;
    /**
     * Geographic extent copied unchanged into every viewport, whatever the location.
     */
    private final double leftLongitude;
    private final double rightLongitude;
    private final double topLatitude;
    private final double bottomLatitude;
    private final FloodScenarioBackgroundMap floodScenarioBackgroundMap;

    public CatchmentViewportLocationAttributes(String leftAttribute,
                                               String topAttribute,
                                               String widthAttribute,
                                               String heightAttribute,
                                               double leftLongitude,
                                               double rightLongitude,
                                               double topLatitude,
                                               double bottomLatitude,
                                               FloodScenarioBackgroundMap floodScenarioBackgroundMap) {

        this.leftAttribute = leftAttribute;
        this.topAttribute = topAttribute;
        this.widthAttribute = widthAttribute;
        this.heightAttribute = heightAttribute;
        this.leftLongitude = leftLongitude;
        this.rightLongitude = rightLongitude;
        this.topLatitude = topLatitude;
        this.bottomLatitude = bottomLatitude;
        this.floodScenarioBackgroundMap = floodScenarioBackgroundMap;
    }

    /**
     * Math.round on a double returns a long rounded half up, so 12.5 gives 13 and -2.5 gives -2;
     * the cast to int then keeps only the low 32 bits for values outside the int range.
     */
    private static int getViewPortAsInt(double value) {
        return (int) Math.round(value);
    }

    /**
     * Attributes are taken at the given time, so the viewport can differ between times. Each of
     * the four elements starts at -1 and is replaced only when its attribute definition exists and
     * its number for the task run is not NaN; for example a left value of 104.6 becomes 105 while
     * an unconfigured top stays -1. The viewport is built and returned even when elements are
     * missing.
     */
    public FloodScenarioViewPort getViewPortFromLocation(Location location, TaskRunDescriptor taskRunDescriptor, long time, boolean getWarning) {
        Attributes locationAttributes = location.getAttributes(time);
        AttributeDefs defs = locationAttributes.getDefs();

        AttributeDef leftAttributeDef = defs.get(leftAttribute);
        int viewPortLeft = -1;
        if (leftAttributeDef != null && !Double.isNaN(locationAttributes.getNumber(taskRunDescriptor, leftAttributeDef))) {
            viewPortLeft = getViewPortAsInt(locationAttributes.getNumber(taskRunDescriptor, leftAttributeDef));
        }
        AttributeDef topAttributeDef = defs.get(topAttribute);
        int viewPortTop = -1;
        if (topAttributeDef != null && !Double.isNaN(locationAttributes.getNumber(taskRunDescriptor, topAttributeDef))) {
            viewPortTop = getViewPortAsInt(locationAttributes.getNumber(taskRunDescriptor, topAttributeDef));
        }
        AttributeDef widthAttributeDef = defs.get(widthAttribute);
        int viewPortWidth = -1;
        if (widthAttributeDef != null && !Double.isNaN(locationAttributes.getNumber(taskRunDescriptor, widthAttributeDef))) {
            viewPortWidth = getViewPortAsInt(locationAttributes.getNumber(taskRunDescriptor, widthAttributeDef));
        }
        AttributeDef heightAttributeDef = defs.get(heightAttribute);
        int viewPortHeight = -1;
        if (heightAttributeDef != null && !Double.isNaN(locationAttributes.getNumber(taskRunDescriptor, heightAttributeDef))) {
            viewPortHeight = getViewPortAsInt(locationAttributes.getNumber(taskRunDescriptor, heightAttributeDef));
        }
        // -1 marks a missing element, so a configured value that itself rounds to -1 is also
        // counted as missing here.
        boolean write = viewPortLeft == -1 || viewPortTop == -1 || viewPortWidth == -1 || viewPortHeight == -1;
        FloodScenarioViewPort floodScenarioViewPort = new FloodScenarioViewPort(viewPortLeft, viewPortTop, viewPortWidth, viewPortHeight, leftLongitude, rightLongitude, topLatitude, bottomLatitude, floodScenarioBackgroundMap);
        // The warning is logged only when the caller asks for it.
        if (write && getWarning) {
            log.warn("Not all viewport elements have been configured for location" + location.getId() + " " + floodScenarioViewPort);
        }
        return floodScenarioViewPort;
    }
}
