package com.apps.itl.smartsalvage.services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls GetSbidCount for one mbus ID and returns the service reply as text.
 */
public class GetCount {
    // SOAP action for the request
    public final String SOAP_ACTION = "http://tempuri.org/GetSbidCount";
    // method name to be requested
    public final String OPERATION_NAME = "GetSbidCount";
    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call(String mbusId) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_Mobile = new PropertyInfo();
        // The name must match the service parameter exactly, and the value is sent unchanged.
        m_Mobile.setName("strMbusId");
        m_Mobile.setValue(mbusId);
        m_Mobile.setType(String.class);
        request.addProperty(m_Mobile);


        // c) Create envelope, set version and set request as outgoing object
        int version = SoapEnvelope.VER11;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(version);
        // The ASP.NET service needs this flag to bind the namespace-qualified parameter.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // d) Create HTTP Transport
        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

        // e) Invoke the web service

        Object resultCheck;
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // f)Get the response

            resultCheck = (Object) envelope.getResponse();
        } catch (Exception exception) {
            // Failures are returned, not thrown, as 9999 followed by the exception text.
            resultCheck = "9999" + exception.toString();
        }
        return resultCheck.toString();
    }

}
