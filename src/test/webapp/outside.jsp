<%@ taglib uri="urn:privaza:xml:tags" prefix="x" %>
<x:setParameter name="title" value="Books"/>
