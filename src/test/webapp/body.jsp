<%@ taglib uri="urn:privaza:xml:tags" prefix="x" %>
<x:xslt><x:setParameter name="title" value="Books">Books</x:setParameter></x:xslt>
