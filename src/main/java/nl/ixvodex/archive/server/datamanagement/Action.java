package nl.ixvodex.archive.server.datamanagement;

import java.io.File;

/**
 * A data set whose life time has passed: its creation time, folder, the configured action (for
 * example delete or backup), its kind and source id. Actions sort by creation time, oldest first,
 * then by folder.
 */
public class Action implements Comparable<Action>
{
	public enum Type
	{
		CONFIG, OBSERVED, MESSAGES, RATINGCURVES, SIMULATED, EXTERNAL_FORECAST, SNAPSHOT, PRODUCTS, LOG_FILES
	}

	private final long creationTime;
	private final File file;
	private final String action;
	private final Type type;
	private final String sourceId;

	public Action(long creationTime, File file, String action, Type type, String sourceId)
	{
		this.creationTime = creationTime;
		this.file = file;
		this.action = action;
		this.type = type;
		this.sourceId = sourceId;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public File getFile()
	{
		return file;
	}

	public String getAction()
	{
		return action;
	}

	public Type getType()
	{
		return type;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	@Override
	public int compareTo(Action o)
	{
		int res = Long.compare(creationTime, o.creationTime);
		return res != 0 ? res : file.compareTo(o.file);
	}
}
