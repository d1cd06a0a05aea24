package com.lanvebex.lcajnavmessage.xml;

import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * A request or response exchanged with the servlet, held as its XML element.
 */
public abstract class BaseXmlMessage {

    protected AppletXmlNode _node;

    protected BaseXmlMessage(AppletXmlNode node) {
        _node = node;
    }

    public AppletXmlNode getNode() {
        return _node;
    }

    public String toString() {
        return _node.toString();
    }

    /**
     * Calls the handler's callback_[Name] for the request; returns the request when it succeeded,
     * else null.
     */
    public static BaseXmlRequest processRequest(BaseXmlRequest request, Object handler) {
        return callback(handler, request.getName(), request.getNode()) ? request : null;
    }

    /**
     * Calls the handler's callback_[Tag] for each event element of the response; true when every
     * callback succeeded.
     */
    public static boolean processResponse(BaseXmlResponse response, Object handler) {
        boolean result = true;
        Enumeration events = response.getNode().getChildren();
        while (events.hasMoreElements()) {
            AppletXmlNode event = (AppletXmlNode) events.nextElement();
            result = callback(handler, event.getTag(), event) && result;
        }
        return result;
    }

    private static boolean callback(Object handler, String name, AppletXmlNode node) {
        try {
            Method method = handler.getClass().getMethod("callback_" + name, new Class[] { AppletXmlNode.class });
            return Boolean.TRUE.equals(method.invoke(handler, new Object[] { node }));
        } catch (NoSuchMethodException e) {
            System.err.println("No callback for event: " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
