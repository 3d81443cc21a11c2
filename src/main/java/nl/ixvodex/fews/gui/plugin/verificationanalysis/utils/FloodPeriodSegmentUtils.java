/*
 * Static helpers that turn a segment node into plain string arrays of area ids or location ids.
 * Both public methods return null for a null node. Otherwise they take the node's child group
 * nodes, append the node itself last, and read the ids of each entry through getNode().
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.util.Clasz;

/**
 * Utils to parse segment structure
 */
public final class FloodPeriodSegmentUtils {

    private FloodPeriodSegmentUtils() {
        super();
    }

    public static String[] getSegmentAreaIds(final SegmentNode node) {
        if (node != null) {
            String areaId = node.getAreaId();
            // A leaf with an area id returns just that id; a leaf without one falls through to the
            // general path.
            if (node.isLeaf() && areaId != null) return new String[]{areaId};

            final List<String> areaList = new ArrayList<>();
            final ArrayList<SegmentNode> list = SegmentNode.getChildGroupNodes(node);
            // Appending the node itself means its own area id is read last, after those of its
            // child group nodes.
            list.add(node);
            areaList.addAll(getChildGroupAndLeaveNodeAreaIds(list));
            return Clasz.strings.newArrayFrom(areaList);
        }
        return null;
    }

    private static List<String> getChildGroupAndLeaveNodeAreaIds(ArrayList<SegmentNode> nodes) {
        List<String> list1 = new ArrayList<String>();
        String areaId;

        for (int i = 0, nodesSize = nodes.size(); i < nodesSize; i++) {
            SegmentNode node = nodes.get(i);
            areaId = node.getNode().getAreaId();
            // Nodes without an area id are skipped, so the result can be shorter than the node
            // list, or empty.
            if (areaId != null) list1.add(areaId);
        }

        return list1;
    }

    public static String[] getSegmentLocationIds(final SegmentNode node) {
        if (node != null) {
            final ArrayList<SegmentNode> list = SegmentNode.getChildGroupNodes(node);
            // Appends the node itself so its own locations follow those of its child group nodes.
            list.add(node);

            final List<String> locationList = getChildGroupAndLeaveNodeLocationIds(list);
            return Clasz.strings.newArrayFrom(locationList);
        }

        return null;
    }

    private static List<String> getChildGroupAndLeaveNodeLocationIds(ArrayList<SegmentNode> nodes) {
        List<String> list1 = new ArrayList<String>();

        for (int i = 0, nodesSize = nodes.size(); i < nodesSize; i++) {
            SegmentNode node = nodes.get(i);
            String[] strings = node.getNode().getLocations();
            // Location arrays are concatenated in node order and repeats are kept; nodes whose
            // array is null add nothing.
            if (strings != null) list1.addAll(Arrays.asList(strings));
        }

        return list1;
    }

}
