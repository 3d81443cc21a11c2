/*
 * A modal dialog lets the user tick segment nodes in a checkbox tree and reports which ones were
 * ticked. The constructor builds the tree from the group node of preSelectedNode. addChildren
 * keeps only nodes found in segmentNodes and pre-ticks the leaves found in preSelectedNodes. Every
 * wrapper created while building is recorded in selectableWrappers, which getSelectedSegments
 * scans after the dialog closes, and getOption tells whether OK or Cancel ended it.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;

public class ApplyToDialog extends JDialog {
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    
    /**
     * Leaves contained here start ticked; group nodes are not pre-ticked from this list.
     */
    private final ArrayList<SegmentNode> preSelectedNodes;
    private final ArrayList<SegmentNode> segmentNodes;

    /**
     * Filled in depth-first creation order while the tree is built, and getSelectedSegments
     * returns segments in this order.
     */
    private final ArrayList<SelectableWrapper<SegmentNode>> selectableWrappers = new ArrayList<SelectableWrapper<SegmentNode>>();
	/**
	 * Becomes 0 after OK and 2 after Cancel, and stays -1 when the window is closed any other way.
	 */
	private int option = -1;
    /**
     * Updated on every key press and release, so it holds the shift state of the last key event
     * the tree received.
     */
    private boolean shiftDown = false;

    public ApplyToDialog(Window parent, ArrayList<SegmentNode> segmentNodes, ArrayList<SegmentNode> preSelectedNodes, ArrayList<SegmentNode> rootSegmentNodes, SegmentNode preSelectedNode) {
        super(parent, ModalityType.APPLICATION_MODAL);
       
    	this.preSelectedNodes = preSelectedNodes;
        // The field takes segmentNodes. addChildren shows only children contained in this
        // list.
        this.segmentNodes = segmentNodes;

        Container content = getContentPane();
		content.setLayout(new BorderLayout());

		final JButtonPanel p = new JButtonPanel(rootPane);
		p.addOkButton(e -> {
            option = 0;
            dispose();
        });
        p.addCancelButton(e -> {
            option = 2;
            dispose();
        });
        
        CheckBoxGroupTreeNode rootTreeNode = createTreeNodes(preSelectedNode.getGroupNode());
        
        JScrollPane sp = new JScrollPane();
		
		JCheckBoxTree tree = new JCheckBoxTree(rootTreeNode);
		sp.getViewport().add(tree, null);
		
		// The synthetic group root stays hidden, and a toggle count of 0 stops mouse clicks from
		// expanding or collapsing nodes.
		tree.setRootVisible(false);
		tree.setToggleClickCount(0);
		tree.expandRow(0);

		// with shift held, every node of a range selection except the last one is checked
		tree.addTreeSelectionListener(e -> {
            if(shiftDown){
                 TreePath[] selectedPaths = e.getPaths();
                 for(int i=0;i<selectedPaths.length-1;i++){
                    CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) selectedPaths[i].getLastPathComponent();
                    checkBoxTreeNode.setSelected(true);
                 }
            }
        });

		    tree.addKeyListener(new KeyListener(){
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                shiftDown = e.isShiftDown();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                shiftDown = e.isShiftDown();
            }
        });
		content.add(sp, BorderLayout.CENTER);
		

		content.add(p, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Without a parent the dialog is not made a tool window, and it is neither packed, titled
		// nor centred.
		if (parent != null)
		{
			WindowUtils.changeToToolWindow(this);
			pack();
			setTitle(MESSAGES.getString("ApplyToDialog.ApplyModifierTo"));
			WindowUtils.centerToOwner(this);
		}
    }

    public int getOption() {
		return option;
	}

    /**
     * Builds the tree for the first fragment node whose subtree holds a selected segment. When
     * none does, or the selection list is null, all fragment nodes are shown.
     */
    private CheckBoxGroupTreeNode createTreeNodes(ArrayList<SegmentNode> fragmentNodes, ArrayList<SegmentNode> selectedSegments ) {
        for(int i=0;i<fragmentNodes.size();i++){
            SegmentNode segmentNode = fragmentNodes.get(i);
            if(hasNode(segmentNode, selectedSegments))
                return createTreeNodes(segmentNode);
        }
        return createTreeNodes(fragmentNodes);
    }

    /**
     * Searches recursively through every level of children, so a match anywhere below the node
     * counts; a null list gives false.
     */
    private static boolean hasNode(SegmentNode segmentNode, ArrayList<SegmentNode> selectedSegments){
        if(selectedSegments == null)
            return false;
        if(selectedSegments.contains(segmentNode))
            return true;
        ArrayList<SegmentNode> childNodes = segmentNode.getChildNodes();
        for(int i=0;i<childNodes.size();i++){
            SegmentNode childNode = childNodes.get(i);
            if(selectedSegments.contains( childNode))
                return true;
            if(hasNode(childNode,selectedSegments ))
                return true;
        }
        return false;
    } 

    /**
     * Each root becomes its own subtree under one shared group node, whose wrapper holds a fixed
     * label rather than a segment node.
     */
    private CheckBoxGroupTreeNode createTreeNodes(ArrayList<SegmentNode> roots ){
        SelectableWrapper<String> selectableWrapper = new SelectableWrapper<String>("ForecastGroup");
        CheckBoxGroupTreeNode groupNode = new CheckBoxGroupTreeNode(selectableWrapper);

        for(int i=0;i<roots.size();i++){
            SegmentNode root = roots.get(i);
             groupNode.add(createTreeNodes(root));
        }
       
        return groupNode;
    }

    /**
     * The outer group node's user object is replaced by the root segment node, while the head
     * node's wrapper is the one recorded for selection. Children are attached under the head node.
     */
    private CheckBoxGroupTreeNode createTreeNodes(SegmentNode root ){
        SelectableWrapper<String> selectableWrapper = new SelectableWrapper<String>("ForecastGroup");
        CheckBoxGroupTreeNode groupNode = new CheckBoxGroupTreeNode(selectableWrapper);

        SelectableWrapper<SegmentNode> headSelectableWrapper = new SelectableWrapper<SegmentNode>(root);
        selectableWrappers.add(headSelectableWrapper);
       
        CheckBoxGroupTreeNode headNode = new CheckBoxGroupTreeNode(headSelectableWrapper);
        groupNode.add(headNode);
        groupNode.setUserObject(root);
        addChildren(headNode, root);

        return groupNode;
    }

    /**
     * A child missing from segmentNodes is skipped together with its whole subtree. A child that
     * has any children becomes a group node even if none of them pass the filter. Only childless
     * nodes become plain checkbox nodes, and only these can be pre-ticked.
     */
    private void addChildren(CheckBoxGroupTreeNode groupNode, SegmentNode root) {
       ArrayList<SegmentNode> children = root.getChildNodes();
       for(int i=0;i<children.size();i++){
           SegmentNode segmentNode = children.get(i);
           if(!segmentNodes.contains(segmentNode))
                continue;
            SelectableWrapper<SegmentNode> segmentSelectableWrapper = new SelectableWrapper<SegmentNode>(segmentNode);
            selectableWrappers.add(segmentSelectableWrapper);
          
           if(!segmentNode.getChildNodes().isEmpty()) {
                CheckBoxGroupTreeNode childGroupNode = new CheckBoxGroupTreeNode(segmentSelectableWrapper);
                groupNode.add(childGroupNode);
                addChildren(childGroupNode, segmentNode );
           } else {
               CheckBoxTreeNode checkBoxTreeNode = new CheckBoxTreeNode(segmentSelectableWrapper);
               groupNode.add(checkBoxTreeNode);
               if(preSelectedNodes.contains(segmentNode))
               	checkBoxTreeNode.setSelected(true);
           }
       } 
    }

    /**
     * Reads each wrapper's current selection state, so the result does not depend on option, and a
     * ticked root head node is included too.
     */
    public ArrayList<SegmentNode> getSelectedSegments() {
        ArrayList<SegmentNode> selectedSegments = new ArrayList<>();
        for (int i = 0, selectableWrappersSize = selectableWrappers.size(); i < selectableWrappersSize; i++) {
            SelectableWrapper<SegmentNode> selectableWrapper = selectableWrappers.get(i);
            if (selectableWrapper.isSelected()) {
                SegmentNode segmentNode = selectableWrapper.get();
                selectedSegments.add(segmentNode);
            }
        }
        return selectedSegments;
    }
}
