// Stand-in for the WebLogic application server: runs a folder as the root web
// application in embedded Tomcat with JSP, every request wrapped in a
// ServletRequestImpl as WebLogic hands it to the tags.
package weblogic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.scan.StandardJarScanner;

import weblogic.servlet.internal.ServletRequestImpl;

public class Launcher {

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start(args.length > 0 ? args[0] : "example", args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		tomcat.getServer().await();
	}

	/**
	 * Starts the folder on the port (0 for a free one) of 127.0.0.1; the port
	 * it got is getConnector().getLocalPort().
	 */
	public static Tomcat start(String folder, int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		// a new work folder, so that no JSP class of an earlier run is used again
		tomcat.setBaseDir(Files.createTempDirectory("xslt-tags").toString());
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "127.0.0.1");

		Context context = tomcat.addWebapp("", new File(folder).getAbsolutePath());
		context.setParentClassLoader(Launcher.class.getClassLoader());
		// the tag library descriptor lies in target/classes, a folder
		((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);

		FilterDef def = new FilterDef();
		def.setFilterName("weblogic");
		def.setFilter(new Filter() {
			public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
				chain.doFilter(new ServletRequestImpl((HttpServletRequest) request), response);
			}
		});
		context.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName("weblogic");
		map.addURLPattern("/*");
		context.addFilterMap(map);

		tomcat.start();
		System.out.println("Serving " + folder + " at http://localhost:" + tomcat.getConnector().getLocalPort() + "/");
		return tomcat;
	}
}
