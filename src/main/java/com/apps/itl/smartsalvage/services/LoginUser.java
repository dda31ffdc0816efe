package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends a mobile number and password to LoginUser and returns the service reply as text.
 */
public class LoginUser {
    // SOAP action for the request
    public final String SOAP_ACTION = "http://tempuri.org/LoginUser";
    // method name to be requested
    public final String OPERATION_NAME = "LoginUser";
    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    // URL of the web service

    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call(String mobile, String password) {
        // Logs the mobile number under the tag Phone before any request is built.
        Log.d("Phone", mobile);
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_Mobile = new PropertyInfo();
        // Names must match the service parameters exactly, and properties are written in the order
        // added.
        m_Mobile.setName("strMobile");
        m_Mobile.setValue(mobile);
        m_Mobile.setType(String.class);
        request.addProperty(m_Mobile);

        PropertyInfo m_Password = new PropertyInfo();
        m_Password.setName("strPassword");
        m_Password.setValue(password);
        m_Password.setType(String.class);
        request.addProperty(m_Password);

        PropertyInfo m_Type = new PropertyInfo();
        m_Type.setName("strType");
        // The type is always SLVG for this login.
        m_Type.setValue("SLVG");
        m_Type.setType(String.class);
        request.addProperty(m_Type);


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
            // Logged only on success, and the password never appears in it.
            Log.d("SMPLOG", "received is : " + mobile + " Response from validation received " + resultCheck.toString());
        } catch (Exception exception) {
            // Failures come back as the exception text instead of being thrown.
            resultCheck = exception.toString();
        }
        return resultCheck.toString();
    }

}
