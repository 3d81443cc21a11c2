package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the display groups as PI JSON: {"displayGroups":[..]}, per group its id, name, its sub groups
 * ("displayGroups") and its displays ("displays": id and name), in the configured order. Groups and
 * displays whose view permission the request's user lacks are left out, with everything below them
 * (no permissions object: all). The topology that the service passes as content is not written.
 */
public class PiDisplayGroupsSerializer implements TextSerializer<Topology> {

	private final DisplayGroups displayGroups;
	private final Permissions permissions;

	public PiDisplayGroupsSerializer(DisplayGroups displayGroups, Permissions permissions) {
		this.displayGroups = displayGroups;
		this.permissions = permissions;
	}

	@Override
	public void serialize(Topology content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			writeGroups(generator, null);
			generator.writeEndObject();
		}
	}

	private void writeGroups(JsonGenerator generator, DisplayGroups.GroupNode parent) throws Exception {
		generator.writeArrayFieldStart("displayGroups");
		for (int i = parent == null ? 0 : parent.getIndex() + 1, n = displayGroups.getNodeCount(); i < n; i++) {
			DisplayGroups.Node node = displayGroups.getNode(i);
			if (node.getParent() != parent || !(node instanceof DisplayGroups.GroupNode)) continue;
			DisplayGroups.GroupNode group = (DisplayGroups.GroupNode) node;
			if (!isViewAllowed(group.getViewPermission())) continue;
			generator.writeStartObject();
			generator.writeStringField("id", group.getId());
			generator.writeStringField("name", group.getName());
			writeGroups(generator, group);
			writeDisplays(generator, group);
			generator.writeEndObject();
		}
		generator.writeEndArray();
	}

	private void writeDisplays(JsonGenerator generator, DisplayGroups.GroupNode parent) throws Exception {
		generator.writeArrayFieldStart("displays");
		for (int i = parent.getIndex() + 1, n = displayGroups.getNodeCount(); i < n; i++) {
			DisplayGroups.Node node = displayGroups.getNode(i);
			if (node.getParent() != parent || !(node instanceof DisplayGroups.PlotNode)) continue;
			if (!isViewAllowed(((DisplayGroups.PlotNode) node).getViewPermission())) continue;
			generator.writeStartObject();
			generator.writeStringField("id", node.getId());
			generator.writeStringField("name", node.getName());
			generator.writeEndObject();
		}
		generator.writeEndArray();
	}

	private boolean isViewAllowed(String viewPermission) {
		return permissions == null || viewPermission == null || permissions.hasPermission(viewPermission);
	}
}
