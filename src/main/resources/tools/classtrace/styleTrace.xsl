<?xml version="1.0" encoding="UTF-8"?>
<!-- The class trace page: module and class, then how the class resolved. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:param name="param"/>
<xsl:param name="resolve"/>
<xsl:template match="/">
<html><body>
<h1>Class trace</h1>
<form>
<select name="module">
<xsl:for-each select="/hds/modules/module">
<option value="{hash}"><xsl:if test="hash=$param/hds/module"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="identifier"/>&#160;<xsl:value-of select="version"/></option>
</xsl:for-each>
</select>
class <input name="class" value="{$param/hds/class}"/>
<input type="submit" value="trace"/>
</form>
<table>
<xsl:for-each select="$resolve/hds/resolve/*">
<tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
</xsl:for-each>
</table>
</body></html>
</xsl:template>
</xsl:stylesheet>
