/*
 * Shows the location, parameter and qualifier attributes of the current explorer selection in
 * three trees, and lets a choice in a tree narrow that selection. run must be called first: it
 * stores the environment and the system time, builds the trees and the split pane, and hooks
 * refresh to resize, show and hide events. A new selection only marks the panel dirty. refresh
 * then rebuilds each tree from bit sets filled by the selection's filters, and does so at most
 * once per change. Tree change events are sent back to the selection as subsets, except while
 * refresh holds disableEvents.
 */
package nl.ixvodex.fews.gui.plugin.attribute;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.AttributeTree;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.ComponentHiddenAdapter;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.ComponentShownAdapter;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

public class AttributePanel extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer, TitleProvider {
    /*
     * Attributes
     */
    private boolean alive = false;

    // visual attributes
    private JXMultiSplitPane multiSplitPane = null;
    /**
     * Scroll panes are created eagerly and stay the same for the panel's lifetime, so
     * initSplitPane can place them whether or not the trees exist yet.
     */
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    /**
     * Trees stay null until run creates them, so the update methods and refresh must not be called
     * before run.
     */
    private AttributeTree<Location> locationAttributeTree = null;
    private AttributeTree<Parameter> parameterAttributeTree = null;
    private AttributeTree<Qualifier> qualifierAttributeTree = null;

    // functional attributes
    private FewsEnvironment environment = null;
    /**
     * Set from outside through setFewsExplorerSelection. Each tree listener ignores events while
     * it is still null.
     */
    private FewsExplorerSelection selection = null;
    /**
     * Current contents of each tree, compared in the update methods so that an unchanged set does
     * not rebuild its tree. Listeners take subsets of these same sets.
     */
    private Locations locations = Location.NONE;
    private Parameters parameters = Parameter.NONE;
    private Qualifiers qualifiers = Qualifier.NONE;

    /**
     * System time taken once in run. It is used for every visibility and attribute-value lookup
     * afterwards.
     */
    private long time = 0;
    /**
     * Held on for the duration of refresh, so tree changes made by refresh itself are not sent
     * back to the selection as user choices.
     */
    private final AutoOff disableEvents = new AutoOff();
    /**
     * Set by each new selection and cleared atomically by refresh, so one selection change causes
     * at most one rebuild however many component events follow.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);

    /**
     * ALWAYS_VALID_CONSTRAINT means nothing is constrained and is sent as Location.NONE. Any other
     * constraint picks the matching locations and keeps only those visible at the stored time.
     */
    private final Listener<Constraint<Location>> attributeLocationTreeChangeListener = event -> {
        if (disableEvents.isSet() || selection == null) {
            return;
        }
        if (event == Constraint.ALWAYS_VALID_CONSTRAINT) {
            selection.setSelection(null, Location.NONE, null, null);
        } else {
            selection.setSelection(null, locations.getSubSet(event).getVisible(Period.create(time)), null, null);
        }
    };

    /**
     * Same scheme as the location listener but without a visibility filter. Only the parameter
     * slot of setSelection is filled and the other three are null.
     */
    private final Listener<Constraint<Parameter>> attributeParameterTreeChangeListener = event -> {
        if (disableEvents.isSet() || selection == null) {
            return;
        }
        if (event == Constraint.ALWAYS_VALID_CONSTRAINT) {
            selection.setSelection(null, null, Parameter.NONE, null);
        } else {
            selection.setSelection(null, null, parameters.getSubSet(event), null);
        }
    };

    /**
     * Qualifier counterpart. Only the fourth slot of setSelection is filled.
     */
    private final Listener<Constraint<Qualifier>> attributeQualifierTreeChangeListener = event -> {
        if (disableEvents.isSet() || selection == null) {
            return;
        }
        if (event == Constraint.ALWAYS_VALID_CONSTRAINT) {
            selection.setSelection(null, null, null, Qualifier.NONE);
        } else {
            selection.setSelection(null, null, null, qualifiers.getSubSet(event));
        }
    };

