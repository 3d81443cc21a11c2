package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.system.pi.FewsPiService;

/**
 * The rating curve display (explorer task "Rating Curve", Tools menu) of the example region with the rating curve of
 * Upper weir (RatingCurves.xml beside the region, put in as Config/RegionConfigFiles/RatingCurves.xml and imported into
 * the data store when the explorer opens it; kept out of the region: other tests count the rows of its store) for the
 * locations of filter Observed. Stage 1 m with discharge 15 m3/s (the curve gives 12 there) shifts the curve by the
 * constant value 3; the table lists the stages, the discharges and the modified discharges. The explorer's PI service
 * then gives the stored curve as a PI rating curve.
 */
class ExplorerRatingCurveDisplayTest extends ExplorerTestSupport {
    @Test
    void stageAndDischargeShiftTheCurveOfTheRegion() throws Exception {
        Path region = copyRegion();
        Files.copy(Path.of("src/test/resources/explorer/RatingCurves.xml"), region.resolve("Config/RegionConfigFiles/RatingCurves.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type("CLICK:69,68", "CLICK:60,200", "CONTROL+A");
        type(toolsMenuTask("Rating Curve"));
        Thread.sleep(3000);
        type("CLICK:391,251", "1", "CLICK:654,251", "1", "5");
        type("CLICK:263,326", "CONTROL+A", "CONTROL+C");
        assertEquals("0\t0\t3\n0.5\t4\t7\n1\t12\t15\n1.5\t25\t28\n2\t42\t45\n3\t90\t93", clipboard());
        FewsPiService service = (FewsPiService) new XFireProxyFactory().create(new ObjectServiceFactory().create(FewsPiService.class), "http://localhost:" + piServicePort + "/FewsPiService");
        String ratingCurves = service.getRatingCurves(new String[]{"H-1001"});
        assertTrue(ratingCurves.contains("<locationId>H-1001</locationId>") && ratingCurves.contains("<row stage=\"1.0\" discharge=\"12.0\"/>"), ratingCurves);
    }
}
