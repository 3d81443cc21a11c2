/*
 * Holds a configured site figure's descriptive fields and its viewport, copied from the XML config
 * type. The static factory returns one HyFSSiteFigure per configured entry, in config order, or an
 * empty list when the entry array is null or empty.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType;

public class HyFSSiteFigure
{
	private final String id;
	private final String name;
	private final String filename;
	private final String type;
	private final String alternativeText;
	private final FigureViewPort figureViewPort;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getFilename()
	{
		return filename;
	}

	public String getType()
	{
		return type;
	}

	public String getAlternativeText()
	{
		return alternativeText;
	}

	public FigureViewPort getFigureViewPort()
	{
		return figureViewPort;
	}

	/**
	 * The siteFigures argument itself must not be null, since its entry array is read
	 * unconditionally.
	 */
	public static List<HyFSSiteFigure> getHyFSSiteFiguresFromComplexType(ThresholdCrossingXmlSiteFiguresComplexType siteFigures)
	{
		List<HyFSSiteFigure> hyFSSiteFigures = new ArrayList<>();
		ThresholdCrossingXmlSiteFigureComplexType[] siteFiguresComplexType = siteFigures.getSiteFigure();
		if(siteFiguresComplexType != null && siteFiguresComplexType.length >= 1)
		{
			for (ThresholdCrossingXmlSiteFigureComplexType siteFigure : siteFiguresComplexType)
			{
				hyFSSiteFigures.add(new HyFSSiteFigure(siteFigure));
			}
		}
		return hyFSSiteFigures;
	}

	public HyFSSiteFigure(ThresholdCrossingXmlSiteFigureComplexType siteFigure)
	{
		this.id = siteFigure.getId();
		this.alternativeText = siteFigure.getAlternativeText();
		this.filename = siteFigure.getFileName();
		this.name = siteFigure.getName();
		this.type = siteFigure.getType();
		// The configured viewport is wrapped in a FigureViewPort built at construction.
		this.figureViewPort = new FigureViewPort(siteFigure.getViewPort());
	}
}
