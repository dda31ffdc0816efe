// Stand-in for the ksoap2-android library, which is not served by any reachable registry.
package org.ksoap2.serialization;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/** Writes a SoapObject as a SOAP 1.1 request and reads the reply's result. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: parameters are qualified in the operation's namespace, as ASP.NET services bind them. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The request document. */
    public String toXml() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        // With dotNet the operation's namespace is the default one, so the children inherit it;
        // otherwise a prefix qualifies the operation alone.
        String tag = dotNet ? op.name : "n0:" + op.name;
        b.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(op.namespace)).append("\">");
        for (PropertyInfo p : op.properties) {
            b.append('<').append(p.name).append('>');
            if (p.value != null) b.append(escape(String.valueOf(p.value)));
            b.append("</").append(p.name).append('>');
        }
        return b.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads a reply into bodyIn; throws when it is not a SOAP envelope. */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder db = f.newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
        Element env = db.parse(in).getDocumentElement();
        Element body = env != null && "Envelope".equals(env.getLocalName()) ? child(env, "Body") : null;
        if (body == null) throw new java.io.IOException("Reply is not a SOAP envelope");
        Element first = child(body, null);
        if (first != null && ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Element text = child(first, "faultstring");
            bodyIn = new SoapFault(text == null ? "" : text.getTextContent());
        } else {
            bodyIn = first;
        }
    }

    /** The result: the text of the first child element of the reply's operation element. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (bodyIn == null) throw new SoapFault("No reply read");
        Element result = child((Element) bodyIn, null);
        return result == null ? "" : result.getTextContent();
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
