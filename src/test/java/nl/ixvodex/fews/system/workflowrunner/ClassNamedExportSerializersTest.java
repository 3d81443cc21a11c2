package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Export serializers of dataExport that TimeSeriesExport loads by serializerClassName. The workflow, module
 * configuration and id map of src/test/resources/classnamed-export are added to the copy of the example region.
 */
class ClassNamedExportSerializersTest extends WorkflowTestSupport {
    @BeforeEach
    void addWorkflow() throws Exception {
        Path source = Path.of("src/test/resources/classnamed-export");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = regionDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        append("WorkflowDescriptors.xml", "</workflowDescriptors>", "\t<workflowDescriptor id=\"ImportExportHhrrGin\" name=\"ImportExportHhrrGin\" forecast=\"false\" visible=\"true\"/>\n");
        append("ModuleInstanceDescriptors.xml", "</moduleInstanceDescriptors>", "\t<moduleInstanceDescriptor id=\"ExportHhrrGin\" name=\"ExportHhrrGin\">\n\t\t<moduleId>TimeSeriesExportRun</moduleId>\n\t</moduleInstanceDescriptor>\n");
    }

    private void append(String descriptors, String end, String entry) throws Exception {
        Path file = regionDir.toPath().resolve("Config/RegionConfigFiles").resolve(descriptors);
        Files.writeString(file, Files.readString(file).replace(end, entry + end));
    }

    /** HHRR text (event count, flag name and value per hour, missing as -999 NUL) and GIN update XML of H.obs at H-1001, mapped to H at 1001. */
    @Test
    void hhrrAndGinUpdateSerializersWriteTheImportedSeries() throws Exception {
        String out = run("ImportExportHhrrGin");
        String hhrr = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.hhrr"));
        assertTrue(hhrr.startsWith("HHRR 1.7\n7\n1001 0 H 20260110000000Z 0 0 NUL m 1.200 NUL\n"), hhrr + out);
        assertTrue(hhrr.endsWith("1001 0 H 20260110060000Z 9 9 NUL m -999.000 NUL\nHHNN\n"), hhrr);
        String gin = Files.readString(regionDir.toPath().resolve("Export/H_obs_export_gin.xml"));
        assertTrue(gin.contains("<Collection datasourceName=\"1001\" datasourceProvider=\"BAFU\" dataschemaName=\"PQT\">"), gin + out);
        assertTrue(gin.contains("<datetime>2026-01-10T05:00:00.000+0000</datetime>\n        <H>1</H>"), gin);
    }
}
