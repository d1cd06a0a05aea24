package com.lanvebex.lcajgraphapplet;

import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

import java.util.Hashtable;

/**
 * Object commands of the graph's nodes, as served by the servlet.
 */
public interface GraphAppCommandMenuInterface {
    AppletXmlNode getObjectCommands(String objectsID[]);

    boolean executeCommand(String objectsID[], String objectClass[], String commandLabel, Hashtable settings);
}
