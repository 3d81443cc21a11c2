/*
 * Builds and runs a Swing editor for a high/low surge selection modifier. The setters store the
 * environment, display options, modifier configuration, displayed modifier and the original and
 * reference time series, and run() needs all of them first, since it uses them without null
 * checks. run() checks that both series sets are nonequidistant, orders the reference series by
 * the configured filters, and builds a HighLowSurgeSeriesLoader from them. It then fills a scroll
 * pane with a row header of locations and one header panel plus value table per astronomical
 * number. getEditorResult() turns the loader's edited series into time-value modifiers, and
 * isEdited() compares them with a snapshot taken when run() finishes.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersCreationUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDisplayUtil;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesDisplayOptionsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ViewPeriodTimeSpanExtensionProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HighLowSurgeSelectionEditor extends TimeSeriesEditor implements EnvironmentConsumer, PeriodConsumer,
                TimeSeriesDisplayOptionsConsumer, ModifierBaseComplexTypeConsumer<HighLowSurgeSelectionModifierComplexType>,
                ViewPeriodTimeSpanExtensionProvider, Disposable {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Background for columns whose number is labelled HW; lwColor is used for every other column.
	 */
	private static final Color hwColor = PredefinedColor.GENERAL_BACKGROUND.getColor();
	private static final Color lwColor = PredefinedColor.GENERAL_LIGHT.getColor();

	// Panel subcomponents
	private final JPanel headerPanel = new JPanel();
	/**
	 * Becomes the scroll pane's row header, so the location names scroll vertically with the value
	 * tables.
	 */
	private final JPanel locationsPanel = new JPanel();
	/**
	 * Viewport content holding one SurgeTable per astronomical number, in the same order as the
	 * panels in headerPanel.
	 */
	private final JPanel valueTablesPanel = new JPanel();

	// Shared resources
	private FewsEnvironment environment = null;
	/**
	 * Stays NONE until setTimeSeriesDisplayOptions is called; passed unchanged to each
	 * SurgeTableModel.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * Modifier configuration read by run(); run() dereferences it, so setModifierBaseComplexType
	 * must come first.
	 */
	private HighLowSurgeSelectionModifierComplexType castor = null;

	// State used by 'run'
	private HighLowSurgeSeriesLoader highLowSurgeSeriesLoader = null;
	private TimeSeriesArrays originalTimeSeriesArrays = null;
	private TimeSeriesArrays referenceTimeSeriesArrays = null;
	private DisplayTimeSeriesModifier displayModifier = null;
	/**
	 * Snapshot of the edited series taken only when run() reaches its end; while it is null,
	 * isEdited() reports true.
	 */
	private TimeSeriesArrays originalModifierArrays = null;
	/**
	 * Cleared at the start of run() and set only on success, so getEditorResult() returns null
	 * after any early return.
	 */
	private boolean initialized = false;

	public HighLowSurgeSelectionEditor() {
		JScrollPane highLowSurgeEditor = new JScrollPane();
		highLowSurgeEditor.setBorder(BorderFactory.createEmptyBorder());
		highLowSurgeEditor.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		highLowSurgeEditor.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		locationsPanel.setLayout(new BorderLayout());
		headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
		valueTablesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));

		// A column header view scrolls horizontally with the viewport and a row header view
		// scrolls vertically, which keeps the labels aligned with the tables.
		highLowSurgeEditor.setColumnHeaderView(headerPanel);
		highLowSurgeEditor.setRowHeaderView(locationsPanel);
		highLowSurgeEditor.getViewport().add(valueTablesPanel, null);

		// Repaint when scrolling
		highLowSurgeEditor.getVerticalScrollBar().addAdjustmentListener(adjustmentEvent -> highLowSurgeEditor.repaint());
		highLowSurgeEditor.getHorizontalScrollBar().addAdjustmentListener(adjustmentEvent -> highLowSurgeEditor.repaint());

		// CardLayout takes the String "Center" as the card name. With a single card, the scroll
		// pane is shown inset by the 10-pixel gaps.
		super.setLayout(new CardLayout(10, 10));
		super.add(highLowSurgeEditor, BorderLayout.CENTER);
	}

	@Override
	public long extendViewPeriod() {
		// Ten daily steps; with a 24-hour day step this is 10 × 86,400,000 = 864,000,000 ms.
		return SimpleEquidistantTimeStep.DAY.getStepMillis() * 10;
	}

	@Override
	public void setReferenceTimeSeriesArrays(final TimeSeriesArrays referenceTimeSeriesArrays) {
		this.referenceTimeSeriesArrays = referenceTimeSeriesArrays;
	}

	@Override
	public void setModifierBaseComplexType(final HighLowSurgeSelectionModifierComplexType modifierBaseComplexType) {
		this.castor = modifierBaseComplexType;
	}

	@Override
	public void run() {
		initialized = false;

		// Both the series to modify and the reference series must be irregular. Each check logs
		// the configuration element to amend and stops setup.
		if (!checkTimeSeriesArrays(originalTimeSeriesArrays, "<timeSeries>"))
			return;

		if (!checkTimeSeriesArrays(referenceTimeSeriesArrays, "<referenceTimeSeries>"))
			return;

		final TimeSeriesArray astronomicalNumberSelectionTimeSeriesArray =
						HighLowSurgeSelectionEditorUtils.getAstronomicalNumberSelectionTimeSeriesArray(castor, environment.getRegionConfig(),
										originalTimeSeriesArrays, referenceTimeSeriesArrays, environment.getSystemTime());
		// A null array stops setup; an empty array is only logged and setup continues.
		if (astronomicalNumberSelectionTimeSeriesArray == null)
			return;
		else if (astronomicalNumberSelectionTimeSeriesArray.isEmpty())
			log.info("Time series configured with <astronomicalNumberSelection> is empty.  No HW/LW times can be determined.");

		final ModifierTypes modifierTypes = environment.getRegionConfig().getModifierTypes();
		TimeSeriesFilter[] currentTimeSeriesFilters = HighLowSurgeSelectionEditorUtils.getTimeSeriesFiltersAsList(
						modifierTypes.getModifierTypesReferenceTimeSeriesFilters(getEditorType()));

		if (currentTimeSeriesFilters == null)
			return;

		// sortByTimeSeriesFilters fills this list with filters that matched no reference series;
		// any entry makes run() log them and stop.
		ArrayList<TimeSeriesFilter> currentUnresolvedTimeSeriesFilters = new ArrayList<TimeSeriesFilter>(currentTimeSeriesFilters.length);
		final TimeSeriesArrays orderedReferenceTimeSeriesSets =
						HighLowSurgeSelectionEditorUtils.sortByTimeSeriesFilters(referenceTimeSeriesArrays, currentTimeSeriesFilters, currentUnresolvedTimeSeriesFilters);

		if (!currentUnresolvedTimeSeriesFilters.isEmpty()) {
			logUnresolvedFilters(getEditorType(), currentUnresolvedTimeSeriesFilters);
			return;
		}

		// Applies the displayed modifier to the original series first, so the loader starts from
		// the values the current modifier produces, with headers tagged MODIFIED.
		final TimeSeriesArrays modifiedTimeSeriesArrays = HighLowSurgeSelectionEditorUtils.createArraysWithModifierTimeSeriesHeader(
						ModifiersDisplayUtil.applyModifiers(displayModifier, originalTimeSeriesArrays), ModifierTimeSeriesHeader.Type.MODIFIED);

		AttributeDef attributeDef;
		try {
			// The correction-time attribute is optional. With no id configured, AttributeDef.NONE
			// is used instead of a lookup in the region configuration.
			attributeDef = castor.getCorrectionTimeLocationAttributeId() != null ?
			               environment.getRegionConfig().getAttributeDefs().get(castor.getCorrectionTimeLocationAttributeId()) :
			               AttributeDef.NONE;
			// -1 is passed when no maximum number of events is configured.
			final int maximumNumberOfEvents = castor.getAstronomicalNumberSelection().hasMaximumNumberOfEvents() ?
			                                  castor.getAstronomicalNumberSelection().getMaximumNumberOfEvents() : -1;
			// Only the first time series filter of this modifier type is passed, together with all
			// the reference filters. An IOException here is logged and setup stops.
			highLowSurgeSeriesLoader = new HighLowSurgeSeriesLoader(modifiedTimeSeriesArrays, orderedReferenceTimeSeriesSets,
							astronomicalNumberSelectionTimeSeriesArray, attributeDef, maximumNumberOfEvents,
							modifierTypes.getModifierTypesTimeSeriesFilters(getEditorType()).get(0), currentTimeSeriesFilters);
		}
		catch (IOException exception) {
			log.error(exception);
			return;
		}

		// A mismatch is only logged; the location table and columns are still built from the
		// loader's locations.
		if (displayModifier.getLocations().size() != highLowSurgeSeriesLoader.getLocations().size()) {
			log.error("Number of displayModifier locations (" + displayModifier.getLocations().size() + ") " +
							" is not the same as number of locations in modifiedTimeSeriesArrays (" +
							highLowSurgeSeriesLoader.getLocations().size() + ") " +
							" !  Program Error, please contact Fews Support");
		}
		// Font metrics come from getGraphics(), which Swing returns as null for a component that
		// is not displayable, so run() must be called after the editor is shown.
		LocationsTable locationsTable = new LocationsTable(highLowSurgeSeriesLoader.getLocations(),
						this.getGraphics().getFontMetrics(UIManager.getFont("Label.font")));
		locationsPanel.add(locationsTable);

		final TimeSeriesArray astronomicalNumbersArray = highLowSurgeSeriesLoader.getAstronomicalNumbersArray();
		// With no astronomical numbers, run() returns before the snapshot and the flag are set, so
		// there is no editor result.
		if (astronomicalNumbersArray.size() < 1)
			return;

		// Each astronomical number gets its own model, header panel and value table; the panel and
		// the table share the same model instance.
		for (int number = 0; number < astronomicalNumbersArray.size(); number++) {
			SurgeTableModel surgeTableModel = new SurgeTableModel(number, highLowSurgeSeriesLoader.getTimeSeriesArrays(),
							environment.getDateFormat(), displayOptions, attributeDef, astronomicalNumbersArray.getValue(number));

			// The label is the rounded number, and its last digit picks the column type. For
			// example, 13.0 gives "13", whose last digit '3' means HW, while 12.0 gives "12",
			// whose '2' falls to the else branch.
			String hwlwLabel = String.valueOf(Math.round(astronomicalNumbersArray.getValue(number)));
			char lastDigit = hwlwLabel.charAt(hwlwLabel.length() - 1);  // catches HW 1 or 3 as well as LW 2, 4
			String shortLabel;
			Color displayBackgroundColor;
			if (lastDigit == '1' || lastDigit == '3') {
				shortLabel = "HW";
				displayBackgroundColor = hwColor;
			}
			else {
				// Every last digit other than '1' or '3', including '0' and '5', gets the NW label
				// and the light background.
				shortLabel = "NW";
				displayBackgroundColor = lwColor;
			}
			final SurgeSelectionPanel surgeSelectionPanel = new SurgeSelectionPanel(hwlwLabel, shortLabel, displayBackgroundColor,
							highLowSurgeSeriesLoader.getModuleInstanceDescriptors(), surgeTableModel, castor);
			final SurgeTable valueRowTable = new SurgeTable(surgeTableModel, displayBackgroundColor);

			// The panel and the table are added in the same loop pass, so header i and table i
			// belong to the same astronomical number.
			headerPanel.add(surgeSelectionPanel);
			valueTablesPanel.add(valueRowTable);
		}

		// Store editedTimeSeriesArrays copy to be able to check if something has changed.
		originalModifierArrays = createOriginalModifierArrays(highLowSurgeSeriesLoader.getEditedTimeSeriesArrays());
		initialized = true; // Indicating initialization was successful!
	}

	/**
	 * Applies duplicate to each array through convert and keeps their order, so isEdited() can
	 * compare the two sets index by index.
	 */
	private static TimeSeriesArrays createOriginalModifierArrays(final TimeSeriesArrays<TimeSeriesHeader> editedTimeSeriesArrays) {
		return editedTimeSeriesArrays.convert(timeSeriesArray -> timeSeriesArray.duplicate());
	}

	@Override
	public TimeSeriesEditorResults getEditorResult() {
		if (!initialized)
			return null;

		// Starts from the unmodified original series with MODIFIED headers, then writes the
		// loader's edited series into them.
		TimeSeriesArrays filledTimeSeriesArrays = HighLowSurgeSelectionEditorUtils.createArraysWithModifierTimeSeriesHeader(originalTimeSeriesArrays, ModifierTimeSeriesHeader.Type.MODIFIED);
		HighLowSurgeSelectionEditorUtils.fillModifierTimeSeriesArrays(filledTimeSeriesArrays, highLowSurgeSeriesLoader.getEditedTimeSeriesArrays());

		ArrayList<TimeSeriesModifier> modifiers = new ArrayList<TimeSeriesModifier>();
		ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();

		for (int i = 0, size = filledTimeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray timeSeriesArray = filledTimeSeriesArrays.get(i);
			// Series whose header resolves to no unique time series set are skipped. The cast
			// requires FewsTimeSeriesHeader headers.
			TimeSeriesSet timeSeriesSet = ModifiersCreationUtil.getUniqueTimeSeriesSet((FewsTimeSeriesHeader) timeSeriesArray.getHeader());

			if (timeSeriesSet != null) {
				// Modifiers and sets are appended together, so entry i of each list describes the
				// same series.
				modifiers.add(new TimeValueTimeSeriesModifier(timeSeriesArray));
				timeSeriesSets.add(timeSeriesSet);
			}
		}

		// Returns null when no series resolved to a set.
		if (modifiers.isEmpty())
			return null;

		TimeSeriesModifier[] modifierArray = modifiers.toArray(new TimeSeriesModifier[modifiers.size()]);
		TimeSeriesSet[] timeSeriesSetArray = timeSeriesSets.toArray(new TimeSeriesSet[timeSeriesSets.size()]);

		TimeSeriesEditorResults editorResult = new TimeSeriesEditorResults(
						displayModifier.getModifierEditorType(), modifierArray, new TimeSeriesSets(timeSeriesSetArray));

		boolean newSelectionSmaller = displayModifier.getTimeSeriesSets().size() > editorResult.getTimeSeriesSets().size();

		// When an existing modifier covered more sets than the single new modifier, the result
		// keeps the old sets. For example, an existing modifier with 3 sets that is now reduced to
		// one series still yields 1 modifier with those 3 sets.
		if (!displayModifier.isNewModifier() && newSelectionSmaller && modifierArray.length == 1 && timeSeriesSetArray.length == 1)
			editorResult = new TimeSeriesEditorResults(displayModifier.getModifierEditorType(),
							modifierArray, displayModifier.getTimeSeriesSets());

		return editorResult;
	}

	public void dispose() {
	}

	public void setEnvironment(final FewsEnvironment environment) {
		this.environment = environment;
	}

	public void setTimeSeriesDisplayOptions(final TimeSeriesDisplayOptions timeSeriesDisplayOptions) {
		this.displayOptions = timeSeriesDisplayOptions;
	}

	public void setModifier(final DisplayTimeSeriesModifier modifier) {
		this.displayModifier = modifier;
	}

	/**
	 * Ignores both arguments; only setOriginalTimeSeriesArrays stores series.
	 */
	public void updateOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays filteredTimeSeriesArrays) {
	}

	/**
	 * The filtered arrays are ignored; run() works on the full original set.
	 */
	public void setOriginalTimeSeriesArrays(final TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays filteredTimeSeriesArrays) {
		this.originalTimeSeriesArrays = originalTimeSeriesArrays;
	}

	/**
	 * Reports a change when there is no snapshot, when the series counts differ, or when any
	 * series at the same index differs in its values or its times. For example, one value changing
	 * from 1.2 to 1.3 is enough to return true.
	 */
	public boolean isEdited() {
		if (originalModifierArrays == null)
			return true;

		// A non-null snapshot is set only after the loader is created in run(), so the loader is
		// present here.
		final TimeSeriesArrays editedTimeSeriesArrays = highLowSurgeSeriesLoader.getEditedTimeSeriesArrays();
		if (editedTimeSeriesArrays.size() != originalModifierArrays.size())
			return true;

		for (int i = 0; i < editedTimeSeriesArrays.size(); i++) {
			if (!Arrays.equals(editedTimeSeriesArrays.get(i).toFloatArray(), originalModifierArrays.get(i).toFloatArray()))
				return true;
			if (!Arrays.equals(editedTimeSeriesArrays.get(i).toTimesArray(), originalModifierArrays.get(i).toTimesArray()))
				return true;
		}

		return false;
	}

	public void initGui() {
		setLayout(new BorderLayout());
	}

	/**
	 * The period is ignored; the editor widens its view only through extendViewPeriod().
	 */
	public void setPeriod(Period period) {
	}

	public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultValueTimeSeriesArrays) {
	}

	/**
	 * Fails as soon as the set contains any regular time step, logging the name of the
	 * configuration element.
	 */
	private static boolean checkTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final String attributeName) {
		if (timeSeriesArrays.containsRegularTimeStep()) {
			log.error("Time series to modify should be nonequidistant.  " +
			          "Amend " + " filter " + attributeName + "  in highLowSurgeSelectionModifier");
			return false;
		}

		return true;
	}

	/**
	 * Puts each unresolved filter on its own line after the message, using the filter's toString
	 * form.
	 */
	private static void logUnresolvedFilters(final ModifierType modifierType, final ArrayList<TimeSeriesFilter> unresolvedFilters) {
		final StringBuilder timeSeriesFiltersToString = new StringBuilder(100);
		for (final TimeSeriesFilter filter : unresolvedFilters) {
			timeSeriesFiltersToString.append("\n");
			timeSeriesFiltersToString.append(filter);
		}
		log.error("The following filter(s) in  " + modifierType.getId() + "  cannot be resolved:" + timeSeriesFiltersToString);
	}
}
