package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.XMLParser;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {
	View.OnFocusChangeListener focusListenerInstance;
	LinearLayout m_ScrollView;
	LinearLayout m_ScrollView1;
	List<Integer> m_lstErrorFields;
	LinkedHashMap<String, Object> m_ValidationMap;
	List<String> m_lstMandatoryImages;
	AppSettings m_appSettings;
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> hshHideParentFileds;
	HashMap<String, String> hshVisibleParentFileds;
	LinearLayout.LayoutParams layoutParams;

	public void ShowOrHideParentChildFields(String strFieldName,
			String strCurrentValue) {
		if (hshVisibleParentFileds != null
				&& hshVisibleParentFileds.containsKey(strFieldName)) {
			if (hshVisibleParentFileds.containsKey(strFieldName)) {
				String strFieldValue = "";
				String strChilds = "";
				String strParentChilds = hshVisibleParentFileds
						.get(strFieldName);

				if (strParentChilds != null
						&& strParentChilds.contains("|")) {
					// A value is "value|child1-child2", possibly with a trailing "-". For example
					// "Yes|A-B-" becomes "Yes|A-B", giving value "Yes" and children "A-B".
					if (strParentChilds.endsWith("-")) {
						strParentChilds = strParentChilds.substring(0,
								strParentChilds.length() - 1);
					}
					strFieldValue = strParentChilds.substring(0,
							strParentChilds.lastIndexOf("|"));
					strChilds = strParentChilds
							.substring(strParentChilds.lastIndexOf("|") + 1);
				}
				if (strFieldValue != null) {
					boolean bShow = false;
					// strCurrentValue must not be null, because this branch is outside the try
					// block. The children are shown on a case-insensitive match and hidden
					// otherwise.
					if (strCurrentValue.equalsIgnoreCase(strFieldValue)) {
						bShow = true;
					}
					showParentViews(strChilds, bShow);
				}

			}
		}

		try {
			if (hshHideParentFileds != null
					&& hshHideParentFileds.containsKey(strFieldName)) {

				String strParentChilds = hshHideParentFileds.get(strFieldName);

				// contains() is a substring test, so "No" also matches a value of "Not sure". An
				// empty current value always matches.
				if (strParentChilds != null && strParentChilds.contains("-")
						&& strParentChilds.contains(strCurrentValue)) {
					String[] visCases;
					String strFieldValue;
					String strChilds;
					// Each "-"-separated case is "value|child". Cases before the matching one are
					// shown. The matching case is hidden and the loop stops, so later cases are
					// left as they are.
					visCases = strParentChilds.split("-");
					if (visCases != null) {
						for (int k = 0; k < visCases.length; k++) {
							String strVis = visCases[k];
							if (strVis != null && strVis.contains("|")) {
								strFieldValue = strVis.substring(0,
										strVis.lastIndexOf("|"));
								strChilds = strVis.substring(strVis
										.lastIndexOf("|") + 1);
								if (strFieldValue != null) {
									boolean bShow = true;
									if (strCurrentValue
											.equalsIgnoreCase(strFieldValue)) {
										bShow = false;
										showParentViews(strChilds, bShow);
										break;
									}
									showParentViews(strChilds, bShow);
								}
							}
						}
					}

				} else {
					// This shows the children between the first "|" and the first "-".
					String strChilds = strParentChilds.substring(
							strParentChilds.indexOf("|") + 1,
							strParentChilds.indexOf("-"));

					showParentViews(strChilds, true);
				}
			}
		} catch (Exception e) {
			CaughtException(e);
		}

	}

	// This function is used for Mandatory Fields

	public void MakeFieldsMandatory(String strChilds) {
		String[] lstFields = null;
		// A single name with no "-" is ignored. Only "-"-separated lists are handled.
		if (strChilds != null && strChilds.contains("-")) {
			lstFields = strChilds.split("-");
		}
		if (lstFields != null) {
			for (int i = 0, nlength = lstFields.length; i < nlength; i++) {
				String strkeyName = lstFields[i];

				// This searches m_ScrollView1, while showParentViews searches m_ScrollView.
				View vw = m_ScrollView1.findViewWithTag("label" + strkeyName);

				if (vw instanceof TextView) {
					((TextView) vw).setText(strkeyName + "*");
					if (!m_lstMandatoryImages.contains(strkeyName)) {
						m_lstMandatoryImages.add(strkeyName);
					}
				}
			}
		}
	}

	// Shows or hides the given fields and their labels
	public void showParentViews(String strItems, boolean bShow) {
		// For each name, this looks up its label by the tag "label"+name and its field by the bare
		// name.
		String[] strListItems = strItems.split("-");
		for (int i = 0, nlength = strListItems.length; i < nlength; i++) {

			View vw = m_ScrollView.findViewWithTag("label" + strListItems[i]);

			if (vw != null) {
				if (bShow) {
					// Only TextView labels are shown again, and their " *" is added once. Any
					// label view can be hidden, including the LinearLayout tagged by
					// createSubHeader.
					if (vw instanceof TextView) {
						String strLabel = ((TextView) vw).getText().toString();
						((TextView) vw)
								.setText(strLabel.contains("*") ? strLabel
										: strLabel + " *");
						((TextView) vw).setVisibility(View.VISIBLE);
					}
				} else {
					vw.setVisibility(View.GONE);
				}
				vw = m_ScrollView.findViewWithTag(strListItems[i]);
				if (bShow) {
					// A field is registered only when it goes from GONE to shown. It is then added
					// to the validation map, the error id list and the required flags.
					if (vw.getVisibility() == View.GONE) {
						if (vw instanceof EditText) {
							vw.setVisibility(View.VISIBLE);
							((EditText) vw).getText().toString();

							if (!m_ValidationMap
									.containsKey(strListItems[i])) {
								m_ValidationMap.put(strListItems[i],
										(TextView) vw);
							}
							if (!m_lstErrorFields.contains(vw.getId())) {
								m_lstErrorFields.add(vw.getId());
							}
							m_hshFieldReqired.put(strListItems[i], "true");
						} else if (vw instanceof TextView) {
							vw.setVisibility(View.VISIBLE);
							((TextView) vw).getText().toString();

							if (!m_ValidationMap
									.containsKey(strListItems[i])) {
								m_ValidationMap.put(strListItems[i],
										(TextView) vw);
							}
							if (!m_lstErrorFields.contains(vw.getId())) {
								m_lstErrorFields.add(vw.getId());
							}
							m_hshFieldReqired.put(strListItems[i], "true");
						}
					}
				} else {
					// This reverses the registration so that a hidden field no longer takes part
					// in validation.
					vw.setVisibility(View.GONE);
					try {
						if (m_lstErrorFields.contains(vw.getId())) {
							// The Integer wrapper makes List.remove drop the id by value; a bare
							// int would remove by index instead.
							m_lstErrorFields.remove(Integer.valueOf(vw.getId()));
						}
						if (m_ValidationMap.containsKey(strListItems[i])) {
							m_ValidationMap.remove(strListItems[i]);
						}

						m_hshFieldReqired.put(strListItems[i], "false");
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	// Sets the value of the field with the given tag

	public void setValueEmpty(String strFieldName, String strValue) {
		try {
			View vw = m_ScrollView.findViewWithTag(strFieldName);
			if (vw != null) {
				// AutoCompleteTextView is tested before EditText because it is a subclass of
				// EditText. CheckBox, a TextView subclass, is likewise tested before the TextView
				// fallback.
				if (vw instanceof AutoCompleteTextView) {
					((AutoCompleteTextView) vw).setText(strValue);
				} else if (vw instanceof EditText) {
					((EditText) vw).setText(strValue);
				} else if (vw instanceof CheckBox) {
					// The checkbox is only ever checked here, never cleared. Any value other than
					// "true" leaves it unchanged.
					if (!strValue.equals("")
							&& strValue.equalsIgnoreCase("true")) {
						((CheckBox) vw).setChecked(true);
					}
				}

				else if (vw instanceof TextView) {
					((TextView) vw).setText(strValue);
				}
				// This calls the focus-lost handler by hand so that the value set in code gets the
				// same handling as a user edit.
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception e) {
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	// This function is used for Creating the Header

	private void createImageHeader(String strName) {
		// The name is copied into a final local so the click listener can capture it.
		final String strName1 = strName;
		android.widget.LinearLayout.LayoutParams myLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		myLayoutParams.leftMargin = 0;
		myLayoutParams.topMargin = 0;
		myLayoutParams.bottomMargin = 10;
		myLayoutParams.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
		myLayoutParams.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;

		// Creating LinearLayout for Header
		LinearLayout ll_header1 = new LinearLayout(getApplicationContext());
		ll_header1.setPadding(15, 5, 0, 5);
		ll_header1.setLayoutParams(myLayoutParams);
		ll_header1.setBackgroundColor(Color.LTGRAY);
		m_ScrollView1.addView(ll_header1);

		// Creating ImageView
		final ImageView iv_header1 = new ImageView(getApplicationContext());
		iv_header1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		iv_header1.setImageResource(R.drawable.right_arrow);
		iv_header1.setPadding(0, 5, 0, 0);
		ll_header1.addView(iv_header1);

		// Creating TextView
		TextView tv_header1 = new TextView(getApplicationContext());
		tv_header1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_header1.setText(strName);
		tv_header1.setTextColor(Color.BLACK);
		tv_header1.setPadding(15, 0, 0, 0);
		tv_header1.setTextSize(18);
		tv_header1.setTypeface(null, Typeface.BOLD);
		ll_header1.addView(tv_header1);

		ll_header1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking toggles the section tagged with the header name. A right arrow means
				// collapsed and a down arrow means expanded.
				View vw = m_ScrollView1.findViewWithTag(strName1);
				if (vw != null) {
					if (vw.getVisibility() == View.VISIBLE) {
						vw.setVisibility(View.GONE);
						iv_header1.setImageResource(R.drawable.right_arrow);
						iv_header1.setPadding(0, 5, 0, 0);
					} else {
						vw.setVisibility(View.VISIBLE);
						iv_header1.setImageResource(R.drawable.down_arrow);
						iv_header1.setPadding(0, 5, 0, 0);
					}
				}
			}
		});
	}

	private void createDataHeader(String strName) {
		// An empty name falls back to a default title.
		if (strName.equalsIgnoreCase("")) {
			strName = "Subscriber Details";
		}
		// Creating LinearLayout for Header
		android.widget.LinearLayout.LayoutParams myLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		myLayoutParams.leftMargin = 0;
		myLayoutParams.topMargin = 10;
		myLayoutParams.bottomMargin = 10;
		myLayoutParams.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
		myLayoutParams.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;

		LinearLayout ll_header1 = new LinearLayout(getApplicationContext());
		ll_header1.setPadding(10, 10, 10, 10);
		ll_header1.setLayoutParams(myLayoutParams);
		ll_header1.setBackgroundColor(Color.LTGRAY);
		// The row is tagged with its title so that it can be found later with findViewWithTag.
		ll_header1.setTag(strName);
		// Passing layoutParams here replaces the myLayoutParams set above, so the margins given
		// above do not apply.
		m_ScrollView.addView(ll_header1, layoutParams);

		// Creating ImageView
		ImageView iv_header1 = new ImageView(getApplicationContext());
		android.widget.LinearLayout.LayoutParams ivParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		iv_header1.setImageResource(R.drawable.down_arrow_24);

		iv_header1.setPadding(0, 5, 0, 0);
		ivParams.gravity = Gravity.CENTER;
		iv_header1.setLayoutParams(ivParams);
		ll_header1.addView(iv_header1);

		TextView tv_header1 = new TextView(getApplicationContext());
		android.widget.LinearLayout.LayoutParams tvParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_header1.setText(strName);
		tv_header1.setTextColor(Color.BLACK);
		tv_header1.setPadding(15, 0, 0, 0);
		tv_header1.setTextSize(16);
		tv_header1.setTypeface(null, Typeface.BOLD);
		ivParams.gravity = Gravity.CENTER;
		tv_header1.setLayoutParams(tvParams);
		ll_header1.addView(tv_header1);

	}

	// Creates a sub-header row tagged with the field's label tag
	private void createSubHeader(String strName, String strFieldName) {
		android.widget.LinearLayout.LayoutParams myLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		myLayoutParams.leftMargin = 0;
		myLayoutParams.topMargin = 0;
		myLayoutParams.bottomMargin = 10;
		myLayoutParams.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
		myLayoutParams.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;

		// Creating LinearLayout for Header
		LinearLayout ll_header1 = new LinearLayout(getApplicationContext());
		// The "label"+field tag lets showParentViews hide this row together with its field.
		ll_header1.setTag("label" + strFieldName);
		ll_header1.setPadding(10, 5, 0, 5);
		ll_header1.setLayoutParams(myLayoutParams);
		m_ScrollView.addView(ll_header1);

		// Creating TextView
		TextView tv_header1 = new TextView(getApplicationContext());
		tv_header1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_header1.setText(strName);
		tv_header1.setTextColor(Color.BLACK);
		tv_header1.setPadding(10, 0, 0, 0);
		tv_header1.setTextSize(18);
		tv_header1.setTypeface(null, Typeface.BOLD);
		ll_header1.addView(tv_header1);
	}

	// This function is used to Parse the xml

	public HashMap<String, String> ParseXml(File FilePath) {
		XMLParser parser = new XMLParser(getApplicationContext());
		String strxml = parser.Getxml(FilePath);
		Element doc = parser.getDomElement(strxml); // getting DOM element
		NodeList nodeList = doc.getElementsByTagName("Properties");
		int nCount = nodeList.getLength();
		HashMap<String, String> hshValues = new HashMap<String, String>();

		for (int i = 0; i < nCount; i++) {
			Element eItem = (Element) nodeList.item(i);
			String strFieldName = parser.getValue(eItem, "PropertyName");
			String strFieldValue = parser.getValue(eItem, "PropertyValue");
			// If PropertyName repeats, the later Properties entry overwrites the earlier one.
			hshValues.put(strFieldName, strFieldValue);
		}
		return hshValues;
	}

	// This function is used to Parse the xml and used for Mandatory fields we
	// are using RequiredField Tag in XMl
	public HashMap<String, String> ParseRequired(File Filepath) {
		XMLParser parser = new XMLParser(getApplicationContext());
		String strxml = parser.Getxml(Filepath);
		Element doc = parser.getDomElement(strxml); // getting DOM element
		NodeList nodeList = doc.getElementsByTagName("Properties");
		int nCount = nodeList.getLength();
		HashMap<String, String> hshRequied = new HashMap<String, String>();

		for (int i = 0; i < nCount; i++) {
			Element eItem = (Element) nodeList.item(i);
			String strRequiredField = parser.getValue(eItem, "PropertyName");
			String strRequiredValues = parser.getValue(eItem, "RequiredField");
			// If PropertyName repeats, the later entry wins, the same as in ParseXml.
			hshRequied.put(strRequiredField, strRequiredValues);
		}
		return hshRequied;
	}

	// This function is used to do the Language Switch
	public void langSwitch() {
		String strLangCode = "";
		String strLang = m_appSettings.getAppSetting("CONFIG LANGUAGE");
		// Any other setting value gives an empty code, which selects the root locale.
		if (strLang.equalsIgnoreCase("French")) {
			strLangCode = "fr";
		} else if (strLang.equalsIgnoreCase("Swahili")) {
			strLangCode = "sw";
		}
		Locale(strLangCode, strLang);
	}

	public void Locale(String strLangCode, String strLang) {
		Locale locale = new Locale(strLangCode);
		// This changes the JVM-wide default locale as well as the resources of this context.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/*
	 * This code we write to validate the EmailID
	 */
	public boolean eMailValidation(String emailstring) {
		Pattern emailPattern = Pattern
				.compile("^[a-zA-Z0-9_.]+[a-zA-Z0-9]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");
		Matcher emailMatcher = emailPattern.matcher(emailstring);
		return emailMatcher.matches();
	}
}
