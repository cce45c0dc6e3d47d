package com.ixvofen.spectranet;

import android.app.Activity;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.pelnenor.samples.licensing.LicensingManager;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomerForm extends Activity implements ITaskCompleteListener,Thread.UncaughtExceptionHandler,LicensingManager.LicensingStateCallback
{
	LinkedHashMap<String, Object> m_ValidationMap;
	LinkedHashMap<Integer, Object> m_hmFomIDs;
	LinkedHashMap<String, Object> m_hmForm;
	LinkedHashMap<String, TemplateManager.FormStructure> m_hashFormStructure;
	LinkedHashMap<String, String> m_hshFieldswithGroupNames;
	HashMap<String, Integer> m_hshFieldMinLength;
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> m_hshMinLengthMsg;
	List<Integer> m_lstErrorFields;
	List<String> m_lstMandatoryImages;
	List<String> m_strDeciFields;
	TableRow m_TableRow;
	TableRow m_TableRow1;
	int m_nFrom = 0;
    int m_nDisplayWidth = 0;
	Integer m_nControlID = 100;
	String m_strProperty_Name = "";
	boolean m_unique_multiple_value = false;
	String m_strProperty_Name1 = "";
    String m_strIsParentAccount;
	HashMap<String, String> hshVisibleParentFileds;
	HashMap<String, String> hshHideParentFileds;
	View.OnFocusChangeListener focusListenerInstance;
	
	LinearLayout m_ScrollView;
	LinearLayout m_ScrollView1;

	 public void showAddress_ViewItemsonSelection(String strItems)
	   	{			
	   		// Items are field names joined by "-", so "city-state" gives ["city", "state"], and a
	   		// field name that contains "-" cannot be listed here. Each field's label is tagged
	   		// "label"+name and its input is tagged with the bare name.
	   		String strListItems[] = strItems.split("-");    
		    int nlength = strListItems.length;
		    
		    for (int i = 0; i < nlength; i++) 
		    {
		    	View vw =  m_ScrollView.findViewWithTag("label"+strListItems[i]);
		    
			  	if(vw!=null)
			  	{
			  		if(vw.getVisibility()!=View.VISIBLE)
			  		{
			  			// AutoCompleteTextView extends EditText, which extends TextView, so the
			  			// most specific type must be tested first or a broader branch would take
			  			// it.
			  			if(vw instanceof AutoCompleteTextView)
						{
			  				vw.setVisibility(View.VISIBLE);
			  				((AutoCompleteTextView) vw).setText("");
						}
			  			else if (vw instanceof EditText) 
						{
							vw.setVisibility(View.VISIBLE);
							((EditText) vw).setText("");
						}
						else  if (vw instanceof TextView)
						{
							vw.setVisibility(View.VISIBLE);
						}						
			  		
			  			if(!m_ValidationMap.containsKey(strListItems[i]))
			  			{
				  			m_ValidationMap.put(strListItems[i], vw);
				  		}
			  		}
			  		
		  			vw =  m_ScrollView.findViewWithTag(strListItems[i]);
		  			
		  			if(vw.getVisibility()!=View.VISIBLE)
			  		{
						if(vw instanceof AutoCompleteTextView)
						{			  				
							vw.setVisibility(View.VISIBLE);
							vw.setEnabled(true);

							((AutoCompleteTextView) vw).setText("");
							
							if(m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true"))
							{
								String strdata = ((AutoCompleteTextView) vw).getText().toString();
	
								// A reshown field has just been cleared, so if it is required its
								// id goes onto the error list.
								if((strdata!=null) && (strdata.equalsIgnoreCase("") && !(m_lstErrorFields.contains(vw.getId()))))
								{
									m_lstErrorFields.add(vw.getId());
								}
							}
						}
						else if(vw instanceof EditText)
						{
							vw.setVisibility(View.VISIBLE);
							vw.setEnabled(true);

							((EditText) vw).setText("");
							
							if(m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true"))
							{
								String strdata = ((EditText) vw).getText().toString();
	
								if((strdata!=null) && (strdata.equalsIgnoreCase("") && !(m_lstErrorFields.contains(vw.getId()))))
								{
									m_lstErrorFields.add(vw.getId());
								}
							}
						}
						else if(vw instanceof TextView)
						{
							vw.setVisibility(View.VISIBLE);
							vw.setEnabled(true);
							((TextView) vw).setText("DD-MM-YYYY");
							if(m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true"))
							{

								String strdata = ((TextView) vw).getText().toString();
								if((strdata!=null) && (strdata.equalsIgnoreCase("") && !strdata.equalsIgnoreCase("DD-MM-YYYY") && !(m_lstErrorFields.contains(vw.getId()))))
								{
									m_lstErrorFields.add(vw.getId());
								}
							}
						}
			  		}
				}
		    	
		    	// A field's group container is shown along with the field. hideView never hides
		    	// the group.
		    	String strGroupName = m_hshFieldswithGroupNames.get(strListItems[i]);
		  		
		  		vw =  m_ScrollView.findViewWithTag(strGroupName);
		  			
		  		if(vw!=null)
		  		{
		  			int j = vw.getVisibility();
		  				
		  			if(j!=View.VISIBLE)
		  			{
		  				if(vw instanceof LinearLayout)
		  				{
		  					vw.setVisibility(View.VISIBLE);
		  				}
		  			}
		  		}
		    }
	  }
	 
	 /**
	  * This only changes visibility. Unlike showAddress_ViewItemsonSelection it leaves the
	  * validation map and the error list untouched.
	  */
	 public void ExpandView(List<String> strListItems)
	 {
		View vw;
		int nlength = strListItems.size();

		for (int i = 0; i < nlength; i++) 
	    {
			vw =  m_ScrollView.findViewWithTag("label"+strListItems.get(i));
        
	    	if(vw!=null)
	    	{
	    		if(vw instanceof EditText)
				{
					vw.setVisibility(View.VISIBLE);				
				}					
				else if (vw instanceof TextView)
				{
					vw.setVisibility(View.VISIBLE);				
				}
	    		
	    		 if(vw instanceof LinearLayout)
					{
						vw.setVisibility(View.VISIBLE);
					}
	  			vw =  m_ScrollView.findViewWithTag(strListItems.get(i));
	  			
	  			if(vw!=null)
	    		{
					if(vw instanceof EditText)
					{
						vw.setVisibility(View.VISIBLE);
					}
					else if (vw instanceof TextView)
					{
						vw.setVisibility(View.VISIBLE);					
					}
	    		}
	    	}
		}		
	 }

	 /**
	  * Only a visible label is relabelled, and it is always given the required marker.
	  */
	 public void ChangeLabel(String strFieldName, String labelName)
	 {
		 View vw =  m_ScrollView.findViewWithTag("label"+strFieldName);			  				
		if(vw!=null)
		{
			if(vw.getVisibility()==View.VISIBLE)
			{
				if(vw instanceof TextView)
				{
					((TextView) vw).setText(labelName+" *");
				}
			}
	    }
	}
	 
	 public void hideView(String strItems)
	   	{			
	   		String strListItems[] = strItems.split("-");    
		    int nlength = strListItems.length;
		    
		    for (int i = 0; i < nlength; i++) 
		    {
		    	View vw =  m_ScrollView.findViewWithTag("label"+strListItems[i]);
		    
			  	if(vw!=null)
			  	{
			  		if(vw.getVisibility()==View.VISIBLE)
			  		{
			  			if(m_ValidationMap.containsKey(strListItems[i]))
			  			{
				  			m_ValidationMap.remove(strListItems[i]);
				  		}
			  			
			  			if(vw instanceof EditText)
						{
							vw.setVisibility(View.GONE);
						}
						else  if (vw instanceof TextView)
						{
							vw.setVisibility(View.GONE);
						}
			  		}
		    	}
			  	
			  	vw =  m_ScrollView.findViewWithTag(strListItems[i]);
		    
			  	if(vw!=null)
			  	{
			  		if(vw.getVisibility()==View.VISIBLE)
			  		{
						if(vw instanceof AutoCompleteTextView)
						{
			  				vw.setVisibility(View.GONE);
			  				
			  				if(m_lstErrorFields.contains(vw.getId()))
							{
								// The value is boxed so that List.remove(Object) drops the
								// matching id; passing the int would call remove(int) and delete
								// whatever element sits at that index instead.
								m_lstErrorFields.remove(new Integer(vw.getId()));
							}
						}
			  			else if(vw instanceof EditText)
						{
							vw.setVisibility(View.GONE);
								
							if(m_lstErrorFields.contains(vw.getId()))
							{
								m_lstErrorFields.remove(new Integer(vw.getId()));
							}
						}
						else if(vw instanceof TextView)
						{
							vw.setVisibility(View.GONE);
							
							if(m_lstErrorFields.contains(vw.getId()))
							{
								m_lstErrorFields.remove(new Integer(vw.getId()));
							}
						}
			  		}
				}
		    }
	  }
	 
	 /**
	  * A null label fails every instanceof test, so no separate null check is needed here.
	  */
	 public void CollapseView(List<String> strListItems)
	  {
		  View vw;
		  int nlength = strListItems.size();
		  
		  for (int i = 0; i < nlength; i++) 
		  {
			  vw = m_ScrollView.findViewWithTag("label"+strListItems.get(i));
			  
			  if(vw instanceof EditText)
			  {
				  vw.setVisibility(View.GONE);
			  }
			  else if (vw instanceof TextView)
			  {
				  vw.setVisibility(View.GONE);
			  }
				
			  if(vw instanceof LinearLayout)
				{
					vw.setVisibility(View.GONE);
				}
			  
			  vw = m_ScrollView.findViewWithTag(strListItems.get(i));
				
			  if(vw!=null)
			  {
				  if(vw instanceof EditText)
				  {
					  vw.setVisibility(View.GONE);
				  }
				  else if (vw instanceof TextView)
				  {
					  vw.setVisibility(View.GONE);
				  }
			  }
		  }
	  }
	 
	 public void MakeDataFieldsMandatory(String strItems)
	 {
		 if(!strItems.equalsIgnoreCase(""))
		 {
		 
		    	String strListItems[] = strItems.split("-");
			    int nlength = strListItems.length;

			    for (int i = 0; i < nlength; i++) 
			    {
			    	View  vw =  m_ScrollView.findViewWithTag("label"+strListItems[i]);
			    	
			    	if(vw!=null)
			    	{
			    		String strTemp = ((TextView)vw).getText().toString();
			    		
			    		// Checking for "*" keeps the marker from being appended twice.
			    		if(!strTemp.contains("*"))
			    		{
				    		((TextView)vw).setText(strTemp+" *");
				    		
				    		m_hshFieldReqired.put(strListItems[i], "true");
			    		}

			    		vw =  m_ScrollView.findViewWithTag(strListItems[i]);
			    		// The input's id is added to the error list without checking what it
			    		// currently holds.
			    		if(!(m_lstErrorFields.contains(vw.getId())))
			    		{
			    			m_lstErrorFields.add(vw.getId());
			    		}
			    		
			    		if(!m_ValidationMap.containsKey(strListItems[i]))
			  			{
				  			m_ValidationMap.put(strListItems[i], vw);
				  		}
			    	}
			    }
		 }
	 }
	 
	 public void MakeDataFieldsOptional(String strItems)
	 {
		 if(!strItems.equalsIgnoreCase(""))
		 {
		    	String strListItems[] = strItems.split("-"); 
			    int nlength = strListItems.length;
			    
			    for (int i = 0; i < nlength; i++) 
			    {
			    	View vw =  m_ScrollView.findViewWithTag("label"+strListItems[i]);
			    	if(vw!=null)
				    {
				    	String strText = ((TextView)vw).getText().toString();
				    	
				    	if(strText.contains("*"))
				    	{
				    		// Every "*" is removed but the space before it stays, so "City *"
				    		// becomes "City ".
				    		strText = strText.replace("*", "");
				    	}
				    	
				    	((TextView)vw).setText(strText);
				    	
				    	m_hshFieldReqired.put(strListItems[i], "false");
				    	
				    	vw =  m_ScrollView.findViewWithTag(strListItems[i]);
				    	if(m_lstErrorFields.contains(vw.getId()))
			    		{
				    		m_lstErrorFields.remove(new Integer(vw.getId()));
			    		}
				    	if(!m_ValidationMap.containsKey(strListItems[i]))
			  			{
				    		m_ValidationMap.remove(strListItems[i]);
				  		}
				    }
			    }			    
		 }
	 }

	 public void MakeDataFieldsDefault(String strItems)
	 {
		 if((strItems!=null) && (!strItems.equalsIgnoreCase("")))
		 {
	    	String strListItems[] = strItems.split("-");
		
		    int nlength = strListItems.length;
		    
		    for (int i = 0; i < nlength; i++) 
		    {
		    	
		    	TemplateManager.FormStructure st = m_hashFormStructure.get(strListItems[i]);
				String strRequired = st.strreq;
	
				View vw =  m_ScrollView.findViewWithTag("label"+strListItems[i]);
		    	
				if(strRequired.equalsIgnoreCase("true"))
				{
					if(vw!=null)
					{
						String strText = ((TextView)vw).getText().toString();
							
						if(!strText.contains("*"))
						{
							((TextView)vw).setText(strListItems[i]+" *");
						}		
						
						m_hshFieldReqired.put(strListItems[i], "true");
					}
				} 
				else
				{
					if(vw!=null)
					{
						((TextView)vw).setText(strListItems[i]);
						
						m_hshFieldReqired.put(strListItems[i], "false");
					}
				}
		    }
		 }
	}
	 
    /**
     * This works on m_ScrollView1 and m_lstMandatoryImages, and uses a "*" marker with no leading
     * space, unlike the " *" used by the MakeDataFields methods.
     */
    public void MakeFieldsOptional(List<String> lstFields) 
    {
		int nlength = lstFields.size();
		
		for(int i = 0; i < nlength; i++) 
	    {
			String strkeyName = lstFields.get(i);	
		    View vw = m_ScrollView1.findViewWithTag("label"+strkeyName);
		    
		    	if(vw instanceof TextView)
			    {	    
			    	((TextView)vw).setText(strkeyName);
			    	
			    	if(m_lstMandatoryImages.contains((strkeyName)))
	    			{
			    		m_lstMandatoryImages.remove(strkeyName);
	    			}
			    }
		}
	}
    
    public void MakeFieldsMandatory(List<String> lstFields) 
	{
		int nlength = lstFields.size();
				
		for(int i = 0; i < nlength; i++) 
	    {
			String strkeyName = lstFields.get(i);
			View vw = m_ScrollView1.findViewWithTag("label"+strkeyName);
		
		    if(vw instanceof TextView)
		    {
		    	((TextView)vw).setText(strkeyName+"*");
		    	
		    	if(!m_lstMandatoryImages.contains(strkeyName))
    			{
		    		m_lstMandatoryImages.add(strkeyName);
    			}
		    }
		}
	}
	
	public boolean formStructure(String strName,int nType,String strValue,int nMinLength,int nMaxLength,String strRequired)
	{
		boolean bFunCalled = true;
	
		// An empty name creates nothing and returns false. Otherwise fresh table rows replace the
		// previous ones.
		if(strName.equalsIgnoreCase(""))
		{
			bFunCalled = false;   
		}
		else
		{			
			m_TableRow = new TableRow(getApplicationContext());
			m_TableRow1 = new TableRow(getApplicationContext());
		}
		
		return bFunCalled;
	}

	
	private void createTextBox(String strName,String strValue,int nMinLength,int nMaxLength,String strRequired,String stralpha,String strvisible,String bEditable,String strFieldName)
	{
		TextView label = new TextView(this);
		label.setGravity(Gravity.LEFT);
		setTextAppearance(label);
		label.setTextColor(getResources().getColor(R.color.black));
		label.setPadding(5, 15, 5, 10);
		label.setTag("label"+strFieldName);

		label.setTextSize(16);

		EditText txtBox=new EditText(this);
		// Ids are assigned by pre-incrementing, so the first box gets 101. The id is the key in
		// m_lstErrorFields and m_hmFomIDs.
		m_nControlID+=1;
		txtBox.setId(m_nControlID);
	
		if((strRequired!=null) && (strRequired.equalsIgnoreCase("true")))
		{ 	
			label.setText(strName+" *");
			 
			// A required field with a blank prefill stays on the error list until it is filled.
			if(strValue.trim().isEmpty())
			{			
				m_lstErrorFields.add(m_nControlID);
			}
			else
			{
				int nFieldLenth = strValue.length();
				// A required field with a non-blank prefill must have an entry in
				// m_hshFieldMinLength, or unboxing the null fails.
				int nFieldMinLength = m_hshFieldMinLength.get(strFieldName);
				
				if(nFieldLenth<nFieldMinLength)
				{
					txtBox.setError( Html.fromHtml("<font  color='white'><big>"+m_hshMinLengthMsg.get(strName)+"</big></font>"));
					m_lstErrorFields.add(m_nControlID);
				}
			}
		}
		else
		{
			label.setText(strName);
		}

		// A max length of 0 means unset and falls back to 50 characters.
		if(nMaxLength==0)
		{
			nMaxLength = 50;
		}
		
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0]=new InputFilter.LengthFilter(nMaxLength);
		
		// setFilters replaces the whole filter array, so each branch below that sets its own
		// filters passes nMaxLength along to keep the length limit.
		txtBox.setFilters(FilterArray);

		if ((stralpha.equalsIgnoreCase("NUMERIC"))) 
		{		
			txtBox.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			if(strFieldName.equalsIgnoreCase("gsm_number") || strFieldName.equalsIgnoreCase("GSM Number"))
			{
				// This takes a leading 0 plus up to 10 digits, so at most 11 characters. The empty
				// match lets the user delete back to nothing.
				txtBox.setFilters(getRegExpfilter1("^([0][0-9]{0,10})?$",nMaxLength));
			}
		}
		else if(stralpha.equalsIgnoreCase("alpha") || stralpha.equalsIgnoreCase("ALPHABETS"))
		{
			txtBox.setFilters(AlphaandSpaceFilter(nMaxLength));
		}
		else if(stralpha.equalsIgnoreCase("ALPHANUMERIC") )
		{
			txtBox.setFilters(AlphaNumfilter(nMaxLength));
		}
		else if(stralpha.contains("[") || stralpha.contains("{") || stralpha.contains("("))
		{		
			txtBox.setFilters(getRegExpfilter1(stralpha,nMaxLength));
		}
		else if(stralpha.equalsIgnoreCase("deci"))
		{
			m_strDeciFields.add(strFieldName);	
			// The trailing "(\\.[0-9]*)?" accepts "12." while typing, so "12.5" can be entered.
			// ".5" is rejected.
			stralpha = "^[0-9]+(\\.[0-9]*)?$";
			
			txtBox.setFilters(getRegExpfilter1(stralpha,nMaxLength));
		}
		else if(stralpha.equalsIgnoreCase("mobi"))
		{
			// Each alternative is a partial state, "+", "+234", "+234-" and "+234-80", so the
			// filter lets the number be typed one character at a time.
			stralpha = "(^[+]$)|(^[+][0-9]+$)|(^[+][0-9]+[-]$)|(^[+][0-9]+[-][0-9]+$)";
			txtBox.setFilters(getRegExpfilter1(stralpha,nMaxLength));
		}
		else if(stralpha.equalsIgnoreCase("alphahiphen"))
		{
			stralpha = "[a-zA-Z- ]+$";
			txtBox.setFilters(getRegExpfilter1(stralpha,nMaxLength));
		}
		else if(stralpha.equalsIgnoreCase("alphanumhiphen"))
		{
			stralpha = "[a-zA-Z0-9- ]+$";
			txtBox.setFilters(getRegExpfilter1(stralpha,nMaxLength));
		}
		else if(stralpha.contains("email"))
		{
			txtBox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
			
		txtBox.setBackgroundResource(R.drawable.edit_custom);
		txtBox.setPadding(10, 10, 10, 10);
		txtBox.setTag(strFieldName);
		
		// A prefilled value is run through isValidValue with the same type's pattern. Note that
		// NUMERIC uses "^[0-9]*$" here.
		if(((strValue!=null) && (!strValue.equalsIgnoreCase(""))))
		{
			if ((stralpha.equalsIgnoreCase("NUMERIC"))) 
			{
				stralpha = "^[0-9]*$";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.equalsIgnoreCase("alpha") || stralpha.equalsIgnoreCase("ALPHABETS"))
			{
				stralpha = "[a-zA-Z ]+";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.equalsIgnoreCase("ALPHANUMERIC") )
			{
				stralpha = "^[0-9a-zA-Z]+$";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.contains("[") || stralpha.contains("{") || stralpha.contains("("))
			{
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.equalsIgnoreCase("deci"))
			{
				stralpha = "^[0-9]+(\\.[0-9]*)?$";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.equalsIgnoreCase("mobi"))
			{
				stralpha = "(^[+]$)|(^[+][0-9]+$)|(^[+][0-9]+[-]$)|(^[+][0-9]+[-][0-9]+$)";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.equalsIgnoreCase("alphahiphen"))
			{
				stralpha = "[a-zA-Z- ]+$";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.equalsIgnoreCase("alphanumhiphen"))
			{
				stralpha = "[a-zA-Z0-9- ]+$";
				txtBox.setText(isValidValue(strValue,stralpha));
			}
			else if(stralpha.toLowerCase().toString().contains("email"))
			{
				// An email prefill is kept only if it matches Patterns.EMAIL_ADDRESS. Otherwise
				// the box is left empty.
				if (Patterns.EMAIL_ADDRESS.matcher(strValue).matches())
				{
					txtBox.setText(strValue);
				}
				else
				{
					txtBox.setText("");
				}
			}
			else
			{
				txtBox.setText(strValue);
			}
		}

		if((bEditable.equalsIgnoreCase("false")))
		{
			txtBox.setEnabled(false);
		}

		// Unless m_nFrom is 1, the field named m_strProperty_Name, and also m_strProperty_Name1
		// when m_unique_multiple_value is set, is locked. When m_nFrom is 6 it is locked only if
		// it arrived prefilled.
		if(m_nFrom != 1)
		{
			if(!m_unique_multiple_value)
			{
				if(strName.equalsIgnoreCase(m_strProperty_Name))
				{
					if(m_nFrom != 6)
					{
						txtBox.setEnabled(false);
						txtBox.setFocusable(false);
					}
					else
					{
						if(!strValue.equalsIgnoreCase(""))
						{
							txtBox.setEnabled(false);
							txtBox.setFocusable(false);
						}
					}
				}
			}
			else
			{
				if(strName.equalsIgnoreCase(m_strProperty_Name) || strName.equalsIgnoreCase(m_strProperty_Name1))
				{
					if(m_nFrom != 6)
					{
						txtBox.setEnabled(false);
						txtBox.setFocusable(false);
					}
					else
					{
						if(!strValue.equalsIgnoreCase(""))
						{
							txtBox.setEnabled(false);
							txtBox.setFocusable(false);
						}
					}
				}
			}
		}

		txtBox.setSingleLine();
		txtBox.setMinWidth(m_nDisplayWidth-14);
		txtBox.setMaxWidth(m_nDisplayWidth-14);
		
		txtBox.setOnFocusChangeListener(focusListenerInstance);
		
	// Only a strvisible of exactly "true" shows the field and enrols it for validation. Any other
	// value hides it and takes its id off the error list, so a hidden required field cannot hold
	// the form back.
	if(!strvisible.equalsIgnoreCase("true"))
	{
		label.setVisibility(View.GONE);
		txtBox.setVisibility(View.GONE);
	
		if (m_lstErrorFields.contains(m_nControlID)) 
		{
			m_lstErrorFields.remove(new Integer(m_nControlID));
		}
		
		String strKeyValue="";
		
		// Register this field under the parent field(s) whose values control its visibility
		if(!strvisible.equalsIgnoreCase("false"))
		{
			String strParentField;
			String strParentValue;

			// A rule is split on "&&", but if it holds any space it is split on spaces instead.
			// Only parts containing "!" are registered, as hide conditions.
			if(strvisible.contains("&&") || strvisible.contains(" "))
			{
				String[] visCases = strvisible.split("&&");

				if(strvisible.contains(" "))
				{
					visCases = strvisible.split(" ");
				}
				if(visCases != null)
				{
					for (int k = 0; k < visCases.length; k++) 
					{
						String strVis = visCases[k];
						
						if((strVis!=null) && (strVis.contains("!")))
						{
							strParentField = strVis.substring(strVis.indexOf(".")+1,strVis.indexOf("!"));
							strParentValue = strVis.substring(strVis.indexOf("'")+1,strVis.lastIndexOf("'"));
							
							if(!strFieldName.equalsIgnoreCase(strParentField))
							{
								if(hshHideParentFileds.containsKey(strParentField))
								{
									strKeyValue = hshHideParentFileds.get(strParentField);
								}
								if(strKeyValue.equalsIgnoreCase(""))
								{
									// Entries in the hide map are "value|field" pairs joined by
									// "-". For example, "A|city" followed by "B|state" gives
									// "A|city-B|state".
									strKeyValue = strParentValue+"|"+strFieldName;
								}
								else
								{
									strKeyValue = strKeyValue+"-"+strParentValue+"|"+strFieldName;
								}

								hshHideParentFileds.put(strParentField,strKeyValue);
							}
						}
					}
				}
			}
			else
			{
				strParentField = strvisible.substring(strvisible.indexOf(".")+1,strvisible.indexOf("="));
				strParentValue = strvisible.substring(strvisible.indexOf("'")+1,strvisible.lastIndexOf("'"));
				
				if(!strFieldName.equalsIgnoreCase(strParentField))
				{
					if(hshVisibleParentFileds.containsKey(strParentField))
					{
						strKeyValue = hshVisibleParentFileds.get(strParentField);
					}
	
					if(strKeyValue.equalsIgnoreCase(""))
					{
						// The value part is set only by the first field registered under a parent,
						// and later fields are appended after it. For example, "B|city-" followed
						// by "state" gives "B|city-state-". The trailing "-" does no harm to
						// split("-"), which drops trailing empty strings.
						strKeyValue = strParentValue+"|";
					}
	
					strKeyValue = strKeyValue+strFieldName+"-";
					hshVisibleParentFileds.put(strParentField,strKeyValue);
				}
			}
		}
	}
	else
	{
		// Only visible fields enter m_ValidationMap. Hidden ones are added when they are shown or
		// made mandatory.
		m_ValidationMap.put(strFieldName, txtBox);
	}
	
	// This runs after the hide step, so subscriber_type is always shown whatever strvisible says.
	if((strFieldName.equalsIgnoreCase("subscriber_type")))
	{
		label.setVisibility(View.VISIBLE);
		txtBox.setVisibility(View.VISIBLE);
	}
	// A non-empty m_strIsParentAccount prefills and locks this field. When it is "true" the field
	// is shown and, since it now has a value, is taken off the error list.
	if((strFieldName.equalsIgnoreCase("is_parent_account")  && (m_strIsParentAccount!=null) && (!m_strIsParentAccount.equalsIgnoreCase(""))))
	{
		txtBox.setText(m_strIsParentAccount);
		txtBox.setEnabled(false);
		
		if((m_strIsParentAccount.equalsIgnoreCase("true")))	
		{
			label.setVisibility(View.VISIBLE);
			txtBox.setVisibility(View.VISIBLE);
			if (m_lstErrorFields.contains(m_nControlID)) 
			{
				m_lstErrorFields.remove(new Integer(m_nControlID));
			}
		}
	}
	
	// The label is added before the box so that it sits above it in the layout.
	m_ScrollView.addView(label);
	m_ScrollView.addView(txtBox);

	// Each box is reachable both by its control id and by its field name.
	m_hmFomIDs.put(m_nControlID, txtBox);
	m_hmForm.put(strFieldName, txtBox);
	}
}
