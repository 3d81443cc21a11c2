package nl.ixvodex.fews.gui.plugin.slide;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParametersReader;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The slides of a gate (structure), read from the module parameter file named after the structure:
 * one parameter group per slide, its id the qualifier (or else the parameter) of the slide's series.
 */
public class GateProperties {
	private static final Logger log = LogManager.getLogger();
	public static final GateProperties DEFAULT = new GateProperties(new HashMap<String, SlideProperties>());
	private final Map<String, SlideProperties> slides;

	private GateProperties(Map<String, SlideProperties> slides) {
		this.slides = slides;
	}

	/**
	 * A file that cannot be read is logged and gives DEFAULT.
	 */
	public static GateProperties createFromConfigFile(ConfigFile modelParameterFile) {
		PiModelParameterGroups groups;
		try {
			// a PI model parameters file (no configuration schema): read as PI
			groups = new PiModelParametersReader(modelParameterFile.getText(), TimeZoneUtils.GMT).getModelParameterGroups();
		} catch (Exception e) {
			log.error("Cannot read the slide properties from " + modelParameterFile.getUrl() + ": " + e.getMessage());
			return DEFAULT;
		}
		Map<String, SlideProperties> slides = new HashMap<String, SlideProperties>();
		for (int i = 0, n = groups.size(); i < n; i++) {
			PiModelParameterGroup group = groups.get(i);
			slides.put(group.getId(), SlideProperties.createFromPiModelParameterGroup(group));
		}
		return new GateProperties(slides);
	}

	/**
	 * The slide of the qualifier, else of the parameter; null when the gate has neither.
	 */
	public SlideProperties getSlideProperties(String parameterId, String qualifierId) {
		SlideProperties res = qualifierId == null ? null : slides.get(qualifierId);
		if (res == null) res = slides.get(parameterId);
		return res;
	}

	public static SlideProperties getDefaultSlideProperties() {
		return SlideProperties.DEFAULT;
	}
}
