/*
 * Copies, moves or zips product files into an archive folder for each configured export product. A
 * product can list explicit source files and wildcard source patterns. archiveSourceFiles puts
 * these in a product export folder chosen from the archive time, area id and source id, and
 * records them in a metaData.xml. A product can also name an import folder, which
 * archiveProductsFromImportFolder hands to a FilePatternArchiveExporter that takes product times
 * from the file names. collectFiles expands wildcard paths recursively, one path component at a
 * time.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataWriterUtil;
import nl.ixvodex.fews.castor.ExportProductActivityComplexType;
import nl.ixvodex.fews.castor.ExportProductsComplexType;
import nl.ixvodex.fews.castor.ImportFolderGroup;
import nl.ixvodex.fews.castor.SourceFilesComplexType;
import nl.ixvodex.fews.castor.SourceFilesGroup;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.products.FilePatternArchiveExporter;
import nl.ixvodex.util.ZipUtils;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportProductsActivity implements ArchiveExporter {
	private static final Logger log = LogManager.getLogger();

	private final ExportProductsComplexType exportProductComplexType;

	public ExportProductsActivity(ExportProductsComplexType exportProductComplexType) {
		this.exportProductComplexType = exportProductComplexType;
	}

	@Override public void exportArchive(DataStore dataStore
		, TaskRunDescriptor taskRunDescriptor
		, ModuleInstanceDescriptor moduleInstanceDescriptor
		, Ensemble ensemble
		, ConfigFile configFile) throws Exception {

		String archiveFolder = this.exportProductComplexType.getGeneral().getSharedGeneralSettingsGroup().getArchiveFolder();
		File archiveFolderFile = new File(archiveFolder);

		// If the archive folder is missing, an error is logged and no product is exported; the
		// method still returns normally.
		if (!archiveFolderFile.exists()) {
			log.error("Archive folder does not exists");
			return;
		}

		// Both export paths are tried for every product, and each returns at once when its choice
		// group is absent.
		for (int i = 0; i < this.exportProductComplexType.getActivities().getExportProductCount(); i++) {
			ExportProductActivityComplexType exportProduct = this.exportProductComplexType.getActivities().getExportProduct(i);
			archiveSourceFiles(archiveFolderFile, exportProduct);
			archiveProductsFromImportFolder(exportProduct, archiveFolderFile);
		}
	}

	private static void archiveProductsFromImportFolder(ExportProductActivityComplexType exportProductActivityComplexType, File archiveFolderFile) {

		// Nothing is done unless the product's choice holds an import folder group.
		ImportFolderGroup importFolderGroup = exportProductActivityComplexType.getExportProductActivityComplexTypeChoice().getImportFolderGroup();

		if (importFolderGroup == null) {
			return;
		}

		String importFolder = importFolderGroup.getImportFolder();
		File importFolderFile = new File(importFolder);

		String areaId = exportProductActivityComplexType.getAreaId();
		String sourceId = exportProductActivityComplexType.getSourceId();

		CreationTimeFromFileNameProvider creationTimeFromFileNameProvider = getCreationTimeFromFileNameProvider(importFolderGroup);

		FilePatternArchiveExporter filePatternArchiveExporter = new FilePatternArchiveExporter(importFolderFile
			, creationTimeFromFileNameProvider
			, areaId
			, sourceId
			, archiveFolderFile);

		filePatternArchiveExporter.exportProductsToArchive();
	}



	/**
	 * A file name date time pattern takes precedence; without one, the post-fix date time pattern
	 * is used.
	 */
	private static CreationTimeFromFileNameProvider getCreationTimeFromFileNameProvider(ImportFolderGroup importFolderGroup) {
		if(importFolderGroup.getImportFolderGroupChoice().getFileNameProductDateTimePattern() != null) {
			return new CreationTimeFromFileNamePatternProvider(
				importFolderGroup.getImportFolderGroupChoice().getFileNameProductDateTimePattern());
		}
		return new CreationTimeFromPostFixProvider(
			importFolderGroup.getImportFolderGroupChoice().getProductFileNamePostFixDateTimePattern());
	}

	private static void archiveSourceFiles(File archiveFolderFile, ExportProductActivityComplexType exportProduct) throws IOException {

		if(exportProduct.getExportProductActivityComplexTypeChoice().getSourceFilesGroup() == null) {
			return;
		}

		SourceFilesGroup sourceFilesGroup = exportProduct.getExportProductActivityComplexTypeChoice().getSourceFilesGroup();

		boolean moveFile = sourceFilesGroup.getMoveFile();

		String areaId = exportProduct.getAreaId();
		String sourceId = exportProduct.getSourceId();

		// One wall-clock time serves the whole call: it selects the export folder and is stored in
		// the metadata.
		long archiveTime = System.currentTimeMillis();

		File productExportFolder = ArchiveUtil.getProductExportFolder(archiveFolderFile, archiveTime, areaId
			, sourceId);
		// If the folder cannot be created, nothing is exported and no metadata is written.
		if (!ArchiveUtil.createFolder(productExportFolder)) {
			return;
		}

		ProductsMetaData productsMetaData = new ProductsMetaData(new File(productExportFolder, "metaData.xml"), archiveTime, areaId, sourceId);

		// Explicit source files are exported one by one; a missing file is logged and skipped, not
		// treated as fatal.
		for (int i = 0; i < sourceFilesGroup.getSourceFileCount(); i++) {
			final File sourceFile = new File(sourceFilesGroup.getSourceFile(i));
			if (!sourceFile.exists()) {
				log.error(
					"Could not find source file " + sourceFile + " this file will not be exported to the archive!");
				continue;
			}
			ArchiveExportUtils.exportFileToArchive(productExportFolder, productsMetaData, sourceFile, moveFile);
		}

		for (int i = 0; i < sourceFilesGroup.getSourcesCount(); i++) {
			// Each sources group gets its own set, so a file matched by several patterns of that
			// group is exported once.
			Set<File> files = new HashSet<>();
			SourceFilesComplexType sources = sourceFilesGroup.getSources(i);
			for (int j = 0; j < sources.getSourceFilesCount(); j++) {
				final String sourceFilesName = sources.getSourceFiles(j).replace("/", File.separator);

				final int startFolderIndex = sourceFilesName.indexOf(File.separator);
				final int searchPatternStart = sourceFilesName.indexOf(File.separator, startFolderIndex + 1);
				final int searchPatternEnd = sourceFilesName.indexOf(File.separator, searchPatternStart + 1);
				collectFiles(files, sourceFilesName, searchPatternStart, searchPatternEnd);
			}

			// An optional relative path puts this group's output in a subfolder of the product
			// export folder, created when missing.
			File outputFolder = sources.getRelativePath() != null
				? new File(productExportFolder, sources.getRelativePath())
				: productExportFolder;

			if(!outputFolder.exists()) {
				Files.createDirectories(outputFolder.toPath());
			}

			// When zipped, the metadata lists only the zip file, not the files inside it; the zip
			// is named products.zip unless configured.
			if(sources.getZipProduct()) {
				final String zipFileName = sources.getZipFileName() != null ? sources.getZipFileName()
					: "products.zip";
				productsMetaData.addProduct(new File(outputFolder, zipFileName));
				addToZip(moveFile, files, outputFolder, zipFileName);
			} else {
				for (File file : files) {
					ArchiveExportUtils.exportFileToArchive(outputFolder, productsMetaData, file, moveFile);
				}
			}
		}
		// The metadata file is written once, after all source files and groups.
		ProductsMetaDataWriterUtil.write(productsMetaData);
	}

	/**
	 * Writes every collected file into one new zip in the output folder, replacing any file of
	 * that name. Entries use only the file name, so two collected files with the same name in
	 * different folders give duplicate entries, which ZipOutputStream rejects with a ZipException.
	 */
	private static void addToZip(boolean moveFile, Set<File> files, File outputFolder, String zipFileName) throws IOException {
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(outputFolder, zipFileName))))) {
			for (File file : files) {
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					ZipUtils.copy(fileInputStream, file.getName(), System.currentTimeMillis(), zipOutputStream, new byte[1024]);
				}
				// Deletion happens after the input stream is closed; a failed delete is logged and
				// the remaining files are still zipped.
				if(moveFile) {
					final boolean delete = file.delete();
					if (!delete) {
						log.error("It was not possible to delete file " + file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Matches one wildcard component, between searchPatternStart and searchPatternEnd, against the
	 * entries of the folder before it, and recurses into matching directories for the rest of the
	 * path. Continuing the example, directory "/data/in1" yields "/data/in1/x*.txt" with start 9
	 * and end -1, so the next call lists "/data/in1" for "x*.txt".
	 */
	private static void collectFiles(Set<File> collectedFiles, String sourceFilesName, int searchPatternStart, int searchPatternEnd) {

		// An end of -1 means the pattern is the last component.
		if(searchPatternEnd == -1) {
			searchPatternEnd = sourceFilesName.length();
		}

		final String folderName = sourceFilesName.substring(0, searchPatternStart);

		final String searchPattern = sourceFilesName
				.substring(searchPatternStart, searchPatternEnd)
				.replace(File.separator, "");

		File folder = new File(folderName);
		String[] subfolders = folder.list(new WildcardFileFilter(searchPattern));
		// File.list returns null when the folder is not a directory or cannot be read; this is
		// logged and the branch is dropped without an exception.
		if (subfolders == null) {
			log.error("Could not list folder " + folder + " for source files pattern " + sourceFilesName);
			return;
		}

		for (String subfolder : subfolders) {
			File file = new File(folder, subfolder);
			// A plain file matching the pattern is collected at any level, even when more
			// components follow.
			if (file.isFile()) {
				collectedFiles.add(file);
			}
			// Directories are descended into only while components remain after the pattern; at
			// the last component they are ignored.
			if(file.isDirectory() && searchPatternEnd != sourceFilesName.length()) {
				final String subFolderFilesName = file.getPath() + sourceFilesName.substring(searchPatternEnd);
				final int subFolderPatternStart = file.getPath().length();
				final int searchPatternSubstringEnd = subFolderFilesName.indexOf(File.separator, subFolderPatternStart + 1);
				collectFiles(collectedFiles, subFolderFilesName, subFolderPatternStart, searchPatternSubstringEnd);

			}
		}
	}
}
