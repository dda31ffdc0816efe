package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends a mobile number to UserValidate and returns the service reply as text.
 */
public class ValidatePhoneNumber {


    // SOAP action for the request

    public  final String  SOAP_ACTION   =   "http://tempuri.org/UserValidate";

    // method name to be requested

    public final String  OPERATION_NAME   =   "UserValidate";

    // name space for the WSDL

    public final String  WSDL_TARGET_NAMESPACE =   "http://tempuri.org/";


    // URL of the web service

    public final String SOAP_ADDRESS= ServiceUrl.url;



    public String Call(String phoneNumber) {

        // a) Create request envelope with method name & namespace

        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);



        // b) Add the properties to the request object

        PropertyInfo m_Mobile = new PropertyInfo();

        // The name must match the service parameter exactly.
        m_Mobile.setName("strMobile");

        m_Mobile.setValue(phoneNumber);

        m_Mobile.setType(String.class);

        request.addProperty(m_Mobile);



        // Service type

        PropertyInfo m_Type = new PropertyInfo();

        m_Type.setName("strType");

        // The type is always SLVG, the same value LoginUser and ResetPwd send.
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

            // Logged only on success, together with the number that was checked.
            Log.d("SMPLOG", "received is : "+phoneNumber+" Response from validation received "+resultCheck.toString());

        }catch(Exception exception) {

            // Failures come back as the exception text instead of being thrown, so the caller
            // always receives a string.
            resultCheck = exception.toString();

        }
        return resultCheck.toString();
    }

}
