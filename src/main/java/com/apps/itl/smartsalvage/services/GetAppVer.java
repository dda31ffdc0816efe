package com.apps.itl.smartsalvage.services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Asks the service for the value stored under the fixed key SL_APP_VER and returns it as text.
 */
public class GetAppVer {
    // SOAP action for the request
    public final String SOAP_ACTION = "http://tempuri.org/GetAppVer";
    // method name to be requested
    public final String OPERATION_NAME = "GetAppVer";
    // name space for the WSDL
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS = ServiceUrl.url;

    public String Call() {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object
        PropertyInfo m_CnfmCode = new PropertyInfo();
        // The service reads the key from strCnfmCode, so the name must match exactly.
        m_CnfmCode.setName("strCnfmCode");
        m_CnfmCode.setValue("SL_APP_VER");
        m_CnfmCode.setType(String.class);
        request.addProperty(m_CnfmCode);


        // c) Create envelope, set version and set request as outgoing object

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // This flag makes ksoap2 write the request in the form an ASP.NET service binds.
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
            // Failures are returned, not thrown, as 9999 followed by the exception text.
            resultCheck = "9999" + exception.toString();
        }
        return resultCheck.toString();
    }

}
