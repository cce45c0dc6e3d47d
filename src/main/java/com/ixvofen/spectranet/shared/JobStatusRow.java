/*
 * Holds one job status record as eight string fields, each with a getter and a setter. The fields
 * are package-private, so code in the same package can also read and write them directly.
 */
package com.ixvofen.spectranet.shared;

public class JobStatusRow {
	/**
	 * Every field starts as null; the setters store values as given, with no trimming, parsing or
	 * checks, and SUBMITTED_DATE is kept as a plain string.
	 */
	String GSM_NUMBER;
	String INSTANCE_ID;
	String CAF_NO;
	String CONNECTION_TYPE;
	String JOB_USER;
	String SUBMITTED_DATE;
	String JOB_STATUS;
	String USER_ID;
	
	public String getGSM_NUMBER() {
		return GSM_NUMBER;
	}
	public void setGSM_NUMBER(String gSM_NUMBER) {
		this.GSM_NUMBER = gSM_NUMBER;
	}
	public String getINSTANCE_ID() {
		return INSTANCE_ID;
	}
	public void setINSTANCE_ID(String iNSTANCE_ID) {
		this.INSTANCE_ID = iNSTANCE_ID;
	}
	public String getCAF_NO() {
		return CAF_NO;
	}
	public void setCAF_NO(String cAF_NO) {
		this.CAF_NO = cAF_NO;
	}
	public String getCONNECTION_TYPE() {
		return CONNECTION_TYPE;
	}
	public void setCONNECTION_TYPE(String cONNECTION_TYPE) {
		this.CONNECTION_TYPE = cONNECTION_TYPE;
	}
	public String getJOB_USER() {
		return JOB_USER;
	}
	public void setJOB_USER(String jOB_USER) {
		this.JOB_USER = jOB_USER;
	}
	public String getSUBMITTED_DATE() {
		return SUBMITTED_DATE;
	}
	public void setSUBMITTED_DATE(String sUBMITTED_DATE) {
		this.SUBMITTED_DATE = sUBMITTED_DATE;
	}
	public String getJOB_STATUS() {
		return JOB_STATUS;
	}
	public void setJOB_STATUS(String jOB_STATUS) {
		this.JOB_STATUS = jOB_STATUS;
	} 
	public String getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(String uSER_ID) {
		this.USER_ID = uSER_ID;
	}
	
	
}
