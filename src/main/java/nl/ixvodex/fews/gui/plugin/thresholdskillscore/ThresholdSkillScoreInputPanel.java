/*
 * Shows a vertical split pane with a tree of skill-score groups and their locations on top and a
 * list of thresholds below, and turns the selections in both into the data the environment
 * displays. The constructor builds the empty widgets, initialize fills the tree and list with
 * listener handling suppressed, and enablePanel then attaches the selection listeners. Each
 * selection change updates the shared fields selectedParLocMod, selectedThresholdTypes,
 * selectedSkillScorePeriods and criteriaEqual, then calls
 * environment.displayParametersLocationsData with the current parameter/location/module map and
 * crossing types. Callers read those fields back through the getters, so initialize must run
 * before any selection event reaches the handlers, which dereference groups.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.ForecastAvailableThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.MaxThreshold;
import nl.ixvodex.fews.system.data.config.region.RateThreshold;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent.ThresholdCrossingDirection;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent.ThresholdType;
import nl.ixvodex.util.IconStack;

public class ThresholdSkillScoreInputPanel extends JSplitPane {

    /**
     * Loaded relative to this class's package; the tree renderer stacks it over the normal node
     * icon to mark items that carry criteria.
     */
    private static final Icon criteriaIcon = new ImageIcon(ThresholdSkillScoreInputPanel.class.getResource("icons/criteria.gif"));

    private JTree setList;
    private JList thresholdTypeList;
    private ThresholdSkillScoreEnvironment environment;
    /**
     * When true, only up-crossings are produced from the selected thresholds;
     * getSelectedThresholdTypes can overwrite it, and later list events then use the new value.
     */
    private boolean showUpEventsOnly;


    private ThresholdSkillScoreGroups groups = null;
    /**
     * While true, both selection handlers return at once; initialize sets it around the loading of
     * tree and list.
     */
    private boolean disableEvents = false;
    /**
     * Every threshold shown in the lower list, in list order; it stands in for the selection
     * whenever no list item is selected.
     */
    private SkillScoreThreshold[] allThresholds = new SkillScoreThreshold[0];
    private LinkedHashMap selectedParLocMod = null;
    private SelectedThresholdCrossingTypes selectedThresholdTypes = null;
    /**
     * Criteria shared by all selected tree items, or null when the selection is empty or the items
     * differ.
     */
    private SkillScorePeriods selectedSkillScorePeriods = null;
    /**
     * False when at least two selected tree items have different criteria, counting null as a
     * distinct value.
     */
    private boolean criteriaEqual = true;

   /**
    * Rejects a null environment because every selection change reports to it.
    */
   public ThresholdSkillScoreInputPanel(ThresholdSkillScoreEnvironment environment, boolean showUpEventsOnly) {
        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null !");
        }
        this.environment = environment;
        this.showUpEventsOnly = showUpEventsOnly;
        init();
    }

    private void init() {
        setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The divider starts 450 pixels from the top, and a resize weight of 0.5 splits any extra
        // height evenly between tree and list.
        setDividerLocation(450);
        setResizeWeight(0.5);
        setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

        // The root holds the top-level groups; it is hidden, so those groups appear as the first
        // visible level.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("TrendSets");

        setList = new JTree(rootNode);
        // Items with criteria get criteriaIcon layered over their default icon; nodes whose user
        // object is not a ThresholdSkillScoreTreeItem, such as the root string, keep the plain
        // label.
        DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object obj = node.getUserObject();
                if (!(obj instanceof ThresholdSkillScoreTreeItem)) {
                    return label;
                }
                ThresholdSkillScoreTreeItem treeItem = (ThresholdSkillScoreTreeItem) node.getUserObject();
                if (treeItem.getCriteria() != null) {
                    label.setIcon(new IconStack(new Icon[]{label.getIcon(), criteriaIcon}));
                }
                return label;
            }
        };

        setList.setCellRenderer(treeRenderer);
        setList.setRootVisible(false);

        thresholdTypeList = new JList();

        JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setAutoscrolls(true);
        scrollPane1.setBorder(null);
        scrollPane1.getViewport().add(setList);
        JScrollPane scrollPane2 = new JScrollPane();
        scrollPane2.setAutoscrolls(true);
        scrollPane2.setBorder(null);
        scrollPane2.getViewport().add(thresholdTypeList);


        // The string constraints are the values of JSplitPane.TOP and JSplitPane.BOTTOM.
        add(scrollPane1, "top");
        add(scrollPane2, "bottom");
    }

    /**
     * Fills the tree from groups, then the threshold list, then derives the default crossing types
     * from every threshold. Each call appends group nodes under the existing root.
     */
    public void initialize(ThresholdSkillScoreConfiguration configuration,
                           ThresholdSkillScoreGroups groups, ThresholdGroups thresholdGroups) {
        disableEvents = true;

        if (groups == null) {
            throw new IllegalArgumentException("Argument 'groups' is null.");
        }
        this.groups = groups;
        loadSetList();
        allThresholds = loadThresholdTypes(configuration, thresholdGroups);
        // With nothing selected yet, the default covers all thresholds, so the first tree
        // selection already reports a full set of crossing types.
        selectedThresholdTypes = loadSelectedThresholdsTypes(showUpEventsOnly,allThresholds);
        disableEvents = false;
    }

    /**
     * Each call adds another pair of listeners, so a second call would make every selection change
     * run its handler twice.
     */
    public void enablePanel(){
        setList.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                setListValueChanged(e);
            }
        });
        thresholdTypeList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                thresholdTypeListValueChanged(e);
            }
        });
    }

    /**
     * Stores the flag and recomputes the crossing types from the current list selection, so this
     * call changes what later list events report.
     */
    public SelectedThresholdCrossingTypes getSelectedThresholdTypes(boolean showUpEventsOnly){
       this.showUpEventsOnly = showUpEventsOnly;
       selectedThresholdTypes = filterSelectedThresholdTypes(this.showUpEventsOnly);
       return selectedThresholdTypes;
    }

    /**
     * Covers every threshold in both directions, except that max and forecast-available thresholds
     * only give up-crossings; the list selection and showUpEventsOnly are ignored.
     */
    public SelectedThresholdCrossingTypes getThresholdTypes(){
        return loadSelectedThresholdsTypes(false,allThresholds);
    }

    public boolean getIsCriteriaEqual(){
        return criteriaEqual;
    }

    public SkillScorePeriods getSelectedSkillScorePeriods(){
        return selectedSkillScorePeriods;
    }


    /**
     * Keys and values are both the toString of each selected node's user object, so equal names
     * collapse to one entry while selection-path order is kept. Returns an empty map when nothing
     * is selected.
     */
    public LinkedHashMap getSelectedGroupAndLocationNames(){
        LinkedHashMap list = new LinkedHashMap();

        TreePath[] treePaths = setList.getSelectionPaths();
        if (treePaths == null){
            return list;
        }
        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            Object userObject = node.getUserObject();
            String  name = userObject.toString();
            if (list.get(name) == null){
                list.put(name,name);
            }
        }
        return list;
    }

    /**
     * Receives each group and location found by listLocations, in tree order.
     */
    public interface LocationCallBack {

        void found(ThresholdSkillScoreGroup group);

        void found(ThresholdSkillScoreLocation location);
    }

    public void listLocations(LocationCallBack callBack) {
        DefaultTreeModel model = (DefaultTreeModel)setList.getModel();
        searchNodes((DefaultMutableTreeNode) model.getRoot(), callBack);
    }

    /**
     * Walks depth-first: a group is reported before its children, locations are reported as
     * leaves, and nodes holding any other user object are skipped without descending into them.
     */
    private static void searchNodes(DefaultMutableTreeNode treeNode, LocationCallBack callBack) {
        for (int i = 0, n = treeNode.getChildCount(); i < n; i++) {
            TreeNode child = treeNode.getChildAt(i);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) child;
            Object userObject = node.getUserObject();
            if (userObject instanceof ThresholdSkillScoreLocation) {
                callBack.found((ThresholdSkillScoreLocation) userObject);
            } else if (userObject instanceof ThresholdSkillScoreGroup) {
                callBack.found((ThresholdSkillScoreGroup) userObject);
                searchNodes(node, callBack);
            }
        }
    }

    /**
     * Gives the same criteria object to every selected node, so each user object must be a
     * ThresholdSkillScoreTreeItem or the cast fails; updateUI repaints the criteria icons.
     */
    public void setCriteriaForSelectedItems(SkillScorePeriods criteria) {
        if (criteria == null) {
            throw new IllegalArgumentException("Criteria == null");
        }
        TreePath[] treePaths = setList.getSelectionPaths();
        if (treePaths == null) {
            return;
        }
        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            ThresholdSkillScoreTreeItem treeItem = (ThresholdSkillScoreTreeItem) node.getUserObject();
            treeItem.setCriteria(criteria);
        }
        setList.updateUI();
    }


    /**
     * The groups object resets the criteria, and the repaint refreshes the criteria icons in the
     * tree.
     */
    public void restoreDefaultCriteria() {
        groups.restoreDefaultCriteria();
        setList.updateUI();
    }

    public void clearCriteria() {
        groups.clearCriteria();
        setList.updateUI();
    }


    /**
     * Gives one up-crossing per threshold, never a down-crossing. For example, with level
     * threshold L and a forecast-available threshold F selected and the flag false, the result
     * holds only L up.
     */
    public SelectedThresholdCrossingTypes getSelectedThresholdTypeNames(boolean includeForecastAvailable) {
        Object[] items = thresholdTypeList.getSelectedValues();
        SelectedThresholdCrossingTypes map;
        // nothing selected means all thresholds
        if (items.length <1){
          map = loadSelectedThresholdsTypeNames(allThresholds,includeForecastAvailable);
        }else{
          map = loadSelectedThresholdsTypeNames(items,includeForecastAvailable);
        }
        return map;
    }

    /**
     * Only top-level groups are attached here; createGroupNode nests the subgroups beneath them.
     */
    private void loadSetList() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) setList.getModel().getRoot();
        Iterator i = groups.iterator();
        while (i.hasNext()) {
            ThresholdSkillScoreGroup group = (ThresholdSkillScoreGroup) i.next();
            if (!group.getIsSubGroup()) {
                MutableTreeNode node = createGroupNode(group);
                if (node != null) {
                    rootNode.add(node);
                }
            }
        }
        // The hidden root was a leaf when the tree was made, so it is not expanded yet.
        setList.expandPath(new TreePath(rootNode));
        // updateUI makes the tree pick up nodes added straight to the model without model events.
        setList.updateUI();
    }

    /**
     * If no threshold id is configured, every threshold of each kind is loaded; otherwise only the
     * configured ids of each kind are looked up. Kinds are appended in order level, rate, max,
     * then the forecast-available threshold, and a kind is skipped when thresholdGroups has none
     * of it.
     */
    private SkillScoreThreshold[] loadThresholdTypes(ThresholdSkillScoreConfiguration configuration, ThresholdGroups thresholdGroups){
        boolean loadAllThresholds = !configuration.isAnyThresholdIdConfigured();
        ArrayList<SkillScoreThreshold> list = new ArrayList<SkillScoreThreshold>();

        if (thresholdGroups.getLevelThresholdsCount() > 0) {
            if(loadAllThresholds) {
                for (LevelThreshold levelThreshold : thresholdGroups.getAllLevelThresholdsList()) {
                    // The empty prefix gives names with a leading space, such as " Alarm" for a
                    // threshold named Alarm.
                    list.add(new SkillScoreThreshold(levelThreshold,""));
                }
            }else{
                Iterator i = configuration.getLevelThresholdIds().values().iterator();
                while (i.hasNext()) {

                    String thrId = (String) i.next();
                    list.add(new SkillScoreThreshold(thresholdGroups.getLevelThreshold(thrId),""));
                }
            }
        }
        if (thresholdGroups.getRateThresholdsCount() > 0){
            if(loadAllThresholds) {
                for (RateThreshold rateThreshold : thresholdGroups.getAllRateThresholdsList()) {
                    list.add(new SkillScoreThreshold(rateThreshold,""));
                }
            }else {
                Iterator i = configuration.getRateThresholdIds().values().iterator();
                while (i.hasNext()) {
                    String thrId = (String) i.next();
                    list.add(new SkillScoreThreshold(thresholdGroups.getRateThreshold(thrId),""));
                }
            }
        }
        if (thresholdGroups.getMaxThresholdsCount() > 0){
            if(loadAllThresholds) {
                for (MaxThreshold maxThreshold : thresholdGroups.getAllMaxThresholdsList()) {
                    list.add(new SkillScoreThreshold(maxThreshold,""));
                }
            }else {
                Iterator <String>i = configuration.getMaxThresholdIds().values().iterator();
                while (i.hasNext()) {
                    String thrId = i.next();
                    list.add(new SkillScoreThreshold(thresholdGroups.getMaxThreshold(thrId),""));

                }
            }
        }
        if (thresholdGroups.getForecastAvailableThreshold() != null){
            list.add(new SkillScoreThreshold(thresholdGroups.getForecastAvailableThreshold(),""));
        }
        // The list model and the returned array are separate arrays holding the same
        // SkillScoreThreshold objects.
        thresholdTypeList.setListData(list.toArray(new SkillScoreThreshold[list.size()]));
        return list.toArray(new SkillScoreThreshold[list.size()]);
    }

    /**
     * Builds a subtree recursively: a leaf group gets one child per location, and those children
     * do not allow children; any other group gets one child subtree per subgroup id, resolved
     * through groups.
     */
    private MutableTreeNode createGroupNode(ThresholdSkillScoreGroup group) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(group, true);
        if (group.isLeaf()) {
            HashMap locations = group.getLocations();
            // Locations are added in the value order of the HashMap, not in any configured order.
            Iterator i = locations.values().iterator();
            while (i.hasNext()) {
                ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation) i.next();
                DefaultMutableTreeNode locNode = new DefaultMutableTreeNode(location, false);
                node.add(locNode);
            }
        } else {
            Iterator i = group.subGroupIterator();
            while (i.hasNext()) {
                String id = (String) i.next();
                ThresholdSkillScoreGroup subGroup = groups.get(id);
                MutableTreeNode subnode = createGroupNode(subGroup);
                if (subnode != null) {
                    node.add(subnode);
                }
            }
        }
        return node;
    }


    /**
     * Recomputes group and location selection flags and the common criteria from the current tree
     * selection, then reports to the environment. SkillScorePeriods.NONE marks that no item has
     * been seen yet: the first item's criteria is adopted, and each later one is compared with it.
     * For example, two locations both with criteria A give A, while A and null clear criteriaEqual
     * and so give null.
     */
    private void setListValueChanged(TreeSelectionEvent e) {
        assert e != null;
        if(disableEvents){
            return;
        }
        // Clears earlier flags first so that only the current selection is marked.
        groups.deselectAll();
        TreePath[] treePaths = setList.getSelectionPaths();
        selectedSkillScorePeriods = SkillScorePeriods.NONE;
        criteriaEqual = true;
        if (treePaths != null) {
            for (int i = 0; i < treePaths.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
                Object userObject = node.getUserObject();
                SkillScorePeriods criteria;
                if (userObject instanceof ThresholdSkillScoreLocation) {
                    ThresholdSkillScoreLocation loc = (ThresholdSkillScoreLocation) userObject;
                    criteria = loc.getCriteria();
                    loc.setSelected(true);
                } else {
                    ThresholdSkillScoreGroup group = (ThresholdSkillScoreGroup) userObject;
                    criteria = group.getCriteria();
                    group.setSelected(true);
                    // Selecting a group also marks all its subgroups selected, at any depth.
                    setSelectedSubGroups(group);
                }
                if (selectedSkillScorePeriods == SkillScorePeriods.NONE) {
                    selectedSkillScorePeriods = criteria;
                }
                // Two non-null values are compared with equals; exactly one null counts as a
                // difference, and two nulls count as equal.
                if (criteria != null && selectedSkillScorePeriods != null) {
                    if (!selectedSkillScorePeriods.equals(criteria)) {
                        criteriaEqual = false;
                    }
                } else if (criteria == null && selectedSkillScorePeriods != null
                        || criteria != null && selectedSkillScorePeriods == null) {
                    criteriaEqual = false;
                }
            }
        }
        // Nothing selected leaves NONE behind, which becomes null just as mixed criteria do.
        if (!criteriaEqual || selectedSkillScorePeriods == SkillScorePeriods.NONE) {
            selectedSkillScorePeriods = null;
        }
        // The groups object builds the map from the flags set above; it goes to the environment
        // together with the crossing types from the last list selection.
        selectedParLocMod = groups.getSelectedParameterLocationModule();
        environment.displayParametersLocationsData(selectedParLocMod, selectedThresholdTypes);
    }

    /**
     * Recurses through the subgroup ids, so a missing id gives a null subgroup and the call fails.
     */
    private void setSelectedSubGroups(ThresholdSkillScoreGroup group) {
        Iterator i = group.subGroupIterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            ThresholdSkillScoreGroup subGroup = groups.get(id);
            subGroup.setSelected(true);
            setSelectedSubGroups(subGroup);
        }
    }

    /**
     * Rebuilds the crossing types with the stored showUpEventsOnly and reports them with the last
     * tree-derived map, which is null until the tree has had a selection event.
     */
    private void thresholdTypeListValueChanged(ListSelectionEvent e) {
        assert e != null;
        if(disableEvents){
            return;
        }
        selectedThresholdTypes = filterSelectedThresholdTypes(showUpEventsOnly);
        environment.displayParametersLocationsData(selectedParLocMod, selectedThresholdTypes);
    }

    /**
     * An empty list selection counts as selecting every threshold in allThresholds.
     */
    private SelectedThresholdCrossingTypes filterSelectedThresholdTypes(boolean upEventsOnly){
        Object[] items = thresholdTypeList.getSelectedValues();
        SelectedThresholdCrossingTypes map;
        // nothing selected means all thresholds
        if (items.length <1){
          map = loadSelectedThresholdsTypes(upEventsOnly, allThresholds);
        }else{
          map = loadSelectedThresholdsTypes(upEventsOnly, items);
        }
        return map;
    }


    /**
     * Adds an up-crossing for every item, and a down-crossing too unless upEventsOnly is set or
     * the item is a max or forecast-available threshold. For example, level L and max M with
     * upEventsOnly false give L up, L down and M up, three entries.
     */
    private SelectedThresholdCrossingTypes loadSelectedThresholdsTypes(boolean upEventsOnly, Object[] items){
        ArrayList<SkillScoreThresholdCrossingType> thresholdTypes = new ArrayList<SkillScoreThresholdCrossingType>();
        for (int i = 0; i < items.length; i++) {
            SkillScoreThreshold item = (SkillScoreThreshold)items[i];
            thresholdTypes.add(new SkillScoreThresholdCrossingType
                    (item.getThresholdId(),item.getThresholdType(),
                     ThresholdCrossingDirection.UP_CROSSING, item.getName()));
            if (!upEventsOnly && item.getThresholdType()!=ThresholdType.MAX_THRESHOLD
                    && item.getThresholdType() != ThresholdType.FORECAST_AVAILABLE_THRESHOLD){
                thresholdTypes.add(new SkillScoreThresholdCrossingType
                        (item.getThresholdId(),item.getThresholdType(),
                         ThresholdCrossingDirection.DOWN_CROSSING, item.getName()));
            }
        }
        return new SelectedThresholdCrossingTypes(thresholdTypes);
    }


    /**
     * Each kept item gives one up-crossing; forecast-available thresholds are dropped unless
     * includeForecastAvailable is true.
     */
    private SelectedThresholdCrossingTypes loadSelectedThresholdsTypeNames(Object[] items, boolean includeForecastAvailable){
        ArrayList<SkillScoreThresholdCrossingType> thresholdTypes = new ArrayList<SkillScoreThresholdCrossingType>();
        for (int i = 0; i < items.length; i++) {
            SkillScoreThreshold item = (SkillScoreThreshold)items[i];
            if(includeForecastAvailable){
                thresholdTypes.add(new SkillScoreThresholdCrossingType
                        (item.getThresholdId(),item.getThresholdType(),
                         ThresholdCrossingDirection.UP_CROSSING, item.getName()));
            }else{
               if(item.getThresholdType() != ThresholdType.FORECAST_AVAILABLE_THRESHOLD){
                   thresholdTypes.add(new SkillScoreThresholdCrossingType
                           (item.getThresholdId(),item.getThresholdType(),
                                   ThresholdCrossingDirection.UP_CROSSING, item.getName()));
               }
            }
        }
        return new SelectedThresholdCrossingTypes(thresholdTypes);
    }

    /**
     * Element of the threshold list; toString supplies the label the JList shows.
     */
    private class SkillScoreThreshold{
        private String name;
        private final String thresholdId;
        private final ThresholdType thresholdType;

        /**
         * The threshold type is chosen from the concrete class, and any class other than the four
         * known ones is rejected.
         */
        SkillScoreThreshold(Threshold thresh, String namePrefix){
           if (thresh == null){
               throw new IllegalArgumentException("argument thresh is null.");
           }
           this.name = setName(thresh.getName(),thresh.getId(),namePrefix);
           this.thresholdId = thresh.getId();
           if (thresh instanceof LevelThreshold){
                this.thresholdType = ThresholdType.LEVEL_THRESHOLD;
           }else if (thresh instanceof RateThreshold){
               this.thresholdType = ThresholdType.RATE_THRESHOLD;
           }else if (thresh instanceof MaxThreshold){
               this.thresholdType = ThresholdType.MAX_THRESHOLD;
           }else if (thresh instanceof ForecastAvailableThreshold){
               this.thresholdType = ThresholdType.FORECAST_AVAILABLE_THRESHOLD;
           }else{
               throw new IllegalArgumentException("Unkown Threshold class type " +thresh.getClass().getSimpleName());
           }

        }

        /**
         * Uses the name when it is non-empty and the id otherwise, joined to the prefix by one
         * space. For example, an empty name with id T1 and an empty prefix gives " T1".
         */
        private String setName(String name, String id, String namePrefix){
          if (name.length()>0){
              return name = namePrefix + " " +name;
          }else{
              return name = namePrefix + " " + id;
          }
        }

        public String getName() {
            return name;
        }

        public String toString(){
            return name;
        }

        public String getThresholdId(){
            return thresholdId;
        }

        public ThresholdType getThresholdType(){
            return thresholdType;
        }
    }

}
