/**
 * Sets this package's default XML namespace, and elementFormDefault makes local elements
 * namespace-qualified as well.
 */
@XmlSchema(namespace = "http://www.ixvodex.nl/fews/PI", elementFormDefault = XmlNsForm.QUALIFIED)
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
