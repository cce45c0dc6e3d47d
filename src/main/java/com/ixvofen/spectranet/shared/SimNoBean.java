/*
 * Mutable record for one SIM entry: SIM, instance, CAF and mobile numbers plus the connection
 * type. The public fields can be used directly or through the matching getters and setters.
 */
package com.ixvofen.spectranet.shared;

public class SimNoBean {
	public String SIM_NO;
	public String INSTANCE_ID;
	public String CAF_NO;
	public String MOBILE_NO;
	public String CONNECTION_TYPE;

	/**
	 * Selection flag for the entry; it is false until setSelected(true) is called.
	 */
	public boolean Selected;

	public String getSIM_NO() {
		return SIM_NO;
	}

	public void setSIM_NO(String sIM_NO) {
		SIM_NO = sIM_NO;
	}

	public String getINSTANCE_ID() {
		return INSTANCE_ID;
	}

	public void setINSTANCE_ID(String iNSTANCE_ID) {
		INSTANCE_ID = iNSTANCE_ID;
	}

	public String getCAF_NO() {
		return CAF_NO;
	}

	public void setCAF_NO(String cAF_NO) {
		CAF_NO = cAF_NO;
	}

	public String getMOBILE_NO() {
		return MOBILE_NO;
	}

	public void setMOBILE_NO(String mOBILE_NO) {
		MOBILE_NO = mOBILE_NO;
	}

	public String getCONNECTION_TYPE() {
		return CONNECTION_TYPE;
	}

	public void setCONNECTION_TYPE(String cONNECTION_TYPE) {
		CONNECTION_TYPE = cONNECTION_TYPE;
	}

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		Selected = selected;
	}

}
