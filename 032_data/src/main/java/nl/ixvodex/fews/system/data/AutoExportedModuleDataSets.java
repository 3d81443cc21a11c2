/*
 * Keeps configured module data sets unpacked into directories below the region home and records
 * each export in exportedModuleDataSetFiles.txt. updateModuleDataSets first calls
 * getChangedModuleDataSets to find sets whose names differ from the record's header line or whose
 * target fails ModuleDataSetUpdater's up-to-date check. It then parses the record, deletes the
 * files of changed sets, validates the export dirs, re-exports changed or unrecorded sets, and
 * rewrites the record. The record starts with an "exportedModuleDataSets" header line listing the
 * names, followed by one "[name]" section per set that lists file paths relative to the region
 * home. The deleted and exported counters keep growing across calls on the same instance.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AutoExportModuleDataSetComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AutoExportedModuleDataSets {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Configured entries, each holding a module data set name and an export directory relative to
	 * the region home; their order fixes the order of names and sections in the record.
	 */
	private final AutoExportModuleDataSetComplexType[] autoExportModuleDataSetComplexTypes;
	private final ConfigFileSelection<Type.DataSets> defaults;
	private final File regionHome;
	private final File exportedModuleDataSetsFile;
	private final ConfigFile clientConfigFile;

	private int deletedFilesCount = 0;
	private int exportedFilesCount = 0;

	public AutoExportedModuleDataSets(AutoExportModuleDataSetComplexType[] autoExportModuleDataSetComplexTypes,
									  ConfigFileSelection<Type.DataSets> defaults,
									  File regionHome,
									  ConfigFile clientConfigFile) {
		Arguments.require.notNull(autoExportModuleDataSetComplexTypes)
				.notNull(defaults)
				.notNull(regionHome)
				.notNull(clientConfigFile);

		this.autoExportModuleDataSetComplexTypes = ObjectUtils.unsafe(autoExportModuleDataSetComplexTypes);
		this.defaults = defaults;
		this.regionHome = regionHome;
		// Record of the last export, kept directly in the region home.
		this.exportedModuleDataSetsFile = new File(regionHome, "exportedModuleDataSetFiles.txt");
		this.clientConfigFile = clientConfigFile;
	}

	/**
	 * Names in configuration order, used both for the record's header line and for the comparison
	 * with the previous header.
	 */
	public String[] getModuleDataSetNames(){
		return Clasz.strings.newArrayFromMapped(
				autoExportModuleDataSetComplexTypes,
				AutoExportModuleDataSetComplexType::getName
		);
	}

	public void updateModuleDataSets() throws Exception {
		// Determine which module data sets have changed since last export
		Set<String> changed = getChangedModuleDataSets();
		// An empty set means the names match the record and every target is up to date, so nothing
		// is deleted or rewritten; null (no usable previous header) falls through to a full
		// export.
		if (changed != null && changed.isEmpty()) {
			return;
		}
		
		// Read previous file info
		Map<String, UnmodifiableList<File>> previousFiles = parseExportedModuleDataSetsFile();
		// Deletes only files of changed sets, or of every recorded group when changed is null; it
		// does nothing when the record file is absent.
		deleteExistingModuleDataSetFiles(previousFiles, changed); // Cleanup previous files
		
		// Verify relative export directories
		for (AutoExportModuleDataSetComplexType autoExportModuleDataSetComplexType : autoExportModuleDataSetComplexTypes) {
			String moduleDataSetName = autoExportModuleDataSetComplexType.getName();
			// Every configured name must resolve in the defaults, otherwise a config error naming
			// the set is raised.
			ObjectUtils.requireNonNull(defaults.get(moduleDataSetName), clientConfigFile.message("Module dataset %s not found", moduleDataSetName));
			
			String autoExportDirectory = autoExportModuleDataSetComplexType.getExportDir();
			// Export dirs must stay inside the region home: absolute paths and paths with . or ..
			// segments are both rejected with a config error.
			if (new File(autoExportDirectory).isAbsolute()) {
				throw clientConfigFile.error("relative dir to region home should be specified instead of %s", autoExportDirectory);
			}
			if (FileUtils.containsParentDirDotsOrCurrentDirDots(new File(autoExportDirectory))) {
				throw clientConfigFile.error("relative dir to region home should be specified instead of %s", autoExportDirectory);
			}
		}

		// Export each module data set to its target dir
		LinkedHashMap<String, UnmodifiableList<File>> files = new LinkedHashMap<String, UnmodifiableList<File>>();
		for (AutoExportModuleDataSetComplexType autoModuleDataSetExportComplexType : autoExportModuleDataSetComplexTypes) {
			String moduleDataSetName = autoModuleDataSetExportComplexType.getName();
			// Export only for changed or missing module data sets
			if (changed == null || changed.contains(moduleDataSetName) || previousFiles == null || !previousFiles.containsKey(moduleDataSetName)) {
				nl.ixvodex.fews.system.data.config.files.ConfigFile dataSet = defaults.get(moduleDataSetName);
				assert dataSet != null;
				
				String targetDirectory = autoModuleDataSetExportComplexType.getExportDir();

				File targetDir = new File(regionHome, targetDirectory);
				
				ListBuilder<File> moduleDataSetExportFiles = Clasz.files.newListBuilder();
				ModuleDataSetUpdater.updateModuleDataSet(targetDir, dataSet, regionHome, moduleDataSetExportFiles);
				exportedFilesCount += moduleDataSetExportFiles.size();
				
				// A list already exists only when the same name appears in more than one
				// configured entry; the earlier entry's files are then appended so the record
				// keeps both.
				UnmodifiableList<File> allFiles = files.get(moduleDataSetName);
				if (allFiles != null) {
					moduleDataSetExportFiles.addAll(allFiles);
				}
				CollectionUtils.replace(files, moduleDataSetName, moduleDataSetExportFiles.build());
			}
		}

		// Write new export file
		try (Transaction txn = new Transaction();
			 LineWriter out = new LineWriter(exportedModuleDataSetsFile, StandardCharsets.UTF_8, txn)) {
			String[] moduleDataSetNames = getModuleDataSetNames();
			out.writeLine(String.format("exportedModuleDataSets %s", TextUtils.join(moduleDataSetNames)));
			for (String moduleDataSetName : moduleDataSetNames) {
				UnmodifiableList<File> ffs = files.get(moduleDataSetName);
				// Sets not re-exported reuse their previous list; this relies on the condition
				// above, which exports any set that has no previous section.
				if (ffs == null) {
					assert previousFiles != null;
					ffs = previousFiles.get(moduleDataSetName);
					assert ffs != null;
				}

				out.writeLine(String.format("[%s]", moduleDataSetName));
				// Strips the region home prefix and its separator, e.g. region home /r and file
				// /r/bin/a.jar give bin/a.jar; parsing resolves such lines against the region home
				// again.
				ffs.forEach((f) -> out.writeLine((f.getAbsolutePath().substring(regionHome.getPath().length() + 1))));
			}
			// The writer is tied to the transaction, which is committed only after every section
			// has been written.
			txn.commit();
		}
	}

	/**
	 * Files are deleted in a first pass and directories in a second, so directories are attempted
	 * after the files in them are gone; an IOException on one file is logged and the others are
	 * still deleted.
	 */
	private void deleteExistingModuleDataSetFiles(
		@Nullable Map<String, UnmodifiableList<File>> previousFilesByModuleDataSet,
		@Nullable Set<String> changedModuleDataSets
	) {
		if (!exportedModuleDataSetsFile.exists()) {
			return;
		}

		assert previousFilesByModuleDataSet != null;
		CollectionUtils.forEachWhere(
			previousFilesByModuleDataSet,
			(name, files) -> isPartOfChangeModuleDataSet(name, changedModuleDataSets),
			(name, files) -> files.forEachWhere(
				File::isFile,
				file -> {
					try {
						FileUtils.delete(file);
						deletedFilesCount++;
					} catch (IOException e) {
						log.error(e.getMessage()); // Continue deleting other files
					}
				})
		);
		
		CollectionUtils.forEachWhere(
			previousFilesByModuleDataSet,
			(name, files) -> isPartOfChangeModuleDataSet(name, changedModuleDataSets),
			(name, files) -> files.forEachWhere(
				File::isDirectory,
				file -> {
					// java.io.File.delete removes a directory only when it is empty.
					ObjectUtils.ignoreResult(file.delete());
					deletedFilesCount++;
				}
			)
		);
	}

	// Parse the export file
	@Nullable
	private Map<String, UnmodifiableList<File>> parseExportedModuleDataSetsFile() throws Exception {
		// Without a record there is no previous export; the caller then deletes nothing and
		// exports every set.
		if (!exportedModuleDataSetsFile.exists()) {
			return null;
		}

		Map<String, ListBuilder<File>> files = new HashMap<String, ListBuilder<File>>();
		// Name of the section being read; lines before the first "[name]" line, such as the header
		// line, are grouped under the null key, which HashMap accepts.
		Output<String> currentModuleDataSetName = Output.of((String) null);

		try (LineReader lineReader = FileUtils.newLineReader(exportedModuleDataSetsFile, StandardCharsets.UTF_8)) {
			lineReader.forEachLine((line) -> {
				if (detectModuleDataSetName(line, currentModuleDataSetName))
					return;
				File f = new File(regionHome, line);
				files.computeIfAbsent(currentModuleDataSetName.get(), Clasz.files::newListBuilder)
						.add(f);
			});
		}

		Map<String, UnmodifiableList<File>> unmodifiableFiles = new HashMap<String, UnmodifiableList<File>>();
		files.forEach(
				(name, builder) -> CollectionUtils.extend(unmodifiableFiles, name, builder.build())
		);
		return unmodifiableFiles;
	}

	/**
	 * A line wrapped in square brackets starts a new section and is not a file, e.g. "[modules]"
	 * makes modules the current name.
	 */
	private static boolean detectModuleDataSetName(String line, Output<String> moduleDataSetNameOutput) {
		if (line.startsWith("[") && line.endsWith("]")) {
			moduleDataSetNameOutput.set(line.substring(1, line.length() - 1));
			return true;
		}
		return false;
	}

	/**
	 * A null name (the group before the first section) and a null changed set both count as
	 * changed, so those files are deleted.
	 */
	private static boolean isPartOfChangeModuleDataSet(@Nullable String name, @Nullable Set<String> changed) {
		return name == null || changed == null || changed.contains(name);
	}

	/**
	 * Return the names of the changed module data sets, or null when no previous export is known.
	 */
	@Nullable
	Set<String> getChangedModuleDataSets() throws Exception {

		// Module data set names from previous export on file
		String[] previously = readExportedModuleDataSetNames();
		
		// Module data set names from configuration
		String[] current = getModuleDataSetNames();
		
		// Previous export not found or unknown
		if (previously.length == 0) {
			return null;
		}

		HashSet<String> changed = new HashSet<String>();
		
		// Names present in only one of the two lists count as changed, e.g. previous "a b" and
		// current "b c" give {c, a}.
		for (String c : current) {
			if (!StringArrayUtils.contains(previously, c))
				changed.add(c);
		}
		for (String p : previously) {
			if (!StringArrayUtils.contains(current, p)) {
				changed.add(p);
			}
		}

		// Each configured set whose target fails isModuleDataSetUpToDate is added too, so a
		// missing, emptied or stale directory forces a re-export even when the names match.
		for (AutoExportModuleDataSetComplexType autoExportModuleDataSetComplexType : autoExportModuleDataSetComplexTypes) {
			String moduleDataSetName = autoExportModuleDataSetComplexType.getName();

			nl.ixvodex.fews.system.data.config.files.ConfigFile dataSet = ObjectUtils.requireNonNull(defaults.get(moduleDataSetName), clientConfigFile.message("Module dataset %s not found", moduleDataSetName));

			String targetDirectory = autoExportModuleDataSetComplexType.getExportDir();

			File targetDir = new File(regionHome, targetDirectory);

			if (!ModuleDataSetUpdater.isModuleDataSetUpToDate(targetDir, dataSet, regionHome)) {
				changed.add(moduleDataSetName);
			}
		}
		return changed;
	}

	private String[] readExportedModuleDataSetNames() throws Exception {
		if (!exportedModuleDataSetsFile.exists()) {
			return Clasz.strings.emptyArray();
		}

		// Read and parse first line in export file
		String firstLine = FileUtils.readFirstLine(exportedModuleDataSetsFile);
		// A missing prefix or an empty name list yields an empty array, which
		// getChangedModuleDataSets treats as no previous export.
		if (!firstLine.startsWith("exportedModuleDataSets "))
			return Clasz.strings.emptyArray();
		String namesJoined = firstLine.substring("exportedModuleDataSets ".length());
		if (namesJoined.isEmpty())
			return Clasz.strings.emptyArray();
		// Split module data set names
		return TextUtils.split(namesJoined, ' ');
	}

	int getDeletedFilesCount() {
		return deletedFilesCount;
	}
	
	int getExportedFilesCount() {
		return exportedFilesCount;
	}
}
