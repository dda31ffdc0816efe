package com.apps.itl.smartsalvage.services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls GetIAUS with one mbus ID and returns the service reply as text.
 */
public class GetIAUS {
    public final String SOAP_ACTION = "http://tempuri.org/GetIAUS";
    // method name to be requested
    public final String OPERATION_NAME = "GetIAUS";
    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call(String mbusId) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_mbus_Id = new PropertyInfo();
        // The name must match the service parameter exactly, and the value is sent unchanged.
        m_mbus_Id.setName("strMbusId");
        m_mbus_Id.setValue(mbusId);
        m_mbus_Id.setType(String.class);
        request.addProperty(m_mbus_Id);


        // c) Create envelope, set version and set request as outgoing object

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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

            resultCheck = envelope.getResponse();

        } catch (Exception exception) {
            // Failures come back as the exception text instead of being thrown, so the caller
            // always receives a string.
            resultCheck = exception.toString();
        }
        return resultCheck.toString();
    }


}
