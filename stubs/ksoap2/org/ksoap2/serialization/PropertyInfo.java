// Stand-in for the ksoap2-android library, which is not served by any reachable registry.
package org.ksoap2.serialization;

/** One named parameter of a SOAP request. The type is kept but values are written as text. */
public class PropertyInfo {
    public String name;
    public Object value;
    public Object type;

    public void setName(String name) { this.name = name; }
    public void setValue(Object value) { this.value = value; }
    public void setType(Object type) { this.type = type; }
}
