package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls GetRefresh for one salvage ID and returns the service reply as text.
 */
public class GetRefresh {

    // SOAP action for the request
    public final String  SOAP_ACTION          =   "http://tempuri.org/GetRefresh";
    // method name to be requested
    public final String  OPERATION_NAME       =   "GetRefresh";
    // name space for the WSDL
    public final String  WSDL_TARGET_NAMESPACE =   "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS= ServiceUrl.url;

    public  String Call(String slvg_id) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_SlvgId = new PropertyInfo();
        // Unlike most calls here, the key is strSlvgId, not strMbusId, and the name must match the
        // service exactly.
        m_SlvgId.setName("strSlvgId");
        m_SlvgId.setValue(slvg_id);
        m_SlvgId.setType(String.class);
        request.addProperty(m_SlvgId);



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
        }catch(Exception exception) {
            // Failures come back as the exception text instead of being thrown.
            resultCheck = exception.toString();
        }
        // Either outcome, reply or exception text, is logged before it is returned.
        Log.d("SMPLOG", "Response after fetching data : " + resultCheck.toString());
        return resultCheck.toString();
    }
}
