// Stand-in for the ksoap2-android library, which is not served by any reachable registry.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault sent back by the service; the message is its faultstring. */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
