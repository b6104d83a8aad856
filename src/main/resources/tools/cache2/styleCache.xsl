<?xml version="1.0" encoding="UTF-8"?>
<!-- The cache page: status, the list form, and the items or the collisions. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:param name="status"/>
<xsl:param name="param"/>
<xsl:template match="/">
<html><body>
<h1>Cache</h1>
<xsl:for-each select="$status/hds[size]">
<p>hit <xsl:value-of select="hitPercent"/>%, <xsl:value-of select="count"/> of <xsl:value-of select="size"/> items match, <xsl:value-of select="status"/></p>
</xsl:for-each>
<form>
match <input name="match" value="{$param/hds/match}"/>
max <input name="max" value="{$param/hds/max}"/>
sort by <select name="sortby"><option>id</option><option>idRev</option><option>cost</option><option>costRev</option><option>hits</option><option>hitsRev</option></select>
<input type="submit" value="list"/>
</form>
<p><a href="?action2=clear&amp;match=&amp;max=20&amp;sortby=id">clear</a>
<xsl:if test="$status/hds/showCollisions"><xsl:text> </xsl:text><a href="?action2=collisions">collisions</a></xsl:if></p>
<table>
<tr><th>id</th><th>cost</th><th>hits</th></tr>
<xsl:for-each select="/hds/item">
<tr><td><a href="?view={hash}"><xsl:value-of select="id"/></a></td><td><xsl:value-of select="cost"/></td><td><xsl:value-of select="hits"/></td></tr>
</xsl:for-each>
</table>
<xsl:for-each select="$status/hds/collisions/c">
<p>hash <xsl:value-of select="hash"/>:<xsl:for-each select="id"><xsl:text> </xsl:text><xsl:value-of select="."/></xsl:for-each></p>
</xsl:for-each>
</body></html>
</xsl:template>
</xsl:stylesheet>
