// Stands in for the applet's servlet, which cannot be had: a small HTTP server that answers the
// applet's XML requests from stubs/graphdata.xml, and serves the JNLP and the applet jar.
package stubs;

import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GraphServer implements HttpHandler {

    /** The Name of every request received, in order. */
    public Vector requests = new Vector();

    private HttpServer    _server;
    private File          _dir;       // where SaveGraph and GraphReport files go
    private AppletXmlNode _data;
    private Vector        _objects;   // the data's Objects, less deleted ones
    private Vector        _rels;      // the data's Relationships, less those of deleted objects

    public GraphServer(int port, File dir) throws IOException {
        _dir = dir;
        _data = AppletXmlNode.createNode(GraphServer.class.getResourceAsStream("graphdata.xml"));
        _objects = _data.getChildren("Object");
        _rels = _data.getChildren("Relationship");
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        GraphServer server = new GraphServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                                             new File(System.getProperty("graphserver.dir", ".")));
        server.start();
        System.out.println("http://localhost:" + server.getPort() + "/graph.jnlp");
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public String servletURI() {
        return "http://localhost:" + getPort() + "/servlet";
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/graph.jnlp")) {
                String jnlp = new String(GraphServer.class.getResourceAsStream("graph.jnlp").readAllBytes(), "UTF-8");
                reply(ex, 200, "application/x-java-jnlp-file", jnlp.replace("@PORT@", "" + getPort()).getBytes("UTF-8"));
            } else if (path.equals("/lcajgraphapplet.jar")) {
                File jar = new File(GraphServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                if (jar.isFile() && jar.getName().endsWith(".jar")) {
                    FileInputStream in = new FileInputStream(jar);
                    reply(ex, 200, "application/java-archive", in.readAllBytes());
                    in.close();
                } else {
                    reply(ex, 404, "text/plain", "Not built as a jar".getBytes("UTF-8"));
                }
            } else if (path.equals("/servlet")) {
                AppletXmlNode request = AppletXmlNode.createNode(ex.getRequestBody());
                AppletXmlNode response = answer(request, query(ex.getRequestURI().getRawQuery()));
                reply(ex, 200, "text/xml; charset=UTF-8", response.toString(true, false, "").getBytes("UTF-8"));
            } else {
                reply(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(body);
        out.close();
    }

    private static Hashtable query(String raw) throws IOException {
        Hashtable query = new Hashtable();
        StringTokenizer pairs = new StringTokenizer(raw == null ? "" : raw, "&");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private AppletXmlNode answer(AppletXmlNode request, Hashtable query) throws IOException {
        String name = request.getAttr("Name", "");
        String widget = String.valueOf(query.get("WidgetID"));
        String uid = param(request, "PortalUID", "");
        String nodeID = param(request, "NodeID", "*");
        AppletXmlNode response = new AppletXmlNode("Response");
        requests.addElement(name);
        System.out.println("GraphServer: " + name);

        if (name.equals("Initialize")) {
            response.addChild(_data.getChildNode("NlsMessages"));
            Vector sheets = _data.getChildren("Stylesheets", "GraphType", String.valueOf(query.get("GraphType")));
            if (sheets.isEmpty()) sheets = _data.getChildren("Stylesheets", "GraphType", "*");
            addAll(event(response, "SetStylesheets"), ((AppletXmlNode) sheets.firstElement()).getChildren("Stylesheet"));
        } else if (name.equals("GetEvents")) {
            File saved = new File(_dir, "SaveGraph-" + widget + ".xml");
            if (saved.isFile()) {
                FileInputStream in = new FileInputStream(saved);
                event(response, "LoadXmlData").addChild(AppletXmlNode.createNode(in));
                in.close();
            } else {
                AppletXmlNode tree = event(response, "ObjectTree");
                AppletXmlNode data = event(tree, "InstanceData");
                for (int i = 0; i < _objects.size(); i++) {
                    AppletXmlNode obj = (AppletXmlNode) _objects.elementAt(i);
                    if (obj.attrIs("Root", "true")) {
                        data.addChild(instance(obj, obj.getAttr("PortalUID", null)));
                        tree.addChild(structure(obj, obj.getAttr("PortalUID", null)));
                    }
                }
            }
        } else if (name.equals("GetGraphCommands")) {
            response.addChild(_data.getChildNode("GraphCommands"));
        } else if (name.equals("GetObjectLinks")) {
            // The relationship types this object has, else every type.
            AppletXmlNode links = event(response, "ObjectLinks");
            Vector types = _data.getChildren("RelType");
            for (int pass = 0; pass < 2 && links.getChildCount("LinkType") == 0; pass++) {
                for (int i = 0; i < types.size(); i++) {
                    AppletXmlNode type = (AppletXmlNode) types.elementAt(i);
                    if (pass == 1 || !relsFrom(uid, type.getAttr("Name", "")).isEmpty()) {
                        AppletXmlNode link = event(links, "LinkType");
                        link.setAttr("Alias", type.getAttr("Alias", null));
                        link.setContent(type.getAttr("Name", null));
                        if (type.getAttr("Flags", null) != null) link.setAttr("Flags", type.getAttr("Flags", null));
                    }
                }
            }
        } else if (name.equals("ExpandObject")) {
            AppletXmlNode tree = event(response, "ObjectTree");
            AppletXmlNode data = event(tree, "InstanceData");
            Vector rels = relsFrom(uid, param(request, "Relationships", ""));
            for (int i = 0; i < rels.size(); i++) {
                AppletXmlNode rel = (AppletXmlNode) rels.elementAt(i);
                String relName = rel.getAttr("Name", null);
                String childUID = rel.getAttr("To", null);
                AppletXmlNode child = find(childUID);
                data.addChild(instance(child, nodeID + "/" + childUID));
                AppletXmlNode link = event(tree, "Link");
                link.setAttr("From", nodeID);
                link.setAttr("NodeID", nodeID + "/" + relName + "/" + childUID);
                link.setAttr("Name", relName);
                link.setAttr("Alias", ((AppletXmlNode) _data.getChildren("RelType", "Name", relName).firstElement()).getAttr("Alias", relName));
                link.addChild(structure(child, nodeID + "/" + childUID));
            }
        } else if (name.equals("RefreshObject")) {
            AppletXmlNode data = event(event(response, "ObjectList"), "InstanceData");
            AppletXmlNode obj = find(uid);
            if (obj != null) {
                data.addChild(instance(obj, nodeID));
            } else {
                AppletXmlNode gone = event(data, "Object");
                gone.setAttr("PortalUID", uid);
                gone.setAttr("NodeID", nodeID);
                gone.setAttr("Invalid", "true");
            }
        } else if (name.equals("GetObjectCommands")) {
            response.addChild(_data.getChildNode("ObjectCommands"));
        } else if (name.equals("ExecuteCommand")) {
            AppletXmlNode command = item(_data.getChildNode("ObjectCommands"), param(request, "CommandID", ""));
            AppletXmlNode reload = event(response, "ReloadNodes");
            Vector uids = request.getChildren("Param", "Name", "PortalUID");
            for (int i = 0; i < uids.size(); i++) {
                String objUID = ((AppletXmlNode) uids.elementAt(i)).getContent();
                AppletXmlNode obj = find(objUID);
                if (obj != null && command != null) execute(command, obj, objUID);
                event(reload, "Object").setAttr("PortalUID", objUID);
            }
        } else if (name.equals("SaveGraph") || name.equals("GraphReport")) {
            FileOutputStream out = new FileOutputStream(new File(_dir, name + "-" + widget + ".xml"));
            out.write(param(request, "GraphXML", "").getBytes("UTF-8"));
            out.close();
        } else {
            System.out.println("GraphServer: unknown request " + name + ", answered empty");
        }
        return response;
    }

    /** Sets the command's Attribute to its Value on the object, or deletes it with its relationships. */
    private void execute(AppletXmlNode command, AppletXmlNode obj, String uid) {
        String attr = command.getAttr("Attribute", null);
        if (command.attrIs("Delete", "true")) {
            _objects.removeElement(obj);
            for (int i = _rels.size() - 1; i >= 0; i--) {
                AppletXmlNode rel = (AppletXmlNode) _rels.elementAt(i);
                if (rel.attrIs("From", uid) || rel.attrIs("To", uid)) _rels.removeElementAt(i);
            }
        } else if (attr != null) {
            Vector found = obj.getChildren("Attribute", "Alias", attr);
            AppletXmlNode attribute = found.isEmpty() ? event(obj, "Attribute") : (AppletXmlNode) found.firstElement();
            attribute.setAttr("Alias", attr);
            attribute.setContent(command.getAttr("Value", ""));
        }
    }

    private static String param(AppletXmlNode request, String name, String def) {
        Vector found = request.getChildren("Param", "Name", name);
        String value = found.isEmpty() ? null : ((AppletXmlNode) found.firstElement()).getContent();
        return value == null ? def : value;
    }

    /** Adds a new child element with this tag to the parent and returns it. */
    private static AppletXmlNode event(AppletXmlNode parent, String tag) {
        AppletXmlNode child = new AppletXmlNode(tag);
        parent.addChild(child);
        return child;
    }

    private static void addAll(AppletXmlNode parent, Vector children) {
        for (int i = 0; i < children.size(); i++) parent.addChild((AppletXmlNode) children.elementAt(i));
    }

    private AppletXmlNode find(String uid) {
        for (int i = 0; i < _objects.size(); i++) {
            AppletXmlNode obj = (AppletXmlNode) _objects.elementAt(i);
            if (obj.attrIs("PortalUID", uid)) return obj;
        }
        return null;
    }

    /** The item or menu with this ID, searched through nested menus. */
    private static AppletXmlNode item(AppletXmlNode menu, String id) {
        Enumeration children = menu.getChildren();
        while (children.hasMoreElements()) {
            AppletXmlNode child = (AppletXmlNode) children.nextElement();
            AppletXmlNode found = child.attrIs("ID", id) ? child : item(child, id);
            if (found != null) return found;
        }
        return null;
    }

    /** Relationships From uid named in the list: "Part_Of", "Part Of" or "[Part Of, Owner]". */
    private Vector relsFrom(String uid, String list) {
        Vector names = new Vector();
        StringTokenizer tokens = new StringTokenizer(list.replace('[', ',').replace(']', ','), ",");
        while (tokens.hasMoreTokens()) names.addElement(norm(tokens.nextToken()));
        Vector found = new Vector();
        for (int i = 0; i < _rels.size(); i++) {
            AppletXmlNode rel = (AppletXmlNode) _rels.elementAt(i);
            if (rel.attrIs("From", uid) && names.contains(norm(rel.getAttr("Name", "")))) found.addElement(rel);
        }
        return found;
    }

    private static String norm(String relName) {
        return relName.replace('_', ' ').trim();
    }

    /** The object's InstanceData: PortalUID, NodeID, Alias, Icon, Color and all its Attributes. */
    private static AppletXmlNode instance(AppletXmlNode obj, String nodeID) {
        AppletXmlNode inst = new AppletXmlNode("Object");
        inst.setAttr("PortalUID", obj.getAttr("PortalUID", null));
        inst.setAttr("NodeID", nodeID);
        String looks[] = { "Alias", "Icon", "Color" };
        for (int i = 0; i < looks.length; i++) {
            String value = obj.getAttr(looks[i], null);
            if (value != null) inst.setAttr(looks[i], value);
        }
        addAll(inst, obj.getChildren("Attribute"));
        return inst;
    }

    /** The object's place in the graph structure: NodeID, PortalUID, Type. */
    private static AppletXmlNode structure(AppletXmlNode obj, String nodeID) {
        AppletXmlNode node = new AppletXmlNode("Object");
        node.setAttr("NodeID", nodeID);
        node.setAttr("PortalUID", obj.getAttr("PortalUID", null));
        node.setAttr("Type", obj.getAttr("Type", null));
        return node;
    }
}
