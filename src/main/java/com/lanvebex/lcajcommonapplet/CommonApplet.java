/*
 * Hosts an applet whose behaviour lives in a separate logic object. init loads the class named by
 * the AppLogicClass parameter, creates it with its no-argument constructor and passes itself in.
 * start, stop and destroy are forwarded to that object only when the creation succeeded. The
 * applet also holds a replaceable NLS table with /P1 substitution, a table of named objects and
 * resource lookup through its class loader. Static helpers post a request's XML to a servlet, then
 * turn the answer into a response or hand it to a handler.
 */
package com.lanvebex.lcajcommonapplet;

import com.lanvebex.lcajnavmessage.ProcessMessageIF;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;
import com.lanvebex.lcajnavmessage.xml.BaseXmlRequest;
import com.lanvebex.lcajnavmessage.xml.BaseXmlResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JApplet;

/**
 * The applet that the host starts. It creates the logic class named by the AppLogicClass
 * parameter, keeps the NLS texts and named properties, and sends requests to the servlet.
 */
public class CommonApplet extends JApplet {

    /**
     * Set by each init, so it refers to the applet initialised most recently. Being static, it is
     * shared by every applet whose class comes from the same class loader.
     */
    private static CommonApplet _currentInstance;

    protected CommonAppLogicIF _logic;
    protected Properties       _nls   = new Properties();
    protected Hashtable        _props = new Hashtable();

    public static CommonApplet getCurrentInstance() {
        return _currentInstance;
    }

    public void init() {
        _currentInstance = this;
        try {
            // Any failure in creating the logic is caught below and only printed: a missing
            // parameter, an unknown class, no public no-argument constructor, or a class that does
            // not implement CommonAppLogicIF. _logic then stays null and the life-cycle calls do
            // nothing. A failure inside the logic's own init leaves _logic set.
            _logic = (CommonAppLogicIF) Class.forName(getParameter("AppLogicClass")).newInstance();
            _logic.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (_logic != null) _logic.onStart();
    }

    public void stop() {
        if (_logic != null) _logic.onStop();
    }

    public void destroy() {
        if (_logic != null) _logic.onDestroy();
    }

    // NLS messages

    public void setNlsMessages(Properties nls) {
        _nls = nls;
    }

    public String getNls(String key) {
        return _nls.getProperty(key);
    }

    public String getNls(String key, int value) {
        return getNls(key, "" + value);
    }

    /**
     * The message with /P1 replaced by the value; null for an unknown key.
     */
    public String getNls(String key, String value) {
        String message = getNls(key);
        // String.replace swaps every /P1, not only the first: "Found /P1 of /P1" with "3" becomes
        // "Found 3 of 3".
        return (message == null) ? null : message.replace("/P1", value);
    }

    // Named properties

    public void setProperty(String key, Object value) {
        // Hashtable refuses null values, so null means removal; getProperty then returns null both
        // for a removed key and a key never set.
        if (value == null) {
            _props.remove(key);
        } else {
            _props.put(key, value);
        }
    }

    public Object getProperty(String key) {
        return _props.get(key);
    }

    // Resources

    public URL getResource(String path) {
        return getClass().getClassLoader().getResource(path);
    }

    public ImageIcon getIcon(String path) {
        URL url = getResource(path);
        return (url == null) ? null : new ImageIcon(url);
    }

    public URL getResourceURI() {
        return getCodeBase();
    }

    public void refreshAppletFrame() {
        validate();
        repaint();
    }

    // Servlet requests

    /**
     * Posts the request's XML to servletURI?parms; the answer's stream, or null without a servlet
     * URI or when the call fails.
     */
    public static InputStream sendReceive(String servletURI, String parms, BaseXmlRequest request) {
        if (servletURI == null || servletURI.length() == 0) {
            return null;
        }
        try {
            // The parms are appended after "?" as they are, with no encoding applied.
            HttpURLConnection conn = (HttpURLConnection) new URL(servletURI + "?" + parms).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // The whole request is written as UTF-8 bytes and the stream closed before the answer
            // is read; getInputStream then completes the POST and waits for the response.
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            return conn.getInputStream();
        } catch (Exception e) {
            // Any failure is only logged with the request's name, including an HTTP error status
            // that makes getInputStream throw; the caller just sees null.
            System.err.println("sendReceive(" + request.getName() + "): " + e);
            return null;
        }
    }

    public static BaseXmlResponse sendReceiveXml(String servletURI, String parms, BaseXmlRequest request) {
        InputStream in = sendReceive(servletURI, parms, request);
        // A null stream from the send and an answer that does not parse both end in a null
        // response.
        AppletXmlNode node = (in == null) ? null : AppletXmlNode.createNode(in);
        return (node == null) ? null : new BaseXmlResponse(node);
    }

    public static boolean sendReceiveAndProcess(String servletURI, String parms, BaseXmlRequest request,
                                                ProcessMessageIF handler) {
        BaseXmlResponse response = sendReceiveXml(servletURI, parms, request);
        // The handler is called only when a response arrived, and its result is then returned;
        // otherwise the result is false.
        return (response != null) && handler.processMessage(response);
    }
}
