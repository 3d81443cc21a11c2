/*
 * Registers a HymosTransfer module, its instance and a workflow (a renamed copy of Compact.xml) in
 * the region copy. It seeds the import folder with a stale mdb and the template folder with one
 * template, then runs the workflow. It checks that only the copied template remains and that the
 * run ends with status F.
 */
package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * HymosTransfer (workflow module ExternalDataSourceToHymosTransferDbPlugin, configured in the test's region copy): the
 * import folder is emptied and refilled with the mdb templates, then opening the first mdb fails the run, as MS Access
 * is only opened on Windows.
 */
class HymosTransferWorkflowTest extends WorkflowTestSupport {
    @Test
    void hymosTransferRefillsTheImportFolder() throws Exception {
        Path config = regionDir.toPath().resolve("Config");
        append(config.resolve("SystemConfigFiles/ModuleDescriptors.xml"), "</moduleDescriptors>", "\t<moduleDescriptor id=\"HymosTransfer\">\n"
                + "\t\t<className>nl.ixvodex.fews.system.plugin.hymos.ExternalDataSourceToHymosTransferDbPlugin</className>\n\t</moduleDescriptor>\n");
        append(config.resolve("RegionConfigFiles/ModuleInstanceDescriptors.xml"), "</moduleInstanceDescriptors>",
                "\t<moduleInstanceDescriptor id=\"HymosTransfer\">\n\t\t<moduleId>HymosTransfer</moduleId>\n\t</moduleInstanceDescriptor>\n");
        append(config.resolve("RegionConfigFiles/WorkflowDescriptors.xml"), "</workflowDescriptors>",
                "\t<workflowDescriptor id=\"HymosTransfer\" forecast=\"true\" visible=\"true\"/>\n");
        Files.writeString(config.resolve("WorkflowFiles/HymosTransfer.xml"),
                Files.readString(config.resolve("WorkflowFiles/Compact.xml")).replace("Compact", "HymosTransfer"));
        File importDir = new File(regionDir, "import/HymosTransfer");
        File templates = new File(regionDir, "config/HymosTransferTemplateFiles");
        importDir.mkdirs();
        templates.mkdirs();
        // A file the transfer must delete; its absence afterwards shows the folder was emptied
        // before refilling.
        Files.writeString(new File(importDir, "old.mdb").toPath(), "old");
        Files.writeString(new File(templates, "transfer.mdb").toPath(), "template");

        String out = run("HymosTransfer");
        // Only transfer.mdb remains: old.mdb is gone and the template was copied with its content
        // ("template") unchanged, even though the run then fails.
        assertEquals(List.of("transfer.mdb"), List.of(importDir.list()), out);
        assertEquals("template", Files.readString(new File(importDir, "transfer.mdb").toPath()));
        // F records the failed run, unlike the A that a successful workflow leaves in
        // TaskRunCompletions.
        assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
    }

    /**
     * Same insertion before the last occurrence of end; a missing end makes substring throw.
     */
    private static void append(Path file, String end, String text) throws Exception {
        String xml = Files.readString(file);
        int i = xml.lastIndexOf(end);
        Files.writeString(file, xml.substring(0, i) + text + xml.substring(i));
    }
}
