package com.ixvofen.spectranet;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AutoTextView;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.MultiObject;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.pelnenor.samples.licensing.LicensingManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomerForm extends Activity implements ITaskCompleteListener,Thread.UncaughtExceptionHandler,LicensingManager.LicensingStateCallback{

	public LinkedHashMap<String, String> m_hshSetComboStaticData;
	LinearLayout m_ScrollView;
	Drawable m_edit_ArrowDown = null;
	AutoTextView m_autoMultiView= null;
	List<MultiObject> m_LstMultiValues;
	LinearLayout.LayoutParams layoutParams;
	int m_nFrom = 0;
	int m_nDisplayWidth = 0;
	Integer m_nControlID = 100; 
	LinkedHashMap<Integer,Object> m_hmFomIDs;
	LinkedHashMap<String,Object> m_hmForm;
	LinkedHashMap<String,LinkedHashMap<String,String>> m_hshComFieldCodesData;
	HashMap<String,String> m_hshFieldReqired;
	LinkedHashMap<String,String> m_hshFormFields;
	LinkedHashMap<String,String> m_hshLGAFields;
	LinkedHashMap<String,String> m_hshcomboVisibleItems;
	LinkedHashMap<String,String> m_hshcomboHideItems;
	LinkedHashMap<String,String> m_hshShownItems;
	LinkedHashMap<String,String> m_hshStoreToLoad;
	List<String> m_lstActionItemFields;
	List<Integer> m_lstErrorFields;
	LinkedHashMap<String,ArrayList<TemplateManager.ActionItems>> m_hshActionItems;
	String m_strProperty_Name = "";
	String m_strDesignKey = "";
	String m_strTypeofIdItems = ""; 
	List<String> m_lstPropComboFields;
	String m_strType,m_strTypeShowFields;
	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldsData;
	String m_strpoitype,m_strpoatype;
	String m_strMultiSelect;
	LinkedHashMap<String, Object> m_ValidationMap;
	LinkedHashMap<String,String> m_hshFieldswithGroupNames;
	
	View.OnFocusChangeListener focusListenerInstance;
	AutoCompleteTextView.Validator validator;
	
	public void createAutoText(final String strName,String strValue,String strRequired,String strData,
			String strCombovalueFields,String strvisible,String strEditable, final String strFieldName, 
			String strComboValueFields)
	{
		
		final TextView label = new TextView(this);
		List<String> lstLovs = new ArrayList<String>();
		
		label.setGravity(Gravity.LEFT);
		setTextAppearance(label);
		label.setPadding(5, 10, 5, 15);
		// The label is tagged "label" plus the field name and the input is tagged with the field
		// name. Later findViewWithTag lookups depend on both tags.
		label.setTag("label"+strFieldName);
		label.setTextSize(16f);
		m_autoMultiView= new AutoTextView(this);
		 // Pre-increment, so the first field gets ID 101. The same value is reused below for the
		 // error list and m_hmFomIDs, so the increment must happen before those uses.
		 m_autoMultiView.setId(++m_nControlID);
		if(strRequired != null && strRequired.equalsIgnoreCase("true"))
		{
			label.setText(strName+" *");
		
			// A required field with no value starts in the error list until a selection is made.
			if("".equals(strValue)) // dropdown
			{
				m_lstErrorFields.add(m_nControlID);
			}		
		}
		else
			label.setText(strName);
		
		// The property-name field is locked unless m_nFrom is 1.
		if(m_nFrom != 1 && strName.equalsIgnoreCase(m_strProperty_Name))
		{
			m_autoMultiView.setEnabled(false);
			m_autoMultiView.setFocusable(false);
		}
		m_autoMultiView.setBackgroundResource(R.drawable.edit_custom);
		m_autoMultiView.setPadding(10, 5, 10, 5);
		m_autoMultiView.setTextAppearance(getApplicationContext(), R.style.Style_AutocompleteTextview);	
		
		m_autoMultiView.setTag(strFieldName);
		// Equal min and max widths fix the field at the display width less 14.
		m_autoMultiView.setMinWidth(m_nDisplayWidth-14);
		m_autoMultiView.setMaxWidth(m_nDisplayWidth-14);
		m_autoMultiView.setSingleLine();
		// 5 is IME_ACTION_NEXT.
		m_autoMultiView.setImeOptions(5);
		m_autoMultiView.setCompoundDrawablesWithIntrinsicBounds(null, null, m_edit_ArrowDown,null);
		m_autoMultiView.setHint(getString(R.string.hint_list));
		m_autoMultiView.setValidator(validator);
		// Not focusable, so a tap goes straight to onClick and the keyboard stays hidden.
		m_autoMultiView.setFocusable(false);
		
		// split drops trailing empty entries, but an empty strData still yields one empty item.
		final String[] strComboData = strData.split("~");
		final String[] strArrComboValueFields = strComboValueFields.split("~");
		final LinkedHashMap<String,String> lstComKeys=new LinkedHashMap<String, String>();
		
		int nComboCount = strComboData.length;
		for(int i=0;i<nComboCount;i++)
		{
			Log.i("Mobile Numbers:: ",strComboData[i]);
			lstLovs.add(strComboData[i]);
			// strComboValueFields must split into at least as many entries as strData, or this
			// lookup throws. Each shown item maps to the value field at the same position.
			lstComKeys.put(strComboData[i],strArrComboValueFields[i]);
		}
		
		m_hshComFieldsData.put(strFieldName, lstComKeys);
		
		final InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each call replaces this list, so it holds only the most recently built field's values.
		m_LstMultiValues=new ArrayList<MultiObject>();

		if(lstLovs!=null&&lstLovs.size()>0)
		{
			for(String strMultiVal:lstLovs)
			{
				//For prepaid Type auto selecting here.
				if(m_strType.equalsIgnoreCase("PREPAID"))
				{
					m_LstMultiValues.add(new MultiObject(strMultiVal, true));
					// m_strMultiSelect is not reset here, so values accumulate across calls. For
					// example, "" then ",A" gives ",A", which is trimmed to "A"; adding ",B" gives
					// "A,B".
					m_strMultiSelect += ","+strMultiVal;	
					
					if(m_strMultiSelect.startsWith(","))
					{
						m_strMultiSelect = m_strMultiSelect.substring(1,m_strMultiSelect.length());
					}
					if(m_strMultiSelect.endsWith(","))
					{
						m_strMultiSelect = m_strMultiSelect.substring(0,m_strMultiSelect.length()-1);
					}					
					m_autoMultiView.setText(m_strMultiSelect);
					m_autoMultiView.setEnabled(false);
				}
				else
				{
					m_LstMultiValues.add(new MultiObject(strMultiVal, false));
				}
				
			}
		}
		
		// With input type 0 and a threshold of 100, typing never filters the list. The dropdown
		// opens only through the click listener.
		m_autoMultiView.setInputType(0);	
		m_autoMultiView.setThreshold(100);
		m_autoMultiView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_autoMultiView.showDropDown();
						inputManager.hideSoftInputFromWindow(m_autoMultiView.getWindowToken(), 0);
					}
				} );
		
		if(!strValue.equals(""))
			m_autoMultiView.setText(strValue);
		
		if(strEditable.equalsIgnoreCase("false"))
		{
			m_autoMultiView.setEnabled(false);
		}
		
		m_autoMultiView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3)
			{
				String selection = (String) arg0.getItemAtPosition(arg2);
				
				if(strFieldName.equalsIgnoreCase("customer_type"))
				{
					if(selection.equalsIgnoreCase("Local"))
					{
						//For prepaid Type auto selecting here.
						if(m_strType.equalsIgnoreCase("PREPAID"))
						{
							setValueEnabled("nationality","Indian");
						}
						
						// The other customer types' field groups are hidden before the selected
						// group is shown. A field shared between groups therefore ends up visible.
						String strItems = m_hshShownItems.get(m_strTypeShowFields+"_Foreign");
						if(strItems != null)
						{
							hideView(strItems);
							HidePreviousHeaders(strItems);
						}

							strItems = m_hshShownItems.get(m_strTypeShowFields+"_Outstation");
						
						if(strItems != null)
						{
							hideView(strItems);
							HidePreviousHeaders(strItems);
						}

							strItems = m_hshShownItems.get(m_strTypeShowFields+"_"+selection);
						
						if(strItems != null )
						{
							showViewItemsonSelection(strItems);
						}

					}
					else if(selection.equalsIgnoreCase("Foreign"))
					{
						if(m_strType.equalsIgnoreCase("PREPAID"))
						{
							// Nationality is cleared only when it still holds the value
							// auto-filled for PREPAID Local.
							if(getValue("nationality").equalsIgnoreCase("Indian"))
							{
								setValueEmpty("nationality","");
							}
						}
						
						String strItems = m_hshShownItems.get(m_strTypeShowFields+"_Local");
						
						if(strItems != null)
						{
							hideView(strItems);
							HidePreviousHeaders(strItems);
						}

							strItems = m_hshShownItems.get(m_strTypeShowFields+"_Outstation");
						
						if(strItems != null)
						{
							hideView(strItems);
							HidePreviousHeaders(strItems);
						}

							strItems = m_hshShownItems.get(m_strTypeShowFields+"_"+selection);
						
						if(strItems != null )
						{
							showViewItemsonSelection(strItems);
						}

					}
					else if(selection.equalsIgnoreCase("Outstation"))
					{
						if(m_strType.equalsIgnoreCase("PREPAID"))
						{
							if(getValue("nationality").equalsIgnoreCase("Indian"))
							{
								setValueEmpty("nationality","");
							}
						}
						
						String strItems = m_hshShownItems.get(m_strTypeShowFields+"_Local");
						
						if(strItems != null)
						{
							hideView(strItems);
							HidePreviousHeaders(strItems);
						}

							strItems = m_hshShownItems.get(m_strTypeShowFields+"_Foreign");
						
						if(strItems != null)
						{
							hideView(strItems);
							HidePreviousHeaders(strItems);
						}

							strItems = m_hshShownItems.get(m_strTypeShowFields+"_"+selection);
						
						if(strItems != null )
						{
							showViewItemsonSelection(strItems);
						}
					}
				}
				else if(strFieldName.equalsIgnoreCase("payment_type"))
				{
					if(selection.equalsIgnoreCase("Cash"))
					{
						hideView("bank_ifsc_code-bank_account_no-bank_name-bank_details-cheque_no");
						String strGroupName = m_hshFieldswithGroupNames.get("bank_ifsc_code");
						if(strGroupName != null)
							hideHeader(strGroupName);
					}
					else
					{
						showViewItemsonSelection("bank_ifsc_code-bank_account_no-bank_name-bank_details-cheque_no");
					}
				}
				else if(strFieldName.equalsIgnoreCase("poa_type"))
				{
					String strTemp = getValue("poi_type");
					// A poa_type equal to the current poi_type does not clear poa_number.
					if(!selection.equalsIgnoreCase(strTemp))
					{
						// The number field is cleared only when the type actually changes, or on
						// the first selection.
						if(m_strpoatype.equalsIgnoreCase("")	|| !m_strpoatype.equalsIgnoreCase(selection))
						{
							m_strpoatype = selection;
							setValueEmpty("poa_number","");
						}
					}
				}
				else if(strFieldName.equalsIgnoreCase("poi_type"))
				{
					if(m_strpoitype.equalsIgnoreCase("")|| !m_strpoitype.equalsIgnoreCase(selection))
					{
						m_strpoitype = selection;
						setValueEmpty("poi_number","");
					}
				}
				else if(strFieldName.equalsIgnoreCase("country"))
				{
					if(getValue("customer_type").equalsIgnoreCase("Foreign"))
					{
						LinkedHashMap<String, String> lhshTemp;
							// This entry exists because this field registered it in
							// m_hshComFieldsData above. It maps the shown country to its code,
							// which then looks up the nationality text.
							lhshTemp = m_hshComFieldsData.get(strFieldName);
						String strTemp = lhshTemp.get(selection);
						
						LinkedHashMap<String,String> hss_Codes = m_hshComFieldCodesData.get("nationality");
						
						String strNatioanlityValue = hss_Codes.get(strTemp);

						if(strNatioanlityValue != null)
						{
								View vw = m_ScrollView.findViewWithTag("nationality");
							
							if(vw instanceof AutoCompleteTextView)
							{
								((AutoCompleteTextView) vw).setText(strNatioanlityValue);
								((AutoCompleteTextView)vw).setError(null);
								
								// Integer.valueOf forces remove(Object). A plain int would remove
								// by list position instead.
								if(m_lstErrorFields.contains(vw.getId()))
							 		m_lstErrorFields.remove(Integer.valueOf(vw.getId()));
							}
							
						}
					}
				}
			}        
	    });

		// Hidden fields leave the error list and are never added to m_ValidationMap, so they are
		// not validated.
		if(!strvisible.equalsIgnoreCase("true"))
		{
			label.setVisibility(View.GONE);
			m_autoMultiView.setVisibility(View.GONE);
			// m_nControlID is an Integer, so this removes by value, not by index.
			if(m_lstErrorFields.contains(m_nControlID))
				m_lstErrorFields.remove(m_nControlID);
		}
		else
		{
			m_ValidationMap.put(strFieldName,m_autoMultiView);
		}
		
		m_ScrollView.addView(label, layoutParams);
		m_ScrollView.addView(m_autoMultiView, layoutParams);
		m_hmFomIDs.put(m_nControlID, m_autoMultiView);
		m_hmForm.put(strFieldName, m_autoMultiView);
	}
	
	public void setLGAValuesasDefault()
	{
		Iterator<String> hashIterator = m_hshLGAFields.keySet().iterator();
		
		while(hashIterator.hasNext())
		{
// The try sits inside the loop, so a field with no m_hshStoreToLoad entry or a missing view is
// reported and the remaining fields still load.
try
{
			String strName = hashIterator.next();
			final View vw = m_ScrollView.findViewWithTag(strName);
			
			String strValue = ((EditText)vw).getText().toString();
			
			String strArrList[];
			
			if(!strValue.equalsIgnoreCase(""))
			{
				strArrList = m_hshStoreToLoad.get(strValue).split("~");
				
				int nComboCount = strArrList.length;
				List<String> lstTempLovs = new ArrayList<String>();
				
				for(int i=0;i<nComboCount;i++)
				{
					lstTempLovs.add(strArrList[i]);
				}
				
					String strLGAName = m_hshLGAFields.get(strName);
					final AutoCompleteTextView av = (AutoCompleteTextView)m_ScrollView.findViewWithTag(strLGAName);
								
					final ArrayAdapter<String> arrLov1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_item, lstTempLovs);
					// Unlike the main combos, LGA lists filter after one typed character.
					av.setThreshold(1);
					av.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							av.showDropDown();
						}
					});
					
					av.setAdapter(arrLov1);
					// This runs the shared focus-loss handling as if the field had just lost
					// focus.
					focusListenerInstance.onFocusChange(av, false);
			}
}
catch(Exception e)
{
	e.printStackTrace();
	CaughtException(e);
}
		}
	}
		
	public void setFieldsDefault(String strName,String selection)
	{
		if(m_lstPropComboFields.contains(strName))
		{
			m_strTypeofIdItems = m_hshcomboVisibleItems.get(selection);
			if(m_strTypeofIdItems != null)
			{
				// Items are shown before hiding, so a field listed in both maps for this selection
				// ends hidden.
				showView(m_strTypeofIdItems);
			}
			
			String strTempItems = m_hshcomboHideItems.get(selection);
			if(strTempItems != null)
			{
				hideView(strTempItems);
			}
		}
	}
	
	public void setPropValuestoDefault()
	{
		int nSize = m_lstPropComboFields.size();
		
		for(int i=0;i<nSize;i++)
		{
			String strName = m_lstPropComboFields.get(i);
			
			// Entries in m_lstPropComboFields are keys into m_hshFormFields, whose values are the
			// view tags.
			View vw = m_ScrollView.findViewWithTag(m_hshFormFields.get(strName));
			String strValue = ((EditText)vw).getText().toString();
			
			// Fields with static combo data are skipped, and this pass only hides.
			if(!m_hshSetComboStaticData.containsKey(m_hshFormFields.get(strName)))
			{
				
					String strTempItems = m_hshcomboHideItems.get(strValue);
					if(strTempItems != null)
					{
						hideView(strTempItems);
					}
				
			}
		}
	}

	public void setActionItemsDefault()
	{
		int nSize = m_lstActionItemFields.size();
		for(int i=0;i<nSize;i++)
		{
			
			String strName = m_lstActionItemFields.get(i);
			View vw = m_ScrollView.findViewWithTag(strName);
			String strValue = ((EditText)vw).getText().toString();
			
			if(!strValue.equalsIgnoreCase(""))
			{
					ArrayList<TemplateManager.ActionItems> actionsItems = m_hshActionItems.get(strValue);
				
				if(actionsItems != null)
				{
					int nlength = actionsItems.size();
					
					// The design key is reset only when the selected value has action items.
					m_strDesignKey = "";
									
					for(int a = 0;a < nlength; a++)
					{
							TemplateManager.ActionItems actionItem = actionsItems.get(a);
							
						//If the property is true
						if(actionItem.strPropertyValue.equalsIgnoreCase("true"))
						{
								vw = m_ScrollView.findViewWithTag("label"+actionItem.strID);
							
							//if the field had added astrik no need to add.
							
							if(vw != null && !((TextView)vw).getText().toString().contains("*")){
								m_hshFieldReqired.put(actionItem.strID, "true");
							}
						}
						//If the property is false
						else if(actionItem.strPropertyValue.equalsIgnoreCase("false"))
						{	
								vw = m_ScrollView.findViewWithTag("label"+actionItem.strID);
							
							// Fields whose label view is not found get no entry.
							if(vw != null)
							{
								m_hshFieldReqired.put(actionItem.strID, "false");
							}
						}
					}
				}
			}
		}
	}
	
	
}
