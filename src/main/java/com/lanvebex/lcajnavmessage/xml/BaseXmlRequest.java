/*
 * Builds the Request element for a named operation and turns each data entry into Param children,
 * so the servlet gets flat name/value pairs. getName reads the Name attribute back, and
 * processRequest uses it to pick the handler callback.
 */
package com.lanvebex.lcajnavmessage.xml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A request: &lt;Request Name="..."&gt; holding a &lt;Param Name="..."&gt; for each data entry; a
 * String[] value gives one Param per element.
 */
public class BaseXmlRequest extends BaseXmlMessage {

    public BaseXmlRequest(String name) {
        this(name, null);
    }

    public BaseXmlRequest(String name, Hashtable data) {
        super(new AppletXmlNode("Request"));
        _node.setAttr("Name", name);
        // A null table is treated as empty, so only the Name attribute is set.
        Enumeration keys = (data == null) ? new Hashtable().keys() : data.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object value = data.get(key);
            // Object arrays are flattened, so key Id with {"A","B"} gives two Param elements named
            // Id. A null value becomes the text "null".
            Object values[] = (value instanceof Object[]) ? (Object[]) value : new Object[] { value };
            for (int i = 0; i < values.length; i++) {
                AppletXmlNode param = new AppletXmlNode("Param");
                param.setAttr("Name", key);
                param.setContent(String.valueOf(values[i]));
                _node.addChild(param);
            }
        }
    }

    public String getName() {
        return _node.getAttr("Name", null);
    }
}
