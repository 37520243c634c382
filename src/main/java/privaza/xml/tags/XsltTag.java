/*
 * Transforms an XML document with an XSLT stylesheet and writes the result to the page output.
 * doStartTag loads the XML, and any stylesheet named by attribute, as byte streams. During the
 * body, nested set tags fill the factory attribute, parameter and output property maps. doEndTag
 * parses the XML, reads its xml-stylesheet processing instructions to choose a stylesheet when
 * none was given, applies the maps and transforms. Per-use state is cleared in doEndTag's finally
 * block, while release clears tag attributes and the media-keyed stylesheet registrations.
 */
package privaza.xml.tags;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.xml.jaxp.WebLogicDocumentBuilderFactory;

public class XsltTag extends BodyTagSupport implements EntityResolver {

	private final static boolean verbose = false;
	private final static boolean debug = false;

	private static final String PROCESSOR = "weblogic.apache.xalan.xslt.XSLTProcessor";
	private static final String LIAISON = "weblogic.apache.xalan.xpath.xdom.XercesLiaison";


	/**
	 * URI of the XML document; when unset, the request path info is used instead.
	 */
	private String xml;
	private String media;
	private String stylesheet;
	/**
	 * URI the chosen stylesheet was loaded from; stays null when the stylesheet came from a
	 * supplied stream.
	 */
	private String stylesheetUri = null;

	private InputStream xmlis;
	private InputStream xslis;

	/**
	 * These three maps are created only when a nested set tag first stores into them, so null
	 * means none was set.
	 */
	private Map outputParameters;
	private Map parameters;
	private Map attributes;



	/**
	 * href of an xml-stylesheet instruction that has no media, or the value given through
	 * setDefault.
	 */
	private String defaultXslPage;
	/**
	 * Stream supplied through setDefaultXslIs; when no media is set it is preferred over
	 * defaultXslPage.
	 */
	private InputStream defaultXslIs;

	/**
	 * Media to href, filled from the document's processing instructions and replaced after every
	 * use.
	 */
	private Map pages = new HashMap();
	/**
	 * Media to stream (putXslIs) and media to URI (putXslURI); unlike pages, these survive between
	 * uses until release.
	 */
	private Map stylesheets = new HashMap();
	private Map stylesheetURIs = new HashMap();

	/**
	 * The buffered body is never copied to the output; only the side effects of the nested set
	 * tags matter.
	 */
	public int doAfterBody() throws JspException {

		return Tag.EVAL_PAGE;
	}

