// Stand-in for the ksoap2-android library, which is not served by any reachable registry.
// Only what this app's services use is here.
package org.ksoap2;

/** A SOAP 1.1 envelope: holds the outgoing body and, after a call, the parsed reply. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The object to send in Body. */
    public Object bodyOut;
    /** The reply's first Body element (an org.w3c.dom.Element), or the SoapFault it held. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
