/*
 * Builds a check-box tree with one group node for each attribute definition that has more than one
 * distinct value, and one check-box leaf under it for each value. It also turns the checked values
 * into a location filter constraint. Both update methods replace attributeDefs, the parallel
 * selectableValues array and the tree model. getConstraint then walks those arrays to build the
 * filter. Each notification from addSelectionListener fires the change listeners with a freshly
 * built constraint. Value wrappers are reused across rebuilds through a hash-keyed cache, so their
 * checked state carries over when the same value reappears.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributesProvider;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Constraints;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class AttributeTree<T extends AttributesProvider & Identifiable> extends JCheckBoxTree {
    /**
     * Compared in update(Locations, ...) to decide whether the tree must be rebuilt.
     */
    private Locations locations = Location.NONE;
    /**
     * Null means every attribute uses LocationRelation.NONE; otherwise entry i belongs to
     * attributeDefs[i].
     */
    private LocationRelation[] locationRelations = null;
    private AttributeDef[] attributeDefs = AttributeDef.clasz.emptyArray();
    /**
     * Parallel to attributeDefs. A slot stays null for an attribute with fewer than two values,
     * which gets no node and adds no filter.
     */
    private SelectableWrapper<Object>[][] selectableValues = new SelectableWrapper[attributeDefs.length][];
    private final Listeners<Constraint<T>> changeListeners = new Listeners<>();

    private CheckBoxGroupTreeNode rootNode = (CheckBoxGroupTreeNode) getModel().getRoot();
    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    private final JMenuItem checkBoxSelectionMenuItem;

    /**
     * Keyed by a 64-bit hash of relation index, attribute index and value. Each key holds only the
     * latest wrapper stored under it.
     */
    private final LongMap<SelectableWrapper<Object>> recycleBin = new LongMap<>();

    public AttributeTree() {
        super(new CheckBoxGroupTreeNode("root"));

        JPopupMenuPlus contextMenu = new JPopupMenuPlus();
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(this);
        contextMenu.registerAsContextMenu();

        checkBoxSelectionMenuItem = contextMenu.add(
                nl.ixvodex.fews.gui.Messages.get("FewsExplorer.CheckBoxSelection"), KeyStrokes.CTRL_ALT_C, true, this::toggleCheckBoxSelectionAction);

        setToolTipTextProvider(this::getToolTip);
        // A non-null tool tip text makes Swing register the tree with the tool tip manager. The
        // provider set above supplies the actual text.
        setToolTipText("dummy");
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Every notification rebuilds the whole constraint from all attributes, not just the one
        // that changed.
        addSelectionListener(tree -> changeListeners.fire(getConstraint()));
        addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));

        setRootVisible(false);
        setLeafIcon(null);
        setShowsRootHandles(true);
        // A count of zero stops mouse clicks from expanding or collapsing nodes.
        setToggleClickCount(0);
    }

    /**
     * Flips check-box visibility and keeps the menu item's checked state in step with it.
     */
    private void toggleCheckBoxSelectionAction(ActionEvent event) {
        boolean checkBoxesVisible = !isCheckBoxesVisible();
        checkBoxSelectionMenuItem.setSelected(checkBoxesVisible);
        setCheckBoxesVisible(checkBoxesVisible);
    }

    /**
     * Returns null unless the hovered row is an attribute node.
     */
    private String getToolTip(MouseEvent event) {
        if (event == null) return null;
        Point point = event.getPoint();
        // Off any row this gives -1, and getPathForRow(-1) returns null, so the method falls
        // through to return null.
        int selRow = this.getRowForLocation(point.x, point.y);
        TreePath selPath = this.getPathForRow(selRow);
        DefaultMutableTreeNode node = selPath == null ? null : (DefaultMutableTreeNode) selPath.getLastPathComponent();
        Object userObject = node == null ? null : node.getUserObject();
        if (!(userObject instanceof UserObject)) return null;
        AttributeDef attributeDef = ((UserObject) userObject).attributeDef;
        // Produces text such as "TEXT: " followed by the definition's description.
        return attributeDef.getType() + ": " + attributeDef.getDescription();
    }

    public void update(Locations locations, LocationRelation[] locationRelations, AttributeDef[] attributeDefs, long forecastTime) {
        // attributeDefs must be non-null, and locationRelations must match its length.
        Arguments.require.notNull(attributeDefs).lengthOf(attributeDefs.length, locationRelations);
        // Inputs equal to the previous call leave the tree as it is. forecastTime takes no part in
        // this check.
        if (locations.equals(this.locations) && Arrays.equals(locationRelations, this.locationRelations) && Arrays.equals(attributeDefs, this.attributeDefs)) return;

        this.locations = locations;
        this.locationRelations = locationRelations;
        this.attributeDefs = attributeDefs;

        rootNode = new CheckBoxGroupTreeNode("invisible text");
        selectableValues = new SelectableWrapper[attributeDefs.length][];
        for (int i = 0; i < attributeDefs.length; i++) {
            // A null relations array makes every attribute use LocationRelation.NONE.
            LocationRelation locationRelation = locationRelations == null ? LocationRelation.NONE : locationRelations[i];
            AttributeDef attributeDef = attributeDefs[i];
            Object[] values = LocationUtils.getAttributeValues(locations, locationRelation, attributeDef, forecastTime);
            // A single value or none offers nothing to choose between, so no node is added and the
            // slot stays null.
            if (values.length > 1) {
                // Sorting puts null first and gives a stable leaf order for the same value set.
                Arrays.sort(values, VALUE_COMPARATOR);
                SelectableWrapper<Object>[] selectableWrappers = createSelectableValues(locationRelation, attributeDef, values);
                selectableValues[i] = selectableWrappers;
                rootNode.add(createAttributeNode(locationRelation, attributeDef, selectableWrappers));
            }
        }
        // Installing a new model replaces the whole tree. Checked state survives only through the
        // wrappers reused from recycleBin.
        this.setModel(new DefaultTreeModel(rootNode));
    }

    /**
     * Builds the tree from a map of definitions to their values, with no location relations.
     * Unlike the other update, it always rebuilds and clears the existing root instead of creating
     * a new one. Every map value must be non-null.
     */
    public void update(Map<AttributeDef, Object[]> map) {
        locations = Location.NONE;
        attributeDefs = AttributeDef.clasz.newArrayFrom(map.keySet());
        locationRelations = null;
        rootNode.removeAllChildren();

        // Natural order of AttributeDef fixes the order of the group nodes.
        Arrays.sort(attributeDefs);
        selectableValues = new SelectableWrapper[attributeDefs.length][];
        for (int i = 0; i < attributeDefs.length; i++) {
            AttributeDef attributeDef = attributeDefs[i];
            Object[] values = map.get(attributeDef);
            if (values.length > 1) {
                Arrays.sort(values, VALUE_COMPARATOR);
                SelectableWrapper<Object>[] selectableWrappers = createSelectableValues(LocationRelation.NONE, attributeDef, values);
                selectableValues[i] = selectableWrappers;
                rootNode.add(createAttributeNode(LocationRelation.NONE, attributeDef, selectableWrappers));
            }
        }
        this.setModel(new DefaultTreeModel(rootNode));
    }

    /**
     * Returns one wrapper for each value, in the already sorted order.
     */
    private SelectableWrapper<Object>[] createSelectableValues(LocationRelation locationRelation, AttributeDef attributeDef, Object[] values) {
        SelectableWrapper<Object>[] wrappers = new SelectableWrapper[values.length];
        for (int j = 0; j < values.length; j++) wrappers[j] = createSelectableValue(locationRelation, attributeDef, values[j]);
        return wrappers;
    }

    private SelectableWrapper<Object> createSelectableValue(LocationRelation locationRelation, AttributeDef attributeDef, Object value) {
        // The index part is computed in long, so it cannot overflow int. Example: relation index 2
        // and attribute index 5 give 31 * (31 * 2 + 5) = 2077, and the value hash is added to
        // that. Text uses TextUtils.hash64, while other values use Objects.hash, which is 31 +
        // hashCode() for one value.
        long key = (31L * (31L * locationRelation.getIndex() + attributeDef.getIndex()) + (value instanceof CharSequence ? TextUtils.hash64((CharSequence) value) : Objects.hash(value)));
        SelectableWrapper<Object> wrapper = recycleBin.get(key);
        // If another value shares the key, the equality check fails, and the new wrapper below
        // replaces it in the cache.
        if (wrapper != null && Objects.equals(wrapper.get(), value)) return wrapper;

        wrapper = new SelectableWrapper<>(value);
        recycleBin.put(key, wrapper);
        return wrapper;
    }

    /**
     * The UserObject marks this as an attribute node, so getToolTip can recognise it. Its toString
     * gives the node label.
     */
    private static CheckBoxGroupTreeNode createAttributeNode(LocationRelation locationRelation, AttributeDef attributeDef, SelectableWrapper<Object>[] values) {
        CheckBoxGroupTreeNode node = new CheckBoxGroupTreeNode(new UserObject(locationRelation, attributeDef));
        for (SelectableWrapper selectableValue : values) node.add(new CheckBoxTreeNode(selectableValue));
        return node;
    }

    @SuppressWarnings("unchecked")
    public Constraint getConstraint() {
        ArrayBuilder builder = Constraint.clasz.clasz().newArrayBuilder();
        for (int i = 0; i < attributeDefs.length; i++) {
            LocationRelation locationRelation = locationRelations == null ? LocationRelation.NONE : locationRelations[i];
            AttributeDef attributeDef = attributeDefs[i];
            SelectableWrapper<Object>[] selectableValue = this.selectableValues[i];
            if (selectableValue != null) {
                Constraint constraint = getConstraint(locationRelation, attributeDef, selectableValue);
                // An attribute with nothing or everything checked adds no filter.
                if (constraint != Constraint.ALWAYS_VALID_CONSTRAINT) builder.add(constraint);
            }
        }
        // Combining with all-valid means a location must pass the filter of every attribute that
        // contributed one.
        return ConstraintUtils.createAllValidConstraint(new Constraints((Constraint[]) builder.build()));
    }

    @SuppressWarnings("unchecked")
    private static Constraint getConstraint(LocationRelation locationRelation, AttributeDef attributeDef, SelectableWrapper<Object>[] selectableWrappers) {
        List<Constraint<Location>> constraints = null;
        for (SelectableWrapper<Object> wrapper : selectableWrappers) {
            if (wrapper.isSelected()) {
                if (constraints == null) constraints = new ArrayList<>();
                constraints.add(createConstraint(locationRelation, attributeDef, wrapper));
            }
        }
        if (constraints == null) return Constraint.ALWAYS_VALID_CONSTRAINT;
        // Example: with 3 values and all 3 checked, this returns ALWAYS_VALID_CONSTRAINT, the same
        // as with none checked.
        if (constraints.size() == selectableWrappers.length) return Constraint.ALWAYS_VALID_CONSTRAINT;
        // Any-valid: a location passes if its attribute equals any one of the checked values.
        return ConstraintUtils.createAnyValidConstraint(new Constraints((Constraint[]) Constraint.clasz.clasz().newArrayFrom(constraints)));
    }

    /**
     * Makes an equality test for one value. The casts require NUMBER values to be Double and
     * DATETIME values to be Long. A null value becomes NaN for numbers and Long.MIN_VALUE for
     * date-times, and any other type throws.
     */
    private static Constraint<Location> createConstraint(LocationRelation locationRelation, AttributeDef attributeDef, SelectableWrapper<Object> selectableWrapper) {
        Object value = selectableWrapper.get();
        AttributeDef.Type type = attributeDef.getType();
        switch (type) {
            case TEXT: return ConstraintUtils.createAttributeTextEqualsConstraint(value == null ? null : value.toString(), locationRelation, attributeDef);
            case NUMBER: return ConstraintUtils.createAttributeNumberEqualsConstraint(value == null ? Double.NaN : (Double)value, locationRelation, attributeDef);
            case BOOLEAN: return ConstraintUtils.createAttributeTrueFalseConstraint((Boolean) value, locationRelation, attributeDef, false);
            case DATETIME: return ConstraintUtils.createAttributeDateTimeEqualsConstraint(value == null ? Long.MIN_VALUE : (Long)value, locationRelation, attributeDef);
            default: throw new RuntimeException();
        }
    }

    public void addChangeListener(Listener<Constraint<T>> l) {
        changeListeners.add(l);
    }

    /**
     * Orders null before everything else. Two CharSequences of different classes compare by their
     * characters. For other mixed classes, o1 goes first only if it is an Integer, and otherwise
     * after. Values of the same class must be Comparable.
     */
    private final static Comparator<Object> VALUE_COMPARATOR = (o1, o2) -> {
        if (o1 == null && o2 == null) return 0;
        if (o1 == null) return -1;
        if (o2 == null) return 1;
        if (o1.getClass() != o2.getClass()) {
            if (o1 instanceof CharSequence && o2 instanceof CharSequence) return CharSequence.compare((CharSequence) o1, (CharSequence) o2);
            return o1.getClass() == Integer.class ? -1 : 1;
        }
        //noinspection unchecked
        return ((Comparable) o1).compareTo(o2);
    };

    /**
     * User object of an attribute group node. Leaf nodes hold SelectableWrappers instead.
     */
    private static final class UserObject {
        private final LocationRelation locationRelation;
        private final AttributeDef attributeDef;

        private UserObject(LocationRelation locationRelation, AttributeDef attributeDef) {
            this.locationRelation = locationRelation;
            this.attributeDef = attributeDef;
        }

        @Override
        public String toString() {
            // Label is the attribute alone when there is no relation, or "relation:attribute" when
            // there is one.
            return locationRelation == LocationRelation.NONE ? attributeDef.toString() : locationRelation + ":" + attributeDef;
        }
    }
}
