package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.List;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.system.data.config.region.Node;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the topology of the region as PI JSON: {"topologyNodes":[..]}, per node its id, name and,
 * when configured, url, workflowId (none for a group without workflow), displayGroupIds, displayId, plotId and its child nodes
 * ("topologyNodes"), in the configured order. A display group id is written only when the display
 * groups hold it.
 */
public class PiTopologySerializer implements TextSerializer<Topology> {

	private final DisplayGroups displayGroups;

	/**
	 * The topology nodes have no permissions of their own in this region configuration; the
	 * permissions are those of the request.
	 */
	public PiTopologySerializer(DisplayGroups displayGroups, Topology topology, Permissions permissions) {
		this.displayGroups = displayGroups;
	}

	@Override
	public void serialize(Topology content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			writeNodes(generator, content.getNodesAtLevel(0));
			generator.writeEndObject();
		}
	}

	private void writeNodes(JsonGenerator generator, List<SegmentNode> segmentNodes) throws Exception {
		generator.writeArrayFieldStart("topologyNodes");
		for (SegmentNode segmentNode : segmentNodes) {
			Node node = segmentNode.getNode();
			generator.writeStartObject();
			generator.writeStringField("id", node.getId());
			generator.writeStringField("name", node.getName());
			if (node.getUrl() != null) generator.writeStringField("url", node.getUrl());
			if (node.getWorkflowId() != null && !WorkflowDescriptor.NONE.getId().equals(node.getWorkflowId())) generator.writeStringField("workflowId", node.getWorkflowId());
			if (node.getDisplayGroupIds() != null) {
				generator.writeArrayFieldStart("displayGroupIds");
				for (String displayGroupId : node.getDisplayGroupIds()) {
					if (displayGroups.getNode(displayGroupId) != null) generator.writeString(displayGroupId);
				}
				generator.writeEndArray();
			}
			if (node.getDisplayId() != null) generator.writeStringField("displayId", node.getDisplayId());
			if (node.getPlotId() != null) generator.writeStringField("plotId", node.getPlotId());
			if (!segmentNode.isLeaf()) writeNodes(generator, segmentNode.getChildNodes());
			generator.writeEndObject();
		}
		generator.writeEndArray();
	}
}
