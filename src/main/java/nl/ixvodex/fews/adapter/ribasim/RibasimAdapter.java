/*
 * Shared base of the Ribasim adapter steps. It gives the module adapter framework a
 * Ribasim-specific configuration, and it provides a -999 missing value and a reader for series id
 * lists.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import nl.ixvodex.util.io.LineReader;

public abstract class RibasimAdapter extends ModuleAdapter {

	protected final float MISSING = -999;

	@Override
	protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
		return new RibasimAdapterConfiguration(getRootDir(), configurationFile);
	}

	protected String[] getSeriesIds(String seriesFileName) {
		return getSeriesIds( new File(seriesFileName));
	}
	/**
	 * Returns the first comma-separated field of each non-comment line, with '#' marking comment
	 * lines and a single quote as the quote character. An I/O error becomes a RuntimeException.
	 */
	protected String[] getSeriesIds(File seriesFile) {


		ArrayList rList = new ArrayList();

		try {
			LineReader inp = new LineReader(seriesFile, Charset.defaultCharset());
			try {
				inp.setCommentLinePrefix('#');
				String[] fields = new String[1];
				while ((inp.readLine(',', '\'', fields)) != -1) {
					rList.add(fields[0]);
				}

			} finally {
				inp.close();
			}
		} catch (IOException ioex) {
			throw new RuntimeException(ioex.toString());
		}

		return  (String[])rList.toArray(new String[rList.size()]);

	}

	public  RibasimAdapterConfiguration getConfig() {
		return (RibasimAdapterConfiguration) super.getConfig();
	}


}
