<%@ taglib uri="urn:privaza:xml:tags" prefix="x" %>
<html><body>
<x:xslt media='<%= request.getParameter("media") %>'/>
</body></html>
