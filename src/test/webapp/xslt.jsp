<%@ taglib uri="urn:privaza:xml:tags" prefix="x" %>
<x:xslt xml='<%= request.getParameter("xml") %>' stylesheet='<%= request.getParameter("xsl") %>' media='<%= request.getParameter("media") %>'/>
