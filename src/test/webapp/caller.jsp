<%@ page import="java.io.*,privaza.xml.tags.XsltTag" %><%!
	InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	InputStream xsl(String mark) {
		return in("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
			+ "<xsl:template match='/'>" + mark + ":<xsl:value-of select='.'/>;</xsl:template></xsl:stylesheet>");
	}

	XsltTag tag(PageContext pageContext, String media) {
		XsltTag tag = new XsltTag();
		tag.setPageContext(pageContext);
		tag.setXmlInputStream(in("<a>doc</a>"));
		tag.setMedia(media);
		return tag;
	}
%><%
	XsltTag tag = tag(pageContext, null);
	tag.setXslInputStream(xsl("given"));
	tag.doStartTag();
	tag.doEndTag();

	tag = tag(pageContext, null);
	tag.setDefaultXslIs(xsl("default"));
	tag.doStartTag();
	tag.doEndTag();

	tag = tag(pageContext, "print");
	tag.putXslIs("print", xsl("stream"));
	tag.doStartTag();
	tag.doEndTag();

	tag = tag(pageContext, "screen");
	tag.putXslURI("screen", "/uri.xsl");
	tag.doStartTag();
	tag.doEndTag();
%>
