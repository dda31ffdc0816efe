package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Places a bid through PlaceBid and returns the service reply as text.
 */
public class SendBid {
    // SOAP action for the request
    public final String SOAP_ACTION = "http://tempuri.org/PlaceBid";
    // method name to be requested
    public final String OPERATION_NAME = "PlaceBid";
    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call(String Amount, String CompId, String SlvgId, String userID) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_amount = new PropertyInfo();
        // The amount is sent as a string, exactly as the caller formatted it, and no parsing
        // happens here.
        m_amount.setName("strAmount");
        m_amount.setValue(Amount);
        m_amount.setType(String.class);
        request.addProperty(m_amount);

        PropertyInfo m_CompId = new PropertyInfo();
        m_CompId.setName("strCompId");
        m_CompId.setValue(CompId);
        m_CompId.setType(String.class);
        request.addProperty(m_CompId);

        PropertyInfo m_SlvgId = new PropertyInfo();
        // Names must match the service parameters exactly, and properties are written in the order
        // added.
        m_SlvgId.setName("strSlvgId");
        m_SlvgId.setValue(SlvgId);
        m_SlvgId.setType(String.class);
        request.addProperty(m_SlvgId);

        PropertyInfo m_userId = new PropertyInfo();
        // The user ID goes out under the name strUser, not strUserId as in ChangePwd.
        m_userId.setName("strUser");
        m_userId.setValue(userID);
        m_userId.setType(String.class);
        request.addProperty(m_userId);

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
