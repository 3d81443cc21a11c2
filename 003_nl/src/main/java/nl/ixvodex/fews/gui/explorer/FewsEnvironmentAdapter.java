/*
 * Gives a base implementation of FewsEnvironment in which every abstract method has a body, so a
 * subclass or test double can override only the members it uses. Most methods throw
 * UnsupportedOperationException. The two display getters return null; the unit labels, the
 * display-units flag, the system time, the VJDBC port and stopEditingInAllPanels return fixed
 * values; and setWaterCoachMode does nothing. Interface defaults are inherited unchanged, so
 * createTimeSeriesView and getRegionConfig reach getDataStore and throw here unless a subclass
 * overrides getDataStore.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsEnvironmentAdapter implements FewsEnvironment
{
    /**
     * Returns null rather than an empty list, so callers that use this adapter must check for
     * null.
     */
    public List<Component> getAllDisplays()
    {
        return null;
    }

    /**
     * Also returns null, since no Displays object exists here.
     */
    public Displays getDockingDisplays()
    {
        return null;
    }

    /**
     * Throws on every call; a subclass that reports a client type must override this.
     */
    public ClientType getClientType()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getClientType(): Not implemented yet.");
    }

	/**
	 * Throws for any host name, so this adapter never supplies credentials.
	 */
	public HostCredentials getHostCredentials(String hostname)
	{
		throw new UnsupportedOperationException("Not implemented");
	}

	public boolean isAdjustSystemTimeAutomatically()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.isAdjustSystemTimeAutomatically(): Not implemented yet.");
    }

    public ExtendedDataSource getDataSource()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getDataSource(): Not implemented yet.");
    }

    public TaskDispatcher getTaskDispatcher()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getTaskDispatcher(): Not implemented yet.");
    }

    public LocalTaskDispatcher getLocalTaskDispatcher()
    {
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getLocalTaskDispatcher(): Not implemented yet.");
    }

    public boolean isLocalTaskRunning()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.isLocalTaskRunning(): Not implemented yet.");
    }

    public boolean isNotificationEnabled()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.isNotificationEnabled: Not implemented yet.");
    }

    /**
     * Overriding this makes the inherited createTimeSeriesView and getRegionConfig usable, since
     * both call it before anything else.
     */
    public DataStore getDataStore()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getDataStore(): Not implemented yet.");
    }

    public void exit()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.exit(): Not implemented yet.");
    }

    public TimeStep getSimpleEquidistantTimeStep()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getSimpleEquidistantTimeStep(): Not implemented yet.");
    }

	/**
	 * The inherited createTimeSeriesView also calls getSession, so a subclass that serves time
	 * series views must override both this and getDataStore.
	 */
	public SystemActivityDescriptor getSession()
	{
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getSession(): Not implemented yet.");
	}

	public FastDateFormat getDateFormat()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getDateFormat(): Not implemented yet.");
    }

    public FastDateFormat getStatusBarGmtDateFormat()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getStatusBarGmtDateFormat(): Not implemented yet.");
    }

    public FastDateFormat getStatusBarLocalDateFormat()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getStatusBarLocalDateFormat(): Not implemented yet.");
    }

    public FastDateFormat getStatusBarSystemTimeDateFormat()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getStatusBarSystemTimeDateFormat(): Not implemented yet.");
    }

    public String getGlobalDatum()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getGlobalDatum(): Not implemented yet.");
    }

	/**
	 * Fixed label text for system units; the display units label below is fixed the same way.
	 */
	public String getSystemUnitsLabel()
	{
		return "System Units";
	}

	public String getDisplayUnitsLabel()
    {
	    return "Display Units";
    }

	/**
	 * Always true, and the inherited setDisplayUnitsUsed does nothing, so this adapter cannot
	 * switch display units off.
	 */
	public boolean isDisplayUnitsUsed()
	{
		return true;
	}

	/**
	 * Computes the same fixed instant through DateUtils on each call instead of reading a clock;
	 * the inherited createTimeSeriesView anchors on this time.
	 */
	public long getSystemTime()
	{
		return DateUtils.getTime(2010, 1, 1);
	}

	/**
	 * Throws, so the fixed value from getSystemTime cannot be changed through this adapter.
	 */
	public void setSystemTime(long systemTime)
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.setTimeZero(): Not implemented yet.");
	}

    public boolean isRepairAndDefragRunning()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.isCompacting(): Not implemented yet.");
    }

	/**
	 * Throws UnsupportedOperationException without a message, unlike its neighbours.
	 */
	public boolean isInitialSynchCompleted()
	{
		throw new UnsupportedOperationException();
	}

	public void refreshUnacknowledgedLogLevel()
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.setUnacknLogLevel(): Not implemented yet.");
	}

	/**
	 * The deprecated selection accessor throws as well.
	 */
	public FewsExplorerSelection getSelection()
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getSelection(): Not implemented yet.");
	}

    public FewsExplorerClipBoard getFewsExplorerClipBoard()
    {
        throw new UnsupportedOperationException( "nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getFewsExplorerClipBoard(): Not implemented yet." );
    }

	public void showExplorerLocationDisplay(String path)
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.showExplorerLocationDisplay(): Not implemented yet.");
	}

	/**
	 * Any TaskRunDescriptorSelection passed in causes an UnsupportedOperationException.
	 */
	public void openTaskRuns(TaskRunDescriptorSelection taskRuns)
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.openTaskRuns(): Not implemented yet.");
	}

	public void clearOpenedTaskRuns()
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.clearOpenedTaskRuns(): Not implemented yet.");
	}

	public boolean isSomeSeriesCompletelyMissingIconVisible()
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.isSomeSeriesCompletelyMissingIconVisible(): Not implemented yet.");
	}

	public Frame getExplorerFrame()
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getExplorerFrame(): Not implemented yet.");
	}

    /**
     * Map access throws too; code that uses the map needs a subclass that overrides getMapBean.
     */
    public BufferedMapBeanx getMapBean()
    {
        throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getMapBean(): Not implemented yet.");
    }

	@Override
	public LabelGenerator getQualifierLabelGenerator()
	{
		throw new UnsupportedOperationException("Not implemented");
	}

	public String getIdNameDescription(String id, String name, String description)
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getIdNameDescription(): Not implemented yet.");
	}

	@Override
	public SegmentSelection getSegmentSelection()
	{
		throw new UnsupportedOperationException("nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter.getSegmentSelection(): Not implemented yet.");
	}

	/**
	 * Accepts and ignores the mode, so switching water coach mode never fails here.
	 */
	public void setWaterCoachMode(boolean waterCoachMode)
	{
	}

	/**
	 * Returns 0 whatever flag is passed.
	 */
	public int getVJDBCPort(boolean server)
	{
		return 0;
	}

	/**
	 * Returns true without doing anything, so callers go on as if all editing has stopped.
	 */
	@Override
	public boolean stopEditingInAllPanels()
	{
		return true;
	}
}
