/*
 * Parses one task-group XML snippet through its generated Castor binding and checks the resulting
 * object tree. It checks the flowchart's scale and task box size, and the simple task's centre and
 * its dependency with one vertex. The snippet is unmarshalled once, and each assertion then walks
 * getters from the group down to the nested element.
 */
package nl.ixvodex.fews.castor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class TaskRunDialogFlowchartBindingTest {

    /** A task group's flowchart: its task box size, the tasks' centres and the dependency line with its vertex. */
    @Test
    void flowchartOfATaskGroupIsRead() throws Exception {
        TaskRunDialogTaskGroupComplexType group = TaskRunDialogTaskGroupComplexType.unmarshalTaskRunDialogTaskGroupComplexType(new StringReader(
                "<taskGroup xmlns=\"http://www.ixvodex.nl/fews\" name=\"Chain\"><flowchart><scale>2</scale><taskSize><width>120</width><height>40</height></taskSize></flowchart>"
                + "<simpleTask><name>Fill step</name><workflowId>ImportFillObserved</workflowId><center><x>100</x><y>150</y></center>"
                + "<dependency><taskName>Import step</taskName><vertex><x>100</x><y>90</y></vertex></dependency><relativePeriod unit=\"hour\" start=\"-12\" end=\"0\"/></simpleTask></taskGroup>"));
        assertEquals(2, group.getFlowchart().getScale());
        assertEquals(120, group.getFlowchart().getTaskSize().getWidth());
        assertEquals(40, group.getFlowchart().getTaskSize().getHeight());
        // The simple task lives in the group's first choice item, so it is reached through
        // getTaskRunDialogTaskGroupComplexTypeChoice(0) and its item rather than by a direct
        // getter. The relativePeriod element is parsed but not checked.
        TaskRunDialogTaskComplexType task = group.getTaskRunDialogTaskGroupComplexTypeChoice(0).getTaskRunDialogTaskGroupComplexTypeChoiceItem().getSimpleTask();
        assertEquals(150, task.getCenter().getY());
        assertEquals("Import step", task.getDependency(0).getTaskName());
        assertEquals(90, task.getDependency(0).getVertex(0).getY());
    }
}
