/*
 * Holds on/off switches for the explorer's map decorations and status bar fields, plus a system
 * time value. The switches start from built-in defaults. The apply methods can overwrite them from
 * configuration types, and store and applyUserSettings save them to and read them back from user
 * settings under one section. Whichever of these runs last decides a value. Each apply method only
 * touches the fields its source carries and leaves the rest unchanged.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.StatusBarComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Arguments;

public class ExplorerOptions {

    /**
     * Every switch starts on except userGroup and toolbarButtonToolTipAvailable.
     */
    private boolean scaleBar = true;
    private boolean northArrow = true;
    private boolean mapLabels = true;
    private boolean timeGMT = true;
    private boolean timeCurrent = true;
    private boolean timeLastRefresh = true;
    private boolean statusOfSystem = true;
    private boolean mouseCoordinates = true;
    private boolean userName = true;
    private boolean userGroup = false;
    private boolean downloadSpeed = true;
    private boolean memoryUsage = true;
    private boolean toolbarButtonToolTipAvailable = false;
    /**
     * Taken once from VirtualTime when the object is built; afterwards only setCurrentSystemTime
     * changes it, and it is neither stored to nor read from user settings.
     */
    private long currentSystemTime = VirtualTime.currentTimeMillis();

    /**
     * Copies nine switches, scaleBar and northArrow among them; mapLabels, downloadSpeed,
     * memoryUsage and toolbarButtonToolTipAvailable keep their current values.
     */
    public void applyStatusBarOptions(final ExplorerOptionsComplexType options) {
        Arguments.require.notNull(options);
        this.scaleBar = options.getScaleBar();
        this.northArrow = options.getNorthArrow();
        this.timeGMT = options.getTimeGMT();
        this.timeCurrent = options.getTimeCurrent();
        this.timeLastRefresh = options.getTimeLastRefresh();
        this.statusOfSystem = options.getStatusOfSystem();
        this.mouseCoordinates = options.getMouseCoordinates();
        this.userName = options.getUserName();
        this.userGroup = options.getUserGroup();
    }

    /**
     * Same as the other overload but without scaleBar and northArrow, which this source does not
     * carry.
     */
    public void applyStatusBarOptions(final StatusBarComplexType options) {
        Arguments.require.notNull(options);
        this.timeGMT = options.getTimeGMT();
        this.timeCurrent = options.getTimeCurrent();
        this.timeLastRefresh = options.getTimeLastRefresh();
        this.statusOfSystem = options.getStatusOfSystem();
        this.mouseCoordinates = options.getMouseCoordinates();
        this.userName = options.getUserName();
        this.userGroup = options.getUserGroup();
    }

    /**
     * Labels and the tooltip flag are copied directly, while scaleBar and northArrow are derived
     * from the configured choices by MapBeanCastorUtils, replacing whatever an earlier call set.
     */
    public void applyMapOptions(final GeoMapComplexType geoMap) {
        Arguments.require.notNull(geoMap);
        this.mapLabels = geoMap.getLabelsVisible();
        this.scaleBar = MapBeanCastorUtils.hasScaleBar(geoMap.getScaleBarChoice());
        this.northArrow = MapBeanCastorUtils.hasNorthArrow(geoMap.getNorthArrowChoice());
        this.toolbarButtonToolTipAvailable = geoMap.getToolbarButtonToolTipAvailable();
    }

    /**
     * Applies the status bar part first, then the map part; a part that is null is skipped, so its
     * fields keep their current values.
     */
    public void applyExplorerOptions(final ExplorerComplexType explorer) {
        Arguments.require.notNull(explorer);
        StatusBarComplexType statusBar = explorer.getStatusBarConfig();
        if (statusBar != null) applyStatusBarOptions(statusBar);
        GeoMapComplexType map = explorer.getMap();
        if(map != null) applyMapOptions(map);
    }

    public long getCurrentSystemTime() {
        return currentSystemTime;
    }

    public void setCurrentSystemTime(final long currentSystemTime) {
        this.currentSystemTime = currentSystemTime;
    }

    public boolean isScaleBar() {
        return scaleBar;
    }

    public void setScaleBar(final boolean scaleBar) {
        this.scaleBar = scaleBar;
    }

    public boolean isNorthArrow() {
        return northArrow;
    }

    public void setNorthArrow(final boolean northArrow) {
        this.northArrow = northArrow;
    }

    public boolean isMapLabels() {
        return mapLabels;
    }

    public void setMapLabels(boolean mapLabels) {
        this.mapLabels = mapLabels;
    }

    public boolean isTimeGMT() {
        return timeGMT;
    }

    public void setTimeGMT(final boolean timeGMT) {
        this.timeGMT = timeGMT;
    }

    public boolean isTimeCurrent() {
        return timeCurrent;
    }

    public void setTimeCurrent(final boolean timeCurrent) {
        this.timeCurrent = timeCurrent;
    }

    public boolean isTimeLastRefresh() {
        return timeLastRefresh;
    }

    public void setTimeLastRefresh(final boolean timeLastRefresh) {
        this.timeLastRefresh = timeLastRefresh;
    }

    public boolean isStatusOfSystem() {
        return statusOfSystem;
    }

    public void setStatusOfSystem(final boolean systemStatus) {
        this.statusOfSystem = systemStatus;
    }

    public boolean isMouseCoordinates() {
        return mouseCoordinates;
    }

    public void setMouseCoordinates(final boolean mouseCoordinates) {
        this.mouseCoordinates = mouseCoordinates;
    }

    public boolean isUserName() {
        return userName;
    }

    public void setUserName(final boolean userName) {
        this.userName = userName;
    }

    public boolean isUserGroup() {
        return userGroup;
    }

    public void setUserGroup(final boolean userGroup) {
        this.userGroup = userGroup;
    }

    /**
     * downloadSpeed and memoryUsage are set by no apply method, only by their setters or by
     * applyUserSettings.
     */
    public boolean isDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(final boolean downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public boolean isMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(final boolean memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public boolean isToolbarButtonToolTipAvailable() {
        return toolbarButtonToolTipAvailable;
    }

    public void setToolbarButtonToolTipAvailable(final boolean toolbarButtonToolTipAvailable) {
        this.toolbarButtonToolTipAvailable = toolbarButtonToolTipAvailable;
    }

    /**
     * Writes all thirteen switches under the "ExplorerStatusBarOptions" section; currentSystemTime
     * is not saved. These section and key names must match those read in applyUserSettings.
     */
    public void store() {
        UserSettings.setBoolean("ExplorerStatusBarOptions", "scaleBar", scaleBar);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "northArrow", northArrow);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "mapLabels", mapLabels);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "timeGMT", timeGMT);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "timeCurrent", timeCurrent);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "timeLastRefresh", timeLastRefresh);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "statusOfSystem", statusOfSystem);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "mouseCoordinates", mouseCoordinates);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "userName", userName);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "userGroup", userGroup);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "downloadSpeed", downloadSpeed);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "memoryUsage", memoryUsage);
        UserSettings.setBoolean("ExplorerStatusBarOptions", "toolbarButtonToolTipAvailable", toolbarButtonToolTipAvailable);
    }

    /**
     * Each current value serves as the default, so a key missing from user settings leaves that
     * switch unchanged; calling this after the apply methods lets saved choices take precedence
     * over configuration.
     */
    public void applyUserSettings() {
        scaleBar = UserSettings.getBoolean("ExplorerStatusBarOptions", "scaleBar", scaleBar);
        northArrow = UserSettings.getBoolean("ExplorerStatusBarOptions", "northArrow", northArrow);
        mapLabels = UserSettings.getBoolean("ExplorerStatusBarOptions", "mapLabels", mapLabels);
        timeGMT = UserSettings.getBoolean("ExplorerStatusBarOptions", "timeGMT", timeGMT);
        timeCurrent = UserSettings.getBoolean("ExplorerStatusBarOptions", "timeCurrent", timeCurrent);
        timeLastRefresh = UserSettings.getBoolean("ExplorerStatusBarOptions", "timeLastRefresh", timeLastRefresh);
        statusOfSystem = UserSettings.getBoolean("ExplorerStatusBarOptions", "statusOfSystem", statusOfSystem);
        mouseCoordinates = UserSettings.getBoolean("ExplorerStatusBarOptions", "mouseCoordinates", mouseCoordinates);
        userName = UserSettings.getBoolean("ExplorerStatusBarOptions", "userName", userName);
        userGroup = UserSettings.getBoolean("ExplorerStatusBarOptions", "userGroup", userGroup);
        downloadSpeed = UserSettings.getBoolean("ExplorerStatusBarOptions", "downloadSpeed", downloadSpeed);
        memoryUsage = UserSettings.getBoolean("ExplorerStatusBarOptions", "memoryUsage", memoryUsage);
        toolbarButtonToolTipAvailable = UserSettings.getBoolean("ExplorerStatusBarOptions", "toolbarButtonToolTipAvailable", toolbarButtonToolTipAvailable);
    }
}
