package com.selnonia.generic.myaccountlibrary;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAccountCrashlytics {
    
  /**
   * Last values found by UrlEncryption, shared across all calls.
   */
  private static String Min = null;
  private static String Esn;	
  private static String AccountNumber;
  
  /**
     * set Crashlytics event logs 
     * 
     * @param URI
     * @param MIN
     * @param ESN
     * @param ACCOUNT_NUMBER
     * @param statusCode
     * @param className
     * @param ResponseCode
     * @param ResponseDescription
     */
	public static void setEventLogs(String URI,String MIN,String ESN,String ACCOUNT_NUMBER,String statusCode,String className,String ResponseCode,String ResponseDescription) {
		
        Answers.getInstance().logCustom(new CustomEvent(URI)
        	    .putCustomAttribute("MIN", MIN)
        	    .putCustomAttribute("ESN", ESN)
        	    .putCustomAttribute("ACCOUNT_NUMBER", ACCOUNT_NUMBER)
            .putCustomAttribute("Request", className)
            .putCustomAttribute("StatusCode", statusCode)
        	    .putCustomAttribute("ResponseCode", ResponseCode)
        	    .putCustomAttribute("ResponseDescription", ResponseDescription)
        );
	}
	
	 /**
     * set String in Crashlytics log
     * 
     * @param key
     * @param value
     */
	public static void  setString(String key,String value) {
		Crashlytics.setString(key, value);
		
	}
	 /**
     * set exception in Crashlytics log
     * 
     * @param E
     */
	public static void  logException(Exception E) {
		Crashlytics.logException(E);
		
	}
	 /**
     * set log in Crashlytics
     * 
     * @param result
     */
	public static void log(String result) {
		Crashlytics.log(result);
		
	}
	 /**
     * 
     * @param Url
     * @return encrypted account number, ESN and MIN, followed by the URL with those values masked
     */
	public static List<String> UrlEncryption(String Url){
		String copiedUrl=Url;
		AccountNumber=null;
		Esn=null;
		Min=null;
		// Keeps only digit runs, e.g. "/a/123456789/b" becomes ",123456789," and splits to "" and
		// "123456789"; trailing empty entries are dropped.
		String[] numberValues = Url.replaceAll("[^0-9]+", " ").replaceAll(" ", ",").split(",");
		List<String> Values = new ArrayList();
		List<String> RequiredValues = new ArrayList<String>();
		List<String> listOfString = Arrays.asList(numberValues);
  	   	for(int i=0;i<listOfString.size();i++){
  	   		
  	   	// Run length decides the field: 9 digits is the account number, 15 the ESN, 10 the MIN;
  	   	// other lengths stay in the URL.
  	   	if(listOfString.get(i).length()==9 || listOfString.get(i).length()==15  || listOfString.get(i).length()==10){
  	   		
  	   	if(listOfString.get(i).length()==9){
  	   		
  	   	AccountNumber=listOfString.get(i);
  	   	// replace masks every occurrence in the URL; with several runs of one length, all are
  	   	// masked but only the last is kept.
  	   	copiedUrl=copiedUrl.replace(AccountNumber,"XXaccountNumberXX");
  	   	
  	   	}
  	  if(listOfString.get(i).length()==15){
  	   		
  	   	Esn=listOfString.get(i);
  	  copiedUrl=copiedUrl.replace(Esn,"XXesnXX");
  	   	}
  	   	if(listOfString.get(i).length()==10){
  	   		
  	   	Min=listOfString.get(i);
  	  copiedUrl=copiedUrl.replace(Min,"XXminXX");
  	   	}
  	   		
  	   	
  	   	}
  	   	}
  	  // These fields are static but cleared at the start of each call, so only values found in
  	  // this URL are used.
  	  if (AccountNumber!=null) {

  	  RequiredValues.add(AESHelper.encrypt(AccountNumber));
  	
  	   	}
  	   	else{
  	
  
  	   	  AccountNumber="AccountNumber";
  	    RequiredValues.add(AccountNumber);
  	   	}
  	  if (Esn!=null) {

  	  RequiredValues.add(AESHelper.encrypt(Esn));
  	
  	   	}
  	   	else{
  	
  
  	   	  Esn="Esn";
  	    RequiredValues.add(Esn);
  	   	}
  	  if (Min!=null) {

  	  RequiredValues.add(AESHelper.encrypt(Min));
  	
  	   	}
  	   	else{
  	
  	
  	   	  Min="Min";
  	    RequiredValues.add(Min);
  	   	}
  	  if (copiedUrl!=null) {

  	  RequiredValues.add(copiedUrl);
  	
  	   	}
  	   	else{
  	
  	
  	   	  copiedUrl="url";
  	    RequiredValues.add(copiedUrl);
  	   	}
        return RequiredValues;
		
	}
	/**
	   * initialize Crashalytics  
	   * 
	   * @param context
	   */
	public static void initializeCrashalytics(Context context)
	{
		Fabric.with(context, new Crashlytics());
	}

}
