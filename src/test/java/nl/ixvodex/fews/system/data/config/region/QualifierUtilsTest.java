/*
 * Builds a two-level qualifier tree by hand, max as parent of max_day, and checks that the CSV
 * export columns created for the child store the parent's id in the CSV_EXPORT_PARENT_ID
 * attribute. initParent is called on both qualifiers, with Qualifier.NONE as the parent's own
 * parent, before any columns are created.
 */
package nl.ixvodex.fews.system.data.config.region;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.junit.jupiter.api.Test;

class QualifierUtilsTest {

    @Test
    void csvExportParentIdColumnHoldsTheParentQualifierId() {
        Qualifier parent = new Qualifier("max", "max", 0, "max", "max", "", QualifierGroup.NONE, Attributes.NONE, ConfigFile.NONE, ConfigFile.NONE);
        Qualifier child = new Qualifier("max_day", "max_day", 1, "Daily maximum", "Max day", "Maximum of the day", QualifierGroup.NONE, Attributes.NONE, ConfigFile.NONE, ConfigFile.NONE);
        parent.initParent(Qualifier.NONE);
        child.initParent(parent);
        AttributeDefs attributeDefs = new AttributeDefs();

        // Only the child is passed in. The value is read back from the child's attributes through
        // the definition that attributeDefs holds after this call.
        QualifierUtils.createCsvExportColumns(attributeDefs, QualifierUtils.asList(List.of(child)));

        assertEquals("max", child.getAttributes().getText(TaskRunDescriptor.NONE, attributeDefs.get("CSV_EXPORT_PARENT_ID")));
    }
}
