package nl.ixvodex.fews.gui.plugin.ratingcurve;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.RatingCurveModifierPanel;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;

/**
 * Explorer task showing the rating curve of the first location selected in the explorer that has
 * one: the rating curve editor of the region's shift/multiply rating curve modifier type, on a new
 * modifier (no shift) starting at time zero. The chart and the table show the curve in force then
 * and, after a stage and discharge are typed or a point is double-clicked, the modified curve
 * beside it. Nothing is stored.
 */
public class RatingCurveDisplay extends JPanel implements FewsExplorerPlugin {

	private boolean alive = false;

	@Override
	public void run(FewsEnvironment environment, String arguments) {
		alive = true;
		setLayout(new BorderLayout());
		ModifierType modifierType = null;
		for (ModifierType type : environment.getRegionConfig().getModifierTypes().getRatingCurveModifiers()) {
			if (type.getClassName().endsWith('.' + RatingCurveModifierPanel.class.getSimpleName())) modifierType = type;
		}
		if (modifierType == null) {
			add(new JLabel("No shiftMultiplyRatingCurveModifier configured in ModifierTypes"));
			return;
		}
		TimeSeriesArrays arrays;
		try {
			TimeSeriesView view = environment.createTimeSeriesView();
			view.setModifiersVisible(false);
			Locations locations = environment.getSelection().getLocations();
			FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(1);
			headers.add(view.createAvailableRatingCurveHeaders(), header -> locations.indexOf(header.getLocation()) != -1);
			if (headers.isEmpty()) {
				add(new JLabel("No rating curve for the selected locations"));
				return;
			}
			arrays = view.read(new FewsTimeSeriesHeaders(headers.get(0)));
		} catch (DataStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		RatingCurveModifierPanel panel = new RatingCurveModifierPanel();
		panel.setEditorType(modifierType);
		panel.setPeriod(new Period(environment.getTimeZero(), environment.getTimeZero()));
		panel.setModifier(new DisplayTimeSeriesModifier(ModifierDescriptor.NONE, modifierType, TransformationRatingCurveModifier.DEFAULT, TimeSeriesSets.NONE));
		panel.setOriginalTimeSeriesArrays(arrays, arrays);
		panel.run();
		add(panel, BorderLayout.CENTER);
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void toFront() {
		setVisible(true);
	}

	@Override
	public void dispose() {
		alive = false;
	}
}
