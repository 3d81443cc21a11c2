package nl.ixvodex.fews.gui.plugin.systemmonitor;

/**
 * Provides the standard interface for the deprecated parts of the Concatenated Log Message
 */
@Deprecated
public interface DeprecatedLogMessageProvider
{
	String getUserId();
	String getTopologyNodeId();
	String getAreaId();
	String getTemplateId();
	/**
	 * Long.MIN_VALUE marks a missing event time; callers test for it.
	 */
	long getEventTime();
	String getText();
}
