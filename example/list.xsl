<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="book.xsl"/>
	<xsl:output method="xml" omit-xml-declaration="yes"/>
	<xsl:param name="title" select="'Books'"/>
	<xsl:param name="note" select="'A list.'"/>
	<xsl:template match="/books">
		<div><h1><xsl:value-of select="$title"/></h1><p><xsl:value-of select="$note"/></p><ul><xsl:apply-templates select="book"/></ul></div>
	</xsl:template>
</xsl:stylesheet>
