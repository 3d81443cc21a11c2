/*
 * Loads a set of polylines from an XML file, one for each geoReferenceData child of the root in
 * the root's namespace. It also writes shapes to a text file named after the given path plus .txt.
 * Each shape is written with print, so its string form decides the file content.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import nl.ixvodex.util.FileUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

public class PolylineSet{
    public Polyline[] csSet;
    
    public PolylineSet(String filePath) throws Exception{
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = new Document();
        doc = builder.build(new File(filePath));
        Element root = doc.getRootElement();
        Namespace ns = root.getNamespace();
        List csList = root.getChildren("geoReferenceData", ns);
        csSet = new Polyline[csList.size()];
        for(int i=0; i<csList.size(); i++){
            csSet[i] = new Polyline((Element)csList.get(i), ns);
        }
    }    
    public int getNumber(){
        return(csSet.length);
    }
    
    public void writeToMatlab(String filename) throws Exception{
        OutputStream outputStream = FileUtils.newOutputStream(new File(filename + ".txt"));
        PrintStream writer = new PrintStream(new BufferedOutputStream(outputStream));
        for(int i=0; i<csSet.length; i++)
            writer.print(csSet[i]);
        writer.flush();
        // PrintStream does not throw on write errors, so checkError after flush is how they are
        // detected; the stream is closed before the IOException is thrown.
        boolean failed = writer.checkError();
        outputStream.close();
        if(failed)
            throw new IOException("Error writing " + filename + ".txt");
    }
    
    /**
     * Gives the same output for any array of shapes, such as polygons built by PolygonDem.
     */
    public static void writeToMatlab(String filename, VectorShape[] polySet) throws Exception{
        OutputStream outputStream = FileUtils.newOutputStream(new File(filename + ".txt"));
        PrintStream writer = new PrintStream(new BufferedOutputStream(outputStream));
        for(int i=0; i<polySet.length; i++)
            writer.print(polySet[i]);
        writer.flush();
        boolean failed = writer.checkError();
        outputStream.close();
        if(failed)
            throw new IOException("Error writing " + filename + ".txt");
    }
    
}
