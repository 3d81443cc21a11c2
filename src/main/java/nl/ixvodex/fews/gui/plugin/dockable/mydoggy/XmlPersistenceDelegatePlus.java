/*
 * Persists the docking layout of tool windows, content and the main frame as XML, and keeps layout
 * data for windows and content that are not registered at the moment. Listeners on the tool window
 * manager and the content manager store a snapshot in the shared locations map when a window is
 * unregistered or content is removed. They reapply it with the reset merge policy when the same id
 * is registered or added again. While a layout file is parsed, entries whose id has no live window
 * or content go into the same map. Save writes them back before the toolWindows and contents
 * elements close, so they survive a load and save cycle. The replaced parsers and writer drop
 * tool-window-bar data and add a mainFrame element with the frame bounds and extended state.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.branofen.common.context.Context;
import org.branofen.common.context.MutableContext;
import org.branofen.common.element.ElementWriter;
import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManager;
import org.branofen.xing.mydoggy.ContentManagerListener;
import org.branofen.xing.mydoggy.ContentManagerUI;
import org.branofen.xing.mydoggy.ContentUI;
import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.DockedTypeDescriptor;
import org.branofen.xing.mydoggy.FloatingLiveTypeDescriptor;
import org.branofen.xing.mydoggy.FloatingTypeDescriptor;
import org.branofen.xing.mydoggy.PersistenceDelegate;
import org.branofen.xing.mydoggy.SlidingTypeDescriptor;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowBar;
import org.branofen.xing.mydoggy.ToolWindowManager;
import org.branofen.xing.mydoggy.ToolWindowManagerDescriptor;
import org.branofen.xing.mydoggy.ToolWindowManagerListener;
import org.branofen.xing.mydoggy.ToolWindowTab;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.event.ContentManagerEvent;
import org.branofen.xing.mydoggy.event.ToolWindowManagerEvent;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.common.context.DefaultMutableContext;
import org.branofen.xing.mydoggy.plaf.persistence.xml.XMLPersistenceDelegate;
import org.branofen.xing.mydoggy.plaf.persistence.xml.XMLWriter;
import org.branofen.xing.mydoggy.plaf.persistence.xml.merge.MergePolicyApplier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XmlPersistenceDelegatePlus extends XMLPersistenceDelegate implements LayoutManager
{
	/**
	 * Layout elements keyed by tool window or content id, for ids that have no live window or
	 * content. The map is filled on unregister or removal and by the parsers for unknown ids,
	 * emptied one id at a time by loadLayout, and read by save. Tool windows and content share
	 * this key space, so a put under an id already present replaces the earlier element.
	 */
	private HashMap<String, Element> locations = new HashMap<>();
	/**
	 * Frame whose bounds and extended state go into the mainFrame element. When it is null, the
	 * frame writer writes nothing and the frame parser does nothing.
	 */
	private JFrame mainFrame;

	/**
	 * Creates a delegate without a main frame, so no mainFrame element is written or applied.
	 */
	public XmlPersistenceDelegatePlus(final MyDoggyToolWindowManager toolWindowManager)
	{
		this(toolWindowManager, null);
	}

	/**
	 * The listeners are registered and the master parser and writer replaced here, so every later
	 * save, apply and merge goes through the overridden parsers and writer below.
	 */
	public XmlPersistenceDelegatePlus(final MyDoggyToolWindowManager toolWindowManager, JFrame mainFrame)
	{
		super(toolWindowManager);
		this.mainFrame = mainFrame;

		// Register listener for windows manager
		toolWindowManager.addToolWindowManagerListener(new ToolWindowManagerListener()
		{
			// Reapplies any layout stored for this id, whether it came from an earlier unregister
			// or from a layout file read while the window was absent.
			public void toolWindowRegistered(ToolWindowManagerEvent event)
			{
				loadLayout(event.getToolWindow().getId());
			}

			// Snapshots the window's current state as it leaves. Registering the same id again
			// restores it, and save keeps writing it in the meantime.
			public void toolWindowUnregistered(ToolWindowManagerEvent event)
			{
				ToolWindow toolWindow = event.getToolWindow();
				Element element = getElement(toolWindow);
				locations.put(toolWindow.getId(), element);
			}

			public void toolWindowGroupAdded(ToolWindowManagerEvent event)
			{
			}

			public void toolWindowGroupRemoved(ToolWindowManagerEvent event)
			{
			}
		});

		ContentManagerListener contentManagerListener = new ContentManagerListener()
		{
			// ContentUI objects keyed by content id, stored on add and taken back out on removal.
			// The UI is read only at removal, so the detached bounds written are the ones it holds
			// at that moment.
			private HashMap<String, ContentUI> boundsCach = new HashMap<>();

			public void contentAdded(ContentManagerEvent event)
			{
				Content content = event.getContent();
				loadLayout(content.getId());

				// Cache latest bounds for floating content.
				boundsCach.put(content.getId(), content.getContentUI());
			}

			// Content for which no UI was stored, such as content added before this listener was
			// registered, gets a null UI. Its element then lacks the closeable, minimizable,
			// detachable, task bar and detachedBounds data.
			public void contentRemoved(ContentManagerEvent event)
			{
				Content content = event.getContent();
				Element element = getElement(content, boundsCach.remove(content.getId()));
				locations.put(content.getId(), element);
			}

			public void contentSelected(ContentManagerEvent event)
			{
			}
		};

		// Add content manager listener
		toolWindowManager.getContentManager().addContentManagerListener(contentManagerListener);

		// Change Master parser
		masterElementParser = new MasterElementParser()
		{
			// Tool window and content tags, singular and plural, all go to the local parsers,
			// which cache entries for unknown ids. The toolWindowBar tag loses its parser, in step
			// with the ToolWindowAnchor writer removed in ToolWindowManagerElementWriterPlus.
			protected void populateParserMap()
			{
				super.populateParserMap();
				elementParserMap.remove("toolWindowBar");
				elementParserMap.put("toolWindow", new ToolsElementParserPlus());
				elementParserMap.put("toolWindows", new ToolsElementParserPlus());
				elementParserMap.put("content", new ContentManagerElementParserPlus());
				elementParserMap.put("contents", new ContentManagerElementParserPlus());
				elementParserMap.put("contentManager", new ContentManagerElementParserPlus());
				elementParserMap.put("mainFrame", new JFrameElementParser());
			}
		};

		// Override element parser manager writer.
		masterElementWriter = new ToolWindowManagerElementWriterPlus(toolWindowManager);
	}

	/**
	 * Writes the layout to a file inside a transaction. Commit is reached only when saveLayout
	 * returns normally, and any failure is rethrown unchecked with its message.
	 */
	public void saveLayout(File file)
	{
		try (Transaction transaction = new Transaction();
			OutputStream stream = FileUtils.newBufferedOutputStream(file, transaction))
		{
			// save closes its writer when it finishes. The stream is therefore wrapped before
			// being handed over, and the try block closes the file stream itself after commit.
			saveLayout(new UncloseableOutputStream(stream));
			transaction.commit();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public void saveLayout(OutputStream outputStream)
	{
		save(outputStream);
	}

	/**
	 * Reads the layout from a file. The try block closes the stream, and any failure, including a
	 * parse error, is rethrown unchecked with its message.
	 */
	public void applyLayout(File file)
	{
		try (InputStream stream = FileUtils.newBufferedInputStream(file))
		{
			applyLayout(stream);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public void applyLayout(InputStream inputStream)
	{
		apply(inputStream);
	}

	/**
	 * Parses the whole stream into a DOM and hands the root element to the replaced master parser.
	 * The context carries the manager under both of its keys, the applier looked up for the given
	 * policy, and the main frame for the mainFrame parser. Every failure, from parser setup to
	 * applying the layout, is rethrown unchecked.
	 */
	public void merge(InputStream input, PersistenceDelegate.MergePolicy mergePolicy)
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
		// Empty strings allow no protocol for fetching external DTDs or schemas while parsing. The
		// JDK's own factory knows these attributes (the older Xerces on the class path refuses them).
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

		try
		{
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			Document document = documentBuilder.parse(input);

			DefaultMutableContext context = new DefaultMutableContext();
			context.put(ToolWindowManager.class, toolWindowManager);
			context.put(MyDoggyToolWindowManager.class, toolWindowManager);
			context.put(MergePolicyApplier.class, mergePolicyApplierMap.get(mergePolicy));
			context.put(JFrame.class, mainFrame);

			masterElementParser.parse(document.getDocumentElement(), context);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the full layout through an XML writer whose endElement is hooked. Just before
	 * toolWindows or contents closes, each cached entry with the matching tag is copied in as a
	 * sibling of the live entries. Cached entries come out in HashMap iteration order, which is
	 * not defined.
	 */
	public void save(OutputStream output)
	{
		try
		{
			XMLWriter xmlWriter = new XMLWriter(new OutputStreamWriter(output))
			{
				public void endElement(String s) throws SAXException
				{
					// The hook fires on every endElement with either name, whichever writer emits
					// it.
					if (s.equals("toolWindows"))
					{
						for (Element element : locations.values())
							if (element.getTagName().equals("toolWindow"))
								writeElement(this, element);
					}
					else if (s.equals("contents"))
					{
						for (Element element : locations.values())
							if (element.getTagName().equals("content"))
								writeElement(this, element);
					}
					super.endElement(s);
				}
			};
			// The context is null because ToolWindowManagerElementWriterPlus.write ignores it and
			// builds its own.
			masterElementWriter.write(xmlWriter, null);
			xmlWriter.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies a DOM element and its element descendants into the writer, depth first. Attributes
	 * carry no namespace or type, and text, comment and other non-element children are dropped.
	 * That is enough for the snapshots built below, which hold all their data in attributes and
	 * child elements.
	 */
	private static void writeElement(XMLWriter xmlWriter, Element element) throws SAXException
	{
		NamedNodeMap namedNodeMap = element.getAttributes();
		AttributesImpl attributes = new AttributesImpl();
		for (int i = 0; i < namedNodeMap.getLength(); i++)
		{
			Node node = namedNodeMap.item(i);
			// For an attribute node the text content is the attribute value.
			attributes.addAttribute(null, node.getNodeName(), null, null, node.getTextContent());
		}

		xmlWriter.startElement(element.getTagName(), attributes);
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node instanceof Element)
				writeElement(xmlWriter, (Element) node);
		}
		xmlWriter.endElement(element.getTagName());
	}

	/**
	 * Reapplies the element stored for key, if there is one, through the master parser with the
	 * reset merge policy and the same context keys merge uses.
	 */
	private void loadLayout(final String key)
	{
		Element element = locations.remove(key);

		// The entry has already left the map, so an element without a parent node is dropped for
		// good rather than kept for the next save.
		if (element == null || element.getParentNode() == null)
			return;

		DefaultMutableContext context = new DefaultMutableContext();
		context.put(JFrame.class, mainFrame);
		context.put(ToolWindowManager.class, toolWindowManager);
		context.put(MyDoggyToolWindowManager.class, toolWindowManager);
		context.put(MergePolicyApplier.class, mergePolicyApplierMap.get(PersistenceDelegate.MergePolicy.RESET));

		masterElementParser.parse(element, context);
	}

	/**
	 * Builds a "toolWindow" element from the live window, under a "toolWindows" parent so it has a
	 * parent node. Floating location and size are written only when the descriptor has them.
	 */
	private Element getElement(final ToolWindow window)
	{
		DocumentBuilderFactory documentBuilderFactory;

		// Here the builder only creates an empty document and nothing is parsed. The same access
		// settings as in merge are still applied.
		documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

		try
		{
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			Element toolWindowsElement = document.createElement("toolWindows");
			Element element = document.createElement("toolWindow");
			toolWindowsElement.appendChild(element);
			// Only these attributes are written, and the tool parser uses its defaults for the
			// rest. For example, a missing index reads as -1, so setIndex is skipped, and missing
			// autoHide and flashing both read as false.
			element.setAttribute("id", window.getId());
			element.setAttribute("available", String.valueOf(window.isAvailable()));
			element.setAttribute("visible", String.valueOf(window.isVisible()));
			element.setAttribute("active", String.valueOf(window.isActive()));
			element.setAttribute("anchor", String.valueOf(window.getAnchor()));
			element.setAttribute("type", String.valueOf(window.getType()));
			element.setAttribute("aggregateMode", String.valueOf(window.isAggregateMode()));
			element.setAttribute("maximized", String.valueOf(window.isMaximized()));

			Element descriptorsElement = document.createElement("descriptors");
			element.appendChild(descriptorsElement);

			DockedTypeDescriptor dockedTypeDescriptor = (DockedTypeDescriptor) window.getTypeDescriptor(ToolWindowType.DOCKED);
			Element dockedElement = document.createElement("docked");
			dockedElement.setAttribute("dockLength", String.valueOf(dockedTypeDescriptor.getDockLength()));
			dockedElement.setAttribute("minimumDockLength", String.valueOf(dockedTypeDescriptor.getMinimumDockLength()));
			dockedElement.setAttribute("autoHide", String.valueOf(dockedTypeDescriptor.isAutoHide()));
			descriptorsElement.appendChild(dockedElement);

			SlidingTypeDescriptor slidingTypeDescriptor = (SlidingTypeDescriptor) window.getTypeDescriptor(ToolWindowType.SLIDING);
			Element slidingElement = document.createElement("sliding");
			slidingElement.setAttribute("enabled", String.valueOf(slidingTypeDescriptor.isEnabled()));
			slidingElement.setAttribute("autoHide", String.valueOf(slidingTypeDescriptor.isAutoHide()));
			descriptorsElement.appendChild(slidingElement);

			FloatingTypeDescriptor floatingTypeDescriptor = (FloatingTypeDescriptor) window.getTypeDescriptor(ToolWindowType.FLOATING);
			Element floatingElement = document.createElement("floating");
			floatingElement.setAttribute("enabled", String.valueOf(floatingTypeDescriptor.isEnabled()));
			floatingElement.setAttribute("autoHide", String.valueOf(floatingTypeDescriptor.isAutoHide()));
			floatingElement.setAttribute("addToTaskBar", String.valueOf(floatingTypeDescriptor.isAddToTaskBar()));
			descriptorsElement.appendChild(floatingElement);

			// Location and size are optional children. When one is absent, the parser leaves that
			// part of the descriptor as it already is.
			Point location = floatingTypeDescriptor.getLocation();
			Dimension size = floatingTypeDescriptor.getSize();
			if (location != null)
			{
				Element locationElement = document.createElement("location");
				locationElement.setAttribute("x", String.valueOf(location.x));
				locationElement.setAttribute("y", String.valueOf(location.y));
				floatingElement.appendChild(locationElement);
			}
			if (size != null)
			{
				Element sizeElement = document.createElement("size");
				sizeElement.setAttribute("width", String.valueOf(size.width));
				sizeElement.setAttribute("height", String.valueOf(size.height));
				floatingElement.appendChild(sizeElement);
			}

			FloatingLiveTypeDescriptor floatingLiveTypeDescriptor = (FloatingLiveTypeDescriptor) window.getTypeDescriptor(ToolWindowType.FLOATING_LIVE);
			Element floatingLiveElement = document.createElement("floatingLive");
			floatingLiveElement.setAttribute("enabled", String.valueOf(floatingLiveTypeDescriptor.isEnabled()));
			floatingLiveElement.setAttribute("autoHide", String.valueOf(floatingLiveTypeDescriptor.isAutoHide()));
			descriptorsElement.appendChild(floatingLiveElement);

			location = floatingLiveTypeDescriptor.getLocation();
			size = floatingLiveTypeDescriptor.getSize();
			if (location != null)
			{
				Element locationElement = document.createElement("location");
				locationElement.setAttribute("x", String.valueOf(location.x));
				locationElement.setAttribute("y", String.valueOf(location.y));
				floatingLiveElement.appendChild(locationElement);
			}
			if (size != null)
			{
				Element sizeElement = document.createElement("size");
				sizeElement.setAttribute("width", String.valueOf(size.width));
				sizeElement.setAttribute("height", String.valueOf(size.height));
				floatingLiveElement.appendChild(sizeElement);
			}

			// Only tabs backed by a dockable delegator are recorded, by dockable id. No selected
			// state is written, so each restored tab comes back unselected.
			Element tabsElement = document.createElement("tabs");
			for (ToolWindowTab tab : window.getToolWindowTabs())
			{
				if (tab.getDockableDelegator() == null)
					continue;

				Dockable delegator = tab.getDockableDelegator();
				Element tabElement = document.createElement("tab");
				tabElement.setAttribute("dockableId", delegator.getId());
				tabElement.setAttribute("maximized", String.valueOf(tab.isMaximized()));
				tabElement.setAttribute("minimized", String.valueOf(tab.isMinimized()));
				tabElement.setAttribute("detached", String.valueOf(tab.isDetached()));
				tabsElement.appendChild(tabElement);
			}
			// With no recorded tab the tabs element is left out. The tool parser then removes
			// every delegated tab from the window instead of restoring any.
			if (tabsElement.getChildNodes().getLength() > 0)
				element.appendChild(tabsElement);

			// The returned element keeps its toolWindows parent, which loadLayout checks for.
			return element;
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Snapshot of one content entry, built under a contents parent like the tool window snapshot.
	 * Selected is always written as false, and a null contentUI leaves out the UI flags and
	 * detached bounds.
	 */
	private Element getElement(final Content content, final ContentUI contentUI)
	{
		DocumentBuilderFactory documentBuilderFactory;

		documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

		try
		{
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			Element contentsElement = document.createElement("contents");
			Element contentElement = document.createElement("content");
			contentsElement.appendChild(contentElement);

			contentElement.setAttribute("id", content.getId());
			contentElement.setAttribute("detached", String.valueOf(content.isDetached()));
			contentElement.setAttribute("enabled", String.valueOf(content.isEnabled()));
			contentElement.setAttribute("maximized", String.valueOf(content.isMaximized()));
			contentElement.setAttribute("minimized", String.valueOf(content.isMinimized()));
			contentElement.setAttribute("selected", String.valueOf(false));

			if (contentUI != null)
			{
				contentElement.setAttribute("closeable", String.valueOf(contentUI.isCloseable()));
				contentElement.setAttribute("minimizable", String.valueOf(contentUI.isMinimizable()));
				contentElement.setAttribute("detachable", String.valueOf(contentUI.isDetachable()));
				contentElement.setAttribute("addToTaskBarWhenDetached", String.valueOf(contentUI.isAddToTaskBarWhenDetached()));

				// Floating bounds
				Rectangle bounds = contentUI.getDetachedBounds();
				if (bounds != null)
				{
					Element boundsElement = document.createElement("detachedBounds");
					boundsElement.setAttribute("x", String.valueOf(bounds.x));
					boundsElement.setAttribute("y", String.valueOf(bounds.y));
					boundsElement.setAttribute("width", String.valueOf(bounds.width));
					boundsElement.setAttribute("height", String.valueOf(bounds.height));
					contentElement.appendChild(boundsElement);
				}
			}
			// The content element, not its wrapper, is returned and stored, so the save hook
			// matches it by its content tag.
			return contentElement;
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
	}


	private class ToolsElementParserPlus extends ToolsElementParser
	{
		/**
		 * Applies every toolWindow element found below the given element. Ids with no registered
		 * window are cached in locations and reapplied on registration. For the others, each
		 * descriptor child that is present is applied, with a default for every missing attribute.
		 * Then come the window type and flags, the tabs, the dock length notice and finally the
		 * four anchors.
		 */
		public boolean parse(Element element, Context context)
		{
			// The inherited applier field is set from the context on each call. A call from
			// loadLayout therefore uses the reset policy, and a call from merge uses the policy
			// its caller asked for.
			mergePolicyApplier = (MergePolicyApplier) context.get(MergePolicyApplier.class);

			NodeList toolElements = element.getElementsByTagName("toolWindow");
			int length = toolElements.getLength();
			for (int i = 0; i < length; i++)
			{
				Element toolElement = (Element) toolElements.item(i);
				ToolWindow toolWindow = ((ToolWindowManager) context.get(ToolWindowManager.class)).getToolWindow(toolElement.getAttribute("id"));
				if (toolWindow == null)
				{
					locations.put(toolElement.getAttribute("id"), toolElement);
					continue;
				}

				Element dockedElement = getElement(toolElement, "docked");
				if (dockedElement != null)
				{
					DockedTypeDescriptor typeDescriptor = (DockedTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.DOCKED);
					// Defaults apply per missing attribute. For example, a docked element without
					// dockLength gives 200, and one without minimumDockLength gives 100.
					typeDescriptor.setDockLength(getInteger(dockedElement, "dockLength", 200));
					typeDescriptor.setMinimumDockLength(getInteger(dockedElement, "minimumDockLength", 100));
					typeDescriptor.setPopupMenuEnabled(getBoolean(dockedElement, "popupMenuEnabled", true));
					typeDescriptor.setAnimating(getBoolean(dockedElement, "animating", true));
					typeDescriptor.setPreviewEnabled(getBoolean(dockedElement, "previewEnabled", true));
					typeDescriptor.setPreviewDelay(getInteger(dockedElement, "previewDelay", 0));
					typeDescriptor.setPreviewTransparentRatio(getFloat(dockedElement, "previewTransparentRatio", 0.7f));
					typeDescriptor.setHideRepresentativeButtonOnVisible(getBoolean(dockedElement, "hideRepresentativeButtonOnVisible", false));
					typeDescriptor.setAutoHide(getBoolean(dockedElement, "autoHide", false));
				}

				Element slidingElement = getElement(toolElement, "sliding");
				if (slidingElement != null)
				{
					SlidingTypeDescriptor typeDescriptor = (SlidingTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.SLIDING);
					typeDescriptor.setEnabled(getBoolean(slidingElement, "enabled", true));
					typeDescriptor.setTransparentDelay(getInteger(slidingElement, "transparentDelay", 0));
					typeDescriptor.setTransparentMode(getBoolean(slidingElement, "transparentMode", true));
					typeDescriptor.setTransparentRatio(getFloat(slidingElement, "transparentRatio", 0.7f));
					typeDescriptor.setAnimating(getBoolean(slidingElement, "animating", true));
					typeDescriptor.setIdVisibleOnTitleBar(getBoolean(slidingElement, "idVisibleOnTitleBar", true));
					typeDescriptor.setAutoHide(getBoolean(slidingElement, "autoHide", false));
				}

				Element floatingElement = getElement(toolElement, "floating");
				if (floatingElement != null)
				{
					FloatingTypeDescriptor typeDescriptor = (FloatingTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.FLOATING);
					typeDescriptor.setEnabled(getBoolean(floatingElement, "enabled", true));
					typeDescriptor.setTransparentDelay(getInteger(floatingElement, "transparentDelay", 0));
					typeDescriptor.setTransparentMode(getBoolean(floatingElement, "transparentMode", true));
					typeDescriptor.setTransparentRatio(getFloat(floatingElement, "transparentRatio", 0.7f));
					typeDescriptor.setModal(getBoolean(floatingElement, "modal", false));
					typeDescriptor.setAnimating(getBoolean(floatingElement, "animating", true));
					typeDescriptor.setIdVisibleOnTitleBar(getBoolean(floatingElement, "idVisibleOnTitleBar", true));
					typeDescriptor.setAutoHide(getBoolean(floatingElement, "autoHide", false));
					typeDescriptor.setAddToTaskBar(getBoolean(floatingElement, "addToTaskBar", false));

					Element locationElement = getElement(floatingElement, "location");
					if (locationElement != null)
						typeDescriptor.setLocation(getInteger(locationElement, "x", 0), getInteger(locationElement, "y", 0));
					Element sizeElement = getElement(floatingElement, "size");
					if (sizeElement != null)
						typeDescriptor.setSize(getInteger(sizeElement, "width", 100), getInteger(sizeElement, "height", 100));
				}

				Element floatingLiveElement = getElement(toolElement, "floatingLive");
				if (floatingLiveElement != null)
				{
					FloatingLiveTypeDescriptor typeDescriptor = (FloatingLiveTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.FLOATING_LIVE);
					typeDescriptor.setEnabled(getBoolean(floatingLiveElement, "enabled", true));
					typeDescriptor.setTransparentDelay(getInteger(floatingLiveElement, "transparentDelay", 0));
					typeDescriptor.setTransparentMode(getBoolean(floatingLiveElement, "transparentMode", true));
					typeDescriptor.setTransparentRatio(getFloat(floatingLiveElement, "transparentRatio", 0.7f));
					typeDescriptor.setAnimating(getBoolean(floatingLiveElement, "animating", true));
					typeDescriptor.setIdVisibleOnTitleBar(getBoolean(floatingLiveElement, "idVisibleOnTitleBar", true));
					typeDescriptor.setAutoHide(getBoolean(floatingLiveElement, "autoHide", false));

					Element locationElement = getElement(floatingLiveElement, "location");
					if (locationElement != null)
						typeDescriptor.setLocation(getInteger(locationElement, "x", 0), getInteger(locationElement, "y", 0));
					Element sizeElement = getElement(floatingLiveElement, "size");
					if (sizeElement != null)
						typeDescriptor.setSize(getInteger(sizeElement, "width", 100), getInteger(sizeElement, "height", 100));
				}

				// A missing or unknown type attribute makes valueOf throw
				// IllegalArgumentException. EXTERN is read but never set, so such a window keeps
				// its current type.
				ToolWindowType type = ToolWindowType.valueOf(toolElement.getAttribute("type"));
				if (type != ToolWindowType.EXTERN)
					toolWindow.setType(type);
				toolWindow.setVisible(getBoolean(toolElement, "visible", false));
				toolWindow.setAutoHide(getBoolean(toolElement, "autoHide", false));
				toolWindow.setAvailable(getBoolean(toolElement, "available", false));

				// -1 marks a missing index and leaves the window's index untouched.
				int index = getInteger(toolElement, "index", -1);
				if (index != -1)
					toolWindow.setIndex(index);

				toolWindow.setAggregateMode(getBoolean(toolElement, "aggregateMode", false));
				// The representative anchor button flag is not applied to FLOATING_FREE windows.
				if (toolWindow.getType() != ToolWindowType.FLOATING_FREE)
					toolWindow.setRepresentativeAnchorButtonVisible(getBoolean(toolElement, "representativeAnchorButtonVisible", true));

				toolWindow.setFlashing(getBoolean(toolElement, "flashing", false));

				Element tabsElement = getElement(toolElement, "tabs");
				if (tabsElement != null)
				{
					NodeList tabElements = tabsElement.getElementsByTagName("tab");
					// Delegated tabs whose dockable id appears among the stored tabs are removed
					// first, so the next loop can add them back in stored order. Delegated tabs
					// not listed in the element stay where they are.
					for (ToolWindowTab tab : toolWindow.getToolWindowTabs())
					{
						if (tab.getDockableDelegator() == null)
							continue;
						String dockableId = tab.getDockableDelegator().getId();

						int tabsLenght = tabElements.getLength();
						for (int a = 0; a < tabsLenght; a++)
						{
							if (dockableId.equals(((Element) tabElements.item(a)).getAttribute("dockableId")))
							{
								toolWindow.removeToolWindowTab(tab);
								break;
							}
						}
					}

					// Each restored tab is first set unselected and unmaximized. Only the last tab
					// marked maximized and the last one marked selected get their flag back after
					// all tabs are added. For example, if tabs A and B are both marked selected, B
					// ends up selected. Stored tabs whose dockable id the manager does not know
					// are skipped.
					ToolWindowTab selectedTab = null;
					ToolWindowTab maximizedTab = null;
					int tabsLenght = tabElements.getLength();
					for (int a = 0; a < tabsLenght; a++)
					{
						Element tabElement = (Element) tabElements.item(a);

						String toolTabID = tabElement.getAttribute("dockableId");
						boolean selected = getBoolean(tabElement, "selected", false);
						boolean maximized = getBoolean(tabElement, "maximized", false);
						Dockable dockable = ((ToolWindowManager) context.get(ToolWindowManager.class)).getDockable(toolTabID);
						if (dockable != null)
						{
							ToolWindowTab tab = toolWindow.addToolWindowTab(dockable);
							if (selected)
								selectedTab = tab;

							if (maximized)
								maximizedTab = tab;

							tab.setSelected(false);
							tab.setMaximized(false);
							tab.setCloseable(getBoolean(tabElement, "closeable", true));
							tab.setFlashing(getBoolean(tabElement, "flashing", false));
							tab.setMinimized(getBoolean(tabElement, "minimized", false));
						}
					}
					// Maximizing is applied before selecting.
					if (maximizedTab != null)
						maximizedTab.setMaximized(true);
					if (selectedTab != null)
						selectedTab.setSelected(true);
				}
				else
				{
					// With no tabs element, every tab with a dockable delegator is removed, and
					// tabs without one stay.
					for (ToolWindowTab tab : toolWindow.getToolWindowTabs())
					{
						if (tab.getDockableDelegator() == null)
							continue;

						toolWindow.removeToolWindowTab(tab);
					}
				}

				// Notify the tool window bar of the dock length of a visible docked window.
				if (toolWindow.isVisible() && toolWindow.getType() == ToolWindowType.DOCKED)
				{
					// The bar receives a dockLength change from 0 to the current length, and only
					// if it is a PropertyChangeListener. Bars of any other type get no notice.
					ToolWindowBar toolWindowBar = ((ToolWindowManager) context.get(ToolWindowManager.class)).getToolWindowBar(toolWindow.getAnchor());
					DockedTypeDescriptor currentDockedTypeDescriptor = (DockedTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.DOCKED);

					PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(toolWindow, "dockLength", 0, currentDockedTypeDescriptor.getDockLength());

					if (toolWindowBar instanceof PropertyChangeListener)
						((PropertyChangeListener) toolWindowBar).propertyChange(propertyChangeEvent);
				}
			}

			// You need to apply the anchor in order.
			apply(context, toolElements, ToolWindowAnchor.LEFT);
			apply(context, toolElements, ToolWindowAnchor.BOTTOM);
			apply(context, toolElements, ToolWindowAnchor.RIGHT);
			apply(context, toolElements, ToolWindowAnchor.TOP);

			return false;
		}
	}

	private class ContentManagerElementParserPlus extends ContentManagerElementParser
	{

		/**
		 * Prepares the content elements in place before the inherited parser handles the whole
		 * element. Ids with no content yet are cached. Known ids get addToTaskBarWhenDetached set
		 * to true when it is missing, and on Linux they lose their detached bounds when not
		 * detached. Cached elements stay in the document that super.parse receives.
		 */
		public boolean parse(Element element, Context context)
		{
			NodeList contents = element.getElementsByTagName("content");

			ContentManager contentManager = ((ToolWindowManager) context.get(ToolWindowManager.class)).getContentManager();

			int length = contents.getLength();
			for (int i = 0; i < length; i++)
			{
				Element contentElement = (Element) contents.item(i);
				String id = contentElement.getAttribute("id");

				if (contentManager.getContent(id) == null)
				{
					// Cache element for now.
					locations.put(id, contentElement);
				}
				else
				{
					// The attribute is added to the DOM so that the inherited parser finds true
					// for entries that lack it.
					if (!contentElement.hasAttribute("addToTaskBarWhenDetached"))
					{
						contentElement.setAttribute("addToTaskBarWhenDetached", "true");
					}

					boolean detached = getBoolean(contentElement, "detached", false);

					// On Linux, drop the stored detached bounds of content that is not detached.
					if (SystemUtils.IS_LINUX && !detached)
					{
						// Only the first detachedBounds found below the content element is
						// removed.
						NodeList nodes = contentElement.getElementsByTagName("detachedBounds");
						if (nodes.getLength() > 0)
							contentElement.removeChild(nodes.item(0));
					}
				}
			}

			return super.parse(element, context);
		}
	}

	private class JFrameElementWriter implements ElementWriter<XMLWriter>
	{
		/**
		 * Writes a mainFrame element with a detachedBounds child for the frame bounds and an
		 * extendedState child for the raw extended state value. Without a frame in the context,
		 * nothing is written.
		 */
		public void write(XMLWriter xmlWriter, Context context)
		{
			try
			{
				// This local hides the outer field. Its value comes from the context, which
				// ToolWindowManagerElementWriterPlus fills from that field.
				JFrame mainFrame = (JFrame) context.get(JFrame.class);

				if (mainFrame == null)
					return;

				xmlWriter.startElement("mainFrame");

				// Frame bounds
				Rectangle bounds = mainFrame.getBounds();
				if (bounds != null)
				{
					AttributesImpl attributes = new AttributesImpl();
					attributes.addAttribute(null, "x", null, null, String.valueOf(bounds.x));
					attributes.addAttribute(null, "y", null, null, String.valueOf(bounds.y));
					attributes.addAttribute(null, "width", null, null, String.valueOf(bounds.width));
					attributes.addAttribute(null, "height", null, null, String.valueOf(bounds.height));
					xmlWriter.dataElement("detachedBounds", attributes);
				}

				AttributesImpl attributes = new AttributesImpl();
				attributes.addAttribute(null, "state", null, null, String.valueOf(mainFrame.getExtendedState()));
				xmlWriter.dataElement("extendedState", attributes);

				xmlWriter.endElement("mainFrame");
			}
			catch (SAXException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	private class JFrameElementParser extends ElementParserAdapter
	{
		/**
		 * Reads the first detachedBounds and extendedState found below the element and applies
		 * them to the frame from the context; without a frame nothing happens. Missing bounds
		 * attributes default to x and y 100, width 1000 and height 800. A missing state defaults
		 * to -1, which leaves the extended state untouched. The method always returns true.
		 */
		public boolean parse(final Element element, final Context context)
		{
			final JFrame mainFrame = (JFrame) context.get(JFrame.class);
			if (mainFrame != null)
			{
				Rectangle bounds = null;

				NodeList detachedBoundsNode = element.getElementsByTagName("detachedBounds");
				if (detachedBoundsNode.getLength() > 0)
				{
					Element detachedBounds = (Element) detachedBoundsNode.item(0);

					int y = getInteger(detachedBounds, "y", 100);
					int x = getInteger(detachedBounds, "x", 100);
					int width = getInteger(detachedBounds, "width", 1000);
					int height = getInteger(detachedBounds, "height", 800);

					bounds = new Rectangle(x, y, width, height);
				}

				NodeList extendedStateNodeList = element.getElementsByTagName("extendedState");
				int extendedState = -1;
				if (extendedStateNodeList.getLength() > 0)
					extendedState = getInteger((Element) extendedStateNodeList.item(0), "state", -1);

				final Rectangle finalBounds = bounds;
				// Bounds are skipped for a frame stored as maximized in both directions. A stored
				// JFrame.MAXIMIZED_BOTH only maximizes the frame, while a stored normal state of 0
				// sets the bounds and then the state.
				if (finalBounds != null && extendedState != JFrame.MAXIMIZED_BOTH)
				{
					// On Linux the bounds are applied later on the event queue.
					if (SystemUtils.IS_LINUX)
						EventQueue.invokeLater(() -> mainFrame.setBounds(finalBounds));
					else
						mainFrame.setBounds(bounds);
				}

				// On Linux the deferred setBounds runs after this call, so there the state is set
				// before the bounds.
				if (extendedState != -1)
				{
					mainFrame.setExtendedState(extendedState);
				}
			}

			return true;
		}

	}

	/**
	 * Top-level writer that adds a JFrame writer to its map and removes the ToolWindowAnchor
	 * writer. Its write method fixes the order inside the mydoggy root: toolWindows, the manager
	 * descriptor, contentManagerUI, the content manager entry, then mainFrame.
	 */
	public class ToolWindowManagerElementWriterPlus extends ToolWindowManagerElementWriter
	{
		public ToolWindowManagerElementWriterPlus(final ToolWindowManager toolWindowManager)
		{
			super(toolWindowManager);
		}

		protected void populateWriterMap()
		{
			super.populateWriterMap();
			elementWriterMap.remove(ToolWindowAnchor.class);
			elementWriterMap.put(JFrame.class, new JFrameElementWriter());
		}

		@Override
		public void write(XMLWriter xmlWriterParam, Context context)
		{
			try
			{
				// The incoming context is ignored and a fresh one is built. Each element writer
				// reads what it needs from it, and the ToolWindow entry is replaced on every pass
				// of the loop.
				MutableContext currentContext = new DefaultMutableContext();
				currentContext.put(ToolWindowManager.class, manager);

				xmlWriterParam.startDocument();

				AttributesImpl attributes = new AttributesImpl();
				attributes.addAttribute(null, "version", null, null, "1.4.2");
				attributes.addAttribute(null, "contentManagerEnabled", null, null, String.valueOf(manager.getContentManager().isEnabled()));

				xmlWriterParam.startElement("mydoggy", attributes);

				// Closing this element fires the hook in save that appends the cached tool window
				// entries.
				xmlWriterParam.startElement("toolWindows");
				for (ToolWindow toolWindow : manager.getToolWindows())
				{
					currentContext.put(ToolWindow.class, toolWindow);
					getElementWriter(ToolWindow.class).write(xmlWriterParam, currentContext);
				}
				xmlWriterParam.endElement("toolWindows");

				currentContext.put(ToolWindowManagerDescriptor.class, manager.getToolWindowManagerDescriptor());
				getElementWriter(ToolWindowManagerDescriptor.class).write(xmlWriterParam, currentContext);

				currentContext.put(ContentManager.class, manager.getContentManager());
				currentContext.put(ContentManagerUI.class, manager.getContentManager().getContentManagerUI());
				ContentManager contentManager = manager.getContentManager();

				xmlWriterParam.startElement("contentManagerUI");
				// The writer is chosen by the runtime class of the content manager UI, not by its
				// interface.
				getElementWriter(contentManager.getContentManagerUI().getClass()).write(xmlWriterParam, currentContext);
				xmlWriterParam.endElement("contentManagerUI");

				getElementWriter(ContentManager.class).write(xmlWriterParam, currentContext);

				// The outer frame field goes into the context here. When it is null, the frame
				// writer returns without writing anything.
				currentContext.put(JFrame.class, mainFrame);
				getElementWriter(JFrame.class).write(xmlWriterParam, currentContext);

				xmlWriterParam.endElement("mydoggy");
				xmlWriterParam.endDocument();
				xmlWriterParam.flush();
			}
			catch (SAXException e)
			{
				throw new RuntimeException(e);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}
