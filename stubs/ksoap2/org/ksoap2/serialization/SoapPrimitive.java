// Stand-in for the ksoap2-android library, which is not served by any reachable registry.
package org.ksoap2.serialization;

/** A reply value: toString() is the text of the result element. */
public class SoapPrimitive {
    public final String namespace;
    public final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() { return value; }
}
