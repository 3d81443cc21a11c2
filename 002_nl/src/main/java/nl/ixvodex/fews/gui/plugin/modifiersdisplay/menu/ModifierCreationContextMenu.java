/*
 * Builds a popup menu with one entry for each modifier type that can be created on a segment node.
 * Types appear first in the configured drop-down order, then the remaining types sorted by name.
 * Types the node hides, or that have no matching data, get no entry. init clears the menu and
 * refills it. Each entry carries an action command made of the type id, '#' and a parameter id,
 * which the shared action listener splits and forwards to the ModifiersPanel set through
 * setListener. isApplicableModifier then reports whether the last fill added any entry.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
     * Joins the type id and parameter id in every action command, e.g. type "T1" with parameter
     * "Q" gives "T1#Q", and single entries give "T1#0".
     */
    private static final char SEPARATOR = '#';
    /**
     * Receives createModifier calls from the action listener; until it is set, clicks on entries
     * are ignored.
     */
    private ModifiersPanel listener = null;

    /**
     * True once at least one clickable entry has been added since the last clear.
     */
    private boolean applicableModifier = false;
    private ModifierTypes modifierTypes = null;
    private ModifierDisplayConfig modifierDisplayConfig = null;

    public void setListener(ModifiersPanel listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        this.listener = listener;
    }

    public ModifierCreationContextMenu(ModifierTypes modifierTypes, ModifierDisplayConfig modifierDisplayConfig) {
        this.modifierTypes = modifierTypes;
        this.modifierDisplayConfig = modifierDisplayConfig;
    }

    /**
     * All three maps are required, but an empty map simply offers fewer entries; the node decides
     * per type whether the type is shown.
     */
    public void init(final Map<String, List<ConfigFile>> moduleParameterMap,
                     final Map<String, TimeSeriesSets> timeSeriesSetsMap,
                     final Map<ModifierType, ModifiableLocations> modifiableLocationsMap,
                     final SegmentNode node) {
        if (moduleParameterMap == null) {
            throw new IllegalArgumentException("moduleParameterMap == null");
        }
        if (timeSeriesSetsMap == null) {
            throw new IllegalArgumentException("setMap == null");
        }
        if (modifiableLocationsMap == null) {
            throw new IllegalArgumentException("modifiableLocations == null");
        }
        // Clearing first keeps repeated init calls from stacking old entries and resets the
        // applicable flag.
        clear();
        setTextPrefixedWithNumber(false);

        final ModifierType[] modifiers = modifierTypes.getAllModifiers();
        addModsToMenu(moduleParameterMap, timeSeriesSetsMap, modifiableLocationsMap, node, modifiers);

    }

    private void addModsToMenu(final Map<String, List<ConfigFile>> moduleParameterMap, final Map<String, TimeSeriesSets> timeSeriesSetsMap,
                               final Map<ModifierType, ModifiableLocations> modifiableLocationsMap, final SegmentNode node,
                               final ModifierType[] modifierTypeArray
    ) {
        final ModifierType[] modifiers = modifierTypeArray;
        // Sorts the given array in place by type name, which fixes the order of the types appended
        // after the configured ones.
        Arrays.sort(modifiers, (m1, m2) -> m1.getName().compareTo(m2.getName()));

        final Iterator dropDownMenuDisplayOrder = modifierDisplayConfig.getDropDownMenuDisplayOrder();
        // Records the types already handled so the second pass adds each unconfigured type once.
        final Set configuredModsSet = new HashSet<>();
        while (dropDownMenuDisplayOrder.hasNext()) {
            final ModifierType type = (ModifierType) dropDownMenuDisplayOrder.next();
            addMenuItemForModifierType(moduleParameterMap, timeSeriesSetsMap, modifiableLocationsMap, node, type,
                    modifierDisplayConfig.getDropDownMenuParameterDisplayOrder(type));
            configuredModsSet.add(type);
        }

        //if any modifiers isn't configured, add it to the end
        for (ModifierType type : modifiers) {
            if (!configuredModsSet.contains(type)) {
                addMenuItemForModifierType(moduleParameterMap, timeSeriesSetsMap, modifiableLocationsMap, node, type, new ArrayList<>());
            }
        }
    }

    /**
     * Chooses what to add by checking in order: a hidden type adds nothing; modifiable locations
     * or module parameter files give a single entry; otherwise the type's time series sets decide
     * between a single entry, a submenu per parameter, or nothing.
     */
    private void addMenuItemForModifierType(Map<String, List<ConfigFile>> moduleParameterMap, Map<String, TimeSeriesSets> timeSeriesSetsMap, Map<ModifierType,
            ModifiableLocations> modifiableLocationsMap, SegmentNode node, ModifierType type, ArrayList<Parameter> configuredParameters) {


        if (!node.isModifierVisible(type)) {
            return;
        }

        if (modifiableLocationsMap.get(type) != null) {
            addMenuItem(type, "" + 0);
            return;
        }
        if (moduleParameterMap.get(type.getId()) != null) {
            addMenuItem(type, "" + 0);
            return;
        }
        // The time series sets are looked up by type id, while modifiable locations are looked up
        // by the type itself.
        final TimeSeriesSets TIME_SERIES_SETS = timeSeriesSetsMap.get(type.getId());
        if (TIME_SERIES_SETS == null) {
            return;
        }
        final Parameters PARAMETERS = TIME_SERIES_SETS.getParameters();
        // Sets that carry no parameter but are not empty still allow the modifier, without a
        // parameter choice.
        if (PARAMETERS == Parameter.NONE && !TIME_SERIES_SETS.isEmpty()) {
            addMenuItem(type, "" + 0);
            return;
        }
        if (PARAMETERS == null || PARAMETERS.isEmpty()) {
            return;
        }
        // A submenu is only offered when there is more than one parameter and the type takes a
        // single parameter, so the user must pick one.
        boolean addSubItems = PARAMETERS.size() > 1 && !type.hasMultipleParameters();
        if (addSubItems) {
            //convert to set
            Set setContainingAllTheSameParams = createParameterSet(PARAMETERS);
            // Builds the order for the submenu: configured parameters in their configured order,
            // then the rest sorted by name. Configured parameters missing from the sets are then
            // dropped. For example, configured [B, X] with set parameters {A, B, C} gives [B, X,
            // A, C], reduced to [B, A, C].
            ArrayList notConfiguredParams = sortUnConfiguredParameters(configuredParameters, PARAMETERS);
            ArrayList allParamsInCorentOrder = new ArrayList();
            allParamsInCorentOrder.addAll(configuredParameters);
            allParamsInCorentOrder.addAll(notConfiguredParams);
            allParamsInCorentOrder.retainAll(setContainingAllTheSameParams);
            addMenu(type, ParameterUtils.asList(allParamsInCorentOrder));

        } else {
            addMenuItem(type, "" + 0);
        }


    }

    private Set<Parameter> createParameterSet(Parameters parameters) {
        Set set = new HashSet();
        for (int i = 0; i < parameters.size(); i++) {
            set.add(parameters.get(i));

        }
        return set;
    }

    /**
     * Returns the parameters from PARAMETERS that are not in the configured list, sorted by name
     * and in a new list.
     */
    private ArrayList<Parameter> sortUnConfiguredParameters(final ArrayList<Parameter> configuredParameters, final Parameters PARAMETERS) {
        final ArrayList notConfiguredParameters = new ArrayList();
        for (int i = 0; i < PARAMETERS.size(); i++) {
            if (!configuredParameters.contains(PARAMETERS.get(i))) {
                notConfiguredParameters.add(PARAMETERS.get(i));
            }

        }
        Collections.sort(notConfiguredParameters, (m1, m2) -> ((Parameter) m1).getName().compareTo(((Parameter) m2).getName()));
        return notConfiguredParameters;

    }


    /**
     * Called by init; it can also be called on its own to empty the menu and reset
     * isApplicableModifier.
     */
    public void clear() {
        applicableModifier = false;
        removeAll();
    }

    public boolean isApplicableModifier() {
        return applicableModifier;
    }

    /**
     * One listener instance is shared by every entry, so it relies only on the clicked item's
     * action command.
     */
    private final ActionListener actionListener = new ActionListener() {
        final NumberFormat intFromatter = NumberFormat.getIntegerInstance();

        public void actionPerformed(final ActionEvent event) {
            if (listener == null) {
                return;
            }

            final JMenuItem jMenuItem = (JMenuItem) event.getSource();
            final String actionCommand = jMenuItem.getActionCommand();
            // Takes the parts left and right of the separator, so a single entry passes "0" as the
            // parameter id.
            final String typeId = TextUtils.leftFrom(actionCommand, SEPARATOR);
            final String parameterId = TextUtils.rightFrom(actionCommand, SEPARATOR);
            listener.createModifier(typeId, parameterId);
        }
    };

    /**
     * The submenu is titled with the type name, and each item is labelled with a parameter id and
     * sends type id, '#' and parameter id.
     */
    private void addMenu(final ModifierType type, Parameters parameters) {
        final String modId = type.getId();
        JMenu m = new JMenu(type.getName());
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
            final Parameter parameter = (Parameter) parameters.get(i);
            JMenuItem menuItem = new JMenuItem(parameter.getId());
            menuItem.setActionCommand(modId + SEPARATOR + parameter.getId());

            menuItem.addActionListener(actionListener);
            m.add(menuItem);
            applicableModifier = true;
        }
        add(m);
    }

    /**
     * The second argument becomes the parameter part of the action command; every caller here
     * passes "0".
     */
    private void addMenuItem(final ModifierType type, String s) {
        JMenuItem m = new JMenuItem(type.getName());
        m.setActionCommand(type.getId() + SEPARATOR + s);
        m.addActionListener(actionListener);
        applicableModifier = true;
        add(m);
    }

}
