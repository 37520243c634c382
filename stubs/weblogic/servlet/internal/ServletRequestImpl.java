// Stand-in for WebLogic's request class: wraps the container's request and
// reads files of the web application for the xslt tag.
package weblogic.servlet.internal;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ServletRequestImpl extends HttpServletRequestWrapper {

	public ServletRequestImpl(HttpServletRequest request) {
		super(request);
	}

	/**
	 * The bytes of a file of the web application. The parser hands on expanded
	 * ids such as file:/WEB-INF/x.dtd, so only the path part of the URI counts.
	 */
	public byte[] getContent(String uri) throws ServletException, IOException {
		InputStream in = null;
		if (uri != null) {
			String path;
			try {
				path = new URI(uri).getPath();
			} catch (URISyntaxException use) {
				path = uri;
			}
			in = getServletContext().getResourceAsStream(path);
		}
		if (in == null) {
			throw new FileNotFoundException("No such file in the web application: " + uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
