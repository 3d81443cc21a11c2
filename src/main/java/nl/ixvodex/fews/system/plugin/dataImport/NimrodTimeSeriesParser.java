/*
 * Imports gridded records from every non-hidden file under a directory tree, including each entry
 * of zip archives, into a time series content handler. parse first collects one NimrodFileReader
 * per accepted file or zip entry. It then reads each reader record by record, passing the
 * parameter code, forecast time, time and grid values to the handler.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class NimrodTimeSeriesParser implements DeprecatedTimeSeriesDirParser {
	private static final Logger log = Logger.getLogger(NimrodTimeSeriesParser.class);

	private String inputDirectoryPath;
	private ArrayList readers;
	private TimeSeriesContentHandler contentHandler;
	/**
	 * The last non-hidden regular file met during the directory walk, zip files included; null
	 * when none was found.
	 */
	private File lastFile = null;
	private FileFilter fileFilter = FileUtils.ALL_FILES;

	@Override
	public void parse(File dir, TimeSeriesContentHandler contentHandler) throws Exception {
		parseFromDirectory(dir, contentHandler);
	}

	@Override
	public File getLastParsedFile() {
		return lastFile;
	}

    private void parseFromDirectory(File dir, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
		contentHandler = timeSeriesContentHandler;
		inputDirectoryPath = dir.getAbsolutePath();
		findFiles();
		readFiles();
	}

	/**
	 * For each reader, loops until readHeader returns false. A rejected header still calls
	 * readValues, so the stream moves past that record's grid and the next readHeader starts at
	 * the next record. The reader is closed even when the handler throws.
	 */
	private void readFiles() throws IOException {
		for (int i = 0; i < readers.size(); i++) {
			NimrodFileReader reader = (NimrodFileReader) readers.get(i);
			try {
				while (reader.readHeader()) {
					int parameter = reader.getParameter();
					DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
					tmsHeader.setParameterId(String.valueOf(parameter));
					tmsHeader.setForecastTime(reader.getForecastTime());
					contentHandler.setTimeSeriesHeader(tmsHeader);
					if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
						reader.readValues();
						continue;
					}
					contentHandler.setTime(reader.getTime());
					if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
						reader.readValues();
						continue;
					}
					// The grid values are passed without scaling, so the resolution is 1.
					contentHandler.setValueResolution(1f);
					contentHandler.setCoverageValues(reader.readValues());
					contentHandler.applyCurrentFields();
				}
			} finally {
                reader.close();
			}
		}
	}

	private void findFiles() throws IOException, ParseException {
		readers = new ArrayList();
		findFiles(inputDirectoryPath);
		if (readers.size() == 0)
			if (log.isDebugEnabled())
				log.debug("nothing to import");
	}

	/**
	 * Walks the directory recursively; listFiles returns null for a path that is not a readable
	 * directory, and such a path is skipped. Zip files are listed here and closed at once, and
	 * their readers reopen them later by name.
	 */
	private void findFiles(String path) throws IOException, ParseException {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) return;
		if (log.isDebugEnabled())
			log.debug("looking for Nimrod files in the directory: " + path + " ...");
		ZipFile zipFile;
		NimrodFileReader nimrodFile;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isHidden()) {
				if (files[i].isDirectory()) {
					findFiles(files[i].getPath());
				} else {
					lastFile = files[i];
					if (files[i].getName().toLowerCase().endsWith(".zip")) {
						zipFile = new ZipFile(files[i]);
						try {
						Enumeration entries = zipFile.entries();
						while (entries.hasMoreElements()) {
							ZipEntry entry = (ZipEntry) entries.nextElement();
							if (entry.isDirectory())
								continue;
							nimrodFile = new NimrodFileReader(zipFile, entry.getName());
							if (log.isDebugEnabled())
								log.debug("processing: " + nimrodFile.getName() + ", parameter: " + nimrodFile.getParameter() + " ...");
							// The filter sees only the entry name wrapped in a File, not the path
							// of the archive.
							if (fileFilter.accept(new File(entry.getName()))) {
								readers.add(nimrodFile);
							}
						}
						} finally {
							zipFile.close();
						}
					} else {
                        if (fileFilter.accept(files[i])) {
                            nimrodFile = new NimrodFileReader(files[i]);
                            readers.add(nimrodFile);
                        }
                    }
				}
			}
		}
	}

	/**
	 * The filter applies to plain files and to zip entry names, but not to zip archives themselves
	 * or to directories.
	 */
	public void setFileFilter(FileFilter fileFilter) {
		if (fileFilter == null) throw new IllegalArgumentException("fileFilter == null");
		this.fileFilter = fileFilter;
	}
}
