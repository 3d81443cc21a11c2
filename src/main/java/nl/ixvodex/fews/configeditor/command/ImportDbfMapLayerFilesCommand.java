/*
 * Builds a chain from four check commands taken from the catalog, then its own import step, then
 * SaveMapLayerFilesCommand, all sharing one context. The check commands put the map layer files,
 * icon files, location sets and the to-import list into the context if they are missing. The
 * import step builds the new selection and the export candidates on the side. It writes them into
 * the context only after validation passes, so the save command sees either the old state or the
 * full import.
 */
package nl.ixvodex.fews.configeditor.command;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.export.ExportCandidate;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.log4j.Logger;

/**
 * Imports dbf files into the map layer files. A dbf replaces the map layer file with the same file
 * name, or is added next to the others. The location sets are first validated against the map
 * layer files as they will be after the import; when that fails nothing is imported. The imported
 * files go to the list of map layer files to import, which SaveMapLayerFilesCommand hands on to
 * the export candidates.
 */
public class ImportDbfMapLayerFilesCommand extends ChainBase implements CommandMetaData {

	private static final Logger log = Logger.getLogger(ImportDbfMapLayerFilesCommand.class);

	private final File[] dbfFiles;
	/**
	 * Not checked for null here; it is only passed on to the validation.
	 */
	private final ConfigFile locationSetsConfigFile;

	public ImportDbfMapLayerFilesCommand(File[] dbfFiles, ConfigFile locationSetsConfigFile, Catalog catalog) {
		if (dbfFiles == null) throw new IllegalArgumentException("dbfFiles == null");
		this.dbfFiles = dbfFiles;
		this.locationSetsConfigFile = locationSetsConfigFile;

		// These must come before the import step so that the context keys it reads are already
		// filled in; the catalog is keyed by the class's toString, for example "class " followed
		// by the full class name.
		addRequired(catalog, CheckLocationSetsCommand.class);
		addRequired(catalog, CheckMapLayerFilesCommand.class);
		addRequired(catalog, CheckIconFilesCommand.class);
		addRequired(catalog, CheckMapLayerFilesToImportCommand.class);

		super.addCommand(new Command() {
			@SuppressWarnings("unchecked")
			public boolean execute(Context context) throws Exception {
				ConfigFileSelection<MapLayerDescriptor> mapLayerFiles = (ConfigFileSelection<MapLayerDescriptor>) context.get(MapLayerDescriptor.class);
				ConfigFileSelection<IconDescriptor> iconFiles = (ConfigFileSelection<IconDescriptor>) context.get(IconDescriptor.class);
				LocationSetsComplexType locationSets = (LocationSetsComplexType) context.get(LocationSetsComplexType.class);
				List<ExportCandidate> toImport = CheckMapLayerFilesToImportCommand.getMapLayerFilesToImport(context);
				// The list is null only when CheckMapLayerFilesToImportCommand has not put one
				// into the context.
				if (mapLayerFiles == null || iconFiles == null || locationSets == null || toImport == null)
					throw new IllegalStateException("Context should contain the map layer files, icon files, location sets and the map layer files to import.");
				importFiles(context, mapLayerFiles, iconFiles, locationSets, toImport);
				return false;
			}
		});

		// Added last so that the save sees the replaced selection and the candidates appended by
		// the import step.
		addRequired(catalog, SaveMapLayerFilesCommand.class);
	}

	/**
	 * A missing catalog entry fails when the command is constructed, not halfway through a run.
	 */
	private void addRequired(Catalog catalog, Class<?> commandClass) {
		Command command = catalog.getCommand(commandClass.toString());
		if (command == null) throw new IllegalStateException(commandClass.getSimpleName() + " not available in Command Catalog");
		super.addCommand(command);
	}

	private void importFiles(Context context, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, ConfigFileSelection<IconDescriptor> iconFiles,
							 LocationSetsComplexType locationSets, List<ExportCandidate> toImport) throws Exception {
		// The selection as it will be after the import: same-named files replaced, new ones added.
		List<ConfigFile> files = new ArrayList<ConfigFile>(mapLayerFiles.size() + dbfFiles.length);
		for (int i = 0, n = mapLayerFiles.size(); i < n; i++) files.add(mapLayerFiles.get(i));
		List<ExportCandidate> candidates = new ArrayList<ExportCandidate>(dbfFiles.length);
		for (File dbfFile : dbfFiles) {
			// Matched by file name. Example: the selection holds a.dbf and b.dbf, and b.dbf and
			// c.dbf are imported; the result is a, new b, new c, where b's export goes to the
			// existing config file and c's goes to a new file beside the others.
			ConfigFile existing = mapLayerFiles.get(dbfFile.getName());
			ConfigFile source = existing != null ? existing : createNewMapLayerFile(mapLayerFiles, dbfFile.getName());
			// Removing and then adding moves a replaced file to the end of the list.
			if (existing != null) files.remove(existing);
			files.add(new ConfigFile(dbfFile, true));
			// The content is read now, so the candidate keeps the bytes as they were at import
			// time; a read error stops the import before the context is touched.
			final byte[] bytes = Files.readAllBytes(dbfFile.toPath());
			candidates.add(new ExportCandidate(source) {
				@Override
				public byte[] getBinaryContent() {
					return bytes;
				}

				@Override
				public String getTextContent() {
					return null;
				}
			});
			if (log.isDebugEnabled()) log.debug((existing != null ? "Replacing" : "Adding") + " map layer file " + dbfFile.getName());
		}

		ConfigFileSelection<MapLayerDescriptor> importedMapLayerFiles = new ConfigFileSelection<MapLayerDescriptor>(files.toArray(ConfigFile.EMPTY_ARRAY));
		// Validates the selection as it would be after the import; on failure neither the context
		// nor the to-import list has changed.
		if (!ConfigEditorUtils.validateMapLayerConfigFilesAndGenerateRequiredFiles(importedMapLayerFiles, iconFiles, locationSets, locationSetsConfigFile))
			throw new IllegalArgumentException("The location sets are not valid with the imported map layer files, see the log. Nothing imported.");

		// The context gets the new selection and the list gets the candidates only here, after
		// validation.
		context.put(MapLayerDescriptor.class, importedMapLayerFiles);
		toImport.addAll(candidates);
	}

	/**
	 * A map layer file that does not exist yet is stored beside the other map layer files.
	 */
	private static ConfigFile createNewMapLayerFile(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, String name) throws IOException {
		// Takes the storage and synch level from the first file that has a storage; files without
		// one are skipped.
		for (int i = 0, n = mapLayerFiles.size(); i < n; i++) {
			ConfigFile other = mapLayerFiles.get(i);
			if (other.getStorage() == null) continue;
			return new ConfigFile(other.getStorage(), null, name, "1.00", System.currentTimeMillis(), true, null, null, other.getSynchLevel());
		}
		// Reached when the selection is empty or no file has a storage; the whole import is then
		// aborted.
		throw new IOException("Cannot add map layer file " + name + ": there are no map layer files to store it beside.");
	}

	public boolean isVisible() {
		return true;
	}

	@Override
	public String toString() {
		// Counts every file passed in, including those that will replace an existing file.
		return "Import " + dbfFiles.length + " dbf map layer files";
	}
}
