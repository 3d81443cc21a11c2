/*
 * Check-box tree that lists, for each attribute definition paired with a location relation, the
 * sorted distinct values found for it, and turns the user's choice into a Constraint. An owner
 * calls clearTree, optionally initRelations, then addValues for each attribute index. Three arrays
 * indexed by attribute hold the relations, the definitions and the value wrappers. Checked values
 * give an all-valid constraint over the attributes, each an any-valid constraint over its checked
 * values; with nothing checked, the selected rows give one any-valid constraint instead. Wrappers
 * are reused from a map, so a value keeps its checked state across rebuilds.
 */
package nl.ixvodex.fews.gui.plugin.attributefilter;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.AttributesProvider;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Constraints;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class LocationAttributeFilterTree<T extends AttributesProvider & Identifiable> extends JCheckBoxTree {
    /**
     * Parallel to attributeDefs: entry i is the relation used with attribute i.
     */
    private LocationRelation[] locationRelations = LocationRelation.EMPTY_ARRAY;
    private AttributeDef[] attributeDefs = AttributeDef.EMPTY_ARRAY;
    /**
     * Entry i holds the wrappers shown under attribute i, or null when that attribute has one
     * value or none; it stays null until addValues fills that index.
     */
    private SelectableWrapper<Object>[][] selectableValues = new SelectableWrapper[0][];
    private final Listeners<Constraint<T>> changeListeners = new Listeners<>();
    private CheckBoxGroupTreeNode rootNode = null;
    /**
     * Keyed by relation, definition and value, so a rebuilt tree gets the same wrapper object,
     * with its selected state, for a value shown before.
     */
    private final Map<TripleKey<LocationRelation, AttributeDef, Object>, SelectableWrapper<Object>> recycleBin = new HashMap<>();

    /**
     * Puts nulls first and an Integer before a value of another class; values of one class use
     * their natural order. For example, null, "b", 3 and "a" sort as null, 3, "a", "b".
     */
    private static final Comparator<Object> VALUE_COMPARATOR = (a, b) -> {
        if (a == null && b == null) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a.getClass() != b.getClass()) return a.getClass() == Integer.class ? -1 : 1;
        //noinspection unchecked
        return ((Comparable) a).compareTo(b);
    };

    public int getAttributeCount(){
        return attributeDefs.length;
    }

    public LocationRelation getLocationRelation(int index){
        return locationRelations[index];
    }

    public AttributeDef getAttributeDef(int index){
        return attributeDefs[index];
    }

    public LocationRelation[] getLocationRelations(){
        return locationRelations;
    }

    public AttributeDef[] getAttributeDefs(){
        return attributeDefs;
    }

    /**
     * The array is stored as given; it must have at least as many entries as there are attribute
     * definitions, since it is read by attribute index.
     */
    public void initRelations(LocationRelation[] locationRelations) {
        this.locationRelations = locationRelations;
    }

    /**
     * Removes every attribute node and installs a new model so the view redraws; selectableValues
     * is not reset here, and each addValues call overwrites its own index.
     */
    public void clearTree() {
        rootNode.removeAllChildren();
        super.setModel(new DefaultTreeModel(rootNode));
    }

    public void addChangeListener(Listener<Constraint<T>> listener) {
        changeListeners.add(listener);
    }

    /**
     * Attribute definitions are sorted here in the same order the panel uses, so the panel's
     * equality checks against getAttributeDefs match.
     */
    public LocationAttributeFilterTree(final CheckBoxGroupTreeNode rootNode) {
        super(rootNode);

        AttributeDef[] attributeDefs = AttributeDefs.toArray();
        Arrays.sort(attributeDefs);

        this.attributeDefs = attributeDefs;

        locationRelations = new LocationRelation[attributeDefs.length];
        Arrays.fill(locationRelations, LocationRelation.NONE);

        selectableValues = new SelectableWrapper[attributeDefs.length][];
        this.rootNode = rootNode;

        setToolTipTextProvider(this::getToolTip);
        setToolTipText("dummy"); // only to activate the tooltip

        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Every check-box change fires the current constraint, whether or not rows are selected.
        addCheckBoxListener(source -> changeListeners.fire(getConstraint()));
        addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        addTreeSelectionListener(this::selectionListener);

        setRootVisible(false);
        setLeafIcon(null); // no icon for leaf
        setShowsRootHandles(true);
        // A toggle count of 0 means clicks do not expand or collapse nodes, so clicking is left to
        // the check boxes.
        setToggleClickCount(0);
    }

    /**
     * Only attribute group nodes get a tooltip, showing type and description; value nodes and
     * empty space return null, because getPathForRow gives null for the -1 row of empty space.
     */
    private String getToolTip(MouseEvent event) {
        if (event == null) return null;

        Point p = event.getPoint();
        int selRow = getRowForLocation(p.x, p.y);
        TreePath path = getPathForRow(selRow);
        if (path == null) return null;

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (treeNode == null)  return null;

        Object userObject = treeNode.getUserObject();
        if (!(userObject instanceof UserObject)) return null;

        AttributeDef def = ((UserObject) userObject).attributeDef;
        return def.getType() + ": " + def.getDescription();
    }

    private SelectableWrapper<Object>[] createSelectableValues(final LocationRelation locationRelation, final AttributeDef attributeDef, final Object[] values) {
        SelectableWrapper[] res = new SelectableWrapper[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = createSelectableValue(locationRelation, attributeDef, values[i]);
        }
        return res;
    }

    /**
     * Looks up the relation, definition and value key in the recycle bin first, and creates and
     * stores a new wrapper only on a miss.
     */
    private SelectableWrapper<Object> createSelectableValue(final LocationRelation locationRelation, final AttributeDef attributeDef, final Object value) {
        TripleKey<LocationRelation, AttributeDef, Object> key = new TripleKey<>(locationRelation, attributeDef, value);
        SelectableWrapper<Object> res = recycleBin.get(key);
        if (res != null) return res;
        res = new SelectableWrapper<>(value);
        recycleBin.put(key, res);
        return res;
    }

    /**
     * Group node labelled through UserObject, with one check-box child per value in the order
     * given.
     */
    private static CheckBoxGroupTreeNode createAttributeNode(final LocationRelation locationRelation,final AttributeDef attributeDef, final SelectableWrapper<Object>[] values) {
        CheckBoxGroupTreeNode res = new CheckBoxGroupTreeNode(new UserObject(locationRelation, attributeDef));
        for (int i = 0; i < values.length; i++) {
            res.add(new CheckBoxTreeNode(values[i]));
        }
        return res;
    }

    // tree selection is ignored as long as any check box is selected
    private void selectionListener(TreeSelectionEvent e) {
        if (SelectableWrapper.countSelected(selectableValues) > 0) return;
        // With nothing checked, the fired constraint comes from the selected rows.
        changeListeners.fire(getConstraint());
    }

    /**
     * Example: attribute A with values x, y, z where x and y are checked, and B with values p, q
     * both checked. A gives A=x or A=y; B gives always-valid and is dropped; the result is an
     * all-valid constraint holding only the A part.
     */
    public Constraint getConstraint() {
        if (SelectableWrapper.countSelected(selectableValues) == 0) {
            return getSelectionConstraint();
        }

        List<Constraint> res = new ArrayList<>();
        for(int i = 0; i< attributeDefs.length; i++) {
            LocationRelation locationRelation = locationRelations[i];
            AttributeDef attributeDef = attributeDefs[i];
            SelectableWrapper<Object>[] values = selectableValues[i];
            // Null means the attribute was not shown, so it adds no condition.
            if (values != null) {
                Constraint<Location> constraint = getConstraint(locationRelation, attributeDef, values);
                if (constraint != Constraint.ALWAYS_VALID_CONSTRAINT) res.add(constraint);
            }
        }
        return ConstraintUtils.createAllValidConstraint(new Constraints(res.toArray(new Constraint[res.size()])));
    }

    /**
     * Selected value rows are joined with or, even across attributes, so selecting A=x and B=p
     * matches either one. Selected group rows add nothing; if only group rows are selected, the
     * result is always-valid.
     */
    private Constraint getSelectionConstraint() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null) return Constraint.ALWAYS_VALID_CONSTRAINT;
        if (paths.length == 0) return Constraint.ALWAYS_VALID_CONSTRAINT;

        List<Constraint> res = null;
        for (TreePath selectionPath : paths) {
            Constraint<Location> constraint = getConstraint(selectionPath);
            if (constraint != null) {
                if (res == null) res = new ArrayList<>();
                res.add(constraint);
            }
        }
        if (res == null) return Constraint.ALWAYS_VALID_CONSTRAINT;
        return ConstraintUtils.createAnyValidConstraint(new Constraints(res.toArray(new Constraint[res.size()])));
    }

    /**
     * The parent of a value row is its attribute group node, whose UserObject supplies the
     * relation and the definition.
     */
    private static Constraint getConstraint(final TreePath path) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (treeNode == null) return null;
        Object userObject = treeNode.getUserObject();
        if (!(userObject instanceof SelectableWrapper)) return null;
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treeNode.getParent();
        UserObject box = (UserObject)parent.getUserObject();
        return createConstraint(box.locationRelation, box.attributeDef, (SelectableWrapper<Object>)userObject);
    }

    /**
     * Joins the checked values of one attribute with or. No values checked, or all of them
     * checked, gives always-valid: with three values and three checked, the list size equals the
     * array length, so the attribute narrows nothing.
     */
    public static Constraint getConstraint(final LocationRelation locationRelation, final AttributeDef attributeDef, final SelectableWrapper<Object>[] selectableValues) {
        List<Constraint> res = null;
        for(int i = 0; i< selectableValues.length; i++){
            SelectableWrapper<Object> selectableValue = selectableValues[i];
            if (selectableValue.isSelected()) {
                if (res == null) res = new ArrayList<>();
                res.add(createConstraint(locationRelation, attributeDef, selectableValue));
            }
        }

        if (res == null) return Constraint.ALWAYS_VALID_CONSTRAINT;
        if (res.size() == selectableValues.length) return Constraint.ALWAYS_VALID_CONSTRAINT;

        return ConstraintUtils.createAnyValidConstraint(new Constraints(res.toArray(new Constraint[res.size()])));
    }

    /**
     * TEXT compares the value's string form, null staying null; NUMBER expects a Double, null
     * becoming NaN; BOOLEAN casts to Boolean. Any other type throws a RuntimeException.
     */
    private static Constraint<Location> createConstraint(LocationRelation locationRelation, AttributeDef attributeDef, SelectableWrapper<Object> selectableValue) {
        Object value =  selectableValue.get();
        AttributeDef.Type type = attributeDef.getType();
        switch (type) {
            case TEXT:    return ConstraintUtils.createAttributeTextEqualsConstraint(value == null ? null : value.toString(), locationRelation, attributeDef);
            case NUMBER:  return ConstraintUtils.createAttributeNumberEqualsConstraint(value == null ? Double.NaN : ((Double)value).doubleValue(), locationRelation, attributeDef);
            case BOOLEAN: return ConstraintUtils.createAttributeTrueFalseConstraint((Boolean)value, locationRelation, attributeDef);
            default: throw new RuntimeException();
        }
    }

    /**
     * Sorts the caller's array in place. Each call appends its group node after those already
     * under the root, so nodes appear in call order, and installs a new model so the view shows
     * the new node.
     */
    public void addValues(final Object[] values, final int attributeIndex) {
        // A single value gives nothing to choose between, so such an attribute gets no node and no
        // wrappers.
        if (values.length <= 1) {
            selectableValues[attributeIndex] = null;
            return;
        }
        Arrays.sort(values, VALUE_COMPARATOR);
        SelectableWrapper<Object>[] selectables = createSelectableValues(locationRelations[attributeIndex], attributeDefs[attributeIndex], values);
        selectableValues[attributeIndex] = selectables;
        rootNode.add(createAttributeNode(locationRelations[attributeIndex], attributeDefs[attributeIndex], selectables));
        super.setModel(new DefaultTreeModel(rootNode));
    }

    /**
     * Label of an attribute group node, holding what value rows need to build their constraint;
     * the relation shows as a prefix only when it is not NONE.
     */
    private static final class UserObject {
        private final LocationRelation locationRelation;
        private final AttributeDef attributeDef;

        private UserObject(LocationRelation locationRelation, AttributeDef attributeDef) {
            this.locationRelation = locationRelation;
            this.attributeDef = attributeDef;
        }

        @Override public String toString() {
            if (locationRelation == LocationRelation.NONE) return attributeDef.toString();
            return locationRelation + ":" + attributeDef;
        }
    }

}
