/*
 * Popup menu listing the modifier types a user can create for the current segment node. init
 * clears the menu and rebuilds it: types in the configured display order come first, then the
 * remaining types sorted by name. A type gets either a plain item or a submenu of parameters,
 * depending on its time series and whether it accepts multiple parameters. Every item's action
 * command is "typeId#parameterId", which the shared action listener splits and forwards to
 * ModifiersPanel.createModifier. isApplicableModifier tells whether the last build added anything
 * clickable.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;

public class ModifierCreationContextMenu extends JPopupMenuPlus {
	/**
	 * Joins the type id and parameter id in each action command, and the listener splits on the
	 * same character.
	 */
	private static final char SEPARATOR = '#';
	/**
	 * Until setListener is called, menu clicks are silently ignored.
	 */
	private ModifiersPanel listener = null;
	/**
	 * Set to true by any added item and reset only by clear, so after init it tells whether at
	 * least one item can be clicked.
	 */
	private boolean applicableModifier = false;
	private ModifierTypes modifierTypes = null;
	private ModifierDisplayConfig modifierDisplayConfig = null;

	public void setListener(ModifiersPanel listener) {
		if (listener == null) throw new IllegalArgumentException("listener == null");
		this.listener = listener;
	}

	public ModifierCreationContextMenu(ModifierTypes modifierTypes, ModifierDisplayConfig modifierDisplayConfig) {
		this.modifierTypes = modifierTypes;
		this.modifierDisplayConfig = modifierDisplayConfig;
	}

	public void init(Map<String, List<ConfigFile>> moduleParameterMap, Map<String, TimeSeriesSets> setMap, Map<ModifierType, ModifiableLocations> modifiableLocations, SegmentNode segmentNode) {
		if (moduleParameterMap == null) throw new IllegalArgumentException("moduleParameterMap == null");
		if (setMap == null) throw new IllegalArgumentException("setMap == null");
		if (modifiableLocations == null) throw new IllegalArgumentException("modifiableLocations == null");
		// Clearing first keeps repeated init calls from piling duplicate items onto the menu.
		this.clear();
		this.setTextPrefixedWithNumber(false);
		addModsToMenu(moduleParameterMap, setMap, modifiableLocations, segmentNode, modifierTypes.getAllModifiers());
	}

	private void addModsToMenu(Map<String, List<ConfigFile>> moduleParameterMap,
							   Map<String, TimeSeriesSets> setMap,
							   Map<ModifierType, ModifiableLocations> modifiableLocations,
							   SegmentNode segmentNode, nl.ixvodex.fews.system.data.config.region.ModifierType[] allMods) {
		// sort on menu id(name) by default
		Arrays.sort(allMods, Comparator.comparing(ModifierType::getName));
		Iterator<ModifierType> mtIter = modifierDisplayConfig.getDropDownMenuDisplayOrder();
		// Records the types already handled in configured order so the name-sorted pass below
		// skips them.
		Set<nl.ixvodex.fews.system.data.config.region.ModifierType> mtSet = new HashSet<>();
		while (mtIter.hasNext()) {
			ModifierType mt = mtIter.next();
			addMenuItemForModifierType(moduleParameterMap, setMap, modifiableLocations, segmentNode, mt,
					modifierDisplayConfig.getDropDownMenuParameterDisplayOrder(mt));
			mtSet.add(mt);
		}
		for (ModifierType modifierT : allMods) {
			if (!mtSet.contains(modifierT)) {
				// Unconfigured types get an empty parameter order, so their parameters end up
				// fully sorted by name.
				addMenuItemForModifierType(moduleParameterMap, setMap, modifiableLocations, segmentNode, modifierT,
						new ArrayList<Parameter>());
			}
		}
	}

	private void addMenuItemForModifierType(Map<String, List<ConfigFile>> moduleParameterMap,
											Map<String, TimeSeriesSets> setMap,
											Map<ModifierType, ModifiableLocations> modifiableLocations,
											SegmentNode segmentNode, ModifierType modifierT, ArrayList<Parameter> orderedParameters) {
		// Checks run in order and the first match decides. Visibility comes first, then spatial
		// types, modifiable locations and parameter files, each of which gives a plain item
		// whatever time series exist.
		if (!segmentNode.isModifierVisible(modifierT)) {
			return; //if modifier's not visible in current SegmentNode
		}

		if (modifierT.isSpatialModifier()) {
			this.addMenuItem(modifierT);
			return;
		}

		if (modifiableLocations.get(modifierT) != null) {
			this.addMenuItem(modifierT);
			return;
		}

		// External parameter File case
		if (moduleParameterMap.get(modifierT.getId()) != null) {
			this.addMenuItem(modifierT);
			return;
		}

		TimeSeriesSets timeSeriesSet = setMap.get(modifierT.getId());

		if (timeSeriesSet == null) {
			return;
		}

		Parameters allParameters = timeSeriesSet.getParameters();
		// This is an identity check against Parameter.NONE, matching the parameter-less case that
		// the template factory handles.
		if (allParameters == Parameter.NONE && !timeSeriesSet.isEmpty()) {
			this.addMenuItem(modifierT);
			return;
		}

		if (allParameters == null || allParameters.isEmpty()) {
			return;
		}
		// A submenu is built only when several parameters exist and the type takes just one. For
		// example, with configured order [B] and parameters {A, B, C}, the unconfigured ones sort
		// to [A, C], giving [B, A, C]. retainAll then drops any configured parameter that this set
		// does not contain.
		if (allParameters.size() > 1 && !modifierT.hasMultipleParameters()) {
			Set<Parameter> noOrderParamSet = createParameterSet(allParameters);
			ArrayList<Parameter> unconfiguredParams = sortUnConfiguredParameters(orderedParameters, allParameters);
			ArrayList<Parameter> tempSortedParams = new ArrayList<>();
			tempSortedParams.addAll(orderedParameters);
			tempSortedParams.addAll(unconfiguredParams);
			tempSortedParams.retainAll(noOrderParamSet);
			this.addMenu(modifierT, ParameterUtils.asList(tempSortedParams));
		} else {
			this.addMenuItem(modifierT);
		}
	}

	/**
	 * A hash set of the time series parameters, used by retainAll to filter the combined list.
	 */
	private static Set<Parameter> createParameterSet(Parameters allParameters) {
		Set<Parameter> noOrderParamSet = new HashSet<>();
		for (int i = 0; i < allParameters.size(); i++) {
			noOrderParamSet.add(allParameters.get(i));
		}
		return noOrderParamSet;
	}

	/**
	 * Keeps the parameters absent from the configured order in their time-series order, then sorts
	 * them by name.
	 */
	private static ArrayList<Parameter> sortUnConfiguredParameters(ArrayList<Parameter> orderedParameters, Parameters allParameters) {
		ArrayList<Parameter> unconfiguredDisplayList = new ArrayList<>();
		for (int i = 0; i < allParameters.size(); i++) {
			if (!orderedParameters.contains(allParameters.get(i))) {
				unconfiguredDisplayList.add(allParameters.get(i));
			}
		}
		unconfiguredDisplayList.sort(Comparator.comparing(Parameter::getName));
		return unconfiguredDisplayList;
	}

	public void clear() {
		this.applicableModifier = false;
		this.removeAll();
	}

	public boolean isApplicableModifier() {
		return this.applicableModifier;
	}

	private final ActionListener actionListener = new ActionListener() {
		final NumberFormat intFromatter = NumberFormat.getIntegerInstance();

		@Override
		public void actionPerformed(final ActionEvent event) {
			if (listener == null) {
				return;
			}
			// The source can be cast to JMenuItem because only menu items register this listener.
			final String action = ((JMenuItem) event.getSource()).getActionCommand();
			// Takes the type id and the parameter id from either side of SEPARATOR in the action
			// command.
			String modifierType = TextUtils.leftFrom(action, ModifierCreationContextMenu.SEPARATOR);
			String parameterId = TextUtils.rightFrom(action, ModifierCreationContextMenu.SEPARATOR);
			listener.createModifier(modifierType, parameterId);
		}
	};

	/**
	 * The submenu is labelled with the type name and each item with a parameter id. The flag is
	 * set only if at least one parameter exists, but the submenu is added even when it is empty.
	 */
	private void addMenu(nl.ixvodex.fews.system.data.config.region.ModifierType modifierType, Parameters parameters) {
		final String modifierTypeId = modifierType.getId();
		final JMenu menu = new JMenu(modifierType.getName());
		final int numberParameters = parameters.size();
		for (int p = 0; p < numberParameters; p++) {
			final Parameter parameter = parameters.get(p);
			final JMenuItem menuItem = new JMenuItem(parameter.getId());
			menuItem.setActionCommand(modifierTypeId + ModifierCreationContextMenu.SEPARATOR + parameter.getId());
			menuItem.addActionListener(this.actionListener);
			menu.add(menuItem);
			this.applicableModifier = true;
		}
		this.add(menu);
	}

	private void addMenuItem(nl.ixvodex.fews.system.data.config.region.ModifierType modifierType) {
		final JMenuItem menuItem = new JMenuItem(modifierType.getName());
		final String modifierTypeId = modifierType.getId();
		// Appending 0 gives "typeId#0", so plain items pass the string "0" as the parameter id.
		menuItem.setActionCommand(modifierTypeId + ModifierCreationContextMenu.SEPARATOR + 0);
		menuItem.addActionListener(this.actionListener); //when user clicks, the listener creates the modifier
		this.applicableModifier = true;
		this.add(menuItem);
	}
}
