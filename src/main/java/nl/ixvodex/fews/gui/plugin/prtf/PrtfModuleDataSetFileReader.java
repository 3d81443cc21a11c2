/*
 * Turns a module data set config file into PrtfLocation objects. When the file is binary, read()
 * unzips every entry into memory, parses each entry as an IniFile and lets readIniFile merge its
 * subjects into one map keyed by location id. A subject with an underscore becomes a model of the
 * location named by its prefix. A non-binary file yields an empty array.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.io.IniFile;

public class PrtfModuleDataSetFileReader
{
	/**
	 * read() needs this to be non-null, so read() must not be called after close().
	 */
	private ConfigFile moduleDataSetFile;

	public PrtfModuleDataSetFileReader(ConfigFile moduleDataSetFile)
	{
		if (moduleDataSetFile == null)
		{
			throw new IllegalArgumentException("moduleDataSetFile missing");
		}
		this.moduleDataSetFile = moduleDataSetFile;
	}

	public PrtfLocation[] read() throws PrtfException
	{
		// One map shared by all zip entries, so the same location id in several entries merges
		// into one location.
		HashMap locations = new HashMap();
		if (moduleDataSetFile.isBinary())
		{
			HashMap byteArrayMap;
			try
			{
				InputStream inputStream = moduleDataSetFile.createInputStream();
				try
				{
					byteArrayMap = unzipFiles(inputStream);
				}
				finally
				{
					// The stream is closed even when unzipping fails.
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				// IO failures are wrapped so callers only handle PrtfException.
				throw new PrtfException(e.getMessage(), e);
			}

			for (Iterator iterator = byteArrayMap.keySet().iterator(); iterator.hasNext();)
			{
				String key = (String)iterator.next();
				byte[] data = (byte[])byteArrayMap.get(key);
				IniFile iniFile = new IniFile(key, data);
				readIniFile(iniFile, locations);
			}
		}

		// The order of the returned locations follows HashMap iteration, so it is unspecified.
		return (PrtfLocation[])locations.values().toArray(new PrtfLocation[locations.size()]);
	}

	private void readIniFile(IniFile iniFile, HashMap locations)
	{
		String[] subjectIds = iniFile.getSubjects();
		for (int i = 0; i < subjectIds.length; i++)
		{
			String subjectId = subjectIds[i];
			// a subject containing '_' is a model of the location named before the '_'
			int index = subjectId.indexOf('_');
			// The split is at the first underscore. For example, "a_b_c" is a model with id
			// "a_b_c" under location "a".
			if (index == -1)
			{
				PrtfLocation location = (PrtfLocation)locations.get(subjectId);
				if (location == null)
				{
					// The new location is not in the map yet and is stored after its parameters
					// are added.
					location = new PrtfLocation(subjectId);
				}

				String[] parameters = iniFile.getVariables(subjectId);
				for (int j = 0; j < parameters.length; j++)
				{
					String parameter = parameters[j];
					String value = iniFile.getValue(subjectId, parameter);
					location.addParameter(parameter, value);
				}

				// A location already stored under the id, including a placeholder created earlier
				// for its models, is reused and filled.
				locations.put(location.getId(), location);
			}
			else
			{
				PrtfModel model = new PrtfModel(subjectId);

				String locationId = subjectId.substring(0, index);
				PrtfLocation location = (PrtfLocation)locations.get(locationId);
				if (location == null)
				{
					// A placeholder is stored now so the models collect on it until the plain
					// subject with this id, if any, fills its parameters.
					location = new PrtfLocation(locationId);
					locations.put(location.getId(), location);
				}

				String[] parameters = iniFile.getVariables(subjectId);
				for (int j = 0; j < parameters.length; j++)
				{
					String parameter = parameters[j];
					String value = iniFile.getValue(subjectId, parameter);
					model.addParameter(parameter, value);
				}

				// The model keeps the full subject id, not the part after the underscore.
				location.addModel(model);
			}
		}
	}

	private static HashMap unzipFiles(InputStream inputStream) throws IOException
	{
		// One buffer is reused for the copy of every entry.
		byte[] buffer = new byte[2048];
		ZipInputStream sourceZipStream = new ZipInputStream(inputStream);

		HashMap res = new HashMap();

		ZipEntry entry;
		try
		{
			// getNextEntry moves the stream to that entry's data, so the copy reads only that
			// entry. A repeated entry name overwrites the earlier bytes in the map.
			while ((entry = sourceZipStream.getNextEntry()) != null)
			{
				String entryName = entry.getName();
				ByteArrayOutputStream targetStream = new ByteArrayOutputStream();
				try
				{
					IOUtils.copy(sourceZipStream, targetStream, buffer);
				}
				finally
				{
					targetStream.close();
				}
				// ByteArrayOutputStream keeps its bytes after close, so reading them here is fine.
				res.put(entryName, targetStream.toByteArray());
			}
		}
		finally
		{
			sourceZipStream.close();
		}
		return res;
	}

	public void close()
	{
		moduleDataSetFile = null;
	}
}
