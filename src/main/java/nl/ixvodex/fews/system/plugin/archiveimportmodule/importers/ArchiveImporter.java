/*
 * One import job; ArchiveImportModule calls importArchive once per configured item.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

public interface ArchiveImporter {
    void importArchive() throws Exception;
}
