package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls GetSLVG for one mbus ID and returns the service reply as text.
 */
public class GetSlvg {

    // SOAP action for the request
    public final String SOAP_ACTION = "http://tempuri.org/GetSLVG";

    // method name to be requested
    public final String OPERATION_NAME = "GetSLVG";

    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

    // URL of the web service
    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call(String mbus_Id) {
        // Marks entry, so a missing response line in the log shows the call never finished.
        Log.d("SMPLOG", "Entered in GetSlvg.java");
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_mbus_Id = new PropertyInfo();
        // The name must match the service parameter exactly, and the value is sent unchanged.
        m_mbus_Id.setName("strMbusId");
        m_mbus_Id.setValue(mbus_Id);
        m_mbus_Id.setType(String.class);
        request.addProperty(m_mbus_Id);

        // c) Create envelope, set version and set request as outgoing message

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
            // Failures come back as the exception text instead of being thrown.
            resultCheck = exception.toString();
        }
        Log.d("SMPLOG", "Response after fetching data : " + resultCheck.toString());
        return resultCheck.toString();

    }
}
