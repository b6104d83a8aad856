<?xml version="1.0" encoding="UTF-8"?>
<!-- The config page: one field per config item, with its error beside it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/">
<html><body>
<h1>Kernel config</h1>
<form method="post">
<table>
<xsl:for-each select="/hds/config/item">
<tr><td><xsl:value-of select="name"/></td><td>
<xsl:choose>
<xsl:when test="name='dorvitor.debug'"><input type="checkbox" name="dorvitor.debug"><xsl:if test="value='true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input></xsl:when>
<xsl:otherwise><input name="{name}" value="{value}"/></xsl:otherwise>
</xsl:choose>
</td><td><xsl:value-of select="error"/></td></tr>
</xsl:for-each>
</table>
<input type="submit" value="save"/>
</form>
</body></html>
</xsl:template>
</xsl:stylesheet>
