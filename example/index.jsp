<%@ taglib uri="urn:privaza:xml:tags" prefix="x" %>
<html><body>
<x:xslt xml="/books.xml" stylesheet="/list.xsl">
	<x:setParameter name="title" value="My books"/>
	<x:setParameter name="note">Two books from the shelf.</x:setParameter>
	<x:setOutputParameter name="indent">yes</x:setOutputParameter>
	<x:setAttribute name="indent-number">2</x:setAttribute>
</x:xslt>
<p><a href="xslt/books.xml">books.xml as its list</a> | <a href="xslt/books.xml?media=table">as a table</a></p>
</body></html>
