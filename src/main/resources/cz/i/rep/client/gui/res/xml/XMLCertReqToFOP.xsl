<?xml version="1.0" encoding="UTF-8"?>
<!--
  Certificate request (the certreq XML that PrintUtils.printToPDF writes) as XSL-FO for FOP 0.20.5.
  Text runs between elements become paragraphs; title, space, textwithline (with hline), footnote,
  table (tabcol widths are proportions, row/@header, field) and newpage are laid out on A4.
  Font: DejaVuSans when <rep.root>/config/fop-config.xml registers it (Czech letters); otherwise
  FOP falls back to its built-in font.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format">

  <xsl:output method="xml" encoding="UTF-8" indent="no"/>

  <xsl:template match="/certreq">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-width="21cm" page-height="29.7cm"
            margin-top="1.5cm" margin-bottom="1.5cm" margin-left="2cm" margin-right="2cm">
          <fo:region-body margin-bottom="0.5cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:static-content flow-name="xsl-footnote-separator">
          <fo:block><fo:leader leader-pattern="rule" leader-length="4cm" rule-thickness="0.5pt"/></fo:block>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body" font-family="DejaVuSans, sans-serif" font-size="10pt" line-height="14pt">
          <xsl:apply-templates/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <!-- free text between the elements -->
  <xsl:template match="certreq/text()">
    <xsl:if test="normalize-space(.)">
      <fo:block><xsl:value-of select="normalize-space(.)"/></fo:block>
    </xsl:if>
  </xsl:template>

  <xsl:template match="title">
    <fo:block font-size="14pt" line-height="18pt" font-weight="bold" text-align="center">
      <xsl:value-of select="normalize-space(.)"/>
    </fo:block>
  </xsl:template>

  <xsl:template match="space">
    <fo:block line-height="{@value}" font-size="6pt">&#160;</fo:block>
  </xsl:template>

  <xsl:template match="newpage">
    <fo:block break-before="page"/>
  </xsl:template>

  <!-- a following footnote is anchored in this line, so FOP puts it at the foot of the page -->
  <xsl:template match="textwithline">
    <fo:block>
      <xsl:apply-templates/>
      <xsl:apply-templates select="following-sibling::*[1][self::footnote]" mode="note"/>
    </fo:block>
  </xsl:template>

  <xsl:template match="hline">
    <fo:leader leader-length="{@length}" rule-thickness="0.5pt">
      <xsl:attribute name="leader-pattern">
        <xsl:choose>
          <xsl:when test="@style='dots'">dots</xsl:when>
          <xsl:otherwise>rule</xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
    </fo:leader>
  </xsl:template>

  <xsl:template match="footnote"/>

  <xsl:template match="footnote" mode="note">
    <fo:footnote>
      <fo:inline/>
      <fo:footnote-body>
        <fo:block font-size="8pt" line-height="10pt"><xsl:value-of select="normalize-space(.)"/></fo:block>
      </fo:footnote-body>
    </fo:footnote>
  </xsl:template>

  <xsl:template match="table">
    <fo:table table-layout="fixed" width="100%">
      <xsl:for-each select="tabcol">
        <fo:table-column column-width="proportional-column-width({number(substring-before(@width, 'pt'))})"/>
      </xsl:for-each>
      <fo:table-body>
        <xsl:apply-templates select="row"/>
      </fo:table-body>
    </fo:table>
  </xsl:template>

  <xsl:template match="row">
    <fo:table-row>
      <xsl:apply-templates select="field"/>
    </fo:table-row>
  </xsl:template>

  <xsl:template match="field">
    <fo:table-cell padding="2pt">
      <xsl:if test="../../@border='true'">
        <xsl:attribute name="border-style">solid</xsl:attribute>
        <xsl:attribute name="border-width">0.5pt</xsl:attribute>
      </xsl:if>
      <fo:block>
        <xsl:if test="../@header='true'">
          <xsl:attribute name="font-weight">bold</xsl:attribute>
        </xsl:if>
        <xsl:apply-templates/>
      </fo:block>
    </fo:table-cell>
  </xsl:template>

</xsl:stylesheet>
