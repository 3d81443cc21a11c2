/*
 * Shows three check-box trees of attribute values, for locations, parameters and qualifiers, side
 * by side in a multi-split pane, and connects them to the explorer selection in both directions.
 * When the explorer hands over a selection, setFewsExplorerSelection rebuilds each tree from the
 * selection's filters while events are switched off. When the user then checks values or selects
 * rows, a tree fires its constraint to one of the three listeners, which narrows the selection to
 * the matching subset. run must be called first, because the update methods and the listeners use
 * the trees, the environment and the time that it sets up.
 */
package nl.ixvodex.fews.gui.plugin.attributefilter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.SwingUtils;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

public class AttributeFilterPanel extends JPanel
                                  implements FewsExplorerPlugin, FewsExplorerSelectionConsumer, TitleProvider {
    /**
     * Becomes true only at the end of run and false again in dispose; isAlive reports it.
     */
    private boolean alive = false;

    private JXMultiSplitPane multiSplitPane = null;
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    private LocationAttributeFilterTree locationAttributeFilterTree = null;
    private LocationAttributeFilterTree parameterAttributeFilterTree = null;
    private LocationAttributeFilterTree qualifierAttributeFilterTree = null;
    private FewsEnvironment environment = null;
    private FewsExplorerSelection selection = null;
    /**
     * The three sets currently shown in the trees; the update methods compare new input with these
     * to skip a rebuild that would change nothing.
     */
    private Locations locations = Locations.NONE;
    private Parameters parameters = Parameters.NONE;
    private Qualifiers qualifiers = Qualifiers.NONE;
    /**
     * System time taken once in run; every attribute value lookup uses it, so later changes to the
     * system time do not show until the plugin is run again.
     */
    private long time = 0;
    /**
     * Set for the duration of setFewsExplorerSelection, so that rebuilding the trees from an
     * incoming selection does not send a selection back to the explorer.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Skips an always-valid constraint, which comes when nothing is checked or selected and so
     * narrows nothing; it also skips before the first selection arrives and while trees are being
     * rebuilt. Only the location argument of setSelection is filled.
     */
    Listener<Constraint<Location>> attributeLocationFilterTreeChangeListener = constraint -> {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return;
        if (selection == null) return;
        if (disableEvents.isSet()) return;
        selection.setSelection(null, locations.getSubSet(constraint), null, null);
    };

    /**
     * Same guards as the location listener; only the parameter argument of setSelection is filled.
     */
    Listener<Constraint<Parameter>> attributeParameterFilterTreeChangeListener = constraint -> {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return;
        if (selection == null) return;
        if (disableEvents.isSet()) return;
        selection.setSelection(null, null, parameters.getSubSet(constraint), null);
    };

    /**
     * Same guards as the location listener; only the qualifier argument of setSelection is filled.
     */
    Listener<Constraint<Qualifier>> attributeQualifierFilterTreeChangeListener = constraint -> {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return;
        if (selection == null) return;
        if (disableEvents.isSet()) return;
        selection.setSelection(null, null, null, qualifiers.getSubSet(constraint));
    };

    @Override
    public void run(final FewsEnvironment environment, final String arguments) {

        this.environment = environment;
        time = environment.getSystemTime();

        // All three trees use the same tree class; each gets its own root node, and each root is
        // filled later by addValues.
        locationAttributeFilterTree = new LocationAttributeFilterTree(new CheckBoxGroupTreeNode("root"));
        parameterAttributeFilterTree = new LocationAttributeFilterTree(new CheckBoxGroupTreeNode("root"));
        qualifierAttributeFilterTree = new LocationAttributeFilterTree(new CheckBoxGroupTreeNode("root"));

        locationAttributeFilterTree.addChangeListener(attributeLocationFilterTreeChangeListener);
        parameterAttributeFilterTree.addChangeListener(attributeParameterFilterTreeChangeListener);
        qualifierAttributeFilterTree.addChangeListener(attributeQualifierFilterTreeChangeListener);

        // Starts each tree from an empty set with no location relations; an update method returns
        // early when its tree already matches.
        updateLocationAttributeFilterTree(Locations.NONE,null);
        updateParameterAttributeFilterTree(Parameters.NONE);
        updateQualifierAttributeFilterTree(Qualifiers.NONE);

        setLayout(new BorderLayout());
        locationScrollPane.getViewport().add(locationAttributeFilterTree);
        SwingUtils.setBorderTitle(locationScrollPane, "Location Attributes", 3);

        parameterScrollPane.getViewport().add(parameterAttributeFilterTree);
        SwingUtils.setBorderTitle(parameterScrollPane, "Parameter Attributes", 3);

        qualifierScrollPane.getViewport().add(qualifierAttributeFilterTree);
        SwingUtils.setBorderTitle(qualifierScrollPane, "Qualifier Attributes", 3);

        // The split pane needs the three scroll panes to already hold their trees and titles,
        // because it only places existing components into its leaves.
        initSplitPane();
        add(multiSplitPane, BorderLayout.CENTER);
        setVisible(true);
        alive = true;
    }

    private void initSplitPane() {
        multiSplitPane = new JXMultiSplitPane();

        MultiSplitLayout.ColSplit model = new MultiSplitLayout.ColSplit();
        MultiSplitLayout.Leaf locationsLeaf = new MultiSplitLayout.Leaf("locations");
        MultiSplitLayout.Leaf parameterLeaf = new MultiSplitLayout.Leaf("parameters");
        MultiSplitLayout.Leaf qualifiersMultiSplitLayoutLeaf = new MultiSplitLayout.Leaf("qualifiers");
        List<MultiSplitLayout.Node> nodes = new ArrayList<>();
        nodes.add(locationsLeaf);
        nodes.add(new MultiSplitLayout.Divider());
        nodes.add(parameterLeaf);

        // The qualifier leaf and its divider are added only when some constraint-based filter uses
        // qualifiers; otherwise the pane has two columns.
        Filters filters = environment.getDataStore().getConfig().getDefaultRegionConfig().getFilters();
        if (filters.containsAnyConstraintBasedFilterWithQualifiers()){
            nodes.add(new MultiSplitLayout.Divider());
            nodes.add(qualifiersMultiSplitLayoutLeaf);
        }
        model.setChildren(nodes);

        multiSplitPane.getMultiSplitLayout().setLayoutByWeight(true);
        multiSplitPane.setModel(model);

        multiSplitPane.add(locationScrollPane, "locations");
        multiSplitPane.add(parameterScrollPane, "parameters");
        // Repeats the same check so that a component is added only for a leaf that exists in the
        // model.
        if (filters.containsAnyConstraintBasedFilterWithQualifiers()) {
            multiSplitPane.add(qualifierScrollPane, "qualifiers");
        }

        // Weights are set on all three leaves even when the qualifier leaf is not in the model.
        initDataToolWindowHeights(locationsLeaf, parameterLeaf, qualifiersMultiSplitLayoutLeaf);
    }

    private static void initDataToolWindowHeights(MultiSplitLayout.Leaf locationsLeaf, MultiSplitLayout.Leaf parameterLeaf, MultiSplitLayout.Leaf qualifiersMultiSplitLayoutLeaf) {
        int locationListSize;
        int parameterListSize;
        int qualifiersListSize;
        // A non-zero filterPanelPercentage switches to the configured percentages, each raised to
        // at least 5.
        if (UserSettings.getInt("Explorer", "filterPanelPercentage", 0) != 0) {
            // windows proportions configured => get configured values
            locationListSize = Math.max(5, UserSettings.getInt("Explorer", "locationPanelPercentage", 34));
            parameterListSize = Math.max(5, UserSettings.getInt("Explorer", "parameterPanelPercentage", 33));
            qualifiersListSize = Math.max(5, UserSettings.getInt("Explorer", "qualifierPanelPercentage", 33));
        } else {
            // no windows proportions configured => equal size
            locationListSize = 250;
            parameterListSize = 250;
            qualifiersListSize = 250;
        }
        // prevent division by zero
        int totalSize = locationListSize + parameterListSize + qualifiersListSize + 1;
        locationsLeaf.setWeight((double)locationListSize / (double)totalSize);
        parameterLeaf.setWeight((double)parameterListSize / (double)totalSize);
        qualifiersMultiSplitLayoutLeaf.setWeight((double)qualifiersListSize / (double)totalSize);
    }

    /**
     * Rebuilds the location tree for the given locations, pairing each attribute with a location
     * relation; a null relation array means no relation for every attribute.
     */
    private void updateLocationAttributeFilterTree(Locations locations, LocationRelation[] locationRelations) {
        AttributeDef[] attributeDefs = AttributeDefs.toArray();
        // Sorted the same way as in the tree's constructor, so the equality check below compares
        // like with like.
        Arrays.sort(attributeDefs);

        if (locationRelations == null) {
            locationRelations = new LocationRelation[attributeDefs.length];
            Arrays.fill(locationRelations, LocationRelation.NONE);
        }

        // Nothing is rebuilt when the locations, the relations and the attribute definitions all
        // match what the tree already shows.
        if (locations.equals(this.locations) &&
            Arrays.equals(locationRelations, locationAttributeFilterTree.getLocationRelations()) &&
            Arrays.equals(attributeDefs, locationAttributeFilterTree.getAttributeDefs())) return;
        this.locations = locations;

        locationAttributeFilterTree.clearTree();
        // Relations must be installed before the loop, because the loop reads them back by index
        // from the tree.
        locationAttributeFilterTree.initRelations(locationRelations);

        for(int i = 0; i< locationAttributeFilterTree.getAttributeCount(); i++){
            LocationRelation locationRelation = locationAttributeFilterTree.getLocationRelation(i);
            AttributeDef attributeDef = locationAttributeFilterTree.getAttributeDef(i);
            // Distinct values of one attribute over the current locations at the captured time;
            // addValues drops an attribute that has one value or none.
            Object[] values = LocationUtils.getAttributeValues(this.locations, locationRelation, attributeDef, time);
            locationAttributeFilterTree.addValues(values, i);
        }
    }

    /**
     * Same pattern as the location update, without relations; the tree keeps the NONE relations
     * set up by its constructor.
     */
    private void updateParameterAttributeFilterTree(Parameters parameters) {
        AttributeDef[] attributeDefs = AttributeDefs.toArray();
        Arrays.sort(attributeDefs);

        if (parameters.equals(this.parameters) &&
           Arrays.equals(attributeDefs, parameterAttributeFilterTree.getAttributeDefs())) return;
        this.parameters = parameters;

        parameterAttributeFilterTree.clearTree();

        for ( int i = 0; i < parameterAttributeFilterTree.getAttributeCount(); i++ ) {
            AttributeDef attributeDef = parameterAttributeFilterTree.getAttributeDef(i);
            Object[] values = ParameterUtils.getAttributeValues(this.parameters, attributeDef, time);
            parameterAttributeFilterTree.addValues(values, i);
        }
    }

    /**
     * Same pattern as the parameter update, for qualifiers.
     */
    private void updateQualifierAttributeFilterTree(Qualifiers qualifiers) {
        AttributeDef[] attributeDefs = AttributeDefs.toArray();
        Arrays.sort(attributeDefs);

        if (qualifiers.equals(this.qualifiers)
                && Arrays.equals(attributeDefs, qualifierAttributeFilterTree.getAttributeDefs()))
            return;
        this.qualifiers = qualifiers;

        qualifierAttributeFilterTree.clearTree();

        for (int i = 0; i < qualifierAttributeFilterTree.getAttributeCount(); i++ ) {
            AttributeDef attributeDef = qualifierAttributeFilterTree.getAttributeDef(i);
            Object[] values = QualifierUtils.getAttributeValues(this.qualifiers, attributeDef, time);
            qualifierAttributeFilterTree.addValues(values, i);
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
    }

    @Override
    public void dispose() {
        // Only clears the alive flag; the trees and their listeners are left in place.
        alive = false;
    }

    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        // The try-with-resources block keeps events off until every tree is rebuilt, including
        // when an update throws.
        try(AutoOff ignored = disableEvents.set()) {
            // Stored before the updates so that the listeners can reach it once events are back
            // on.
            this.selection = selection;

            // The location tree is built from the filters' original locations at the captured
            // time, with no relations.
            updateLocationAttributeFilterTree(selection.getFilters().getOriginalLocations(time), null);

            Parameters selectionParameters = selection.getFilters().getParameters();
            updateParameterAttributeFilterTree(selectionParameters);

            Qualifiers selectedQualifiers = selection.getFilters().getQualifiers();
            updateQualifierAttributeFilterTree(selectedQualifiers);
        }
    }

    @Override
    public String getTitle() {
        return "Attribute Filter";
    }

    public Icon getIcon() {
        // Icon loaded through IconUtils, looked up relative to this class.
        return IconUtils.getIcon(getClass(), "icons", "table.png");
    }
}
