package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends a company ID, an mbus ID and a caller-chosen mode to RequestBidAccess and returns the
 * reply as text.
 */
public class RequestBidAccess {
    public final String SOAP_ACTION = "http://tempuri.org/RequestBidAccess";
    // method name to be requested
    public final String OPERATION_NAME = "RequestBidAccess";
    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call(String strCompId, String strMbusId, String strMode) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_strCompId = new PropertyInfo();
        // Names must match the service parameters exactly, and properties are written in the order
        // added.
        m_strCompId.setName("strCompId");
        m_strCompId.setValue(strCompId);
        m_strCompId.setType(String.class);
        request.addProperty(m_strCompId);

        PropertyInfo m_strMbusId = new PropertyInfo();
        m_strMbusId.setName("strMbusId");
        m_strMbusId.setValue(strMbusId);
        m_strMbusId.setType(String.class);
        request.addProperty(m_strMbusId);

        PropertyInfo m_strMode = new PropertyInfo();
        m_strMode.setName("strMode");
        // The mode is passed through unchanged, and the service decides what values it accepts.
        m_strMode.setValue(strMode);
        m_strMode.setType(String.class);
        request.addProperty(m_strMode);
        // c) Create envelope, set version and set request as outgoing object

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The ASP.NET service needs this flag to bind the namespace-qualified parameters.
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
            // Logged only on success.
            Log.d("SMPLOG", "SendBid - Response from validation received " + resultCheck.toString());
        } catch (Exception exception) {
            // Failures come back as the exception text instead of being thrown.
            resultCheck = exception.toString();
        }
        return resultCheck.toString();
    }
}
