/*
 * Reads the example region's configuration through DataStore and checks what the config objects
 * report. Most tests copy the resource region into a temporary directory, edit one file by plain
 * string replacement to add a case, build a DataStore on its Config directory and assert on the
 * result. A few tests call helpers directly without any files: id packing, archive metadata round
 * trips and ensemble member ordering.
 */
package nl.ixvodex.fews.system.data.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.TreeSet;
import java.util.stream.Stream;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.ParameterLocationIdsCompresUtils;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads the example region's configuration as the explorer does (schemas, castor descriptors,
 * region classes), through an in-memory data store.
 */
class ExampleRegionConfigTest {
    @TempDir
    Path dir;

    @Test
    void packedIdsOfAnIdFollowedByItsShorterPrefixExpandBack() {
        // The second id is a prefix of the first. With a length limit of 100 both fit in one
        // packed string, and expanding it must return both ids in their original order.
        String[] ids = {"locab", "loca"};
        String[] packed = ParameterLocationIdsCompresUtils.pack(ids, 100);
        assertEquals(1, packed.length);
        assertArrayEquals(ids, ParameterLocationIdsCompresUtils.expand(packed[0]));
    }

    @Test
    void aLoneIdOfTheMaximumLengthIsPackedBare() {
        // The limit of 3 equals the id's own length, so the single id comes back unchanged as a
        // one-element array.
        assertArrayEquals(new String[]{"abc"}, ParameterLocationIdsCompresUtils.pack(new String[]{"abc"}, 3));
    }

