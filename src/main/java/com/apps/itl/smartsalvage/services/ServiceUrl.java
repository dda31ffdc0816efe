/*
 * Holds the single endpoint address that the SOAP client classes here copy into SOAP_ADDRESS.
 */
package com.apps.itl.smartsalvage.services;

public class ServiceUrl {
    /**
     * Not final, so reassigning it only affects clients constructed afterwards.
     */
    public static String url = "https://soap-service.example:97/wsAppSrvs.asmx";
}
