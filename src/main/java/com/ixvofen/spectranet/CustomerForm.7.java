package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Activity that builds a data-entry form from the template named by m_strTemplateKey, then reads
 * and writes field values through views tagged with the field name.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {

	AlertClass m_alert;
	/** App Context */
	Context m_applicationContext;
	/** Name,FormFields */
	public LinkedHashMap<String, String> m_hshNameFormFields;
	/** FormFields,Names */
	LinkedHashMap<String, String> m_hshFieldswithGroupNames;
	/** Form structure */
	LinkedHashMap<String, TemplateManager.FormStructure> m_hashFormStructure;

	public LinkedHashMap<String, String> m_hshSetComboStaticData;

	LinkedHashMap<String, String> m_hshDropdownValues;

	/** Typeface */
	Typeface m_TypeaFace_Light;

	/** Panel items */
	LinkedHashMap<String, String> m_hshPanelItems;
	/**ComboFields*/
	List<String> m_lstPropComboFields;

	/** Complete data */
	LinkedHashMap<String, Object> m_hmForm;

	/**
	 * Container searched by tag in getValue, setValue and clearValue.
	 */
	LinearLayout m_ScrollView;

	/**
	 * Selects the entry mode; 1, 5 and 7 add the image section to the form.
	 */
	int m_nFrom = 0;
	/**
	 * Read by the error dialog's OK button to decide between finishing and confirming.
	 */
	Boolean m_bFromKeyDown = false;
	Boolean m_bfromSave = false;

	// List ActionItems Fields
	LinkedHashMap<String, ArrayList<TemplateManager.ActionItems>> m_hshActionItems;
	List<String> m_lstActionItemFields;
	/*DataHeader,FieldNames*/
	LinkedHashMap<String, List<String>> m_GroupNameList;

	/* FieldsMinLenth */
	HashMap<String, Integer> m_hshFieldMinLength;
	/** FieldsMaxLength */
	HashMap<String, Integer> m_hshFieldMaxLength;
	/* FieldsMinLengthMsg */
	HashMap<String, String> m_hshMinLengthMsg;
	/**
	 * Keyed by field name; both required maps are filled for every field in createForm.
	 */
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> m_hshFieldRequiredMsg;

	/** Field values keyed by lower-case field name */
	HashMap<String, String> m_hshValues;

	/** Current Template Key */
	String m_strTemplateKey;

	/** App settings */
	AppSettings m_appSettings;

	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshConnectionList;

	/**
	 * Overwritten in FillDataforDrafts with the items shown for "NIGERIA".
	 */
	String m_strTypeofIdItems = "";

	LinkedHashMap<String, String> m_hshShownItems;
	LinkedHashMap<String, String> m_hshcomboVisibleItems;
	LinkedHashMap<String, String> m_hshcomboHideItems;
	LinkedHashMap<String, String> m_hshLGAFields;
	LinkedHashMap<String, String> m_hshStoreToLoad;
	
	LinkedHashMap<String, String> m_hshComboMandetoryItems;

	LinkedHashMap<String, String> m_hshComboViibileMandetoryItems;
	LinkedHashMap<String, String> m_hshButoonUiids;
	String m_strInstanceId;
	/**
	 * Invoked after each set or clear with hasFocus false.
	 */
	View.OnFocusChangeListener focusListenerInstance;
	private void ReferencNODialog(String strTitle, String strMessage) {
		final Dialog dialog = new Dialog(m_applicationContext,
				R.style.LightThemeSelector);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) m_applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vw = li.inflate(R.layout.error_alert, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(vw);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transperant));

		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText(strTitle);
		text.setTypeface(m_TypeaFace_Light);

		ImageView iconimg = (ImageView) dialog.findViewById(R.id.icon);
		iconimg.setBackgroundResource(R.drawable.alert_error);

		TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(strMessage);
		text_msg.setTypeface(m_TypeaFace_Light);

		text_msg.setTextColor(m_applicationContext.getResources().getColor(
				R.color.red));
		RippleView dialogButton = (RippleView) dialog.findViewById(R.id.btn_ok);
		dialogButton.setTypeface(m_TypeaFace_Light);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// The OK button only acts when the dialog came from a save. Key-down then shows a
				// toast and closes the activity; otherwise the save confirmation is shown.
				if (m_bfromSave) {
					if (!m_bFromKeyDown) {
						showAlert(
								getString(R.string.common_alert_etitle2),
								getString(R.string.alert_emsg34),
								getString(R.string.common_yes),
								getString(R.string.common_no));
					} else {
						m_alert.showToast(getString(R.string.toast_savesuccess));
						finish();// Finishing current activity
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}
			}
		});

		dialog.show();
	}

	public void FillValues() {
		Iterator<String> hashIterator = m_hmForm.keySet().iterator();
		while (hashIterator.hasNext()) {

			try {
				hashIterator.next();
			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}
	}

	public void FillComboStaticValues() {
		Iterator<String> hashIterator = m_hshSetComboStaticData.keySet()
				.iterator();
		while (hashIterator.hasNext()) {

			try {
				String strKeyName = hashIterator.next();
				String strValue = m_hshSetComboStaticData.get(strKeyName);

				// The value is written to the view tagged with the key. Defaults are then applied
				// under the form-field name mapped from that key.
				setValue(strKeyName, strValue);
				setFieldsDefault(m_hshNameFormFields.get(strKeyName),
						strValue);
			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}
	}

	public void FillDataforDrafts() {
		Iterator<String> hashIterator = m_hshSetComboStaticData.keySet()
				.iterator();
		while (hashIterator.hasNext()) {

			// Each key has its own try, so a key with no form-field mapping is logged and the loop
			// goes on.
			try {
				String strKeyName = hashIterator.next();
				String strValue = getValue(strKeyName);

				if (m_lstPropComboFields.contains(m_hshNameFormFields
						.get(strKeyName))) {

					// The hide map is keyed by the selected value and holds the items to hide for
					// that choice.
					String strTempItems = m_hshcomboHideItems.get(strValue);
					if (strTempItems != null)
						hideView(strTempItems);

					// Any nationality other than Nigeria hides the items that the "NIGERIA" choice
					// would make visible.
					if (m_hshNameFormFields.get(strKeyName).equalsIgnoreCase(
							"Nationality")
							&& !strValue.equalsIgnoreCase("Nigeria")) {

						m_strTypeofIdItems = m_hshcomboVisibleItems
								.get("NIGERIA");
						if (m_strTypeofIdItems != null)
							hideView(m_strTypeofIdItems);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}
	}

	public void smsFormat(boolean bFromKeyDown, boolean bFromSave) {
		try {
			// Key-down always shows the toast and finishes, whatever bFromSave is. Without
			// key-down, the confirmation appears only when bFromSave is true.
			if (!bFromKeyDown) {
				if (bFromSave) {

					showAlert(getString(R.string.common_alert_etitle2),
							getString(R.string.alert_emsg34),
							getString(R.string.common_yes),
							getString(R.string.common_no));

				}
			} else {
				m_alert.showToast(getString(R.string.toast_savesuccess));
				finish();// Finishing current activity
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		} catch (Exception ex) {
			Log.e("Exception in smsFormat", ex.getMessage());
			CaughtException(ex);
		}
	}

	/**
	 * Shows a dialog to pick a type for the given value and writes the
	 * chosen type into the text view.
	 * 
	 * @param tv_view
	 * @param strValue
	 */
	public void showDialogSelectPOIORPOA(final TextView tv_view, String strValue) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_attachments);

		dialog.show();
		RippleView btn_cancel = (RippleView) dialog.findViewById(R.id.btn_cancel);
		RippleView btn_ok = (RippleView) dialog.findViewById(R.id.btn_ok);
		final RadioGroup radioGroup = (RadioGroup) dialog
				.findViewById(R.id.radioGroup);

		TextView tvtitle = (TextView) dialog.findViewById(R.id.tvtitle);
		tvtitle.setText("Select a " + strValue);

		final RadioButton radio0 = (RadioButton) dialog
				.findViewById(R.id.radio0);
		final RadioButton radio1 = (RadioButton) dialog
				.findViewById(R.id.radio1);
		final RadioButton radio2 = (RadioButton) dialog
				.findViewById(R.id.radio2);
		final RadioButton radio3 = (RadioButton) dialog
				.findViewById(R.id.radio3);

		// Each option is labelled "<value> Type N", and the chosen label is written into tv_view.
		radio0.setText(strValue + " Type 1");
		radio1.setText(strValue + " Type 2");
		radio2.setText(strValue + " Type 3");
		radio3.setText(strValue + " Type 4");

		ImageView iv_close = (ImageView) dialog.findViewById(R.id.img_close);

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RadioButton radioButton = (RadioButton) dialog
						.findViewById(radioGroup.getCheckedRadioButtonId());
				// Nothing selected yet
				if (radioButton == null)
					return;
				String strPOIType = (String) radioButton.getText();

				tv_view.setText(strPOIType);
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	public String getValue(String strFieldName) {
		String strRet = "";
		try {
			View vw = this.m_ScrollView.findViewWithTag(strFieldName);
			if (vw != null) {
				// EditText is tested first and also matches AutoCompleteTextView. Returns "" when
				// no view carries the tag, and null only when an exception is caught.
				if (vw instanceof EditText) {
					strRet = ((EditText) vw).getText().toString();
				} else if (vw instanceof AutoCompleteTextView) {
					strRet = ((AutoCompleteTextView) vw).getText().toString();
				} else if (vw instanceof TextView) {
					strRet = ((TextView) vw).getText().toString();
				}
			}
		} catch (Exception ex) {
			strRet = null;
			Log.e("Exception in getValue", ex.getMessage());
			CaughtException(ex);
		}
		return strRet;
	}

	public void clearValue(String strFieldName) {
		try {
			View vw = this.m_ScrollView.findViewWithTag(strFieldName);
			// AutoCompleteTextView must be tested before EditText, and CheckBox before TextView,
			// because each is a subclass of the later type; reordering would route them to the
			// wrong branch.
			if (vw instanceof AutoCompleteTextView) {
				((AutoCompleteTextView) vw).setText("");
				((AutoCompleteTextView) vw).setEnabled(true);
			} else if (vw instanceof EditText) {
				((EditText) vw).setText("");
				((EditText) vw).setEnabled(true);
			} else if (vw instanceof CheckBox) {
				((CheckBox) vw).setChecked(false);
			} else if (vw instanceof TextView) {
				((TextView) vw).setText("");
				((TextView) vw).setEnabled(true);
			}
			// Called with hasFocus false so the same handling as leaving the field runs after a
			// programmatic change.
			focusListenerInstance.onFocusChange(vw, false);
		} catch (Exception ex) {
			Log.e("Exception in getValue", ex.getMessage());
			CaughtException(ex);
		}
	}

	public void setValue(String strFieldName, String strValue) {
		try {
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				View vw = this.m_ScrollView.findViewWithTag(strFieldName);
				// Same ordering rule as clearValue: subclasses are tested before their parent
				// types. A non-empty value also disables the field, so filled values become
				// read-only.
				if(vw instanceof AutoCompleteTextView) {
					((AutoCompleteTextView) vw).setText(strValue);
					((AutoCompleteTextView) vw).setEnabled(false);
				} else if(vw instanceof EditText) {
					((EditText) vw).setText(strValue);
					((EditText) vw).setEnabled(false);
				} else if(vw instanceof CheckBox) {
					// A CheckBox is only ever checked here, on "true" in any case; other values
					// leave it as it was.
					if(!strValue.equals("") && strValue.equalsIgnoreCase("true"))
						((CheckBox) vw).setChecked(true);
				} else if(vw instanceof TextView) {
					((TextView) vw).setText(strValue);
					((TextView) vw).setEnabled(false);
				}
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception ex) {
			Log.e("Exception in getValue", ex.getMessage());
			CaughtException(ex);
		}
	}

	public void setValueAadhar(String strFieldName, String strValue) {
		try {
			// Same as setValue, but the text is also coloured dark orange.
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				View vw = this.m_ScrollView.findViewWithTag(strFieldName);
				if(vw instanceof AutoCompleteTextView) {
					((AutoCompleteTextView) vw).setText(strValue);
					((AutoCompleteTextView) vw).setEnabled(false);
					((AutoCompleteTextView) vw).setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				} else if(vw instanceof EditText) {
					((EditText) vw).setText(strValue);
					((EditText) vw).setEnabled(false);
					((EditText) vw).setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				} else if(vw instanceof CheckBox) {
					if(!strValue.equals("") && strValue.equalsIgnoreCase("true"))
						((CheckBox) vw).setChecked(true);
				} else if(vw instanceof TextView) {
					((TextView) vw).setText(strValue);
					((TextView) vw).setEnabled(false);
					((TextView) vw).setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				}
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception ex) {
			Log.e("Exception in getValue", ex.getMessage());
			CaughtException(ex);
		}
	}
	public void createForm() {
		try {

			TemplateManager.getStructure();

			TemplateManager.MultipleIndexTemplate m_TemplateStructure = TemplateManager
					.getTempalteStructure(m_strTemplateKey);

			LinkedHashMap<Integer, String> m_hshtabIndexFormStructure = m_TemplateStructure.hshChildtabIndexFormStructure;

			// This local shadows the field of the same name, so the field m_hashFormStructure is
			// not assigned here.
			LinkedHashMap<String, TemplateManager.FormStructure> m_hashFormStructure = m_TemplateStructure.hashChildFormStructure;

			m_hshcomboVisibleItems = TemplateManager
					.getVisibleComboItems(m_strTemplateKey);
			m_hshcomboHideItems = TemplateManager
					.getHideComboItems(m_strTemplateKey);

			m_lstPropComboFields = TemplateManager
					.getPropComboFields(m_strTemplateKey);

			m_lstActionItemFields = TemplateManager
					.getActionItemFields(m_strTemplateKey);
			m_hshActionItems = TemplateManager
					.getActionItems(m_strTemplateKey);

			m_hshButoonUiids = TemplateManager.getButtonUIIds(m_strTemplateKey);
			m_hshLGAFields = TemplateManager.getLGAFields(m_strTemplateKey);
			m_hshStoreToLoad = TemplateManager
					.getStoreToLoad(m_strTemplateKey);
			m_hshConnectionList = TemplateManager
					.getConnectionList(m_strTemplateKey);

			m_hshPanelItems = TemplateManager.getPanelItems(m_strTemplateKey);
			m_hshComboMandetoryItems = TemplateManager
					.getMandatoryItems(m_strTemplateKey);
			m_hshComboViibileMandetoryItems = TemplateManager
					.getVisibleMandatoryItems(m_strTemplateKey);

			m_hshDropdownValues = TemplateManager.getDropdownValues();

			m_hshShownItems = TemplateManager.getShowItems();

			m_hshFieldswithGroupNames = TemplateManager
					.getFieldwithGroupNames(m_strTemplateKey);

			TreeMap<Integer, String> sorted = new TreeMap<Integer, String>(
					m_hshtabIndexFormStructure);

			m_GroupNameList = TemplateManager.getGroupNamesList(m_strTemplateKey);
			Iterator<String> GroupName_Iterator = m_GroupNameList.keySet()
					.iterator();
			String strGroupName = "";

			// Groups and their fields are built in the insertion order of m_GroupNameList, with
			// each group's header added before its fields.
			while (GroupName_Iterator.hasNext()) {

				strGroupName = GroupName_Iterator.next();

				createDataHeader(strGroupName);
				List<String> lstGrouplist = m_GroupNameList.get(strGroupName);

				int nCount = lstGrouplist.size();
				for (int i = 0; i < nCount; i++) {

					String strFieldName = lstGrouplist.get(i);
					TemplateManager.FormStructure Class_structure = m_hashFormStructure
							.get(strFieldName);
					String strDatatype = Class_structure.strdata_type;
					String strName = Class_structure.strField_Label;
					String strvisible = Class_structure.strvisible;
					String strEditable = Class_structure.strEditable;
					// "Select Device" fields get no view and no entries in the required or length
					// maps.
					if (strName.equalsIgnoreCase("Select Device")) {
						continue;
					}

					String strRequired = Class_structure.strreq;
					String strValue = m_hshValues.get(strFieldName
							.toLowerCase());
					// A missing value or the literal text "null" is shown as an empty field.
					if (strValue == null
							|| strValue.equalsIgnoreCase("null"))
						strValue = "";

					// The required flag and message are recorded for every field, including data
					// types that create no view.
					m_hshFieldReqired.put(strFieldName, strRequired);

					m_hshFieldRequiredMsg.put(strFieldName,
							Class_structure.strreqmsg);

					if (strDatatype.equalsIgnoreCase("TF")) {

						// parseInt throws on an empty or non-numeric length. The outer catch then
						// abandons every remaining field and group, although the image section
						// below still runs.
						int nMinlength = Integer
								.parseInt(Class_structure.strminlength);
						// For "nin" with a zero minimum, the maximum becomes the minimum, so an
						// exact length is required. For example, with min 0 and max 11, min
						// becomes 11 and the message reads "Value should not be lessthan 11".
						if (strName.equalsIgnoreCase("nin")
								&& nMinlength == 0)
							nMinlength = Integer
									.parseInt(Class_structure.strmaxlength);

						m_hshFieldMinLength.put(strFieldName, nMinlength);
						m_hshMinLengthMsg.put(strFieldName,
								Class_structure.strminlengthmsg);
						if (strName.equalsIgnoreCase("nin"))
							m_hshMinLengthMsg.put(strFieldName,
									"Value should not be lessthan "
											+ nMinlength);

						String stralpha = Class_structure.stralpha;

						int nMaxlength = Integer
								.parseInt(Class_structure.strmaxlength);
						m_hshFieldMaxLength.put(strFieldName, nMaxlength);

						createTextBox(strName, strValue, nMinlength, nMaxlength,
								strRequired, stralpha, strvisible, strEditable,strFieldName);
					} else if (strDatatype.equalsIgnoreCase("numberfield")) {

						int nMinlength = Integer
								.parseInt(Class_structure.strminlength);

						m_hshFieldMinLength.put(strFieldName, nMinlength);
						m_hshMinLengthMsg.put(strFieldName,
								Class_structure.strminlengthmsg);
						String stralpha = Class_structure.stralpha;
						int nMaxlength = Integer
								.parseInt(Class_structure.strmaxlength);
						m_hshFieldMaxLength.put(strFieldName, nMaxlength);
						createNumberBox(strName, strValue, nMinlength,
								nMaxlength, strRequired, stralpha, strvisible,
								strEditable,strFieldName);
					} else if (strDatatype.equalsIgnoreCase("datefield")) {
						createDateBox(strName, strValue, strRequired,
								strvisible,strFieldName);
					} else if (strDatatype.equalsIgnoreCase("checkboxfield")) {
						createCheckBox(strName, strValue, strRequired,
								strvisible, strFieldName);
					} else if (strDatatype.equalsIgnoreCase("combo")) {

						String strComboValueFields = Class_structure.strComboValueFields;

						createAutoTextView(strName, strValue, strRequired,
								Class_structure.strCombo,
								Class_structure.strComboValueFields, strvisible,
								strEditable,strFieldName,strComboValueFields);

					}

				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			CaughtException(ex);
		}

		// Only modes 1, 5 and 7 add image views, and only mode 5 fills them from files already on
		// disk.
		if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
			try {
				List<String> lst_strImages = new ArrayList<String>();
				lst_strImages.add("SUBSCRIBER_PHOTO");
				lst_strImages.add("POI");
				lst_strImages.add("POA");
				lst_strImages.add("AGENT_SIGNATURE");
				lst_strImages.add("SUBSCRIBER_SIGNATURE");

				List<String> lst_FPImages = new ArrayList<String>();
				String strImagesConfig = m_appSettings
						.getAppSetting("FINGER_PRINTS_CONFIG_SPECTRA");

				// The setting is a JSON array of fingerprint names. If it is unparsable or yields
				// nothing, the four defaults below are used.
				if (!strImagesConfig.isEmpty()) {
					try {
						JSONArray jsonFPImages = new JSONArray(strImagesConfig);
						if (jsonFPImages != null && jsonFPImages.length() > 0) {
							for (int j = 0; j < jsonFPImages.length(); j++) {
								lst_FPImages.add(jsonFPImages.getString(j));
							}
						}
					} catch (Exception ex) {
						CaughtException(ex);
					}
				}
				if (lst_FPImages.size() == 0) {
					lst_FPImages.add("LT");
					lst_FPImages.add("RT");
					lst_FPImages.add("LI");
					lst_FPImages.add("RI");
				}

				int nCount = lst_strImages.size();
				File Dir;
				File[] files = null;
				// Files are looked for under external storage in KYC_Onboard/images/<instance id>.
				// If the directory is missing, every image starts empty.
				Dir = new File(Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);

				if (Dir.exists())
					files = Dir.listFiles();

				for (int i = 0; i < nCount; i++) {
					String strName = lst_strImages.get(i);
					String strValue = "";
					if (m_nFrom == 5 && files != null && files.length > 0) {
						try {
							for (File tmpf : files) {

								// A file matches on the first name that contains the image name
								// and does not end in "wsq". listFiles has no fixed order, so with
								// several matches the choice is arbitrary.
								if (tmpf != null && !tmpf.getName().endsWith("wsq")) {
									if (tmpf.getName().contains(strName)) {
										strValue = tmpf.getAbsolutePath();
										break;
									}
								}
							}
						} catch (Exception ex) {
							CaughtException(ex);
						}
					}
					if (strName.equalsIgnoreCase("AGENT_SIGNATURE") || strName.equalsIgnoreCase("SUBSCRIBER_SIGNATURE"))
						createSignatureCaptureImageView1(strName, strValue);
					else if (strName.equalsIgnoreCase("LT") || strName.equalsIgnoreCase("RT") ||
							strName.equalsIgnoreCase("LI") || strName.equalsIgnoreCase("RI"))
						createFingerPrintImageView(strName, strValue);
					else
						createImageView(strName, strValue);
				}

				nCount = lst_FPImages.size();

				for (int i = 0; i < nCount; i++) {
					String strName = lst_FPImages.get(i);
					String strValue = "";
					if (m_nFrom == 5 && files != null && files.length > 0) {
						try {
							for (File tmpf : files) {

								if (tmpf != null && !tmpf.getName().endsWith("wsq")) {
									// Fingerprint files match on the name plus "_C", for example
									// "LT_C".
									if (tmpf.getName().contains(strName + "_C")) {
										strValue = tmpf.getAbsolutePath();
										break;
									}
								}
							}
						} catch (Exception ex) {
							CaughtException(ex);
						}
					}
					createFingerPrintImageView(strName, strValue);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				CaughtException(ex);
			}
		}

	}

}
