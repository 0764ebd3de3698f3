<?xml version="1.0" encoding="UTF-8"?>
<helpset version="2.0">
  <title>Klient REP - nápověda</title>
  <maps>
    <homeID>top</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Obsah</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
