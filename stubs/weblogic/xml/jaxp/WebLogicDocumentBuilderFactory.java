// Stand-in for WebLogic's parser factory: hands on to the JDK's own.
package weblogic.xml.jaxp;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class WebLogicDocumentBuilderFactory extends DocumentBuilderFactory {

	private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		// Only namespace awareness reaches the JDK factory, so settings such as validating are
		// ignored here, unlike in a full JAXP factory.
		factory.setNamespaceAware(isNamespaceAware());
		return factory.newDocumentBuilder();
	}

	public void setAttribute(String name, Object value) {
		factory.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return factory.getAttribute(name);
	}

	public void setFeature(String name, boolean value) throws ParserConfigurationException {
		factory.setFeature(name, value);
	}

	public boolean getFeature(String name) throws ParserConfigurationException {
		return factory.getFeature(name);
	}
}
