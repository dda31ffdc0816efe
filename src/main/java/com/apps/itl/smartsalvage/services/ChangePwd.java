package com.apps.itl.smartsalvage.services;

import android.util.Log;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.orm.query.Select;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends a password change for the first locally stored user to the web service and returns the
 * reply as text.
 */
public class ChangePwd {

    // SOAP action for the request
    public final String  SOAP_ACTION          =   "http://tempuri.org/ChangePwd";
    // method name to be requested
    public final String  OPERATION_NAME       =   "ChangePwd";
    // name space for the WSDL
    public final String  WSDL_TARGET_NAMESPACE =   "http://tempuri.org/";
    // URL of the web service
    public final String SOAP_ADDRESS= ServiceUrl.url;
    String Mode = "CHNG_PWD";

    public String Call(String mbus_password) {
        // a) Create request envelope with method name & namespace
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        // A CurrentUsers row must already exist, because its userID is read below without a check.
        CurrentUsers cur_users = Select.from(CurrentUsers.class).first();
        // b) Add the properties to the request object
        PropertyInfo m_UserId = new PropertyInfo();
        // Each name must match the service's parameter name exactly, or the server will not bind
        // the value.
        m_UserId.setName("strUserId");
        m_UserId.setValue(cur_users.userID);
        m_UserId.setType(String.class);
        request.addProperty(m_UserId);

        PropertyInfo m_Password = new PropertyInfo();
        m_Password.setName("strPwd");
        m_Password.setValue(mbus_password);
        m_Password.setType(String.class);
        request.addProperty(m_Password);

        PropertyInfo m_Mode = new PropertyInfo();
        m_Mode.setName("strMode");
        // Mode is always CHNG_PWD for this call.
        m_Mode.setValue(Mode);
        m_Mode.setType(String.class);
        request.addProperty(m_Mode);

        // The password is masked as ****, so only the user ID and the mode reach the log.
        Log.d("SMPLOG", "Values passed : "+cur_users.userID+" / "+"****"+" / "+ Mode);
        // c) Create envelope, set version and set request as outgoing object



        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // ASP.NET (.asmx) services expect namespace-qualified parameter elements, and this flag
        // makes ksoap2 write them that way.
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
