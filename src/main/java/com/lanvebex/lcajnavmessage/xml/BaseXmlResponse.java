package com.lanvebex.lcajnavmessage.xml;

/**
 * A response: &lt;Response&gt; whose child elements are events.
 */
public class BaseXmlResponse extends BaseXmlMessage {

    public BaseXmlResponse(AppletXmlNode node) {
        super(node);
    }
}
