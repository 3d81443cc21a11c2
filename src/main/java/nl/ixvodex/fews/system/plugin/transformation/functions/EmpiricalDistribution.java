package nl.ixvodex.fews.system.plugin.transformation.functions;

import org.apache.commons.math.random.EmpiricalDistributionImpl;

/**
 * Class <code>EmpiricalDistribution.java</code>
 *
 */
public class EmpiricalDistribution extends EmpiricalDistributionImpl{

	
}
