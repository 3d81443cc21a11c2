/*
 * holds an immutable list of tabular config file infos backed by an unmodifiable set, with NONE as
 * the shared empty instance. an info is found either by its config file, through the set's hash
 * lookup, or by scanning every info for one holding a location, parameter, qualifier, module
 * instance descriptor or attribute def. saveEditMarks and loadEditMarks write and read the same
 * editMarks.bin in a directory: a count, then for each edited info its file's subdirectory, bare
 * name, extension and version followed by the info's own marks, so both methods must keep that
 * field order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

@Immutable
public final class TabularConfigFileInfos implements UnmodifiableList<TabularConfigFileInfo>,
	None, CollectionMemorySizeProvider {
	
	public static final Clasz<TabularConfigFileInfos> clasz = Clasz.get(TabularConfigFileInfos.class);
	/**
	 * the empty instance; isNone compares by identity, so an empty list built through the package
	 * constructor is not none.
	 */
	public static final TabularConfigFileInfos NONE = new TabularConfigFileInfos();
	
	private final UnmodifiableSet<TabularConfigFileInfo> set;
	
	@NoneConstructor(ReferencesOtherNones.NO)
	private TabularConfigFileInfos() {
		this.set = new UnmodifiableSet<TabularConfigFileInfo>(Clasz.get(TabularConfigFileInfo.class).emptyArray());
	}
	
	TabularConfigFileInfos(final UnmodifiableSet<TabularConfigFileInfo> set) {
		this.set = set;
	}
	
	public @Nullable TabularConfigFileInfo get(final ConfigFile mapLayerFile) {
		// looks in the set's bucket for the file's hash code and takes the entry whose
		// configFileSame accepts the file; null when none does.
		return set.get(mapLayerFile.hashCode(), mapLayerFile, (e, v) -> e.configFileSame(v));
	}
	
	public void saveEditMarks(final @Nullable File directory) throws Exception {
		if (directory == null) return;
		// nothing is written when the directory is missing; an existing editMarks.bin is
		// overwritten.
		if (!directory.exists()) return;
		// the stream the infos write their marks to
		try (final FastBufferedOutputStream output = FastBufferedOutputStream.create(new java.io.FileOutputStream(new File(directory, "editMarks.bin")))) {
			// the count goes first so loadEditMarks knows how many entries follow; it uses the
			// same predicate as the loop below, so it equals the number of entries written as long
			// as no info's edit state changes in between.
			output.writeInt(set.count(e -> e.isAnyCellEdited()));
			set.forEachWhere(e -> e.isAnyCellEdited(), e -> {
				final ConfigFile configFile = e.getTabularConfigFile();
				// these four strings identify the file on load, where they are read back in this
				// same order and matched against the map layer files.
				output.writeUTF(configFile.getSubDirectory());
				output.writeUTF(configFile.getBareName());
				output.writeUTF(configFile.getExtension());
				output.writeUTF(configFile.getVersion());
				e.saveEditMarks(output);
			});
		}
	}
	
	public void loadEditMarks(final @Nullable File directory, final ConfigFiles<Type.MapLayers> mapLayerFiles) throws Exception {
		if (directory == null) return;
		final File file = new File(directory, "editMarks.bin");
		if (!file.exists()) return;
		try (final FastBufferedInputStream input = FastBufferedInputStream.create(new java.io.FileInputStream(file), file, 64, file.length())) {
			final int count = input.readInt();
			for (int i = 0; i < count; i++) {
				final ConfigFile configFile = get(mapLayerFiles, input.readUTF(), input.readUTF(),
					input.readUTF(), input.readUTF());
				// the marks of an unmatched entry are not read past, so reading stops here and any
				// later entries in the file are left unapplied.
				if (configFile == null) return;
				final TabularConfigFileInfo source = get(configFile);
				if (source == null) return;
				source.readEditMarks(input);
			}
		}
	}
	
	/**
	 * the map layer file with this subdirectory, bare name (any case), extension (any case)
	 * and version; null when there is none.
	 */
	private static @Nullable ConfigFile get(final ConfigFiles<Type.MapLayers> mapLayerFiles, final String subDirectory,
			final String bareName, final String extension, final String version) {
		// linear scan in list order, so the first file that matches wins.
		for (int i = 0, n = mapLayerFiles.size(); i < n; i++) {
			final ConfigFile configFile = mapLayerFiles.get(i);
			// subdirectory and version go through TextUtils.equals while bare name and extension
			// ignore case, so a saved rivers with extension csv matches a file Rivers with
			// extension CSV.
			if (!nl.ixvodex.util.TextUtils.equals(configFile.getSubDirectory(), subDirectory)) continue;
			if (!configFile.getBareName().equalsIgnoreCase(bareName)) continue;
			if (!configFile.getExtension().equalsIgnoreCase(extension)) continue;
			if (!nl.ixvodex.util.TextUtils.equals(configFile.getVersion(), version)) continue;
			return configFile;
		}
		return null;
	}

	public ConfigFile[] getConfigFiles(final Location location) {
		final ArrayBuilder<ConfigFile> configFiles = ConfigFile.clasz.newArrayBuilder();
		// the element's own config file always comes first, followed by each tabular file whose
		// info contains the element, in set order; the overloads below follow the same pattern.
		configFiles.add(location.getConfigFile());
		set.forEachWhere(e -> e.contains(location), e -> configFiles.add(e.getTabularConfigFile()));
		return configFiles.build();
	}
	
	public ConfigFile[] getConfigFiles(final Parameter parameter) {
		final ArrayBuilder<ConfigFile> configFiles = ConfigFile.clasz.newArrayBuilder();
		configFiles.add(parameter.getConfigFile());
		set.forEachWhere(e -> e.contains(parameter), e -> configFiles.add(e.getTabularConfigFile()));
		return configFiles.build();
	}
	
	public ConfigFile[] getConfigFiles(final Qualifier qualifier) {
		final ArrayBuilder<ConfigFile> configFiles = ConfigFile.clasz.newArrayBuilder();
		configFiles.add(qualifier.getConfigFile());
		set.forEachWhere(e -> e.contains(qualifier), e -> configFiles.add(e.getTabularConfigFile()));
		return configFiles.build();
	}
	
	public ConfigFile[] getConfigFiles(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
		final ArrayBuilder<ConfigFile> configFiles = ConfigFile.clasz.newArrayBuilder();
		configFiles.add(moduleInstanceDescriptor.getConfigFile());
		set.forEachWhere(e -> e.contains(moduleInstanceDescriptor), e -> configFiles.add(e.getTabularConfigFile()));
		return configFiles.build();
	}
	
	public ConfigFile getConfigFile(final Location location, final AttributeDef attributeDef) {
		// only an info whose main file holds the location and that defines the attribute
		// qualifies; the first in set order wins, and ConfigFile.NONE is returned instead of null.
		final TabularConfigFileInfo containing = set.getFirst(e -> e.mainFileContains(location) && e.containsAttributeDef(attributeDef));
		return containing == null ? ConfigFile.NONE : containing.getTabularConfigFile();
	}
	
	@Override
	public boolean isNone() {
		return this == NONE;
	}
	
	@Override
	public int size() {
		return set.size();
	}
	
	@Override
	public int getMaxElementsPerBucket() {
		return -1;
	}
	
	@Override
	public TabularConfigFileInfo get(final int index) {
		return set.get(index);
	}
	
	@Override
	public boolean contains(final TabularConfigFileInfo value) {
		return set.contains(value);
	}
	
	@Override
	public long getMemorySize() {
		// shallow size of this object and of the set's own storage, plus each info's full size.
		long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		final int n = set.size();
		for (int i = 0; i < n; i++) {
			memorySize += set.get(i).getMemorySize();
		}
		return memorySize;
	}
	
}
