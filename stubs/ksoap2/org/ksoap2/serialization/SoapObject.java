// Stand-in for the ksoap2-android library, which is not served by any reachable registry.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP operation: its element namespace and name, and its parameters in the order added. */
public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }
}
