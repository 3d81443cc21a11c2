/*
 * Builds the toolbar of a Swing grid panel that also serves as an explorer plugin, window-state
 * listener and config, selection and time-zone consumer. Many toolbar controls only raise the
 * shared uiDirty flag so a later refresh picks up the change, while the others call this class's
 * handler methods. initToolBar reads regionConfig and environment, so both must be set before it
 * runs. It ends by restoring saved button selections, from which localDatum and displayUnitsUsed
 * are then re-derived.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.event.WindowStateListener;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.ButtonUtils;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shares the message bundle of GridDisplayUtils, so the keys below resolve in that bundle.
	 */
	static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

	private JToolBarPlus toolBar = null;
	private boolean localDatum = true;
	private boolean displayUnitsUsed = false;
	private RegionConfig regionConfig = null;
	private FewsEnvironment environment = null;
	/**
	 * Starts set, so the state counts as changed before any button is touched; the toolbar lambdas
	 * here only ever set it to true, and AtomicBoolean lets it be set and read on different
	 * threads without locking.
	 */
	private final AtomicBoolean uiDirty = new AtomicBoolean(true);
	private SetTimesDialog timeDialog = null;
	private JToggleButton toggleDatumButton = null;
	private JMenuItem localDatumMenuItem = null;
	private JMenuItem globalDatumMenuItem = null;
	private JMenuItem displayUnitsMenuItem = null;
	private JMenuItem noFlagsMenuItem = null;
	private JMenuItem qualityFlagsMenuItem = null;
	private JMenuItem modifierFlagsMenuItem = null;
	private JMenuItem thresholdsMenuItem = null;
	private JToggleButton spatialThumbnailsToggleButton = null;
	private JMenuItem systemUnitsMenuItem = null;

	private JDropDownToggleButton flagsDropDownToggleButton = null;
	private JToggleButton contourButton = null;
	private JToggleButton gridLinesButton = null;
	private JDropDownToggleButton labelDropDownToggleButton = null;
	private JMenuItem locationLabelMenuItem = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem addDecimalMenuItem = null;
	private JMenuItem removeDecimalMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;

	private String getToolTipDisplayTimeButton()
	{
		// The tooltip is the message text followed by the dialog's display time, in epoch
		// milliseconds, formatted with the environment's status-bar format; environment and
		// timeDialog must both be non-null.
		return MESSAGES.getString("GridDisplay.11") + environment.getStatusBarSystemTimeDateFormat().format(new Date(timeDialog.getDisplayTime()));
	}

	private void initToolBar()
	{
		toolBar = new JToolBarPlus();
		toolBar.setLayout(new WrappingLayout(0, 1, 1));
		toolBar.setRootPane(this);
		toolBar.setFloatable(false);

		// Icon names passed to the add calls below are looked up relative to this class and the
		// icons resource path.
		toolBar.setIconResource(getClass(), "icons");
		// The trailing string names each control; these names are what the saved selectedButtons
		// and deselectedButtons lists refer to when loadButtonStatusFromUserSettings applies them.
		contourButton = toolBar.add("contours.gif", MESSAGES.getString("GridDisplay.Contours"), null, e -> uiDirty.set(true), false, "contour");
		gridLinesButton = toolBar.add("grid.gif", MESSAGES.getString("GridDisplay.GridLines"), null, e -> uiDirty.set(true), false, "gridLines");
		labelDropDownToggleButton = toolBar.addToggleDropDownToggleButton("labels.gif", MESSAGES.getString("GridDisplay.Labels"), null, e -> uiDirty.set(true), false,
				"labelButton");
		DropDownButtonModel dropDownButtonModel = labelDropDownToggleButton.getDropDownButtonModel();
		// Value labels start selected; the unit-label item's visibility is later tied to this
		// item's state.
		valueLabelMenuItem = dropDownButtonModel.addSelectableMenu("values.png", MESSAGES.getString("GridDisplay.ValueLabel"), null, this::valueLabelButtonActionListener, true,
				"valueLabel");
		// The decimal items carry no selected state and only trigger their actions.
		addDecimalMenuItem = dropDownButtonModel.addNonSelectableMenu("increase-decimals.png", MESSAGES.getString("GridDisplay.AddDecimal"), null,
				this::addDecimalButtonActionListener);
		removeDecimalMenuItem = dropDownButtonModel.addNonSelectableMenu("decrease-decimals.png", MESSAGES.getString("GridDisplay.RemoveDecimal"), null,
				this::removeDecimalButtonActionListener);
		unitLabelMenuItem = dropDownButtonModel.addSelectableMenu("unit.png", MESSAGES.getString("GridDisplay.UnitLabel"), null, e -> uiDirty.set(true), true, "unitLabel");
		dropDownButtonModel.addSeparator();
		locationLabelMenuItem = dropDownButtonModel.addSelectableMenu("location_ids.png", MESSAGES.getString("GridDisplay.LocationLabel"), null, e -> uiDirty.set(true), false,
				"locationLabel");
		// Without display unit conversions a plain toggle is enough; otherwise a drop-down adds
		// datum and unit choices. The toggle starts selected when the datum is not local, so with
		// localDatum true it starts unselected.
		if(regionConfig.getParameters().getDisplayUnitConversions() == null)
			toggleDatumButton = toolBar.add("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment, localDatum), "ctrl O", this::toggleDatumActionListener, !localDatum,
					"datumLocal");
		else
		{
			JDropDownToggleButton button = toolBar.addToggleDropDownToggleButton("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment, localDatum), "ctrl O",
					this::toggleDatumActionListener, !localDatum, "datumLocal");
			DropDownButtonModel dropDownButtonModel1 = button.getDropDownButtonModel();
			// The "datum" and "units" group names make each pair of radio items mutually
			// exclusive.
			localDatumMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment, true), null, this::localDatumActionListener, localDatum,
					"datum", "localDatum");
			globalDatumMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment, false), null, this::globalDatumActionListener,
					!localDatum, "datum", "globalDatum");
			dropDownButtonModel1.addSeparator();
			// displayUnitsMenuItem and systemUnitsMenuItem exist only in this branch and stay null
			// when no conversions are configured.
			displayUnitsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDisplayUnitsText(environment), null, this::displayUnitsActionListener,
					displayUnitsUsed, "units", "displayUnits");
			systemUnitsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getSystemUnitsText(environment), null, this::systemUnitsActionListener,
					!displayUnitsUsed, "units", "systemUnits");
			// The field holds either button type, which is why later code reads its state through
			// ButtonUtils instead of a specific class.
			toggleDatumButton = button;
		}

		flagsDropDownToggleButton = toolBar.addToggleDropDownToggleButton("quality.png", MESSAGES.getString("GridDisplay.Flags"), null, this::flagsButtonActionListener, false, "flags");
		DropDownButtonModel dropDownButtonModel1 = flagsDropDownToggleButton.getDropDownButtonModel();
		// This item starts as the selected member of the "flags" group while the three visible
		// flag modes start unselected, yet being hidden and disabled it cannot be picked from the
		// menu.
		noFlagsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, MESSAGES.getString("GridDisplay.NoFlags"), "ctrl 1", this::noFlagsButtonListener, true, "flags", "noflags");
		noFlagsMenuItem.setVisible(false);
		noFlagsMenuItem.setEnabled(false);
		qualityFlagsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem("quality.png", MESSAGES.getString("GridDisplay.Quality"), "ctrl 2", this::qualityFlagsButtonListener, false, "flags", "qualityflags");
		modifierFlagsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem("modifiers.png", MESSAGES.getString("GridDisplay.Modifiers"), "ctrl 3", this::modifierFlagsButtonListener, false, "flags", "modifierflags");
		thresholdsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem("thresholds.png", MESSAGES.getString("GridDisplay.Thresholds"), "ctrl 4", this::thresholdsButtonListener, false, "flags", "thresholds");
		spatialThumbnailsToggleButton = toolBar.add("spatial_thumbnails.png", MESSAGES.getString("GridDisplay.ShowSpatialThumbnails"), null, this::spatialThumbnailsToggleButtonListener, false,
				"spatialThumbnails");

		// Must run after every control above exists, since it selects and deselects them by name.
		loadButtonStatusFromUserSettings();
	}

	private void loadButtonStatusFromUserSettings()
	{
		try
		{
			// Missing settings default to an empty string. Deselection runs after selection, so a
			// name present in both lists ends up deselected.
			String[] ss = TextUtils.split(UserSettings.getString("SpatialDisplay", "selectedButtons", ""), ';');
			String[] ss1 = TextUtils.split(UserSettings.getString("SpatialDisplay", "deselectedButtons", ""), ';');
			toolBar.selectButtons(ss);
			toolBar.deselectButtons(ss1);

			// Re-derives the datum from the restored toggle: selected means not local. The tooltip
			// is then refreshed to match.
			localDatum = !ButtonUtils.isSelected(toggleDatumButton);
			String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
			ButtonUtils.setToolTipText(toggleDatumButton, datumText);

			// Guarded because displayUnitsMenuItem is null without conversions; in that case
			// displayUnitsUsed keeps its previous value.
			if(regionConfig.getParameters().getDisplayUnitConversions() != null)
				displayUnitsUsed = ButtonUtils.isSelected(displayUnitsMenuItem);
			// The unit-label item is shown only while value labels are selected.
			unitLabelMenuItem.setVisible(ButtonUtils.isSelected(valueLabelMenuItem));
		}
		catch(Exception e)
		{
			// Any failure skips the remaining steps, so fields keep the values they had when the
			// exception was thrown.
			log.error(e.getMessage(), e);
		}
	}
}
