/*
 * Callback that receives a parsed XML message and reports success as a boolean.
 */
package com.lanvebex.lcajnavmessage;

import com.lanvebex.lcajnavmessage.xml.BaseXmlMessage;

public interface ProcessMessageIF {
    boolean processMessage(BaseXmlMessage message);
}
