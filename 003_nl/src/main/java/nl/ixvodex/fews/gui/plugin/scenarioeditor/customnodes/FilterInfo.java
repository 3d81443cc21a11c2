/*
 * Wraps an editor filter and, once at construction, collects the workflow ids of its
 * workflow-specific scenario templates into a read-only list in template order. toString returns
 * the filter name for display.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.EditorFilterComplexType;
import nl.ixvodex.fews.castor.ScenarioTemplateComplexType;
import nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType;

public final class FilterInfo {
	private final EditorFilterComplexType editorFilter;
	private final List<String> workflowIdList;

	public FilterInfo(final EditorFilterComplexType editorFilter) {
		this.editorFilter = editorFilter;
		final List<String> list = new ArrayList<>();
		final ScenarioTemplateComplexType scenarioTemplates = editorFilter.getScenarioTemplates();
		// A filter without scenario templates ends up with an empty id list. Duplicate workflow
		// ids are kept as they appear.
		if (scenarioTemplates != null)
			for (WorkflowDependentScenarioTemplateComplexType workflowDependentScenarioTemplate : scenarioTemplates.getWorkflowSpecificScenarioTemplate()) {
				list.add(workflowDependentScenarioTemplate.getScenarioWorkflow().getWorkflowId());
			}
		workflowIdList = Collections.unmodifiableList(list);
	}
	public List<String> getWorkflowIdList() {
		return workflowIdList;
	}

	public EditorFilterComplexType getEditorFilter() {
		return editorFilter;
	}

	@Override
	public String toString() {
		return editorFilter.getName();
	}
}
