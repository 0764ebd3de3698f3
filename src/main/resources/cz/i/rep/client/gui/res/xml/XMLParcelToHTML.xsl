<?xml version="1.0" encoding="UTF-8"?>
<!--
  System parcels (doručenka, potvrzení přístupu, podací lístek, pokyny, obálka) as HTML.
  The output is re-parsed as XML and walked by PrintUtils.printHTMLSystemParcel:
  html/body/table as direct children, tr directly under table, and every tr holding
  [text, td, text, td] with plain text in each td. MLDisplayPanel looks for the title in
  h3 (after at least one character) and for "font-size: 12px".
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes" indent="no"/>
  <xsl:strip-space elements="*"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:call-template name="title"/></title>
        <style type="text/css">body { font-family: sans-serif; font-size: 12px; } td { font-family: sans-serif; font-size: 12px; }</style>
      </head>
      <body>
        <xsl:text>&#10;</xsl:text>
        <h3><xsl:call-template name="title"/></h3>
        <xsl:text>&#10;</xsl:text>
        <table border="0" cellspacing="2" cellpadding="2">
          <xsl:apply-templates select="/*/@*"/>
          <xsl:apply-templates select="/*/*"/>
          <xsl:text>&#10;</xsl:text>
        </table>
        <xsl:text>&#10;</xsl:text>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="title">
    <xsl:choose>
      <xsl:when test="normalize-space(/*/*[local-name()='sdeleni'])">
        <xsl:value-of select="normalize-space(/*/*[local-name()='sdeleni'])"/>
      </xsl:when>
      <xsl:when test="local-name(/*)='envelope'">Obálka zásilky</xsl:when>
      <xsl:otherwise><xsl:value-of select="local-name(/*)"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- the title is shown in h3 only -->
  <xsl:template match="*[local-name()='sdeleni']"/>

  <!-- a named parameter: one row, the name as label -->
  <xsl:template match="*[local-name()='parametr' and @nazev]" priority="2">
    <xsl:call-template name="row">
      <xsl:with-param name="label" select="@nazev"/>
      <xsl:with-param name="value" select="."/>
    </xsl:call-template>
  </xsl:template>

  <!-- an element: a row for each attribute, then a row for its text or rows for its children -->
  <xsl:template match="*">
    <xsl:apply-templates select="@*"/>
    <xsl:choose>
      <xsl:when test="*">
        <xsl:apply-templates select="*"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="row">
          <xsl:with-param name="label"><xsl:call-template name="label"/></xsl:with-param>
          <xsl:with-param name="value" select="."/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="@*">
    <xsl:call-template name="row">
      <xsl:with-param name="label"><xsl:call-template name="label"/></xsl:with-param>
      <xsl:with-param name="value" select="."/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template name="row">
    <xsl:param name="label"/>
    <xsl:param name="value"/>
    <xsl:text>&#10;</xsl:text>
    <tr>
      <xsl:text>&#10;</xsl:text>
      <td valign="top"><xsl:value-of select="$label"/>:</td>
      <xsl:text>&#10;</xsl:text>
      <td valign="top">
        <xsl:choose>
          <xsl:when test="normalize-space($value)"><xsl:value-of select="normalize-space($value)"/></xsl:when>
          <xsl:otherwise>-</xsl:otherwise>
        </xsl:choose>
      </td>
      <xsl:text>&#10;</xsl:text>
    </tr>
  </xsl:template>

  <!-- Czech labels for the element and attribute names of the system parcels -->
  <xsl:template name="label">
    <xsl:variable name="n" select="local-name()"/>
    <xsl:choose>
      <xsl:when test="$n='repId' or $n='repID'">Číslo zásilky</xsl:when>
      <xsl:when test="$n='parentID'">Původní zásilka</xsl:when>
      <xsl:when test="$n='predmet' or $n='subj'">Předmět</xsl:when>
      <xsl:when test="$n='odesilatel' or $n='rpFrom'">Odesílatel</xsl:when>
      <xsl:when test="$n='prijemce'">Příjemce</xsl:when>
      <xsl:when test="$n='adresat' or $n='rpTo'">Adresát</xsl:when>
      <xsl:when test="$n='hash' or $n='bodyHash'">Otisk obsahu</xsl:when>
      <xsl:when test="$n='bodySize'">Velikost obsahu</xsl:when>
      <xsl:when test="$n='casVystaveni'">Čas vystavení</xsl:when>
      <xsl:when test="$n='casPodani'">Čas podání</xsl:when>
      <xsl:when test="$n='uzivatel'">Převzal</xsl:when>
      <xsl:when test="$n='prikazce'">Příkazce</xsl:when>
      <xsl:when test="$n='status'">Stav</xsl:when>
      <xsl:when test="$n='params'">Parametry</xsl:when>
      <xsl:when test="$n='repType'">Typ zásilky</xsl:when>
      <xsl:when test="$n='id'">Identifikátor</xsl:when>
      <xsl:otherwise><xsl:value-of select="$n"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

</xsl:stylesheet>
