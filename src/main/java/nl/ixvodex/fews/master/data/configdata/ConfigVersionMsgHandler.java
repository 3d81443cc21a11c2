package nl.ixvodex.fews.master.data.configdata;

import java.sql.SQLException;

import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.msghandling.MsgHandler;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.XmlProcessor;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.schema.OCRequest;
import nl.ixvodex.sql.ExtendedDataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The MC side of the config manager's ConfigVersion messages (SessionUtils): the MC hands out the
 * versions of uploaded config files and the ids of new revisions, both from the MC database's
 * ConfigRevisionSetsIdSequence (as the database upload path uses the revision id as version), so
 * they are unique over all operator clients. GetNewVersion replies Version, GetNewVersions the
 * configTypeIds document with a version per requested id in the requested order, GetNewRevisionId
 * replies RevisionId.
 */
public final class ConfigVersionMsgHandler implements MsgHandler
{
	private final ExtendedDataSource myDataSource;
	private final String myMcId;

	public ConfigVersionMsgHandler(ExtendedDataSource theDataSource, String theMcId)
	{
		myDataSource = theDataSource;
		myMcId = theMcId;
	}

	public String getMessageClass()
	{
		return ConfigFileDetails.MESSAGE_CLASS;
	}

	public void doHandleMessage(IncomingRequest theRequest) throws MCException
	{
		final Msg aMsg = theRequest.getMessage();
		final String aMsgName = aMsg.getMessageName();
		final MsgReplier aReplier = theRequest.getReplier();
		final Msg aReply = aReplier.createMsg();
		if (aMsgName.equals(ConfigFileDetails.MESSAGE_NAME_GET_NEW_VERSION))
		{
			// the id of the file is only checked for presence: any new version is unique
			final String aConfigFileType = aMsg.getStringProperty("MessageRecordType");
			if (aMsg.getStringProperty(OCRequest.getMsgPropConfigTypeId(aConfigFileType)) == null)
				throw new MCInvalidRequestException("ErrorInvalidMessage", "No config file id for " + aConfigFileType);
			aReply.setStringProperty("Version", newId());
		}
		else if (aMsgName.equals(ConfigFileDetails.MESSAGE_NAME_GET_NEW_VERSIONS))
		{
			final NodeList aIds = aMsg.getXMLField().getDocumentElement().getElementsByTagName("configTypeId");
			final Document aDoc = XmlProcessor.getNewDocument();
			final Element aRoot = aDoc.createElement("configTypeIds");
			for (int i = 0; i < aIds.getLength(); i++)
			{
				final Element aId = aDoc.createElement("configTypeId");
				aId.setAttribute("id", ((Element) aIds.item(i)).getAttribute("id"));
				aId.setAttribute("version", newId());
				aRoot.appendChild(aId);
			}
			aDoc.appendChild(aRoot);
			aReply.addXMLField(aDoc);
		}
		else if (aMsgName.equals(ConfigFileDetails.MESSAGE_NAME_GET_NEW_REVISION_ID))
		{
			aReply.setStringProperty("RevisionId", newId());
		}
		else
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Unknown config version message: " + aMsgName);
		}
		aReplier.send(aReply);
	}

	private String newId() throws MCException
	{
		try
		{
			return Sequences.getNewConfigRevisionSetsId(myDataSource, myMcId);
		}
		catch (SQLException e)
		{
			throw new MCUnavailableException("Couldn't obtain a new config version", e);
		}
	}
}
