/*
 * Reads every geoReferenceData child of an XML file's root into a Polyline array, looking children
 * up in the root's own namespace, and writes shapes to a text file. Each shape is printed through
 * its toString, so the file holds one index-x-y row per vertex with a NaN row between shapes.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class PolylineSet
	{
	public Polyline[] csSet;
	public PolylineSet(String filename) throws Exception
		{
		SAXBuilder builder = new SAXBuilder();
		// Both external entity features are turned off before build, so entities declared in the
		// file are not fetched from outside it.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = new Document();
		doc = builder.build(new File(filename));
		Element root = doc.getRootElement();
		Namespace ns=root.getNamespace();
		List cs=root.getChildren("geoReferenceData",ns);
		csSet=new Polyline[cs.size()];
		for (int i=0;i<cs.size();i++)
			csSet[i]=new Polyline((Element)cs.get(i),ns);
		}
	public int getNumber()
		{
		return csSet.length;
		}
	public void writeToMatlab(String filename) throws Exception
		{
		FileOutputStream fid=new FileOutputStream(filename+".txt");
		PrintStream s=new PrintStream(new BufferedOutputStream(fid));
		for (int i=0;i<csSet.length;i++)
			s.print(csSet[i]);
		// Flushing first pushes the buffered rows into the file stream before it is closed.
		s.flush();
		fid.close();
		}
	public static void writeToMatlab(String filename, VectorShape[] p) throws Exception
		{
		FileOutputStream fid=new FileOutputStream(filename+".txt");
		PrintStream s=new PrintStream(new BufferedOutputStream(fid));
		for (int i=0;i<p.length;i++)
			s.print(p[i]);
		s.flush();
		fid.close();
		}
	}