	public int doEndTag() throws JspException {
		ServletRequestImpl request = (ServletRequestImpl) pageContext.getRequest();


		try {

			// Null when neither the xml attribute nor the path info gave a URI and no stream was
			// supplied.
			if (xmlis == null) {
				throw new FileNotFoundException("Could not find appropriate xml file");
			}

			DocumentBuilderFactory factory = new WebLogicDocumentBuilderFactory();

			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Entity references in the document are loaded through resolveEntity.
			builder.setEntityResolver(this);

			Document sourceDoc = builder.parse(xmlis);

			// must get a stylesheet.
			String uri;
			// Must run before the lookup below, which reads defaultXslPage and pages.
			getPIs(sourceDoc);

			String media = getMedia();

			// Lookup order for media "print": an href from a media="print" instruction, then a
			// stream from putXslIs, then a URI from putXslURI. With no media, the default stream
			// wins over the default href.
			if (xslis == null) {
				if (media == null) {

					// ok, let's find the default.
					if (defaultXslIs != null) {
						xslis = defaultXslIs;
					}
					else {
						xslis = new ByteArrayInputStream(request.getContent(uri = getDefault()));
						stylesheetUri = uri;
					}

				}
				else {
					// there is a media specified, look it up.

					uri = getXslPage(media);

					if (uri != null) {
						xslis = new ByteArrayInputStream(request.getContent(uri));
						stylesheetUri = uri;
					}
					else {
						xslis = (InputStream) stylesheets.get(media);
						if (xslis == null) {
							uri = (String) stylesheetURIs.get(media);
							if (uri != null) {
								xslis = new ByteArrayInputStream(request.getContent(uri));
								stylesheetUri = uri;
							}
						}
					}

				}

				if (xslis == null) {
					throw new FileNotFoundException("Could not find appropriate xsl file");
				}

			}
			else {
				// A stylesheet from the stylesheet attribute or setXslInputStream cannot be
				// combined with media-based selection.
				if (media != null) {
					throw new JspException("Can not specify both stylesheet and media type");
				}

			}

			String systemId = null;

			if (stylesheetUri != null) {
				// Giving the transformer a system id lets it resolve relative hrefs in the
				// stylesheet, such as xsl:include, against the stylesheet's own location.
				systemId = pageContext.getServletContext().getResource(stylesheetUri).toString();
			}

			TransformerFactory tfactory = TransformerFactory.newInstance();
			// Factory attributes are set before newTransformer because they can affect how the
			// transformer is built.
			if (attributes != null) {
				for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
					String name = (String) i.next();
					tfactory.setAttribute(name, attributes.get(name));
				}
			}
			Transformer transformer = tfactory.newTransformer(new StreamSource(xslis, systemId));
			if (transformer == null) {
				throw new JspException("Transformer factory failed to create transformer");
			}
			if (parameters != null) {
				for (Iterator i = parameters.keySet().iterator(); i.hasNext();) {
					String name = (String) i.next();
					transformer.setParameter(name, parameters.get(name));
				}
			}
			if (outputParameters != null) {
				for (Iterator i = outputParameters.keySet().iterator(); i.hasNext();) {
					String name = (String) i.next();
					// The cast holds because the output parameter tag only stores String values.
					transformer.setOutputProperty(name, (String) outputParameters.get(name));
				}
			}

			transformer.transform(new DOMSource(sourceDoc), new StreamResult(pageContext.getOut()));
			return Tag.EVAL_PAGE;
		} catch (ParserConfigurationException pce) {
			throw new JspException("JAXP incorrectly configured, check the registry: " + pce);

		} catch (TransformerException te) {
			te.printStackTrace();
			throw new JspException("Error transforming document: " + te);
		} catch (FileNotFoundException fnfe) {
			throw new JspException("Could not find file: " + fnfe);
		} catch (IOException ioe) {
			throw new JspException("Problems chaining: " + ioe);
		} catch (ServletException se) {
			throw new JspException("Problems chaining: " + se);
		} catch (SAXException se) {
			throw new JspException("Could not parse XML properly: " + se);
		} finally {
			// nothing of this document, its stylesheet or the set tags reaches the next use of a pooled handler
			xmlis = null;
			// The tag attributes xml, media and stylesheet are kept, and so are defaultXslIs and
			// the putXsl registrations.
			xslis = null;
			stylesheetUri = null;
			defaultXslPage = null;
			pages = new HashMap();
			parameters = null;
			outputParameters = null;
			attributes = null;
		}

	}

	public int doStartTag() throws JspException {
		ServletRequestImpl request = (ServletRequestImpl) pageContext.getRequest();

		try {
			String uri;

			// The xml attribute takes precedence over the request path info.
			uri = (getXml() == null) ? request.getPathInfo() : getXml();


			if (uri != null) {
				xmlis = new ByteArrayInputStream(request.getContent(uri));
			}


			uri = getStylesheet();

			if (uri != null) {
				// A stylesheet loaded here makes xslis non-null, so doEndTag skips the
				// processing-instruction lookup.
				xslis = new ByteArrayInputStream(request.getContent(uri));
				stylesheetUri = uri;
			}


			// Buffered evaluation runs the nested set tags and captures the body, which doEndTag
			// then ignores.
			return BodyTagSupport.EVAL_BODY_BUFFERED;
		} catch (ServletException se) {
			throw new JspException("Problems chaining: " + se);
		} catch (IOException ioe) {
			throw new JspException("Problems chaining: " + ioe);
		}
	}


	Object getAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(name);
	}

	protected String getDefault() {
		return defaultXslPage;
	}

	public String getMedia() {
		return media;
	}

	Object getOutputParameter(String name) {
		if (outputParameters == null) {
			return null;
		}
		return outputParameters.get(name);
	}

	// look for <?xml-stylesheet type="text/xsl" href="...." media="..."?>
	protected void getPIs(Node doc)
	throws org.xml.sax.SAXException {
		// Only direct children of the document node are examined, so only top-level instructions
		// count. For example, type="text/xsl" href="p.xsl" media="print" adds print to p.xsl to
		// pages. A later instruction with the same media overwrites an earlier one.
		NodeList nl = doc.getChildNodes();
		int nChildren = nl.getLength();

		for (int i = 0; i < nChildren; i++) {

			Node child = nl.item(i);
			short nodeType = child.getNodeType();

			if (nodeType == Node.PROCESSING_INSTRUCTION_NODE) {
				ProcessingInstruction pi = (ProcessingInstruction) child;
				String target = pi.getTarget();
				String data = pi.getData();

				if (target.equals("xml-stylesheet")) {
					Map p = parse(data);
					if ("text/xsl".equals(p.get("type"))) {
						String href = (String) p.get("href");
						if (href != null) {
							String media = (String) p.get("media");
							if (media == null) {
								defaultXslPage = href;
							}
							else {
								pages.put(media, href);
							}
						}
						else {
							// An xml-stylesheet instruction that is text/xsl but has no href makes
							// the whole parse fail.
							throw new SAXException("Invalid data: " + data);
						}
					}
					else {
						// Any xml-stylesheet instruction whose type is not text/xsl is rejected,
						// not skipped.
						throw new SAXException("Invalid data: " + data);
					}


				}

			}

		}

	}

	Object getParameter(String name) {
		if (parameters == null) {
			return null;
		}
		return parameters.get(name);
	}

	public String getStylesheet() {
		return stylesheet;
	}

	public String getXml() {
		return xml;
	}

	protected String getXslPage(String media) {
		return (String) pages.get(media);
	}

	protected Map parse(String data) {
		Map pi = new HashMap();
		// Both quote characters act as delimiters, so tokens alternate between a key= segment and
		// a value. For example, type="text/xsl" href="a.xsl" yields the tokens type=, text/xsl, "
		// href=" and a.xsl, giving {type=text/xsl, href=a.xsl}. An odd token count makes the
		// second nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(data.trim(), "\"'");

		while (st.hasMoreTokens()) {
			String key = st.nextToken();
			String value = st.nextToken();
			// A key token without '=' gives indexOf -1, so substring throws.
			pi.put(key.substring(0, key.indexOf('=')).trim(), value.trim());
		}


		return pi;
	}

	/**
	 * associate an inputstream with a media element.
	 */
	public Object putXslIs(String key, InputStream is) {
		// Returns the stream previously registered for that media, or null.
		return stylesheets.put(key, is);
	}

	/**
	 * associates an URI with a media element. Returned object is the entry
	 * previously associated with the key.
	 */
	public Object putXslURI(String key, String uri) {
		return stylesheetURIs.put(key, uri);
	}

	public void release() {
		this.xml = null;
		this.media = null;
		this.stylesheet = null;

		this.xmlis = null;
		this.xslis = null;
		this.defaultXslPage = null;
		this.defaultXslIs = null;

		this.pages = new HashMap();
		this.stylesheets = new HashMap();
		this.stylesheetURIs = new HashMap();

	}

	/**
	 * Resolve entities by looking up the file in the web application.
	 */

	public InputSource resolveEntity(String publicId, String systemId)
	throws org.xml.sax.SAXException {
		try {
			ServletRequestImpl request = (ServletRequestImpl) pageContext.getRequest();
			// The system id is passed to the request unchanged, and a null result becomes a
			// SAXException.
			byte[] b = request.getContent(systemId);

			if (b != null) {
				return new InputSource(new ByteArrayInputStream(b));
			}
			else {
				throw new SAXException("Could not find resource: " + systemId);
			}

		} catch (IOException ioe) {
			throw new SAXException("Problem resolving entity: " + systemId + ", " + ioe);
		} catch (ServletException se) {
			throw new SAXException("Problem resolving entity: " + systemId + ", " + se);
		}
	}

	/**
	 * Called by the nested attribute tag; a repeated name overwrites the earlier value.
	 */
	void setAttribute(String name, Object value) {
		if (attributes == null) {
			attributes = new HashMap();
		}
		attributes.put(name, value);
	}

	protected void setDefault(String defaultXslPage) {
		// A document instruction without media replaces this value during doEndTag, and the
		// finally block clears it.
		this.defaultXslPage = defaultXslPage;
	}

	public void setDefaultXslIs(InputStream is) {
		this.defaultXslIs = is;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	/**
	 * Called by the nested output parameter tag; a repeated name overwrites the earlier value.
	 */
	void setOutputParameter(String name, Object value) {
		if (outputParameters == null) {
			outputParameters = new HashMap();
		}
		outputParameters.put(name, value);
	}

	/**
	 * Called by the nested parameter tag; a repeated name overwrites the earlier value.
	 */
	void setParameter(String name, Object value) {
		if (parameters == null) {
			parameters = new HashMap();
		}
		parameters.put(name, value);
	}

	public void setStylesheet(String xsl) {
		this.stylesheet = xsl;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public void setXmlInputStream(InputStream xmlStream) {
		// When doStartTag finds an xml attribute or path info, it replaces a stream set here.
		this.xmlis = xmlStream;
	}

	public void setXslInputStream(InputStream xslStream) {
		// When doStartTag finds a stylesheet attribute, it replaces a stream set here.
		this.xslis = xslStream;
	}
}