    @Test
    void regionConfigurationIsReadWithItsLocationsParametersFiltersAndExplorer() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        FewsInstance.init(region.toFile());
        File cache = dir.resolve("cache").toFile();
        // The cache directory is created before DataStore gets it; the third DataStore argument is
        // null in every test here.
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        // The default Explorer system config file is unmarshalled into the castor
        // ExplorerComplexType.
        ExplorerComplexType explorer = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER).unmarshal(ExplorerComplexType.class);
        assertEquals("Test region", explorer.getSystemInformation().getSystemCaption());
        assertEquals("region", explorer.getMap().getGeoMapComplexTypeChoice().getExtents().getDefaultExtent().getId());

        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        // The example region has 9 locations. The first in file order is H-1001, with a y
        // coordinate of 52.1.
        assertEquals(9, regionConfig.getLocations().size());
        Location weir = regionConfig.getLocations().get(0);
        assertEquals("H-1001", weir.getId());
        assertEquals(52.1, weir.getGeoPoint().getY(), 1e-9);
        // roots and leaves: no parent, no children
        assertSame(Location.NONE, weir.getParentLocation());
        assertEquals(0, weir.getChildLocations().size());
        // the empty location sorts after the real ones
        TreeSet<Location> sorted = new TreeSet<>();
        sorted.add(weir);
        sorted.add(Location.NONE);
        sorted.add(regionConfig.getLocations().get(1));
        assertEquals(3, sorted.size());
        assertSame(Location.NONE, sorted.last());
        // 38 parameters; the first parameter, filter and module instance descriptor are checked by
        // id in file order.
        assertEquals(38, regionConfig.getParameters().size());
        assertEquals("H.obs", regionConfig.getParameters().get(0).getId());
        assertEquals("Observed", regionConfig.getFilters().get(0).getId());
        assertEquals("ImportObserved", regionConfig.getModuleInstanceDescriptors().get(0).getId());
    }

    @Test
    void pointIconOfAShapeLayerIsRead() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path explorerFile = region.resolve("Config/SystemConfigFiles/Explorer.xml");
        // String.replace changes every <visible>true</visible>, adding a pointIconId after each
        // one.
        Files.writeString(explorerFile, Files.readString(explorerFile).replace("<visible>true</visible>", "<visible>true</visible><pointIconId>weir</pointIconId>"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        ExplorerComplexType explorer = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER).unmarshal(ExplorerComplexType.class);
        // the explorer's map (CastorUtils.createShapeLayerFromCastor) takes the point icon from the third choice
        assertEquals("weir", explorer.getMap().getLayerChoice(0).getEsriShapeLayer().getShapeLayerElements().getShapeLayerElementsChoice3().getPointIconId());
    }

    @Test
    void externalHistoricalFiltersAreFoundBesideCyclicSubFilters() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path filters = region.resolve("Config/RegionConfigFiles/Filters.xml");
        // Appends filters A and B, each naming the other as its child. The search must still
        // finish and return only Observed and Samples, in that order.
        Files.writeString(filters, Files.readString(filters).replace("</filters>",
                "<filter id=\"A\"><child foreignKey=\"B\"/></filter><filter id=\"B\"><child foreignKey=\"A\"/></filter></filters>"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        Filters found = dataStore.getConfig().getDefaultRegionConfig().getFilters().getExternalHistoricalScalarOrSampleFilters();
        assertEquals(2, found.size());
        assertEquals("Observed", found.get(0).getId());
        assertEquals("Samples", found.get(1).getId());
    }

    @Test
    void theDefaultFileWinsOverAPlainFileOfTheSameVersion() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path locations = region.resolve("Config/RegionConfigFiles/Locations 1.00 default.xml");
        // Writes a plain Locations 1.00.xml next to the default file of the same version, with the
        // weir renamed to Old weir. The name must still come from the default file.
        Files.writeString(locations.resolveSibling("Locations 1.00.xml"), Files.readString(locations).replace("Upper weir", "Old weir"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        assertEquals("Upper weir", dataStore.getConfig().getDefaultRegionConfig().getLocations().get("H-1001").getName());
    }

    @Test
    void aValidFileHasNoValidationErrorWithoutACacheDirectory() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        // No cache directory is given, and the valid explorer file must still report a null
        // validation error.
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), null, null);

        assertNull(dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER).getValidationError());
    }

    @Test
    void locationsAboveACycleOfParentsAreRead() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path locations = region.resolve("Config/RegionConfigFiles/Locations 1.00 default.xml");
        // Adds A with parent B, B with parent C, and C with parent B again.
        Files.writeString(locations, Files.readString(locations).replace("</geoDatum>", "</geoDatum>"
                + "<location id=\"A\"><parentLocationId>B</parentLocationId><x>5</x><y>52</y></location>"
                + "<location id=\"B\"><parentLocationId>C</parentLocationId><x>5</x><y>52</y></location>"
                + "<location id=\"C\"><parentLocationId>B</parentLocationId><x>5</x><y>52</y></location>"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();

        // A's ancestors B and C point at each other; the cycle is cut instead of walked forever
        RegionConfig regionConfig = assertTimeoutPreemptively(Duration.ofMinutes(1),
                () -> new DataStore(region.resolve("Config").toFile(), cache, null).getConfig().getDefaultRegionConfig());
        // 9 example locations plus A, B and C give 12, and A keeps B as its parent.
        assertEquals(12, regionConfig.getLocations().size());
        assertEquals("B", regionConfig.getLocations().get("A").getParentLocation().getId());
    }

    @Test
    void everyTopLevelTopologyGroupIsAtLevelZero() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        // Appends a second top-level nodes group holding one node.
        Files.writeString(topology, Files.readString(topology).replace("</topology>",
                "<nodes id=\"Second\" name=\"Second region\"><node id=\"Lower\" name=\"Lower weir\"/></nodes></topology>"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        Topology read = dataStore.getConfig().getDefaultRegionConfig().getTopology();
        // Both top-level groups, the example's and Second, are at level 0.
        assertEquals(2, read.getNodesAtLevel(0).size());
        assertEquals(0, read.getNode("Second").getNode().getLevel());
    }

    @Test
    void aReportImageInASubdirectoryIsFound() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path images = region.resolve("Config/ReportImageFiles");
        Files.createDirectories(images.resolve("logos"));
        // The copy sits one directory deeper under a new name, yet it is looked up by its bare
        // file name.
        Files.copy(images.resolve("Region.svg"), images.resolve("logos/Logo.svg"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        assertNotNull(dataStore.getConfig().getReportImageFiles().getDefaults().get("Logo.svg"));
    }

    @Test
    void theFirstOfTwoDisplayDescriptorsWithTheSameIdIsKept() throws Exception {
        Path region = copy(Path.of("src/test/resources/explorer/region"), dir.resolve("region"));
        Path displays = region.resolve("Config/SystemConfigFiles/DisplayDescriptors.xml");
        // Appends a second descriptor with the existing id TaskRunDialog and another class name.
        Files.writeString(displays, Files.readString(displays).replace("</displayDescriptors>",
                "<displayDescriptor id=\"TaskRunDialog\"><className>x.Other</className></displayDescriptor></displayDescriptors>"));
        File cache = dir.resolve("cache").toFile();
        cache.mkdirs();
        DataStore dataStore = new DataStore(region.resolve("Config").toFile(), cache, null);

        // The class name still comes from the descriptor that appears first in the file.
        assertEquals("nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin",
                dataStore.getConfig().getSystemConfig().getDisplayDescriptors().get("TaskRunDialog").getClassName());
    }

    @Test
    void archiveMetaDataReadBackFromXmlIsWrittenAgain() throws Exception {
        ArchiveMetaData built = new ArchiveMetaData("run", 1_000_000L);
        built.freeze();
        // the instance read back has no index generator; writing it again must not fail on that
        ArchiveMetaData read = ArchiveMetaData.createFromCompressedXmlText(built.getCompressedXmlText(), null);
        // The read-back instance is turned into compressed XML again and parsed once more; the
        // task run id survives both round trips.
        assertEquals("run", ArchiveMetaData.createFromCompressedXmlText(read.getCompressedXmlText(), null).getTaskRunId());
    }

    @Test
    void ensembleMembersWithNumberAndTextIdsAreOrderedTransitively() {
        // 9 sorts before 10 by number, not by text, where "10" would come first. The text id 1a
        // sorts after both numeric ids, and the third assert checks the transitive pair 9 and 1a.
        EnsembleMember nine = new EnsembleMember("E", "9");
        EnsembleMember ten = new EnsembleMember("E", "10");
        EnsembleMember text = new EnsembleMember("E", "1a");
        assertTrue(nine.compareTo(ten) < 0);
        assertTrue(ten.compareTo(text) < 0);
        assertTrue(nine.compareTo(text) < 0);
    }

    /**
     * Files.walk yields each directory before its contents, so Files.copy creates every directory,
     * empty, before the files in it. The target must not exist yet, because Files.copy does not
     * replace an existing file. The stream is closed by try-with-resources.
     */
    private static Path copy(Path source, Path target) throws IOException {
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, target.resolve(source.relativize(file).toString()));
        }
        return target;
    }
}
