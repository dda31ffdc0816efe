package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Requests a password reset for a mobile number and returns the service reply as text.
 */
public class ResetPwd {
    // SOAP action for the request
    public final String  SOAP_ACTION          =   "http://tempuri.org/ResetPwd";
    // method name to be requested
    public final String  OPERATION_NAME       =   "ResetPwd";
    // name space for the WSDL
    public final String  WSDL_TARGET_NAMESPACE =   "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS= ServiceUrl.url;

    public String Call(String mobile) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_Mobile = new PropertyInfo();
        // Names must match the service parameters exactly.
        m_Mobile.setName("strMobile");
        m_Mobile.setValue(mobile);
        m_Mobile.setType(String.class);
        request.addProperty(m_Mobile);

        PropertyInfo m_Type = new PropertyInfo();
        m_Type.setName("strType");
        // The type is always SLVG, the same value LoginUser and ValidatePhoneNumber send.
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

        Object  resultCheck;
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // f)Get the response

            resultCheck = envelope.getResponse();
        }catch(Exception exception) {
            // Failures are returned, not thrown, as 9999 followed by the exception text, the same
            // form ChangePwd uses.
            resultCheck = "9999"+exception.toString();
        }
        // Either outcome is logged before it is returned.
        Log.d("SMPLOG", "Server Response is :" + resultCheck.toString());
        return resultCheck.toString();


    }
}
