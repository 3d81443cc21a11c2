/*
 * Declares parsing XML text, with archive metadata, into TaskRunProperties, signalling failures as
 * DataStoreException.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface TaskRunPropertiesUnmarshaller
{
	public TaskRunProperties createFromXmlText(String xmlText, ArchiveMetaData archiveMetaData)

		throws DataStoreException;

	Runs getRuns();

	void setLoadPartial(boolean loadPartial);
}
