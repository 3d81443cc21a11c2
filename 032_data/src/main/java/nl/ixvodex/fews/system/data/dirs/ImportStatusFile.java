/*
 * Keeps one import status per data feed as a two-line comma-separated file in a root directory and
 * reads those files back into ImportStatusData records. addAll writes each record to
 * "<dataFeedId>.csv" as a header line plus a value line, and getAll parses the value line of every
 * file by column position. Both directions share the ImportStatusField order as the column layout,
 * the text "null" for absent strings and a yyyy-MM-dd HH:mm:ss GMT timestamp, so a written file
 * parses back to the same values.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ImportStatusFile {
	private static final Logger log = LogManager.getLogger();
	private final File rootDir;

	public ImportStatusFile(final File rootDir) {
		// The root directory must be non-null and exist when constructed; later calls do not check
		// it again.
		Arguments.require.notNullAnd(File::exists, rootDir);
		this.rootDir = rootDir;
	}

	public ImportStatusData[] getAll() {
		final ArrayBuilder<ImportStatusData> builder = ImportStatusData.clasz.newArrayBuilder();
		// listFiles returns null when the path cannot be listed, which yields an empty array
		// instead of an exception.
		final File[] files = rootDir.listFiles();
		if (files != null) {
			for (final File file : files) {
				// Each file is parsed on its own; an error is logged and only that file is left
				// out, so one damaged file does not hide the others.
				try {
					final ImportStatusData importStatusData = parseStatusFile(file);
					if (importStatusData != null) {
						builder.add(importStatusData);
					}
				} catch (final Exception e) {
					log.warn("Error parsing import status file {} {}", file, e);
				}
			}
		}
		return builder.build();
	}

	private static ImportStatusData parseStatusFile(final File file) throws IOException {
		// define expected file format:
		// MCID,DATAFEEDID,DIRECTORY,LASTIMPORTTIME,LASTFILEIMPORTED,FILESREADCOUNT,FILESFAILEDCOUNT,TASKRUNID
		// <mcid>,<datafeedid>,<directory to import>,<datetime>,<filename>,<number>,<number>,<taskrunid>
		final String[] data = FileUtils.readAllLines(file);
		// Exactly two lines are required: the first is a header that is never read, the second
		// holds the values.
		if (data.length != 2) {
			throw new IOException(String.format("Incorrect number of lines read from file %s! Found %d, expected 2.", file.getAbsolutePath(), data.length));
		}
		// String.split drops trailing empty strings, so a value line ending in a comma (empty task
		// run id) gives 7 fields, which is accepted. A comma inside any value shifts the columns,
		// so values must not contain commas.
		final String[] record = data[1].split(",");
		if (record.length != 7 && record.length != 8) {
			throw new IOException(String.format("Incorrect record length in file %s! Found %d, expected 7.", file.getAbsolutePath(), record.length));
		}
		// Column i is matched to the field whose ordinal is i; header names are ignored. With 7
		// fields only TASKRUNID is absent, so only taskRunId can keep its default.
		String mcId = null;
		String dataFeedId = null;
		String directory = null;
		String taskRunId = null;
		long lastImportTime = Long.MIN_VALUE;
		String lastFileImported = null;
		int filesReadCount = -1;
		int filesFailedCount = -1;
		for (int i = 0; i < record.length; i++) {
			final ImportStatusField field = ImportStatusField.get(i);
			if (field == ImportStatusField.MCID) {
				mcId = nullIfNullText(record[i]);
			} else if (field == ImportStatusField.DATAFEEDID) {
				dataFeedId = nullIfNullText(record[i]);
			} else if (field == ImportStatusField.TASKRUNID) {
				taskRunId = nullIfNullText(record[i]);
			} else if (field == ImportStatusField.DIRECTORY) {
				directory = nullIfNullText(record[i]);
			} else if (field == ImportStatusField.LASTIMPORTTIME) {
				try {
					// Text not matching the pattern becomes an IOException naming the file.
					lastImportTime = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null).parse(record[i]).getTime();
				} catch (ParseException e) {
					throw new IOException(String.format("Invalid 'lastaImportTime' in file %s! Found %s, expected yyyy-MM-dd HH:mm:ss.", file.getAbsolutePath(), record[i]));
				}
			} else if (field == ImportStatusField.LASTFILEIMPORTED) {
				lastFileImported = nullIfNullText(record[i]);
			} else if (field == ImportStatusField.FILESREADCOUNT) {
				try {
					// Integer.parseInt allows a sign but no surrounding spaces, so " 5" is
					// rejected here.
					filesReadCount = Integer.parseInt(record[i]);
				} catch (NumberFormatException e) {
					throw new IOException(String.format("Invalid 'filesReadCount' in file %s! Found %s, expected Integer.", file.getAbsolutePath(), record[i]));
				}
			} else if (field == ImportStatusField.FILESFAILEDCOUNT) {
				try {
					filesFailedCount = Integer.parseInt(record[i]);
				} catch (NumberFormatException e) {
					throw new IOException(String.format("Invalid 'filesFailedCount' in file %s! Found %s, expected Integer.", file.getAbsolutePath(), record[i]));
				}
			}
		}
		return new ImportStatusData(mcId, dataFeedId, taskRunId, false, directory, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, null, null);
	}

	/**
	 * StringBuilder.append writes a null String as the text "null" when serializing, so that text
	 * is mapped back to null here.
	 */
	private static String nullIfNullText(final String value) {
		return "null".equals(value) ? null : value;
	}

	/**
	 * Each non-null record overwrites the file named after its data feed id, so of two records
	 * with the same id only the last remains; a null id gives "null.csv".
	 */
	public void addAll(final ImportStatusData[] importStatus) {
		for (final ImportStatusData importStatusData : importStatus) {
			if (importStatusData != null) {
				final File file = new File(rootDir, importStatusData.getDataFeedId() + ".csv");
				try {
					serializeStatusFile(file, importStatusData);
				} catch (final Exception e) {
					log.warn("Error serializing import status file {} {}", file, e);
				}
			}
		}
	}

	private static void serializeStatusFile(final File file, final ImportStatusData importStatusData) throws IOException {
		// define expected file format:
		// MCID,DATAFEEDID,DIRECTORY,LASTIMPORTTIME,LASTFILEIMPORTED,FILESREADCOUNT,FILESFAILEDCOUNT,TASKRUNID
		// <mcid>,<datafeedid>,<directory to import>,<datetime>,<filename>,<number>,<number>,<taskrunid>
		final StringBuilder stringBuilderFirstLine = new StringBuilder(16);
		final StringBuilder stringBuilderSecondLine = new StringBuilder(16);
		// A comma follows every field except TASKRUNID, the last constant, giving the layout that
		// parseStatusFile reads by position.
		for (ImportStatusField field : ImportStatusField.values()) {
			stringBuilderFirstLine.append(field.getName());
			final String value = getImportStatusValue(field, importStatusData);
			stringBuilderSecondLine.append(value);
			if (field != ImportStatusField.TASKRUNID) {
				stringBuilderFirstLine.append(',');
				stringBuilderSecondLine.append(',');
			}
		}
		// Written in the platform default charset with no newline after the value line;
		// try-with-resources closes the writer even when a write fails.
		try (LineWriter lineWriter = FileUtils.newLineWriter(file, Charset.defaultCharset())) {
			lineWriter.write(stringBuilderFirstLine.toString());
			lineWriter.write('\n');
			lineWriter.write(stringBuilderSecondLine.toString());
		}
	}

	private static String getImportStatusValue(final ImportStatusField field, final ImportStatusData importStatusData) {
		if (field == ImportStatusField.MCID) {
			return importStatusData.getMcId();
		} else if (field == ImportStatusField.TASKRUNID) {
			return importStatusData.getTaskRunId();
		} else if (field == ImportStatusField.DATAFEEDID) {
			return importStatusData.getDataFeedId();
		} else if (field == ImportStatusField.DIRECTORY) {
			return importStatusData.getDirectory();
		} else if (field == ImportStatusField.LASTIMPORTTIME) {
			// Same pattern and GMT zone as parsing, so the time round-trips at one-second
			// resolution and milliseconds are dropped.
			return FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null).format(new Date(importStatusData.getLastImportTime()));
		} else if (field == ImportStatusField.LASTFILEIMPORTED) {
			return importStatusData.getLastFileImported();
		} else if (field == ImportStatusField.FILESREADCOUNT) {
			return TextUtils.toString(importStatusData.getFilesImportedCount());
		} else if (field == ImportStatusField.FILESFAILEDCOUNT) {
			return TextUtils.toString(importStatusData.getFilesFailedCount());
		} else {
			throw new UnsupportedOperationException(String.format("Unknown ImportStatusField %s", field.getClass().getName()));
		}
	}

	/**
	 * Declaration order is the column order for reading and writing, so reordering or inserting
	 * constants changes the layout and breaks reading existing files.
	 */
	protected enum ImportStatusField {
		MCID("MCID"), DATAFEEDID("DATAFEEDID"), DIRECTORY("DIRECTORY"), LASTIMPORTTIME("LASTIMPORTTIME"), LASTFILEIMPORTED("LASTFILEIMPORTED"), FILESREADCOUNT("FILESREADCOUNT"), FILESFAILEDCOUNT("FILESFAILEDCOUNT"), TASKRUNID("TASKRUNID");

		public static final Clasz<ImportStatusField> clasz = Clasz.get(ImportStatusField.class);

		private final String name;
		private final int id;

		ImportStatusField(final String name) {
			this.name = name;
			// get(int) looks fields up by this id, which is how parseStatusFile maps column i to a
			// field.
			this.id = ordinal();
		}

		public String getName() { return name; }
		public int getId() { return id; }

		private static final CompactIntMap<ImportStatusField> INT_MAP = new CompactIntMap<>(values(), o -> o.getId());
		public static ImportStatusField get(final int id) { return INT_MAP.get(id); }
	}
}
