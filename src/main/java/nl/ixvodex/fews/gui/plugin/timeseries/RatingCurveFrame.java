package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Shows PI rating curve xml to users for quick overview instead chart and table structure
 */
public class RatingCurveFrame extends JFrame {

    /**
     * Serializes the arrays to PI rating curve XML and shows it as read-only text. An exception
     * from the serialization reaches the caller, and then no frame is built.
     */
    public RatingCurveFrame(final RegionConfig regionConfig,
                            final TimeSeriesArrays timeSeriesArrays) throws Exception {

        UnitConversions unitConversions = regionConfig.getParameterGroups().getDisplayUnitConversions();

        // Create rating curve xml
        final OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(),
                                regionConfig.getQualifiers());
        // Times in the exported XML are written in GMT, not in the local display time zone.
        TimeSeriesExportContent content = new TimeSeriesExportContent(
                timeSeriesArrays,
                DateUtils.GMT,
                null, unitConversions,
                idMap,
                Float.NaN,
                false,
                true);
        final PiRatingCurveSerializer serializer = new PiRatingCurveSerializer();
        String text = TextUtils.toString(content, (XmlSerializer) serializer, "toString");

        // Create text area
        final JTextPane pane = new JTextPane();
        pane.setText((text));
        pane.setEditable(false);

        // Configure frame
        ImageIcon icon = (ImageIcon) FewsIcons.getIcon(39);
        setIconImage(icon.getImage());

        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(new JScrollPane(pane), BorderLayout.CENTER);

        setTitle("Rating curves");
        // With no preferred size set, the frame is sized to fit the generated text.
        pack();
    }
}
