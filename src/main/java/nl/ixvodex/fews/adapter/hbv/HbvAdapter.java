/*
 * Module adapter base that builds an HbvAdapterConfiguration and reads series ids from key files.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapter;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.util.io.LineReader;

public abstract class HbvAdapter extends ModuleAdapter
{
	@Override
	protected ModuleAdapterConfiguration initConfigurationFile(final File configFile) throws AdapterException
	{
		// Passes the command-line argument at index 2 as the third constructor value.
		return new HbvAdapterConfiguration(getRootDir(), configFile, getArgument(2));
	}

	protected String[] getSeriesIds(String keyFile)
	{
		return getSeriesIds(new File(keyFile));
	}

	/**
	 * Skips lines starting with '#'. For each remaining line it keeps the field that readLine
	 * places in the one-element buffer, splitting on ',' with ' as the quote, until readLine
	 * returns -1.
	 */
	protected String[] getSeriesIds(File keyFile)
	{
		ArrayList<String> res = new ArrayList<String>();
		try
		{
			LineReader reader = new LineReader(keyFile, Charset.defaultCharset());
			try
			{
				reader.setCommentLinePrefix('#');
				String[] buffer = new String[1];
				while (reader.readLine(',', '\'', buffer) != -1)
					res.add(buffer[0]);
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			// Only the exception's text is kept, not the exception as a cause.
			throw new RuntimeException(e.toString());
		}
		return res.toArray(new String[res.size()]);
	}

	@Override
	public HbvAdapterConfiguration getConfig()
	{
		// The cast holds because initConfigurationFile always builds an HbvAdapterConfiguration.
		return (HbvAdapterConfiguration)super.getConfig();
	}

}
