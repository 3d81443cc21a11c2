/*
 * Holds a help menu as two independent ordered lists, one of url entries and one of path entries.
 * Each list has accessors for adding, indexing, replacing, removing and enumerating items. The
 * companion descriptor reads the lists through the array getters and fills them through the
 * single-item add methods while unmarshalling, so list order follows document order. marshal, the
 * static unmarshal method and validate all delegate to Castor's static Marshaller and Unmarshaller
 * or a new Validator, which take the mapping from the descriptor classes.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class WebOperatorClientHelpMenuComplexType implements Serializable {
    /**
     * Raw lists; only the typed add and set methods keep each list to its one element type, and
     * the getters cast on the way out.
     */
    private ArrayList _urlList = new ArrayList<>();
    private ArrayList _pathList = new ArrayList<>();

    public WebOperatorClientHelpMenuComplexType() {
        super();
    }

    /**
     * Appends at the end; the descriptor's list handler calls this one-argument form for each
     * unmarshalled path, which keeps document order.
     */
    public void addPath(WebOperatorClientHelpMenuPathComplexType path) throws IndexOutOfBoundsException {
        _pathList.add(path);
    }

    /**
     * Inserts at index and shifts later paths right; ArrayList throws IndexOutOfBoundsException
     * for an index below 0 or above the current size.
     */
    public void addPath(int index, WebOperatorClientHelpMenuPathComplexType path) throws IndexOutOfBoundsException {
        _pathList.add(index, path);
    }

    public void addUrl(WebOperatorClientHelpMenuUrlComplexType url) throws IndexOutOfBoundsException {
        _urlList.add(url);
    }

    public void addUrl(int index, WebOperatorClientHelpMenuUrlComplexType url) throws IndexOutOfBoundsException {
        _urlList.add(index, url);
    }

    public void clearPath() {
        _pathList.clear();
    }

    public void clearUrl() {
        _urlList.clear();
    }

    /**
     * Wraps a live iterator over the list, so changing the list while enumerating makes the
     * following step throw ConcurrentModificationException.
     */
    public Enumeration enumeratePath() {
        return new IteratorEnumeration(_pathList.iterator());
    }

    public Enumeration enumerateUrl() {
        return new IteratorEnumeration(_urlList.iterator());
    }

    /**
     * Returns the path stored at index; any index outside the stored range ends in
     * IndexOutOfBoundsException.
     */
    public WebOperatorClientHelpMenuPathComplexType getPath(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _pathList.size()) {
            return (WebOperatorClientHelpMenuPathComplexType) _pathList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies the list into a new array of exactly its size, for example two stored paths give a
     * length-2 array; changing the array leaves the list alone, though the path objects themselves
     * are shared.
     */
    public WebOperatorClientHelpMenuPathComplexType[] getPath() {
        int size = _pathList.size();
        WebOperatorClientHelpMenuPathComplexType[] paths = new WebOperatorClientHelpMenuPathComplexType[size];

        for (int i = 0; i < size; ++i) {
            paths[i] = (WebOperatorClientHelpMenuPathComplexType) _pathList.get(i);
        }

        return paths;
    }

    public int getPathCount() {
        return _pathList.size();
    }

    public WebOperatorClientHelpMenuUrlComplexType getUrl(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _urlList.size()) {
            return (WebOperatorClientHelpMenuUrlComplexType) _urlList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public WebOperatorClientHelpMenuUrlComplexType[] getUrl() {
        int size = _urlList.size();
        WebOperatorClientHelpMenuUrlComplexType[] urls = new WebOperatorClientHelpMenuUrlComplexType[size];

        for (int i = 0; i < size; ++i) {
            urls[i] = (WebOperatorClientHelpMenuUrlComplexType) _urlList.get(i);
        }

        return urls;
    }

    public int getUrlCount() {
        return _urlList.size();
    }

    /**
     * True when validate completes and false on ValidationException; other runtime exceptions from
     * validation still propagate to the caller.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
            return false;
        }

        return true;
    }

    public void marshal(Writer writer) throws MarshalException, ValidationException {
        Marshaller.marshal(this, writer);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first entry equal to path and reports whether one was found; the item types
     * define no equals, so only the same instance matches.
     */
    public boolean removePath(WebOperatorClientHelpMenuPathComplexType path) {
        return _pathList.remove(path);
    }

    public boolean removeUrl(WebOperatorClientHelpMenuUrlComplexType url) {
        return _urlList.remove(url);
    }

    public void setPath(int index, WebOperatorClientHelpMenuPathComplexType path) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _pathList.size()) {
            _pathList.set(index, path);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole list with the array contents in array order; the list is emptied first,
     * so a null array leaves it empty before NullPointerException is thrown.
     */
    public void setPath(WebOperatorClientHelpMenuPathComplexType[] paths) {
        _pathList.clear();

        for (int i = 0; i < paths.length; ++i) {
            _pathList.add(paths[i]);
        }
    }

    public void setUrl(int index, WebOperatorClientHelpMenuUrlComplexType url) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _urlList.size()) {
            _urlList.set(index, url);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setUrl(WebOperatorClientHelpMenuUrlComplexType[] urls) {
        _urlList.clear();

        for (int i = 0; i < urls.length; ++i) {
            _urlList.add(urls[i]);
        }
    }

    public static WebOperatorClientHelpMenuComplexType unmarshalWebOperatorClientHelpMenuComplexType(Reader reader) throws MarshalException, ValidationException {
        return (WebOperatorClientHelpMenuComplexType) Unmarshaller.unmarshal(WebOperatorClientHelpMenuComplexType.class, reader);
    }

    /**
     * A new Validator is made on each call and checks this object against the FieldValidators its
     * descriptor declares.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
