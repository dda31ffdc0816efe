package com.apps.itl.smartsalvage.services;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registers a user (mode ADD), verifies an OTP (mode OTP) or edits a profile (mode EDIT) through
 * RegisterUser and returns the service reply as text.
 */
public class RegisterUser {
    // SOAP action for the request
    public final String  SOAP_ACTION          =   "http://tempuri.org/RegisterUser";
    // method name to be requested
    public final String  OPERATION_NAME       =   "RegisterUser";
    // name space for the WSDL
    public final String  WSDL_TARGET_NAMESPACE =   "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS= ServiceUrl.url;

    // The service's parameter names, in the order Call takes its arguments.
    private static final String[] NAMES = {"strMobile", "strName", "strEmail", "strCity", "strArea",
            "strStreet", "strBuilding", "strFloor", "strPassword", "strType", "strMode", "strOtp"};

    public String Call(String mobile, String name, String email, String city, String area,
                       String street, String building, String floor, String password,
                       String type, String mode, String otp) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        // b) Add the properties to the request object, one per argument in order
        String[] values = {mobile, name, email, city, area, street, building, floor, password,
                type, mode, otp};
        for (int i = 0; i < NAMES.length; i++) {
            PropertyInfo property = new PropertyInfo();
            property.setName(NAMES[i]);
            property.setValue(values[i]);
            property.setType(String.class);
            request.addProperty(property);
        }
        // The password and the OTP stay out of the log.
        Log.d("SMPLOG", "Values passed : " + mobile + " / " + name + " / " + mode);

        // c) Create envelope, set version and set request as outgoing object
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
        Log.d("SMPLOG", "ServerResponse is :" + resultCheck.toString());
        return resultCheck.toString();
    }
}
