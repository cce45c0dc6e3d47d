package com.ixvofen.spectranet;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.pelnenor.samples.licensing.LicensingManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activity that builds its form at run time; each dropdown it creates is registered under its
 * field name in m_hmForm and under its numeric control ID in m_hmFomIDs.
 */
public class CustomerForm extends Activity implements
		ITaskCompleteListener, Thread.UncaughtExceptionHandler,
		LicensingManager.LicensingStateCallback {

	AutoCompleteTextView m_SelectedAutoText;
	List<String> m_LstNationalities;
	
	HashMap<String, String> hshHideParentFileds;
	HashMap<String, String> hshVisibleParentFileds;

	View.OnFocusChangeListener focusListenerInstance;
	AutoCompleteTextView.Validator validator;
	LinearLayout m_ScrollView;
	LinkedHashMap<String, Object> m_hmForm;
	LinkedHashMap<Integer, Object> m_hmFomIDs;
	AlertClass m_alert;

	Drawable m_edit_ArrowDown;

	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldsData;

	// In Case of Edit details we need to disable the field i.e property name
	String m_strProperty_Name = "";

	String m_strSelectedRASId;
	String m_strSelectedCASId;
	String m_strSelectedAutoField;

	byte[] data;

	InputMethodManager inputManager; 

	List<String> m_LstRAS;
	List<String> m_LstRAL;

	List<String> m_LstSO;

	List<String> m_LstCAS;
	List<String> m_LstCAL;

	List<String> m_LstRAC;
	List<String> m_LstCAC;

	List<String> m_LstPIC;

	LinkedHashMap<String, Object> m_ValidationMap;

	// This will store the mendatory Field IDs those needs to be validated
	// if any UI control if added dynamically we must be careful to handle it and add to this list
	List<Integer> m_lstErrorFields; 

	int m_nFrom = 0;
	int m_nDisplayWidth = 0;
	Integer m_nControlID = 100;

	
	public void createAutoTextView(String strName, String strValue,
			String strRequired, String strData, String strCombovalueFields,
			String strvisible,
			String strEditable, String strFieldName, String strComboValueFields) {

		TextView tv = new TextView(this);
		List<String> lstLovs = new ArrayList<String>();

		tv.setGravity(Gravity.LEFT);
		setTextAppearance(tv);
		tv.setPadding(5, 15, 5, 10);
		tv.setTag("label" + strFieldName);
		tv.setTextSize(16);
		final AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(
				this);

		// IDs start at 101 because the counter begins at 100 and is incremented before use; this
		// ID is the key in m_lstErrorFields and m_hmFomIDs.
		m_nControlID = m_nControlID + 1;
		autoCompleteTextView.setId(m_nControlID);

		// Displaying * mark if it is required at label
		if (strRequired != null && strRequired.equalsIgnoreCase("true")) {
			tv.setText(strName + " *");
			// A required field goes on the mandatory error list only when it arrives with an empty
			// value.
			if ("".equals(strValue))
				m_lstErrorFields.add(m_nControlID);

		} else {
			tv.setText(strName);
		}
		// The property name field is disabled whenever m_nFrom is not 1.
		if (m_nFrom != 1 && strName.equalsIgnoreCase(m_strProperty_Name)) {
			autoCompleteTextView.setEnabled(false);
			autoCompleteTextView.setFocusable(false);
		}

		autoCompleteTextView.setBackgroundResource(R.drawable.edit_custom);
		autoCompleteTextView.setPadding(10, 10, 10, 10);
		autoCompleteTextView.setTextAppearance(getApplicationContext(),
				R.style.Style_AutocompleteTextview);
		autoCompleteTextView.setTag(strFieldName);
		autoCompleteTextView.setOnFocusChangeListener(focusListenerInstance);
		autoCompleteTextView.setMinWidth(m_nDisplayWidth - 14);
		autoCompleteTextView.setMaxWidth(m_nDisplayWidth - 14);
		autoCompleteTextView.setSingleLine();
		autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				null, m_edit_ArrowDown, null);
		autoCompleteTextView.setHint(getString(R.string.hint_list));
		// Together with setInputType(0) below, this keeps the keyboard away, so a value can only
		// come from the dropdown.
		autoCompleteTextView.setFocusable(false);

		// strData and strComboValueFields are parallel "~" lists, so entry i is shown and value i
		// is its key; "Male~Female" with "M~F" gives Male to M. The value list needs at least as
		// many entries as the data list.
		String[] strComboData = strData.split("~");
		String[] strArrComboValueFields = strComboValueFields.split("~");

		LinkedHashMap<String, String> lstComKeys = new LinkedHashMap<String, String>();
		int nComboCount = strComboData.length;
		for (int i = 0; i < nComboCount; i++) {
			Log.i("Mobile Numbers:: ", strComboData[i]);
			lstLovs.add(strComboData[i]);
			lstComKeys.put(strComboData[i], strArrComboValueFields[i]);
		}
		// If any Gender entry contains "-", the lists are rebuilt from the text after the dash,
		// e.g. "1-Male" shows "Male" keyed to the value at the same index. Entries without exactly
		// one dash are dropped.
		if (strName.equalsIgnoreCase("Gender")) {
			String strarrvalues = "";
			for (String str : strComboData) {
				strarrvalues += str;
			}
			if (strarrvalues.contains("-")) {

				if(lstLovs != null)
				lstLovs.clear();
				
				if(	lstComKeys != null)
				lstComKeys.clear();
				
				for (int j = 0; j < nComboCount; j++) {
					String strItem = strComboData[j];
					if(strItem != null && strItem.contains("-")) {
						String[] data = strItem.split("-");
						if (data != null && data.length == 2) {
							lstLovs.add(data[1]);
							lstComKeys.put(data[1], strArrComboValueFields[j]);
						}
					}
				}
			}

		}

		m_hshComFieldsData.put(strFieldName, lstComKeys);

		ArrayAdapter<String> arrLov = new ArrayAdapter<String>(this,
				R.layout.list_item, lstLovs);

		// A threshold of 100 characters means filtering never starts from typing; the list opens
		// only through showDropDown on click.
		autoCompleteTextView.setThreshold(100);
		// Fields with lazily loaded lists fetch values through CallAutoValues while their list is
		// empty and only show the dropdown once it is filled.
		autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				m_SelectedAutoText = autoCompleteTextView;
				m_strSelectedAutoField = strFieldName;
				if (strFieldName.equalsIgnoreCase("nationality")) {
					if (m_LstNationalities.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("passport_issuing_country")) {
					if (m_LstPIC.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("residential_address_state")) {
					if (m_LstRAS.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("residential_address_lga")) {
					if (m_LstRAL.size() == 0) {
						// An LGA list can only be fetched after its state has been chosen.
						if (!m_strSelectedRASId.equalsIgnoreCase("")) {
							CallAutoValues(strFieldName);
						} else {
							m_alert.showToast("Please select Residential Address State");
						}
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName.equalsIgnoreCase("state_of_origin")) {
					if (m_LstSO.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("company_address_state")) {
					if (m_LstCAS.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("company_address_lga")) {
					if (m_LstCAL.size() == 0) {
						if (!m_strSelectedCASId.equalsIgnoreCase("")) {
							CallAutoValues(strFieldName);
						} else {
							m_alert.showToast("Please select Company Address State");
						}
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("residential_address_city")) {
					if (m_LstRAC.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else if (strFieldName
						.equalsIgnoreCase("company_address_city")) {
					if (m_LstCAC.size() == 0) {
						CallAutoValues(strFieldName);
					} else {
						autoCompleteTextView.showDropDown();
						inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					}
				} else {
					autoCompleteTextView.showDropDown();
					inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
				}
			}
		});
		autoCompleteTextView.setAdapter(arrLov);
		autoCompleteTextView.setInputType(0);

		// The validator is attached only when the field starts with no value.
		if (strValue.isEmpty())
			autoCompleteTextView.setValidator(validator);

		if (strFieldName.equalsIgnoreCase("nationality")) {
			m_SelectedAutoText = autoCompleteTextView;
		}
		if (!strValue.equals("")) {
			autoCompleteTextView.setText(strValue);
			// A Gender value starting with "m" selects the first entry and anything else the
			// second, so the list must hold at least two entries in that order.
			if (strName.equalsIgnoreCase("Gender")) {
				if (strValue.toLowerCase().startsWith("m")) {
					autoCompleteTextView.setText(lstLovs.get(0));
				} else {
					autoCompleteTextView.setText(lstLovs.get(1));
				}
			}
		}

		// Segment matches its value to an entry ignoring case and defaults to the first entry when
		// no value is given.
		if (strName.equalsIgnoreCase("Segment")) {
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				for (String strItem : strComboData) {
					if ((strValue.toLowerCase()).equalsIgnoreCase(strItem
							.toLowerCase())) {
						autoCompleteTextView.setText(strItem);
					}
				}
			} else {
				if (strComboData != null && strComboData.length > 0) {
					autoCompleteTextView.setText(strComboData[0]);
				}
			}
		}

		if (strEditable.equalsIgnoreCase("false")) {
			autoCompleteTextView.setEnabled(false);
		}

		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String selection = (String) arg0.getItemAtPosition(arg2);

				if (strFieldName.equalsIgnoreCase("nationality")) {
					autoCompleteTextView.setText(selection);
				} else if (strFieldName
						.equalsIgnoreCase("residential_address_state")) {
					// Choosing a state empties the cached LGA list and clears the LGA field, so
					// the next LGA click fetches values for the new state.
					m_strSelectedRASId = selection;
					autoCompleteTextView.setText(selection);
					m_LstRAL.clear();
					clearValue("residential_address_lga");
				} else if (strFieldName.equalsIgnoreCase("state_of_origin")) {
					autoCompleteTextView.setText(selection);
				} else if (strFieldName
						.equalsIgnoreCase("company_address_state")) {
					m_strSelectedCASId = selection;
					autoCompleteTextView.setText(selection);
					m_LstCAL.clear();
					clearValue("company_address_lga");
				} else if (strFieldName
						.equalsIgnoreCase("company_address_city")) {
					autoCompleteTextView.setText(selection);
				} else if (strFieldName
						.equalsIgnoreCase("residential_address_lga")) {
					autoCompleteTextView.setText(selection);
				} else if (strFieldName.equalsIgnoreCase("company_address_lga")) {
					autoCompleteTextView.setText(selection);
				}
				// Changing the ID type clears the ID number that was entered for the old type.
				if (strFieldName.equalsIgnoreCase("id_type")) {
					clearValue("id_number");
				}
				// Passing false runs the listener's focus-lost handling right after a selection.
				focusListenerInstance.onFocusChange(autoCompleteTextView, false);
			}
		});

		// strvisible is "true", "false" or a condition; anything other than "true" hides the label
		// and the field.
		if (strvisible.equalsIgnoreCase("true")) {
			m_ValidationMap.put(strFieldName, autoCompleteTextView);
		} else {
			tv.setVisibility(View.GONE);
			autoCompleteTextView.setVisibility(View.GONE);

			// m_nControlID is an Integer, so remove(Object) runs and removes the ID value rather
			// than an index.
			if (m_lstErrorFields.contains(m_nControlID)) {
				m_lstErrorFields.remove(m_nControlID);
			}

			String strKeyValue = "";
			if (!strvisible.equalsIgnoreCase("false")) {
				String strParentField = "";
				String strParentValue = "";
				// A space-separated condition overrides the "&&" split. Each part with "!" yields
				// the parent field between "." and "!" and the value between the outer quotes;
				// "f.id_type!='X'" gives id_type and X.
				if (strvisible.contains("&&") || strvisible.contains(" ")) {

					String[] visCases = strvisible.split("&&");

					if (strvisible.contains(" ")) {
						visCases = strvisible.split(" ");
					}
					if (visCases != null) {
						for (int k = 0; k < visCases.length; k++) {
							String strVis = visCases[k];

							if (strVis != null && strVis.contains("!")) {
								strParentField = strVis.substring(
										strVis.indexOf(".") + 1,
										strVis.indexOf("!"));
								strParentValue = strVis.substring(
										strVis.indexOf("'") + 1,
										strVis.lastIndexOf("'"));

								// A field is never registered as its own parent
								if (!strFieldName.equalsIgnoreCase(strParentField)) {
									if (hshHideParentFileds
											.containsKey(strParentField)) {
										strKeyValue = hshHideParentFileds
												.get(strParentField);
									}
									// Entries collect under the parent as "value|field", joined by
									// "-".
									if (strKeyValue.equalsIgnoreCase("")) {
										strKeyValue = strParentValue + "|"
												+ strFieldName;
									} else {
										strKeyValue = strKeyValue + "-"
												+ strParentValue + "|"
												+ strFieldName;
									}
									hshHideParentFileds.put(strParentField,
											strKeyValue);
								}
							}
						}
					}
				} else {
					// A single condition like "f.country='NG'" yields the parent between "." and
					// "=". Its entry starts as "NG|" and each dependent field appends "name-",
					// giving "NG|state-city-".
					strParentField = strvisible.substring(
							strvisible.indexOf(".") + 1,
							strvisible.indexOf("="));
					strParentValue = strvisible.substring(
							strvisible.indexOf("'") + 1,
							strvisible.lastIndexOf("'"));

					if (hshVisibleParentFileds.containsKey(strParentField)) {
						strKeyValue = hshVisibleParentFileds.get(strParentField);
					}
					if (strKeyValue.equalsIgnoreCase("")) {
						strKeyValue = strParentValue + "|";
					}
					strKeyValue = strKeyValue + strFieldName + "-";
					hshVisibleParentFileds.put(strParentField, strKeyValue);
				}
			}

		}
		// The label is added before the field so it sits above it; hidden pairs are still added
		// and registered.
		m_ScrollView.addView(tv);
		m_ScrollView.addView(autoCompleteTextView);
		m_hmFomIDs.put(m_nControlID, autoCompleteTextView);
		m_hmForm.put(strFieldName, autoCompleteTextView);
	}
}
