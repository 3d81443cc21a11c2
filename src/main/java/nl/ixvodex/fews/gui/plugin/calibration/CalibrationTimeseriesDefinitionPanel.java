/*
 * Lets a user pick a module instance, a location, a parameter group and a parameter from a region
 * configuration, and turns those picks into a CalibrationTimeseriesDefinitionData. Each of the
 * four combo boxes has a listener that copies its selection into a matching field, and the getters
 * read those fields rather than the boxes. initialize must run first to fill the boxes, because
 * setCalibrationTimeseriesDefinitionData only selects among items already present. Choosing a
 * group rebuilds the parameter box, so a parameter can only be selected after its group.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterGroups;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class CalibrationTimeseriesDefinitionPanel extends JPanel {
    private JComboBox modInstComboBox = new JComboBox();
    private JComboBox locationComboBox = new JComboBox();
    private JComboBox parGroupComboBox = new JComboBox();
    private JComboBox parameterComboBox = new JComboBox();

    /**
     * Parameters of the currently selected group. parameterComboBoxActionPerformed looks up the
     * chosen id here, so this must be replaced whenever the group changes.
     */
    private Parameters groupParameters = null;

    /**
     * These fields hold the last valid selection of each box. A box with nothing selected (index
     * -1) leaves its field unchanged, and a field stays null until its box first selects
     * something.
     */
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    private Location location = null;
    private ParameterGroup parGroup = null;
    private Parameter parameter = null;
    /**
     * Nothing in this class changes it, so every data object built here carries QualifierSet.NONE.
     */
    private QualifierSet qualfierSet = QualifierSet.NONE;


    /**
     * Constructor
     */
    public CalibrationTimeseriesDefinitionPanel() {
        try {
            // jbInit builds the components and registers the listeners; if it throws, the
            // exception is printed and construction still completes.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize components.
     *
     * @throws Exception
     */
    void jbInit() throws Exception {
        this.setLayout(new VerticalFlowLayout());
        JPanel lowerPanel = new JPanel();
        lowerPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(
                CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.0")));

        lowerPanel.setLayout(new GridBagLayout());
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new GridBagLayout());
        JLabel parGroupLbl = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.1"));
        parGroupLbl.setMaximumSize(new Dimension(87, 17));
        parGroupLbl.setMinimumSize(new Dimension(87, 17));
        parGroupLbl.setPreferredSize(new Dimension(87, 17));
        // The lower panel is one row holding the label, the group box and the parameter box. The
        // parameter box has weightx 1.0, so it takes the spare width.
        lowerPanel.add(parGroupLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        lowerPanel.add(parGroupComboBox, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        lowerPanel.add(parameterComboBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        JLabel modInstLbl = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.3"));
        // The upper panel is a two-row grid, with the module instance on row 0 and the location on
        // row 1.
        upperPanel.add(modInstLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        upperPanel.add(modInstComboBox, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        JLabel locationLbl = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.2"));
        upperPanel.add(locationLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        upperPanel.add(locationComboBox, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        add(upperPanel, null);
        add(lowerPanel, null);
        modInstComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modInstanceComboBoxActionPerformed();
            }
        });
        locationComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationComboBoxActionPerformed();
            }
        });
        // An item listener filtered to SELECTED is used because a change of group also fires
        // DESELECTED for the old group. The filter rebuilds the parameter box once per newly
        // selected group.
        parGroupComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    parGroupComboBoxActionPerformed();
                }
            }
        });
        parameterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                parameterComboBoxActionPerformed();
            }
        });
    }

    /**
     * Initialize combo-boxes using the given region config
     *
     * @param regionConfig
     */
    @SuppressWarnings("unchecked")
    public void initialize(RegionConfig regionConfig, HashMap moduleIdsFiltered) {
        //Overwrite passed moduleIdsFiltered
        moduleIdsFiltered = new HashMap();
        // Whatever filter the caller passes, instances of both these modules are listed.
        moduleIdsFiltered.put("GeneralAdapter", "GeneralAdapter");
        moduleIdsFiltered.put("EAImport", "EAImport");
        displayModuleInstanceDescriptors(regionConfig.getModuleInstanceDescriptors(), moduleIdsFiltered);
        displayLocations(regionConfig.getLocations());
        // Filling the groups selects the first one, and through its listener this also fills the
        // parameter box.
        displayParGroups(regionConfig.getParameterGroups());
    }

    /**
     * Gets the calibration timeseries definition data.
     *
     * @return {@link CalibrationTimeseriesDefinitionData} filled with data from this panel
     */
    public CalibrationTimeseriesDefinitionData getCalibrationTimeseriesDefinitionData() {
        // Any field may still be null here, for example when no module instance passed the filter,
        // and it is passed on as is.
        CalibrationTimeseriesDefinitionData data = new CalibrationTimeseriesDefinitionData(location,
                                                                                        parameter,
                                                                                        qualfierSet,
                                                                                        moduleInstanceDescriptor);
        return data;
    }

    /**
     * Fill the panel with data from the given {@link TimeSeriesSet}.
     *
     * @param timeSeriesSet Contains data for this panel.
     */
    @SuppressWarnings("unchecked")
    public void setCalibrationTimeseriesDefinitionData(TimeSeriesSet timeSeriesSet) {
        // Each set call only selects an item already in a box, and an id or object with no match
        // leaves that box as it was. Within setParameter the group is selected before the
        // parameter.
        setModuleInstanceDescriptors(timeSeriesSet.getModuleInstanceDescriptor().getId());
        setParameter(timeSeriesSet.getParameter());
        // Only the first location of the set is used.
        setLocation(timeSeriesSet.getLocations().get(0));
    }

    public Location getSelectedLocation() {
        return location;
    }

    /********************************************
    //EVENT HANDLERS
    *********************************************/

    private void modInstanceComboBoxActionPerformed() {
        int selIndex = modInstComboBox.getSelectedIndex();
        // Index -1 means nothing is selected, as while a box is being emptied, and then the
        // previous value is kept.
        if (selIndex > -1) {
            moduleInstanceDescriptor = (ModuleInstanceDescriptor) modInstComboBox.getSelectedItem();
        }
    }

    private void locationComboBoxActionPerformed() {
        int selIndex = locationComboBox.getSelectedIndex();
        if (selIndex > -1) {
            location = (Location) locationComboBox.getSelectedItem();
        }
    }

    private void parGroupComboBoxActionPerformed() {
        int selIndex = parGroupComboBox.getSelectedIndex();
        if (selIndex > -1) {
            // The box is emptied first so the previous group's parameters do not remain. Action
            // events fired during the removal see index -1 and are ignored.
            parameterComboBox.removeAllItems();

            parGroup = (ParameterGroup) parGroupComboBox.getSelectedItem();
            groupParameters = parGroup.getParameters();
            displayParameters();
        }
    }

    private void parameterComboBoxActionPerformed() {
        int selIndex = parameterComboBox.getSelectedIndex();
        if (selIndex > -1) {
            // The box holds GroupParameter wrappers rather than Parameter objects, so the real
            // Parameter is fetched from the group by id.
            GroupParameter grpPar = (GroupParameter) parameterComboBox.getSelectedItem();
            parameter = groupParameters.get(grpPar.getId());
        }
    }

    /********************************************
    //COMBOBOX.ADDITEMS
    *********************************************/

    /**
     * Adds {@link ModuleInstanceDescriptor} items to the combobox.
     *
     * @param modInstDescriptors
     * @param moduleIdsFiltered  ModuleInstanceDescriptors with the same ModuleDescripter id as those in the filter list will be added.
     */
    private void displayModuleInstanceDescriptors(ModuleInstanceDescriptors modInstDescriptors, HashMap moduleIdsFiltered) {
        if (modInstDescriptors != null) {
            int n = modInstDescriptors.size();
            for (int i = 0; i < n; i++) {
                ModuleInstanceDescriptor desc = modInstDescriptors.get(i);

                // the module descriptor of an instance is known by its class name: the module id is its last part
                String modId = desc.getModuleDescriptor().getId();
                // For example, the id a.b.GeneralAdapter gives GeneralAdapter. An id with no dot
                // gives lastIndexOf -1, so substring(0) keeps the id whole.
                modId = modId.substring(modId.lastIndexOf('.') + 1);
                if (moduleIdsFiltered.containsKey(modId)) { //only add those module instance descriptors whose module descriptor id is in the filter
                    modInstComboBox.addItem(desc);
                }
            }
        }
    }

    /**
     * Sets {@link ModuleInstanceDescriptor} items in the combobox.
     *
     * @param modInstDescriptorId The id of the {@link ModuleInstanceDescriptor} to select.
     */
    private void setModuleInstanceDescriptors(String modInstDescriptorId) {
        if (modInstComboBox.getItemCount() > 0) {
            int iLength = modInstComboBox.getItemCount();
            for (int i = 0; i < iLength; i++) {
                ModuleInstanceDescriptor desc = (ModuleInstanceDescriptor) modInstComboBox.getItemAt(i);
                // Ids are compared ignoring case. The first match wins, and no match leaves the
                // current selection.
                if (desc.getId().equalsIgnoreCase(modInstDescriptorId)) {
                    modInstComboBox.setSelectedItem(desc);
                    break;
                }
            }
        }
    }

    /**
     * Adds {@link Location} items to the combobox.
     *
     * @param locations
     */
    @SuppressWarnings("unchecked")
    private void displayLocations(Locations locations) {
        if (locations != null) {
            int n = locations.size();

            for (int i = 0; i < n; i++) {
                locationComboBox.addItem(locations.get(i));
            }

            if (locationComboBox.getItemCount() > 0) {
                // The box starts on the first location, which through the listener also sets the
                // location field.
                locationComboBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Selects the location in the combobox that is equal to the specified location.
     *
     * @param location
     */
    @SuppressWarnings("unchecked")
    private void setLocation(Location location) {
        if (locationComboBox.getItemCount() > 0) {
            int iLength = locationComboBox.getItemCount();
            for (int i = 0; i < iLength; i++) {
                Location lc = (Location) locationComboBox.getItemAt(i);
                if (location.equals(lc)) {
                    // The passed object is selected rather than lc; because the two are equal, the
                    // box shows the matching entry.
                    locationComboBox.setSelectedItem(location);
                    break;
                }
            }
        }
    }

    /**
     * Adds {@link ParameterGroup} items to the combobox.
     *
     * @param parGroups
     */
    private void displayParGroups(ParameterGroups parGroups) {
        if (parGroups != null) {
            for (ParameterGroup group : parGroups) {
                parGroupComboBox.addItem(group);
            }

            if (parGroupComboBox.getItemCount() > 0) {
                // Selecting the first group fires its item listener, which fills the parameter box
                // for that group.
                parGroupComboBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Adds {@link Parameter} items to the combobox.
     */
    private void displayParameters() {
        // The field is reset first so that an empty group, or a null parameter list, leaves no
        // parameter from the previous group. When items are added, the selection below sets the
        // field again.
        parameter = null;
        if (groupParameters != null) {
            int n = groupParameters.size();
            for (int i = 0; i < n; i++) {
                Parameter par = groupParameters.get(i);
                // The parameter is wrapped so the box shows the label built by
                // GroupParameter.toString.
                GroupParameter grpParam = new GroupParameter(par.getId(), par.getName());
                parameterComboBox.addItem(grpParam);
            }
            if (parameterComboBox.getItemCount() > 0) {
                parameterComboBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Selects the parameter in the combobox that is equal to the specified parameter.
     *
     * @param parameter
     */
    @SuppressWarnings("unchecked")
    private void setParameter(Parameter parameter) {
        // 1.Select group
        if (parGroupComboBox.getItemCount() > 0) {
            int iLength = parGroupComboBox.getItemCount();
            for (int i = 0; i < iLength; i++) {
                ParameterGroup group = (ParameterGroup) parGroupComboBox.getItemAt(i);
                // Selecting a different group fires the item listener, which rebuilds the
                // parameter box before setSelectedItem returns, so step 2 searches the new group's
                // parameters. If this group is already selected, no SELECTED event fires and the
                // box keeps its current items.
                if (group.equals(parameter.getGroup())) {
                    parGroupComboBox.setSelectedItem(group);
                    break;
                }
            }
        }
        // The wrapper is built from the same id and name as the box entries, so equals can match
        // it against them.
        GroupParameter groupParameter = new GroupParameter(parameter.getId(), parameter.getName());

        // 2.Select parameter in group
        if (parameterComboBox.getItemCount() > 0) {
            int iLength = parameterComboBox.getItemCount();
            for (int i = 0; i < iLength; i++) {
                GroupParameter grpParam = (GroupParameter) parameterComboBox.getItemAt(i);
                if (groupParameter.equals(grpParam)) {
                    // The new wrapper is selected because it equals the entry. The parameter
                    // listener then resolves it by id to the group's Parameter.
                    parameterComboBox.setSelectedItem(groupParameter);
                    break;
                }
            }
        }

    }

    /**
     * Parameters are displayed in the combobox as
     * "parameter name" or alternatively, if the parameter id is
     * different from the parameter name, as
     * "parameter name (parameter id)".
     */
    private class GroupParameter {

        private String name = null;
        private String id = null;

        /**
         * Caches the label on the first toString call. id and name are not changed after
         * construction, so the cached label stays valid.
         */
        private transient String toString = null;

        public String getName() {
            return name;
        }

        /**
         * Constructor
         *
         * @param id The parameter id.
         * @param name The parameter name.
         */
        public GroupParameter(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String toString() {
            if (toString == null) {
                // For example, name Discharge with id Q gives Discharge (Q), while name and id
                // both Q gives Q.
                if (name.equals(id)) {
                    toString = id;
                } else {
                    toString = name + " (" + id + ")";
                }
            }
            return toString;
        }


        public boolean equals(Object obj) {
            // 1. Check for reflexivity
            if (this == obj) {
                return true;
            }
            // 2. Check for non-null object of the same type
            if (!(obj instanceof GroupParameter)) {
                return false;
            }

            GroupParameter groupParameter = (GroupParameter) obj;

            // 3. Compare the significant fields
            if (!id.equals(groupParameter.getId())) {
                return false;
            }
            if (!name.equalsIgnoreCase(groupParameter.getName())) {
                return false;
            }

            return true;
        }
    }

}
