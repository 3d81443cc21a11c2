/*
 * Lets the user pick a module instance, a location, a parameter group and a parameter for one
 * calibration time series, and turns the choice into a CalibrationTimeseriesDefinitionData. Each
 * combo box listener copies the current selection into a field, and
 * getCalibrationTimeseriesDefinitionData builds its result only from those fields. Choosing a
 * group rebuilds the parameter combo with GroupParameter wrappers, and choosing a wrapper looks up
 * the real Parameter by its id. initialize must run before setCalibrationTimeseriesDefinitionData,
 * because the setters only select items that the display methods have already added.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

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

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.FewsInstance;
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
import nl.ixvodex.util.swing.VerticalFlowLayout;

public class CalibrationTimeseriesDefinitionPanel extends JPanel {

    private JComboBox modInstComboBox = new JComboBox();
    private JComboBox locationComboBox = new JComboBox();
    private JComboBox parGroupComboBox = new JComboBox();
    private JComboBox parameterComboBox = new JComboBox();

    /**
     * Holds the parameters of the selected group and is replaced on each group selection;
     * displayParameters reads it.
     */
    private Parameters groupParameters = null;

    /**
     * These fields are written only by the combo listeners and stay null until a selection is
     * made. They are passed on unchecked, so CalibrationTimeseriesDefinitionData.validate is what
     * reports a missing value.
     */
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    private Location location = null;
    private ParameterGroup parGroup = null;
    private Parameter parameter = null;
    /**
     * No method in this class assigns it, so every definition built here has QualifierSet.NONE.
     */
    private QualifierSet qualfierSet = QualifierSet.NONE;

    /**
     * Taken once in the constructor and used for the system time and for looking up parameters in
     * the environment's region config.
     */
    private final FewsEnvironment environment;

    public CalibrationTimeseriesDefinitionPanel() {
        setLayout(new VerticalFlowLayout());
        environment = FewsInstance.getEnvironment();

        JPanel panel1 = new JPanel();
        panel1.setBorder(FewsDialogUtil.getTitledEtchBorder(
                CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.0")));
        panel1.setLayout(new GridBagLayout());
        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());

        JLabel label = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.1"));
        // Minimum, maximum and preferred size are all fixed so the grid bag layout keeps this
        // label column at 87 by 17 pixels.
        label.setMaximumSize(new Dimension(87, 17));
        label.setMinimumSize(new Dimension(87, 17));
        label.setPreferredSize(new Dimension(87, 17));

        panel1.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0.1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));   //Parameter
        panel1.add(parGroupComboBox, new GridBagConstraints(1, 0, 1, 1, 0.1,
                0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5), 0, 0));
        // With weightx 1.0 the parameter combo takes most of the extra width in its row, and the
        // group combo takes only a little.
        panel1.add(parameterComboBox, new GridBagConstraints(2, 0, 1, 1, 1.0,
                0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5), 0, 0));
        panel2.add(new JLabel(CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.3")),  //Module instance
                new GridBagConstraints(0, 0, 1, 1, 0, 0.1, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel2.add(modInstComboBox, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        panel2.add(new JLabel(CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionPanel.2")),  //Location
                new GridBagConstraints(0, 1, 1, 1, 0, 0.1, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        panel2.add(locationComboBox, new GridBagConstraints(1, 1, 1, 1, 0.1,
                0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        // The vertical flow layout stacks the module instance and location panel above the
        // parameter panel.
        add(panel2, null);
        add(panel1, null);

        // Action events fire for programmatic setSelectedItem and setSelectedIndex calls as well
        // as for user picks, so the fields follow the display and set methods too.
        modInstComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modInstanceComboBoxActionPerformed();
            }
        });

        locationComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                locationComboBoxActionPerformed();
            }
        });

        // An item listener fires for both the deselected and the selected item. Filtering on
        // SELECTED rebuilds the parameter list once per change.
        parGroupComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    parGroupComboBoxActionPerformed();
                }
            }
        });

        parameterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parameterComboBoxActionPerformed();
            }
        });
    }

    /**
     * The combos start empty and are only appended to, so call this once. Only the keys of the
     * filter are checked, against each module instance's module descriptor id; the values are not
     * used.
     */
    public void initialize(RegionConfig regionConfig) {
        HashMap moduleFilter = new HashMap();
        moduleFilter.put("GeneralAdapter", "GeneralAdapter");
        moduleFilter.put("EAImport", "EAImport");

        // Locations and groups each select their first entry. That selection flows through the
        // listeners into location, the group, the parameter list and the first parameter.
        displayModuleInstanceDescriptors(regionConfig.getModuleInstanceDescriptors(), moduleFilter);
        displayLocations(regionConfig.getLocations());
        displayParGroups(regionConfig.getParameters().getGroups());
    }

    /**
     * Returns a new object on each call, so later changes made on it, such as time zero or the
     * relative period, do not affect this panel.
     */
    public CalibrationTimeseriesDefinitionData getCalibrationTimeseriesDefinitionData() {
        return new CalibrationTimeseriesDefinitionData(location, parameter, qualfierSet, moduleInstanceDescriptor);
    }

    /**
     * Selects the module instance, then the parameter, then the location. The location is the
     * first one the set yields at the environment's current system time, so the set must yield at
     * least one.
     */
    public void setCalibrationTimeseriesDefinitionData(TimeSeriesSet timeSeriesSet) {
        setModuleInstanceDescriptors(timeSeriesSet.getModuleInstanceDescriptor().getId());
        setParameter(timeSeriesSet.getParameter());
        setLocation((Location) timeSeriesSet.getLocations(environment.getSystemTime()).get(0));
    }

    public Location getSelectedLocation(){
        return this.location;
    }

    /**
     * The guard skips events where nothing is selected and keeps the previous value.
     */
    private void modInstanceComboBoxActionPerformed() {
        if (modInstComboBox.getSelectedIndex() > -1) {
            moduleInstanceDescriptor = (ModuleInstanceDescriptor)modInstComboBox.getSelectedItem();
        }
    }

    private void locationComboBoxActionPerformed() {
        if (locationComboBox.getSelectedIndex() > -1) {
            location = (Location)locationComboBox.getSelectedItem();
        }
    }

    /**
     * The parameter combo is emptied before it is refilled. Events fired while it is empty are
     * ignored by the index guard in parameterComboBoxActionPerformed.
     */
    private void parGroupComboBoxActionPerformed() {
         if (parGroupComboBox.getSelectedIndex() > -1) {
             parameterComboBox.removeAllItems();

             parGroup = (ParameterGroup)parGroupComboBox.getSelectedItem();
             groupParameters = parGroup.getParameters();

             displayParameters();
         }
    }

    /**
     * The combo holds GroupParameter wrappers, not Parameter objects. The Parameter is fetched by
     * id from the environment's region config, not from the config given to initialize.
     */
    private void parameterComboBoxActionPerformed() {
        if (parameterComboBox.getSelectedIndex() > -1) {
            GroupParameter groupParameter =
                    (GroupParameter)parameterComboBox.getSelectedItem();

            parameter = environment.getRegionConfig().getParameters().get(
                    groupParameter.getId());
        }
    }

    /**
     * Keeps the source order and adds only filtered module instances; a null collection leaves the
     * combo empty.
     */
    private void displayModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceDescriptors, HashMap moduleFilter) {
        if (moduleInstanceDescriptors != null) {
            int noOfDescriptors = moduleInstanceDescriptors.size();

            for (int i = 0; i < noOfDescriptors; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(i);
                if (moduleFilter.containsKey(moduleInstanceDescriptor.getModuleDescriptor().getId())) {
                    modInstComboBox.addItem(moduleInstanceDescriptor);
                }
            }
        }
    }

    /**
     * Matches ids ignoring case and selects the first match. If nothing matches, the current
     * selection and field stay as they were.
     */
    private void setModuleInstanceDescriptors(String id){
        if ( modInstComboBox.getItemCount() > 0){
            int noOfDescriptors = modInstComboBox.getItemCount();
            for (int i = 0; i < noOfDescriptors; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor)modInstComboBox.getItemAt(i);
                if (moduleInstanceDescriptor.getId().equalsIgnoreCase(id)) {
                    modInstComboBox.setSelectedItem(moduleInstanceDescriptor);
                    break;
                }
            }
        }
    }

    private void displayLocations(Locations locations) {
        if (locations != null) {
            int noOfLocations = locations.size();

            for (int i = 0; i < noOfLocations; i++) {
                locationComboBox.addItem(locations.get(i));
            }

            if (locationComboBox.getItemCount() > 0) {
                locationComboBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Items are compared with fastEquals, and the loop stops at the first match. Without a match
     * the selection stays unchanged.
     */
    private void setLocation(Location location) {
        if (locationComboBox.getItemCount() > 0) {
            int noOfLocations = locationComboBox.getItemCount();

            for (int i = 0; i < noOfLocations; i++) {
                if (location.fastEquals((Location)locationComboBox.getItemAt(i))) {
                    locationComboBox.setSelectedItem(location);
                    break;
                }
            }
        }
    }

    private void displayParGroups(ParameterGroups parameterGroups) {
        if (parameterGroups != null) {
            int noOfparGroups = parameterGroups.size();

            for (int i = 0; i < noOfparGroups; i++) {
                parGroupComboBox.addItem(parameterGroups.get(i));
            }

            if (parGroupComboBox.getItemCount() > 0) {
                parGroupComboBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Clearing parameter first means a group without parameters leaves it null. For a group with
     * P1 and P2, both are listed, index 0 is selected, and the listener sets parameter to the
     * region config's P1.
     */
    private void displayParameters() {
        parameter = null;
        if (groupParameters != null) {
            int noOfParameters = groupParameters.size();

            for (int i = 0; i < noOfParameters; i++) {
                Parameter parameter = (Parameter) groupParameters.get(i);
                GroupParameter groupParameter =
                        new GroupParameter(parameter.getId(), parameter.getName());

                parameterComboBox.addItem(groupParameter);
            }

            if (parameterComboBox.getItemCount() > 0) {
                parameterComboBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Selecting the parameter's group fires the item listener, which rebuilds the parameter combo
     * before the loop below searches it. A wrapper is found by GroupParameter.equals.
     */
    private void setParameter(Parameter parameter) {
        if (parGroupComboBox.getItemCount() > 0) {
            int noOfparGroups = parGroupComboBox.getItemCount();

            for (int i = 0; i < noOfparGroups; i++) {
                ParameterGroup parameterGroup = (ParameterGroup)parGroupComboBox.getItemAt(i);
                if (parameterGroup.equals(parameter.getGroup())) {
                        parGroupComboBox.setSelectedItem(parameterGroup);
                        break;
                }
            }
        }

        GroupParameter groupParameter =
                new GroupParameter(parameter.getId(), parameter.getName());

        if (parameterComboBox.getItemCount() > 0) {
            int noOfparGroups = parameterComboBox.getItemCount();

            for (int i = 0; i < noOfparGroups; i++) {
                GroupParameter groupParameter1 = (GroupParameter)parameterComboBox.getItemAt(i);
                if (groupParameter.equals(groupParameter1)) {
                    parameterComboBox.setSelectedItem(groupParameter);
                    break;
                }
            }
        }
    }

    /**
     * A display wrapper that holds only the id and name of a parameter, so the combo's text comes
     * from toString here.
     */
    private class GroupParameter {
        private String name = null;
        private String id = null;
        private String toString = null;

        public String getName() {
            return name;
        }

        public GroupParameter(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        /**
         * Computed on first use and cached. For id "Q" and name "Q" it shows "Q"; for id "Q" and
         * name "Flow" it shows "Flow (Q)".
         */
        public String toString() {
            if (toString == null) {
                if (name.equals(id)){
                    toString = id;
                } else {
                    toString = name + " (" + id + ")";
                }
            }

            return toString;
        }

        /**
         * Two wrappers are equal when the ids match exactly and the names match ignoring case.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof GroupParameter)) {
                return false;
            }
            final GroupParameter groupParameter = (GroupParameter)obj;
            if (!(id.equals(groupParameter.getId()))) {
                return false;
            }

            if (!(name.equalsIgnoreCase(groupParameter.getName()))) {
                return false;
            }

            return true;
        }
    }
}