    /*
     * Methods
     */
    public void run(final FewsEnvironment environment, final String absoluteConstructionTime) {
        this.environment = environment;
        this.time = environment.getSystemTime();

        locationAttributeTree = new AttributeTree<>();
        parameterAttributeTree = new AttributeTree<>();
        qualifierAttributeTree = new AttributeTree<>();

        locationAttributeTree.addChangeListener(attributeLocationTreeChangeListener);
        parameterAttributeTree.addChangeListener(attributeParameterTreeChangeListener);
        qualifierAttributeTree.addChangeListener(attributeQualifierTreeChangeListener);

        // Large-model mode with a fixed row height lets the tree skip measuring every row, which
        // matters when a region holds many attribute values.
        locationAttributeTree.setRowHeight(JTreeUtils.getDefaultRowHeight());
        parameterAttributeTree.setRowHeight(JTreeUtils.getDefaultRowHeight());
        qualifierAttributeTree.setRowHeight(JTreeUtils.getDefaultRowHeight());

        qualifierAttributeTree.setLargeModel(true);
        locationAttributeTree.setLargeModel(true);
        parameterAttributeTree.setLargeModel(true);

        updateLocationAttributeTree(Location.NONE);
        updateParameterAttributeTree(Parameter.NONE);
        updateQualifierAttributeTree(Qualifier.NONE);

        setLayout(new BorderLayout());

        locationScrollPane.getViewport().add(locationAttributeTree);
        SwingUtils.setBorderTitle(locationScrollPane, "Location Attributes", 3);

        parameterScrollPane.getViewport().add(parameterAttributeTree);
        SwingUtils.setBorderTitle(parameterScrollPane, "Parameter Attributes", 3);

        qualifierScrollPane.getViewport().add(qualifierAttributeTree);
        SwingUtils.setBorderTitle(qualifierScrollPane, "Qualifier Attributes", 3);

        initSplitPane();
        add(multiSplitPane, BorderLayout.CENTER);

        setVisible(true);
        // Each of these events calls refresh, but refresh returns at once unless a selection
        // arrived since the last rebuild. A selection set while the panel was hidden is therefore
        // applied when it is shown.
        addComponentListener(new ComponentResizedAdapter(event -> refresh()));
        addComponentListener(new ComponentShownAdapter(event -> refresh()));
        addComponentListener(new ComponentHiddenAdapter(event -> refresh()));

        // alive turns true only after the trees and layout exist. dispose only clears this flag.
        this.alive = true;
    }

    /**
     * The qualifier leaf and its divider go into the column model only when some constraint-based
     * filter uses qualifiers. The same test guards adding the qualifier scroll pane, so every
     * added component has a leaf with its name.
     */
    private void initSplitPane() {
        multiSplitPane = new JXMultiSplitPane();
        MultiSplitLayout.ColSplit split = new MultiSplitLayout.ColSplit();
        MultiSplitLayout.Leaf locationLeaf = new MultiSplitLayout.Leaf("locations");
        MultiSplitLayout.Leaf parameterLeaf = new MultiSplitLayout.Leaf("parameters");
        MultiSplitLayout.Leaf qualifierLeaf = new MultiSplitLayout.Leaf("qualifiers");

        List list = new ArrayList();
        list.add(locationLeaf);
        list.add(new MultiSplitLayout.Divider());
        list.add(parameterLeaf);

        final Filters filters = environment.getRegionConfig().getFilters();
        if (filters.containsAnyConstraintBasedFilterWithQualifiers()) {
            list.add(new MultiSplitLayout.Divider());
            list.add(qualifierLeaf);
        }

        split.setChildren(list);
        multiSplitPane.getMultiSplitLayout().setLayoutByWeight(true);
        multiSplitPane.setModel(split);
        multiSplitPane.add(locationScrollPane, "locations");
        multiSplitPane.add(parameterScrollPane, "parameters");
        if (filters.containsAnyConstraintBasedFilterWithQualifiers()) {
            multiSplitPane.add(qualifierScrollPane, "qualifiers");
        }

        initDataToolWindowHeights(locationLeaf, parameterLeaf, qualifierLeaf);
    }

