/*
 * Parses an XML file and wraps each profile child of the root, in the root's namespace, as a
 * FloodMapProfile in document order. Values and profiles are then found by linear search over that
 * array.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.File;
import java.util.List;

import nl.ixvodex.util.TextUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

public class FloodMapProfileSet {

	private FloodMapProfile[] fmpSet;

	public FloodMapProfileSet(String fileName) throws Exception {

		// The parser features are set before build so that they apply to this parse.
		SAXBuilder builder = new SAXBuilder();
		// no external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document floodMapProfileSet = new Document();
		Element root;

		// read xml document
		floodMapProfileSet = builder.build(new File(fileName));
		root = floodMapProfileSet.getRootElement();
		Namespace namespace = root.getNamespace();

		// read from xml ------------------------------------------------------------------------------
		List<?> profiles = root.getChildren("profile", namespace);
		fmpSet = new FloodMapProfile[profiles.size()];

		for (int f = 0; f < profiles.size(); f++)
			fmpSet[f] = new FloodMapProfile((Element) profiles.get(f), namespace);

	}

	/**
	 * Picks the first profile whose location id matches, whatever its parameter, and looks up the
	 * branch label in it. Returns 0 when no profile or label matches.
	 */
	public float getValue(String locationId, String branch) {

		for (int i = 0; i < fmpSet.length; i++) {

			FloodMapProfile fmp = fmpSet[i];

			if (TextUtils.equals(fmp.getLocationId(), locationId))
				return fmp.getValue(branch);

		}
		return 0;

	}

	/**
	 * Both ids must match, and the first such profile in document order is returned. Returns null
	 * when none matches.
	 */
	public FloodMapProfile getFloodMapProfile(String locationId, String parameterId) {

		for (int i = 0; i < fmpSet.length; i++) {

			FloodMapProfile fmp = fmpSet[i];

			if (TextUtils.equals(fmp.getLocationId(), locationId) && TextUtils.equals(fmp.getParameterId(), parameterId))
				return fmp;

		}

		return null;

	}

}
