<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns a graph event (ObjectTree, ObjectList, LoadGraph) into the SDM XML that the engine reads:
  one element per Object (named by its Type) and one Relationship element per Link, in document
  order, so an expand answer that starts with a Link gives a link first. Each node takes its alias,
  icon, color and focal attributes from the InstanceData Object of its PortalUID.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>

  <xsl:key name="instance" match="InstanceData/Object" use="@PortalUID"/>

  <xsl:template match="/*">
    <SDM>
      <xsl:apply-templates select="Object | Link"/>
    </SDM>
  </xsl:template>

  <xsl:template match="Object">
    <xsl:variable name="inst" select="key('instance', @PortalUID)[1]"/>
    <xsl:element name="{@Type}">
      <xsl:attribute name="id"><xsl:value-of select="@NodeID"/></xsl:attribute>
      <property name="portal_uid"><xsl:value-of select="@PortalUID"/></property>
      <property name="object_type"><xsl:value-of select="@Type"/></property>
      <xsl:for-each select="$inst/@Alias | $inst/@Icon | $inst/@Color">
        <property name="{translate(name(), 'AIC', 'aic')}"><xsl:value-of select="."/></property>
      </xsl:for-each>
      <xsl:for-each select="$inst/Attribute[@Focal = 'true']">
        <property name="{@Alias}"><xsl:value-of select="."/></property>
      </xsl:for-each>
    </xsl:element>
    <xsl:apply-templates select="Link"/>
  </xsl:template>

  <xsl:template match="Link">
    <Relationship id="{@NodeID}" islink="true" to="{Object/@NodeID}">
      <xsl:attribute name="from">
        <xsl:value-of select="@From | parent::Object/@NodeID"/>
      </xsl:attribute>
      <property name="name"><xsl:value-of select="@Name"/></property>
      <property name="alias"><xsl:value-of select="@Alias"/></property>
    </Relationship>
    <xsl:apply-templates select="Object"/>
  </xsl:template>
</xsl:stylesheet>
