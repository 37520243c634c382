<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" omit-xml-declaration="yes"/>
	<xsl:template match="/books">
		<table><xsl:for-each select="book"><tr><td><xsl:value-of select="."/></td><td><xsl:value-of select="@author"/></td></tr></xsl:for-each></table>
	</xsl:template>
</xsl:stylesheet>
