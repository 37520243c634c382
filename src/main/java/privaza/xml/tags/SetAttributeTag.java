/*
 * Carries one name/value pair to the nearest enclosing XsltTag, which stores it as a transformer
 * factory attribute. The value comes from the value attribute or from the trimmed body text, but
 * not both.
 */
package privaza.xml.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class SetAttributeTag extends BodyTagSupport {


	private String name;
	private String value;

	public int doAfterBody() throws JspException {
		if (value != null) {
			throw new JspException("You cannot specify a value and have a body");
		}
		// Trimmed so the indentation and line breaks around a JSP body do not become part of the
		// value.
		value = getBodyContent().getString().trim();
		return Tag.EVAL_PAGE;
	}

	public int doEndTag() throws JspException {
		// this has to be in an xslt tag.

		XsltTag tag = 
			(XsltTag) TagSupport.findAncestorWithClass(this, XsltTag.class);

		// findAncestorWithClass walks the parent chain and gives null when no XsltTag encloses
		// this tag.
		if (tag == null) {
			throw new JspException("Cannot set values outside of an xslt tag");
		}

		tag.setAttribute(name, value);
		// Without this, a pooled handler reused with a body would still hold the old value, and
		// doAfterBody would throw.
		if (getBodyContent() != null) {
			// the body's value is for this use alone
			value = null;
		}

		return Tag.EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
