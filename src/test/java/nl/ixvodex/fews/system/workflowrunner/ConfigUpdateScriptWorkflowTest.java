/*
 * Registers a ConfigUpdateScript module in the region copy: a module descriptor naming its class,
 * an instance and a workflow. It then writes the module's folders into its config, makes the map
 * layer versioned, and drops a changed dbf and a script that imports it. The workflow runs through
 * WorkflowTestSupport. The test checks the new layer version, where each input file ends up, and
 * the recorded completion status.
 */
package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ConfigUpdateScript (configured in the test's region copy): a script put into the script folder imports a changed
 * map layer dbf; the map layer files get it as the next version, the script goes to the backup folder and the dbf to
 * the map layer backup folder.
 */
class ConfigUpdateScriptWorkflowTest extends WorkflowTestSupport {
    @Test
    void scriptImportsTheMapLayerFile() throws Exception {
        Path config = regionDir.toPath().resolve("Config");
        // The three appends add, in order, a module descriptor for the plugin class, a module
        // instance that uses it, and a workflow with the same id.
        append(config.resolve("SystemConfigFiles/ModuleDescriptors.xml"), "</moduleDescriptors>", "\t<moduleDescriptor id=\"ConfigUpdateScript\">\n"
                + "\t\t<className>nl.ixvodex.fews.system.plugin.configupdatescript.ConfigUpdateScript</className>\n\t</moduleDescriptor>\n");
        append(config.resolve("RegionConfigFiles/ModuleInstanceDescriptors.xml"), "</moduleInstanceDescriptors>",
                "\t<moduleInstanceDescriptor id=\"ConfigUpdateScript\">\n\t\t<moduleId>ConfigUpdateScript</moduleId>\n\t</moduleInstanceDescriptor>\n");
        append(config.resolve("RegionConfigFiles/WorkflowDescriptors.xml"), "</workflowDescriptors>",
                "\t<workflowDescriptor id=\"ConfigUpdateScript\" forecast=\"true\" visible=\"true\"/>\n");
        // The workflow file is Compact.xml with every "Compact" replaced, so it runs the
        // ConfigUpdateScript instance instead.
        Files.writeString(config.resolve("WorkflowFiles/ConfigUpdateScript.xml"),
                Files.readString(config.resolve("WorkflowFiles/Compact.xml")).replace("Compact", "ConfigUpdateScript"));
        // %s is the root element and %1$s reuses that same argument for the schema name, so
        // "locationSets" yields locationSets.xsd.
        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<%s xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.ixvodex.nl/fews %1$s.xsd\">";
        Files.writeString(config.resolve("ModuleConfigFiles/ConfigUpdateScript.xml"), String.format(header, "configUpdateScriptConfig")
                + "<scriptDirectory>$REGION_HOME$/ConfigUpdate/Scripts</scriptDirectory><backupDirectory>$REGION_HOME$/ConfigUpdate/Backup</backupDirectory>"
                + "<importMapLayerFilesSettings><backupDirectory>$REGION_HOME$/ConfigUpdate/MapLayersBackup</backupDirectory></importMapLayerFilesSettings>"
                + "</configUpdateScriptConfig>");
        // the config editor imports map layer files only with location sets, and stores a new version beside a versioned file
        Files.writeString(config.resolve("RegionConfigFiles/LocationSets.xml"), String.format(header, "locationSets") + "</locationSets>");
        // After the rename the layer files are at version 1.00, which is why the imported dbf is
        // expected as "region 1.10.dbf".
        for (String ext : new String[] {"dbf", "shp", "shx"})
            Files.move(config.resolve("MapLayerFiles/region." + ext), config.resolve("MapLayerFiles/region 1.00." + ext));

        Path update = regionDir.toPath().resolve("ConfigUpdate");
        for (String dir : new String[] {"Scripts", "Backup", "MapLayers", "MapLayersBackup"}) Files.createDirectories(update.resolve(dir));
        // Reading and writing as ISO-8859-1 maps each byte to one char and back. "New region " and
        // "Test region" are both 11 characters, so the dbf keeps its length and field widths and
        // differs only in that text.
        byte[] dbf = new String(Files.readAllBytes(config.resolve("MapLayerFiles/region 1.00.dbf")), "ISO-8859-1").replace("Test region", "New region ")
                .getBytes("ISO-8859-1");
        Files.write(update.resolve("MapLayers/region.dbf"), dbf);
        // The import path is relative; taken from the Scripts folder, ../MapLayers is the
        // ConfigUpdate/MapLayers folder where region.dbf was written.
        Files.writeString(update.resolve("Scripts/update.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configUpdateCommands xmlns=\"http://www.ixvodex.nl/fews/PI\""
                + " version=\"1.2\"><updateCommand><importMapLayerFiles><importPath>../MapLayers</importPath></importMapLayerFiles></updateCommand></configUpdateCommands>");

        String out = run("ConfigUpdateScript");
        assertArrayEquals(dbf, Files.readAllBytes(config.resolve("MapLayerFiles/region 1.10.dbf")), out);
        // Each processed file is moved rather than copied: the script ends up in Backup and the
        // dbf in MapLayersBackup, leaving both source folders empty.
        assertEquals(List.of("update.xml"), List.of(update.resolve("Backup").toFile().list()), out);
        assertEquals(List.of("region.dbf"), List.of(update.resolve("MapLayersBackup").toFile().list()), out);
        assertTrue(new File(update.toFile(), "Scripts").list().length == 0 && new File(update.toFile(), "MapLayers").list().length == 0, out);
        assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
    }

    /**
     * Inserts text just before the last occurrence of end, so the closing root tag is used. If end
     * is absent, lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
     */
    private static void append(Path file, String end, String text) throws Exception {
        String xml = Files.readString(file);
        int i = xml.lastIndexOf(end);
        Files.writeString(file, xml.substring(0, i) + text + xml.substring(i));
    }
}
