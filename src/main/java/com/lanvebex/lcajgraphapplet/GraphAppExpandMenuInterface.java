package com.lanvebex.lcajgraphapplet;

import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

/**
 * Relationships of the graph's nodes, as served by the servlet.
 */
public interface GraphAppExpandMenuInterface {
    AppletXmlNode getObjectLinks(String id);

    boolean expandObject(String portalID, String id, String refs);

    boolean refreshObject(String portalID, String id);
}