    /**
     * The shares are normalised against their sum plus one. Stored settings 34, 33 and 33 give a
     * total of 101 and weights of about 0.337, 0.327 and 0.327. The defaults of 250 each give 751
     * and about 0.333 each. Each stored share is raised to at least 5. The qualifier weight is set
     * even when its leaf is not in the model.
     */
    private static void initDataToolWindowHeights(final MultiSplitLayout.Leaf locationLeaf, final MultiSplitLayout.Leaf parameterLeaf, final MultiSplitLayout.Leaf qualifierLeaf) {
        final int locationPanelPercentage;
        final int parameterPanelPercentage;
        final int qualifierPanelPercentage;

        // check if we want to show the filter panel
        if (UserSettings.getInt("Explorer", "filterPanelPercentage", 000) != 0) {
            // get stored percentage
            locationPanelPercentage = Math.max(05, UserSettings.getInt("Explorer", "locationPanelPercentage", 34));
            parameterPanelPercentage = Math.max(05, UserSettings.getInt("Explorer", "parameterPanelPercentage", 33));
            qualifierPanelPercentage = Math.max(05, UserSettings.getInt("Explorer", "qualifierPanelPercentage", 33));
        } else {
            // use default
            locationPanelPercentage = 250;
            parameterPanelPercentage = 250;
            qualifierPanelPercentage = 250;
        }

        int total = locationPanelPercentage + parameterPanelPercentage + qualifierPanelPercentage + 1;
        locationLeaf.setWeight(locationPanelPercentage / (double) total);
        parameterLeaf.setWeight(parameterPanelPercentage / (double) total);
        qualifierLeaf.setWeight(qualifierPanelPercentage / (double) total);
    }

    /**
     * Equality against the current set makes repeated refreshes with the same selection cheap. The
     * field is updated before the tree so that later listener events take subsets of the new set.
     */
    private void updateLocationAttributeTree(final Locations locations) {
        if (locations.equals(this.locations)) {
            return;
        }
        this.locations = locations;
        locationAttributeTree.update(AttributeUtils.getValues(locations, time));
    }

    private void updateParameterAttributeTree(final Parameters parameters) {
        if (parameters.equals(this.parameters)) {
            return;
        }
        this.parameters = parameters;
        parameterAttributeTree.update(AttributeUtils.getValues(parameters, time));
    }

    private void updateQualifierAttributeTree(final Qualifiers qualifiers) {
        if (qualifiers.equals(this.qualifiers)) {
            return;
        }
        this.qualifiers = qualifiers;
        qualifierAttributeTree.update(AttributeUtils.getValues(qualifiers, time));
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        // ignored
    }

    public void dispose() {
        this.alive = false;
    }

    /**
     * While hidden, the selection is only stored and marked dirty. The component-shown hook then
     * performs the refresh.
     */
    public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
        this.selection = selection;
        dirty.set(true);
        if (!isShowing()) {
            return;
        }
        refresh();
    }

    public void refresh() {
        // getAndSet clears the flag before the work starts. A selection that arrives during the
        // rebuild sets it again and is picked up by the next refresh.
        if (!dirty.getAndSet(false)) {
            return;
        }

        try (AutoOff off = disableEvents.set()) {
            final RegionConfig regionConfig = environment.getRegionConfig();
            // One bit set sized for the largest of the three collections is reused for locations,
            // parameters and qualifiers. Sizes 1200, 80 and 15 give a set of 1200 bits, enough for
            // any index in the others.
            final int maxSize = MathUtils.max(regionConfig.getLocations().size(), regionConfig.getParameters().size(), regionConfig.getQualifiers().size());

            long[] selectedLocations = BinaryUtils.createBitSet(maxSize, null);
            long[] originalLocations = BinaryUtils.createBitSet(maxSize, null);
            // Fills selectedLocations with the locations the filters select for the stored time.
            // That set becomes the location tree's contents.
            selection.getFilters().addOriginalLocationsTo(Period.create(time), selectedLocations, originalLocations);

            // Bulk load:
            updateLocationAttributeTree(regionConfig.getLocations().get(selectedLocations));

            // The bits must be cleared before each reuse, or parameter indices would be mixed with
            // leftover location indices.
            LongArrayUtils.clear(selectedLocations);
            selection.getFilters().addParametersTo(selectedLocations);

            // Bulk load:
            updateParameterAttributeTree(regionConfig.getParameters().get(selectedLocations));

            // Cleared again for the same reason before the qualifier indices are added.
            LongArrayUtils.clear(selectedLocations);
            selection.getFilters().addQualifiersTo(selectedLocations);

            // Bulk load:
            updateQualifierAttributeTree(regionConfig.getQualifiers().get(selectedLocations));
        }
    }

    public String getTitle() {
        return "Attributes";
    }

    public Icon getIcon() {
        return IconUtils.getIcon(getClass(), "icons", "table.png");
    }
}
