// Stands in for CefBrowser of JCEF (Java Chromium Embedded Framework; no registry serves a JCEF that
// loads from the JCEF folder of a region): instead of Chromium, a Swing JEditorPane shows the page
// (HTML 3.2 with simple CSS, plain text); links are followed in it. Each navigation is first offered
// to the client's request handlers (which may cancel it) and reported to its load handlers, as JCEF does.
package org.cef.browser;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.cef.CefClient;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;

public class CefBrowser {
	private final CefClient client;
	private final CefFrame frame = new CefFrame();
	private final JEditorPane editorPane = new JEditorPane();
	private final JScrollPane scrollPane = new JScrollPane(editorPane);
	private final Deque<String> history = new ArrayDeque<>();
	private String url;

	public CefBrowser(CefClient client, String url) {
		this.client = client;
		editorPane.setEditable(false);
		editorPane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
				browse(e.getURL().toExternalForm(), true, CefRequest.TransitionType.TT_LINK);
		});
		// as JCEF, the browser comes up (and goes to its first page) after the caller has finished
		if (url != null)
			javax.swing.SwingUtilities.invokeLater(() -> browse(url, false, CefRequest.TransitionType.TT_EXPLICIT));
	}

	public void createImmediately() {
	}

	public Component getUIComponent() {
		return scrollPane;
	}

	public String getURL() {
		return url;
	}

	public void loadURL(String url) {
		browse(url, false, CefRequest.TransitionType.TT_EXPLICIT);
	}

	public void reloadIgnoreCache() {
		if (url == null)
			return;
		// a new document, so the page is read again
		editorPane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
		show(url, CefRequest.TransitionType.TT_EXPLICIT);
	}

	public void goBack() {
		if (history.isEmpty())
			return;
		String previous = history.pop();
		for (CefRequestHandlerAdapter handler : client.requestHandlers)
			if (handler.onBeforeBrowse(this, frame, new CefRequest(previous), true, false))
				return;
		url = previous;
		show(previous, CefRequest.TransitionType.TT_EXPLICIT);
	}

	public void print() {
		try {
			editorPane.print();
		} catch (java.awt.print.PrinterException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void stopLoad() {
	}

	public void close(boolean force) {
		editorPane.setText("");
		history.clear();
		url = null;
	}

	private void browse(String newUrl, boolean userGesture, CefRequest.TransitionType type) {
		for (CefRequestHandlerAdapter handler : client.requestHandlers)
			if (handler.onBeforeBrowse(this, frame, new CefRequest(newUrl), userGesture, false))
				return;
		if (url != null)
			history.push(url);
		url = newUrl;
		show(newUrl, type);
	}

	private void show(String pageUrl, CefRequest.TransitionType type) {
		for (CefLoadHandlerAdapter handler : client.loadHandlers) {
			handler.onLoadingStateChange(this, true, !history.isEmpty(), false);
			handler.onLoadStart(this, frame, type);
		}
		int status = 200;
		try {
			editorPane.setPage(pageUrl);
		} catch (IOException e) {
			status = 404;
			editorPane.setContentType("text/plain");
			editorPane.setText("Cannot show " + pageUrl + ": " + e.getMessage());
		}
		for (CefLoadHandlerAdapter handler : client.loadHandlers) {
			handler.onLoadEnd(this, frame, status);
			handler.onLoadingStateChange(this, false, !history.isEmpty(), false);
		}
	}
}
