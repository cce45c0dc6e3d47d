/*
 * Loads XML form templates from the app's private file storage and keeps what they describe
 * (fields, tab order, combo rules, action items, button rule ids, capture document lists, products
 * and dropdown values) in static maps and lists. The constructor stores the Context, gives each
 * single-form collection a fresh empty instance and drops every per-template bundle in
 * StoreAllStructures. The put methods then parse files and fill these collections. The static
 * getters return either the single-form collections or one field of a MultipleIndexTemplate looked
 * up by key. Because the static loaders use the Context saved by the constructor, an instance must
 * be created before any load. Each loader catches every exception and prints it, so a failure part
 * way through leaves whatever had been filled up to that point.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All parsed state lives in static fields, so every instance shares it, and constructing a new
 * instance resets most of it.
 */
public class TemplateManager {

	
	/**
	 * Field name to its parsed FormStructure. putCustomerFormStructure and putProductIndexTemplate
	 * both write here, so fields from several loaded templates collect in this one map.
	 */
	private static LinkedHashMap<String, FormStructure> m_hashFormStructure;
	/**
	 * Single-form lookups: label to name, button name to Uiid, name to xtype, combo name to its
	 * raw loadToCombo text, and the left and right sides of each storeToLoad pair.
	 */
	private static LinkedHashMap<String, String> m_hshFormFields, m_hshButUiids, m_hshFormFieldDataTypes, m_hshLoadToCombo, m_hshStoreToLoad;
	/**
	 * Tab index to field name. A second field with the same tabIndex replaces the first name but
	 * keeps the position of the first insertion, as LinkedHashMap does on re-put.
	 */
	private static LinkedHashMap<Integer, String> m_hshtabIndexFormStructure;
	/**
	 * Products keyed by ProductName; a repeated name keeps only the last product read.
	 */
	private static LinkedHashMap<String, ProductCatalogue> m_hshProducts;
	/**
	 * Category name to that category's products, filled only by putProductCatalogueStructure1.
	 */
	private static LinkedHashMap<String, LinkedHashMap<String, ProductCatalogue>> m_hshCatagoryList;
	/**
	 * Action key to the list of ActionItems parsed from a combo's ActionItems text; a key seen
	 * again replaces the earlier list.
	 */
	private static LinkedHashMap<String, ArrayList<ActionItems>> m_hshActionItems;
	/**
	 * Combo key to the third part of a comboprop entry, split into two maps by whether the entry's
	 * first part is "true".
	 */
	private static LinkedHashMap<String, String> m_hshcomboVisibleItems, m_hshcomboHideItems;
	private static List<String> m_strCamera, m_strScanner, m_strTemplateImages, m_strBiometric, m_strSignatureCapture, m_lstPropComboFields;
	/**
	 * Flat list with no record objects. putCustomerFormStructure appends six values per
	 * DocumentTemplateInfo element (property_name, index_template, template_version, UUID, State,
	 * Liveface). The two product loaders append five values (no UUID). Readers must step through
	 * it in groups of the right size.
	 */
	private static List<String> m_DocumentTemplateInfo;
	/**
	 * Rule ids and the Inparams text taken from button properties. The constructor does not reset
	 * them, so values from an earlier load remain for the life of the class.
	 */
	static String m_strRule_id = "", m_strRejectRule_id = "", m_strRejInParams = "";
	
	/**
	 * Set by the constructor and read by the static loaders, which cannot open files without it.
	 */
	static Context m_context;
	
	public TemplateManager(Context context){
		m_hashFormStructure = new LinkedHashMap<String, FormStructure>();
		m_hshtabIndexFormStructure = new LinkedHashMap<Integer, String>();
		m_hshFormFields = new LinkedHashMap<String, String>();
		m_hshFormFieldDataTypes = new LinkedHashMap<String, String>();
		m_hshActionItems = new LinkedHashMap<String, ArrayList<ActionItems>>();
		m_strCamera = new ArrayList<String>();
		m_strScanner = new ArrayList<String>();
		m_strTemplateImages =new ArrayList<String>();
		m_strBiometric = new ArrayList<String>();
		m_strSignatureCapture = new ArrayList<String>();
		m_DocumentTemplateInfo = new ArrayList<String>();
		m_hshcomboVisibleItems= new LinkedHashMap<String, String>();
		m_hshcomboHideItems= new LinkedHashMap<String, String>();
		m_hshButUiids = new LinkedHashMap<String, String>();
		m_lstPropComboFields = new ArrayList<String>();
		
		m_hshLoadToCombo = new LinkedHashMap<String, String>();
		m_hshStoreToLoad = new LinkedHashMap<String, String>();
		
		m_hshProducts = new LinkedHashMap<String, ProductCatalogue>();
		m_hshCatagoryList = new LinkedHashMap<String, LinkedHashMap<String,ProductCatalogue>>();
		
		m_context = context;
		// Drops every template loaded before. Until putCustomerFormStructure or
		// putProductIndexTemplate stores a template again, the keyed getters that call get on this
		// map throw NullPointerException.
		StoreAllStructures.m_hsMutipleTemplateStructure = null;
	}
	
	
	/**
	 * Like every keyed getter below except getTempalteStructure, this dereferences the template
	 * without a check. The key must already be loaded, or a NullPointerException results.
	 */
	public static LinkedHashMap<String, String> getFormFields(String strTemplateName)
	{
		return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateName).hshChildFormFields;
	}
	public static LinkedHashMap<String, String> getNameFormFields(String strTemplateName)
	{
		return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateName).m_hshNameFormFields;
	}
	public static LinkedHashMap<String, String> getFormFieldsDataTypes(String strTemplateName)
	{
		return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateName).hshFormFieldDataTypes;
	}
	
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getConnectionList(String strTemplateName)
	{
		return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateName).hshConnectionsData;
	}
	
	/**
	 * The only keyed lookup that tolerates state before loading: it returns null when no template
	 * map exists yet or when the key is absent.
	 */
	public static MultipleIndexTemplate getTempalteStructure(String TemplateName)
	{
		return (StoreAllStructures.m_hsMutipleTemplateStructure == null) ? null : StoreAllStructures.m_hsMutipleTemplateStructure.get(TemplateName);
	}
	
	
	

/**
 * Returns the map itself, so changes made by a caller show up for every other caller.
 */
public static LinkedHashMap<String, FormStructure> getStructure()
	{
		return m_hashFormStructure;
		
	}


public static LinkedHashMap<Integer, String> getTabIndexStructure()
{
	return m_hshtabIndexFormStructure;
	
}


public static LinkedHashMap<String, String> getFormFields()
{
	return m_hshFormFields;
	
}

public static LinkedHashMap<String, String> getButtonUIIds()
{
	return m_hshButUiids;
	
}

/**
 * Reads the per-template Uiid map. Only putProductIndexTemplate creates it, so it is null for
 * templates built by putCustomerFormStructure.
 */
public static LinkedHashMap<String, String> getButtonUIIds(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshButUiids;
	
}


public static LinkedHashMap<String, String> getFormFieldsDataTypes()
{
	return m_hshFormFieldDataTypes;
	
}


public static LinkedHashMap<String, String> getVisibleComboItems(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshcomboVisibleItems;
	
}

/**
 * Group name to the names of the TF, numberfield, datefield and combo fields in that group, in
 * document order.
 */
public static LinkedHashMap<String, List<String>> getGroupNamesList(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshGroupNames;
	
}

/**
 * Reverse of getGroupNames: field name to its GroupName value.
 */
public static LinkedHashMap<String, String> getFieldwithGroupNames(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshFieldsWith_GroupNames;
	
}

public static LinkedHashMap<String, String> getMandatoryItems(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshcomboMandatoryItems;
	
}

public static LinkedHashMap<String, String> getVisibleMandatoryItems(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshcomboVisibleMandatoryItems;
	
}

public static LinkedHashMap<String, String> getVisibleComboItems()
{
	return m_hshcomboVisibleItems;
	
}
public static LinkedHashMap<String, String> getHideComboItems(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshcomboHideItems;
	
}
public static LinkedHashMap<String, String> getHideComboItems()
{
	return m_hshcomboHideItems;
	
}
public static LinkedHashMap<String, ArrayList<ActionItems>> getActionItems()
{
	return m_hshActionItems;
	
}

public static LinkedHashMap<String, ArrayList<ActionItems>> getActionItems(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshActionItems;
	
}

/**
 * Returns the combo name to loadToCombo map filled by putCustomerFormStructure.
 */
public static LinkedHashMap<String, String> getLGAFields()
{
	return m_hshLoadToCombo;
	
}


public static LinkedHashMap<String, String> getLGAFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshLoadToCombo;
	
}

public static LinkedHashMap<String, String> getStoreToLoad()
{
	return m_hshStoreToLoad;
	
}


public static LinkedHashMap<String, String> getStoreToLoad(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshStoreToLoad;
	
}



public static List<String> getCameraFields()
{
	return m_strCamera;
	
}

public static List<String> getScannerFields()
{
	return m_strScanner;
	
}

public static List<String> getTemplateImages()
{
	return m_strTemplateImages;
	
}

public static List<String> getBiometricFields()
{
	return m_strBiometric;
	
}
public static List<String> getSignatureFields()
{
	return m_strSignatureCapture;
	
}



public static List<String> getDocumentTemplateInfo()
{
	return m_DocumentTemplateInfo;
	
}

public static List<String> getPropComboFields()
{
	return m_lstPropComboFields;
	
}

public static List<String> getPropComboFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).lstPropComboFields;
	
}


public static List<String> getActionItemFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).lstActionItemFields;
	
}

public static String getRuleId()
{
	return m_strRule_id;
	
}

public static String getRuleId(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strRule_id;
	
}

public static String getUUID(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strUuid;
	
}

/**
 * Returns the ruleId of the first button read with a non-empty Inparams value.
 */
public static String getSearchRuleId()
{
	return m_strRejectRule_id;
	
}
/**
 * Returns the Inparams text of the last button read with a non-empty Inparams value.
 */
public static String getSearchInparams()
{
	return m_strRejInParams;
	
}

public static LinkedHashMap<String, ProductCatalogue> getProductCatalogue()
{
	return m_hshProducts;
	
}
public static LinkedHashMap<String, LinkedHashMap<String, ProductCatalogue>> getCatoryList()
{
	return m_hshCatagoryList;
	
}

/**
 * Null for templates built by putCustomerFormStructure, which does not create the capture lists.
 */
public static List<String> getCameraFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strCamera;
	
}

public static List<String> getScannerFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strScanner;
	
}

public static List<String> getTemplateImages(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strTemplateImages;
	
}
public static List<String> getBiometricFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strBiometric;
	
}
public static List<String> getSignatureFields(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).strSignatureCapture;
	
}

/**
 * hshPanelItems is not created by either loader shown, so this returns null unless other code sets
 * it.
 */
public static LinkedHashMap<String, String> getPanelItems(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshPanelItems;
	
}


public static LinkedHashMap<String, String> getsetComboStaticData(String strTemplateKey)
{
	return  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hshCOmboStaticData;
	
}

/**
 * The three dropdown getters return null until putDropDowns has run, because the DropdownValues
 * maps are assigned only there.
 */
public static LinkedHashMap<String, String> getDropdownValues()
{
	return DropdownValues.Hsh_Dropdown;
	
}

public static LinkedHashMap<String, String> getDropdownCodes()
{
	return DropdownValues.Hsh_DropdownCodes;
	
}
public static LinkedHashMap<String, String> getShowItems()
{
	return DropdownValues.Hsh_ShowItems;
	
}


/**
 * Looks up the label of a field by name in the single-form map. For example, a textfield named
 * "amt" with fieldLabel "Amount" gives "Amount", and an unknown name gives "".
 */
public static String getPropertyField(String strkey)
{
	FormStructure ObjProp =  m_hashFormStructure.get(strkey);
	return (ObjProp != null) ?  ObjProp.strField_Label : "";
	
}



/**
 * Throws if the template key is not loaded, and gives "" if the template exists but has no field
 * of that name.
 */
public static String getPropertyField(String strkey, String strTemplateKey)
{
	FormStructure ObjProp =  StoreAllStructures.m_hsMutipleTemplateStructure.get(strTemplateKey).hashChildFormStructure.get(strkey);
	return (ObjProp != null) ?  ObjProp.strField_Label : "";
	
}

/**
 * Every attribute starts as "". Each xtype branch of a loader reads only its own tags, so, for
 * example, a datefield keeps empty min and max length values.
 */
public static class FormStructure
{
	public String strdata_type="", strField_Label ="", strname="", strtabindex="", strminlength="", strminlengthmsg ="";
	public String  strmaxlength="", strmaxlengthmsg ="", strreq ="", strreqmsg="", stralpha="", stralphamsg ="", strdateFormat ="";
	public String strCombo="", strComboValueFields="", strComboStaticValue="", strvisible= "", strEditable = "";
}

/**
 * Non-static inner class, so any instance needs an enclosing TemplateManager.
 */
public class DocumentTemplateInfo
{
	public String strProperty_Name ="", strTemplate_Name="", strTemplate_Version ="";
	
}

/**
 * One step parsed from an item of the form type-property-value with optional -id and -editable
 * parts; parts that are not present stay "".
 */
public static class ActionItems
{
	public String strType ="", strProperty="", strPropertyValue="", strID="", strEditable="";
}

/**
 * Static holder whose maps putDropDowns replaces on each successful parse.
 */
public static class DropdownValues 
{
	public static LinkedHashMap<String, String> Hsh_Dropdown,Hsh_DropdownCodes, Hsh_ShowItems;
}

/**
 * Non-static inner class, so the two instance methods that load products can create it.
 * strProductName and strImage are filled only by putProductCatalogueStructure1.
 */
public class ProductCatalogue
{
	public String strProductType ="", strProductURL="", strProductID ="", strNodeId = "", strProductName="",strImage="" ;
}

/**
 * Bundle of one template's parsed data, stored in StoreAllStructures under its key.
 * putCustomerFormStructure creates only the form-structure, tab-index, label and name maps, plus
 * the inject and column maps, leaving the other fields null. putProductIndexTemplate creates every
 * collection except hshPanelItems.
 */
public static class MultipleIndexTemplate
{
	/**
	 * Label to field name for the template.
	 */
	public LinkedHashMap<String, String> hshChildFormFields;
	
	/**
	 * Field name to label; the reverse of hshChildFormFields.
	 */
	public LinkedHashMap<String, String> m_hshNameFormFields;
	
	public LinkedHashMap<String, FormStructure> hashChildFormStructure;
	
	public LinkedHashMap<String, String> hshFormFieldDataTypes;
	
	/**
	 * Tab index to field name for this template only.
	 */
	public LinkedHashMap<Integer, String> hshChildtabIndexFormStructure;
	
	/**
	 * Both are filled from custgrid properties: InjectFields and CustgridColList text, split into
	 * key~value pairs.
	 */
	public LinkedHashMap<String, String> hshInjecFields, hshColList;
	
	/**
	 * strallowableRecords comes from a custgrid allowableRecords value. strRule_id is set only
	 * when a TF, numberfield or FILE property is itself named ruleId.
	 */
	public String strallowableRecords= "", strRule_id = "", strUuid = "";
	
	public List<String> strCamera, strScanner, strTemplateImages, strBiometric, strSignatureCapture, lstPropComboFields, lstActionItemFields;
	
	public LinkedHashMap<String, String> hshcomboVisibleItems, hshcomboHideItems, hshPanelItems, hshCOmboStaticData, hshcomboMandatoryItems, hshcomboVisibleMandatoryItems;
	
	public LinkedHashMap<String, String> hshButUiids;
	
	public LinkedHashMap<String, String> hshLoadToCombo, hshStoreToLoad;
	
	public LinkedHashMap<String, ArrayList<ActionItems>> hshActionItems;
	
	/**
	 * Connection key to a name-to-value map, parsed from the ConnectionItems of a button named
	 * Connect.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> hshConnectionsData;
	
	/**
	 * Group name to the ordered names of the fields in that group.
	 */
	public LinkedHashMap<String, List<String>> hshGroupNames;
	
	public LinkedHashMap<String, String> hshFieldsWith_GroupNames;
	
	
}

/**
 * Reads the template name from the default SharedPreferences key IndexTemplateName and opens that
 * file. It then handles three sections in order: ChildDesign elements with their numbered Property
 * tags go into StoreAllStructures; DocumentTemplateInfo goes into the flat info list; plain
 * Property elements go into the static single-form maps. An exception in any section ends the
 * method, so later sections are not read.
 */
public void putCustomerFormStructure()
{
	try {
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
		
		String strTemplateName = app_preferences.getString ("IndexTemplateName", "Default_F1.xml");
		
		// Only the part before the first '~' names the file. For example, a stored "Claims~2"
		// opens "Claims.xml".
		String[]  strIndexTempArr = strTemplateName.split("~");
		
		// A missing file throws here and the outer catch prints it, so nothing from this call is
		// loaded.
		FileInputStream fis = m_context.openFileInput(strIndexTempArr[0] + ".xml");
		
		

	
		XMLParser parser = new XMLParser(m_context);
		/*****************XML Parsing **************/
		String strxml = parser.Getxml1(fis);			
		Document doc = parser.getDomElement(strxml);
		
		
		// Each ChildDesign becomes one template keyed by its Designkey attribute. A repeated
		// Designkey replaces the template stored before it.
		NodeList nodeList = doc.getElementsByTagName("ChildDesign");
		int nCount = nodeList.getLength();
		
		for(int j  = 0 ; j < nCount ; j++)
		{
			Element eItem = (Element)nodeList.item(j);
			String strDesignKey = eItem.getAttribute("Designkey");
			
			// Only the form-structure, tab-index, label and name maps and the inject and column
			// maps are created. The capture lists, combo maps and Uiid map of this template stay
			// null.
			MultipleIndexTemplate m_template = new MultipleIndexTemplate();
			m_template.hashChildFormStructure = new LinkedHashMap<String, FormStructure>();
			m_template.hshChildtabIndexFormStructure= new LinkedHashMap<Integer, String>();
			m_template.hshChildFormFields= new LinkedHashMap<String, String>();
			m_template.m_hshNameFormFields= new LinkedHashMap<String, String>(); 
			m_template.hshFormFieldDataTypes= new LinkedHashMap<String, String>();
			
			
			m_template.hshInjecFields= new LinkedHashMap<String, String>();
			m_template.hshColList= new LinkedHashMap<String, String>(); 
			
			// properties of the n-th child design are stored under the tag "Property<n>"
			NodeList ChildDesignnodeList = doc.getElementsByTagName("Property"+(j+1));
			// The search runs on the whole document rather than inside eItem, so every Property<n>
			// element in the file belongs to the n-th ChildDesign wherever it sits.
			int nchildDesignCount = ChildDesignnodeList.getLength();
			
			for(int i = 0; i<nchildDesignCount; i++)
			{
				Element eChildDesignItem = (Element)ChildDesignnodeList.item(i);
		
				FormStructure ObjProp=new FormStructure();
				ObjProp.strdata_type = parser.getValue(eChildDesignItem, "xtype");
				if(ObjProp.strdata_type.equalsIgnoreCase("textfield")){
				ObjProp.strField_Label = parser.getValue(eChildDesignItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eChildDesignItem, "name");
				ObjProp.strreq = parser.getValue(eChildDesignItem, "req");
				ObjProp.strreqmsg = parser.getValue(eChildDesignItem, "req_message");
				ObjProp.stralpha = parser.getValue(eChildDesignItem, "alphaProperty");
				ObjProp.stralphamsg = parser.getValue(eChildDesignItem, "alphamessage");
				ObjProp.strmaxlength =parser.getValue(eChildDesignItem, "maxlength");
				ObjProp.strmaxlengthmsg = parser.getValue(eChildDesignItem, "maxlength_message");
				ObjProp.strminlength =parser.getValue(eChildDesignItem, "minlength");
				ObjProp.strminlengthmsg = parser.getValue(eChildDesignItem, "minlength_message");
				ObjProp.strtabindex = parser.getValue(eChildDesignItem, "tabIndex");
				// parseInt throws NumberFormatException on an empty or non-numeric tabIndex. That
				// ends the whole method through the outer catch and drops the remaining designs
				// and sections.
				m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				}
				
				else if( ObjProp.strdata_type.equalsIgnoreCase("datefield")){
				ObjProp.strField_Label = parser.getValue(eChildDesignItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eChildDesignItem, "name");
				ObjProp.strtabindex = parser.getValue(eChildDesignItem, "tabIndex");
				ObjProp.strdateFormat = parser.getValue(eChildDesignItem, "format");
				ObjProp.strreq = parser.getValue(eChildDesignItem, "req");
				ObjProp.strreqmsg = parser.getValue(eChildDesignItem, "req_message");
				m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				}
				else if( ObjProp.strdata_type.equalsIgnoreCase("combo")){
					
					ObjProp.strField_Label = parser.getValue(eChildDesignItem, "fieldLabel");
					ObjProp.strname = parser.getValue(eChildDesignItem, "name");
					ObjProp.strtabindex = parser.getValue(eChildDesignItem, "tabIndex");
					ObjProp.strCombo = parser.getValue(eChildDesignItem, "ComboValues");
					ObjProp.strreq = parser.getValue(eChildDesignItem, "req");
					ObjProp.strreqmsg = parser.getValue(eChildDesignItem, "req_message");
				
					m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				}
				
				
				else if( ObjProp.strdata_type.equalsIgnoreCase("custgrid"))
				{
					// A custgrid is not added as a field; it only sets template-wide values and
					// then goes on to the next property.
					String strAllowableRecords = parser.getValue(eChildDesignItem, "allowableRecords");
					if (strAllowableRecords != null && !strAllowableRecords.equalsIgnoreCase("") )
						m_template.strallowableRecords = strAllowableRecords;
					
					
				String strInjectFields = parser.getValue(eChildDesignItem, "InjectFields");
					
					if(strInjectFields!= null && !strInjectFields.equalsIgnoreCase("") )
					{
						// Pairs are separated by '|', and key and value by '~'. For example,
						// "c1~Name|c2~Age" gives {c1=Name, c2=Age}. A pair without '~' throws
						// ArrayIndexOutOfBoundsException and ends the method.
						String[] strArray = strInjectFields.split("\\|");
						int nlength = strArray.length;
						for (int s = 0 ; s < nlength ; s++)
						{
							String[] strChildArray = strArray[s].split("~");
							String strinjectoKey = strChildArray[0];
							String strinjectValue = strChildArray[1];
							m_template.hshInjecFields.put(strinjectoKey, strinjectValue);
						}
						
					}
				
				
				
				// Same key~value|key~value format as InjectFields, stored in hshColList.
				String strColList = parser.getValue(eChildDesignItem, "CustgridColList");
				
				if(strColList!= null && !strColList.equalsIgnoreCase("") )
				{
					String[] strArray = strColList.split("\\|");
					int nlength = strArray.length;
					for (int s = 0 ; s < nlength ; s++)
					{
						String[] strChildArray = strArray[s].split("~");
						String strinjectoKey = strChildArray[0];
						String strinjectValue = strChildArray[1];
						m_template.hshColList.put(strinjectoKey, strinjectValue);
					}
					
				}
					
				// Skips the field registration below.
				continue;	
				
				}
				
				else
				{
					// Every other xtype, button included, is skipped here without being added to
					// the template's field maps.
					if( ObjProp.strdata_type.equalsIgnoreCase("button"))
					{
						
					}
					continue;
				}

				// Only textfield, datefield and combo properties reach this point. A repeated name
				// overwrites the earlier entry, and two fields sharing one label leave only the
				// later name in the label map.
				m_template.hashChildFormStructure.put(ObjProp.strname,ObjProp);
				m_template.hshChildFormFields.put(ObjProp.strField_Label, ObjProp.strname );
				 m_template.m_hshNameFormFields.put(ObjProp.strname, ObjProp.strField_Label );
				
				m_template.hshFormFieldDataTypes.put(ObjProp.strname, ObjProp.strdata_type);
				
			
			}
			
			 // The constructor nulls the shared map, so the first design read after construction
			 // creates it.
			 if (StoreAllStructures.m_hsMutipleTemplateStructure == null) {
				 StoreAllStructures.m_hsMutipleTemplateStructure = new LinkedHashMap<String, MultipleIndexTemplate>();
				 StoreAllStructures.m_hsMutipleTemplateStructure.put(strDesignKey, m_template);
				 } else {
					 StoreAllStructures.m_hsMutipleTemplateStructure.put(strDesignKey, m_template);
				 }}
		
		// Appends six values per element. A missing or empty State adds "", and a missing or empty
		// Liveface adds "2"; for example, an element with neither ends its group with "", "2".
		nodeList = doc.getElementsByTagName("DocumentTemplateInfo");
		nCount = nodeList.getLength();
		
		for(int i  = 0 ; i < nCount ; i++)
		{
			Element eItem = (Element)nodeList.item(i);
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "property_name"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "index_template"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "template_version"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "UUID"));
			
			String strState = parser.getValue(eItem, "State");
			if (strState != null && !strState.equalsIgnoreCase(""))
				m_DocumentTemplateInfo.add(strState);
			else
				m_DocumentTemplateInfo.add("");
			
			String strLiveFaceMode = parser.getValue(eItem, "Liveface");
			if (strLiveFaceMode != null && !strLiveFaceMode.equalsIgnoreCase(""))
				m_DocumentTemplateInfo.add(strLiveFaceMode);
			else
				m_DocumentTemplateInfo.add("2");
			
		}
	
		// The tag must match exactly, so the numbered Property1, Property2 and so on tags of child
		// designs are not picked up again here.
		nodeList = doc.getElementsByTagName("Property");
		nCount = nodeList.getLength();
		
		for(int j  = 0 ; j < nCount ; j++)
		{
			Element eItem = (Element)nodeList.item(j);
			
			FormStructure ObjProp=new FormStructure();
			ObjProp.strdata_type = parser.getValue(eItem, "xtype");
			// Same attributes as the child-design textfield, plus visible; results go into the
			// static single-form maps.
			if(ObjProp.strdata_type.equalsIgnoreCase("textfield")){
			ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
			ObjProp.strname = parser.getValue(eItem, "name");
			ObjProp.strreq = parser.getValue(eItem, "req");
			ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
			ObjProp.stralpha = parser.getValue(eItem, "alphaProperty");
			ObjProp.stralphamsg = parser.getValue(eItem, "alphamessage");
			ObjProp.strmaxlength =parser.getValue(eItem, "maxlength");
			ObjProp.strmaxlengthmsg = parser.getValue(eItem, "maxlength_message");
			ObjProp.strminlength =parser.getValue(eItem, "minlength");
			ObjProp.strminlengthmsg = parser.getValue(eItem, "minlength_message");
			ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
			ObjProp.strvisible = parser.getValue(eItem, "visible");
			
			// A bad tabIndex throws here and ends the whole method, as in the child designs.
			m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("datefield")){
			ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
			ObjProp.strname = parser.getValue(eItem, "name");
			ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
			ObjProp.strdateFormat = parser.getValue(eItem, "format");
			ObjProp.strreq = parser.getValue(eItem, "req");
			ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
			ObjProp.strvisible = parser.getValue(eItem, "visible");
			m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("checkboxfield")){
				
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("combo")){
				
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strCombo = parser.getValue(eItem, "ComboValues");
				String strTemp = parser.getValue(eItem, "ComboValueFields");
				if (strTemp == null || !strTemp.equalsIgnoreCase(""))
					ObjProp.strComboValueFields = strTemp;
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				// Raw ComboStaticValue text, stored on the FormStructure without further parsing.
				ObjProp.strComboStaticValue = parser.getValue(eItem, "ComboStaticValue");
				String strCompProperty = parser.getValue(eItem, "comboprop");
				
				// format: visible~key~ids|visible~key~ids...
				if (!strCompProperty.equalsIgnoreCase("")) 
				{
					// The combo's label is listed once, however many comboprop entries it has.
					m_lstPropComboFields.add(ObjProp.strField_Label);
					String[] strArray = strCompProperty.split("\\|");
					int nlength = strArray.length;
					for (int i = 0 ; i < nlength ; i++)
					{
						// For example, "true~K1~C1|false~K2~C2" puts K1=C1 into the visible map
						// and K2=C2 into the hide map. Any first part other than "true", ignoring
						// case, counts as hide, and an entry with fewer than three parts throws.
						String[] strChildArray = strArray[i].split("~");
						String strComboKey = strChildArray[1];
						String strComboCids =  strChildArray[2];
						if (strChildArray[0].equalsIgnoreCase("true")) {
							m_hshcomboVisibleItems.put(strComboKey, strComboCids);
						} else {
							m_hshcomboHideItems.put(strComboKey, strComboCids);
						} 
					}
				}
				
				String strActionItems = parser.getValue(eItem, "ActionItems");
				if (strActionItems == null || !strActionItems.equalsIgnoreCase(""))
				{
					// Entries are split on '$', then key and items on '~', then items on '|', then
					// parts on '-'. For example, "K1~show-fA-true|hide-fB-false-7" gives K1 with
					// two items, the second with strID "7".
					String[] strActionsItemsList = strActionItems.split("\\$");
					int nlength = strActionsItemsList.length;
					for(int i= 0; i< nlength; i++)
					{
						String[] strActionItem  = strActionsItemsList[i].split("~");
						String strKey = strActionItem[0];
						String[] strActionValue = strActionItem[1].split("\\|");
						ArrayList<ActionItems> arrActionItems = new ArrayList<ActionItems>();
						int nActionValuelength = strActionValue.length;
						for(int n= 0 ; n<nActionValuelength; n++)
						{
							String[] strPropertys = strActionValue[n].split("-");
							ActionItems actionItem = new ActionItems();
							actionItem.strType = strPropertys[0];
							actionItem.strProperty = strPropertys[1];
							actionItem.strPropertyValue = strPropertys[2];
															
							// Four parts set strID, and exactly five also set strEditable. With
							// six or more parts strID is set and the rest are ignored. A value
							// that itself contains '-' shifts the parts that follow it.
							if(strPropertys.length >= 4)
								actionItem.strID = (strPropertys[3]);
							
							if(strPropertys.length == 5)
								actionItem.strEditable = (strPropertys[4]);
							
							arrActionItems.add(actionItem);
						}
						
						// Keyed by the action key, not by the combo, so combos that reuse a key
						// overwrite each other's lists.
						m_hshActionItems.put(strKey, arrActionItems);
					}
				}
				
				String strLoadToCombo = parser.getValue(eItem, "loadToCombo");
				if (strLoadToCombo == null || !strLoadToCombo.equalsIgnoreCase(""))
				{
					// Stored as raw text under the combo's name.
					m_hshLoadToCombo.put(ObjProp.strname, strLoadToCombo);
				}
				
				String strStoreToLoad = parser.getValue(eItem, "storeToLoad");
				if (strStoreToLoad == null || !strStoreToLoad.equalsIgnoreCase(""))
				{
					// For example, "a-b|c-d" gives {a=b, c=d}. The map is keyed by the first part,
					// not by the combo, so pairs from all combos share it and later ones win.
					String[] strArrStoreToLoad = strStoreToLoad.split("\\|");;
					int nStoreToLoadlength = strArrStoreToLoad.length;
					for(int n = 0; n< nStoreToLoadlength; n++)
					{
						String[] strArray  = strArrStoreToLoad[n].split("-");
						m_hshStoreToLoad.put(strArray[0], strArray[1]);
					}
				}
				// Registered only after all the combo text has been parsed, so a split failure
				// above skips this and ends the method.
				m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("button"))
			{
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				// This inner try lets a failure in one button print and move on to the next
				// property instead of ending the method.
				try {
					String strInParams =  parser.getValue(eItem, "Inparams");
					// A button with Inparams feeds the reject rule id (first such button wins) and
					// the Inparams text (last wins). Otherwise the first button without Inparams
					// sets m_strRule_id. These statics are never reset, so a value set by an
					// earlier load keeps the first-wins branches from changing it.
					if (!strInParams.equalsIgnoreCase(""))
					{
						if (m_strRejectRule_id.equalsIgnoreCase(""))
							m_strRejectRule_id = parser.getValue(eItem, "ruleId");
						
						m_strRejInParams = strInParams;
					} 
					else if (m_strRule_id.equalsIgnoreCase(""))
					
						m_strRule_id = parser.getValue(eItem, "ruleId");
					
					// Uiids go into the static map keyed by button name; a repeated name keeps the
					// last Uiid.
					String strUiid = parser.getValue(eItem, "Uiid");
					if (strUiid != null && !strUiid.equalsIgnoreCase("")) 
						m_hshButUiids.put(ObjProp.strname, strUiid);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// Buttons are never added as form fields.
				continue;
				
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("camera"))
			{
				String strdocs = parser.getValue(eItem, "docs");
				// Every '~' part is kept, empty ones too. For example, "A~B" adds A and B to both
				// the camera and image lists, while "" adds one empty entry, because splitting ""
				// yields [""].
				String[] strArr = strdocs.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					m_strCamera.add(strArr[x]);
					m_strTemplateImages.add(strArr[x]);
				}
				continue;
				
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("scanner"))
			{
				String strdocs = parser.getValue(eItem, "docs");
				String[] strArr = strdocs.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					m_strScanner.add(strArr[x]);
					m_strTemplateImages.add(strArr[x]);
				}
				continue;
				
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("bio"))
			{
				// Biometric entries come from the finger tag and are not added to the template
				// image list.
				String strFinger_Prints = parser.getValue(eItem, "finger");
				String[] strArr = strFinger_Prints.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					m_strBiometric.add(strArr[x]);
				}
				
				continue;
				
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("Signature"))
			{
				// Read from a tag named Signature; signatures are not added to the template image
				// list in this method.
				String strSignature_Capture = parser.getValue(eItem, "Signature");
				String[] strArr = strSignature_Capture.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					m_strSignatureCapture.add(strArr[x]);
				}
				
				continue;
				
			}
			
			// Reached by textfield, datefield, checkboxfield and combo, and also by any xtype no
			// branch names. Those keep empty name and label and so register under the "" key.
			m_hashFormStructure.put(ObjProp.strname,ObjProp);
			m_hshFormFields.put(ObjProp.strField_Label, ObjProp.strname );
			
			m_hshFormFieldDataTypes.put(ObjProp.strname, ObjProp.strdata_type);
			
		
		}
	}
	
		
	catch (Exception e) {
		// Any failure above ends up here. Collections filled before the failure keep their
		// contents.
		e.printStackTrace();
	}
	
}


/************************ Product Catalogue Start **********************************/
public void putProductCatalogueStructure()
{
	// Opens the products file named by the ProductCatalogue preference, taking the part before the
	// first '~' and adding "_Products.xml"; for example, "Shop~1" opens "Shop_Products.xml".
	try {
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
		
		String strTemplateName = app_preferences.getString ("ProductCatalogue", "Default_F1.xml");
		
		String[]  strIndexTempArr = strTemplateName.split("~");
		
		FileInputStream fis = m_context.openFileInput(strIndexTempArr[0] + "_Products.xml");
		
		XMLParser parser = new XMLParser(m_context);
		/*****************XML Parsing **************/
		String strxml = parser.Getxml1(fis);			
		Document doc = parser.getDomElement(strxml);
		
		// Appends five values per element with no UUID, to the same list putCustomerFormStructure
		// uses. When both run, the list holds groups of different sizes.
		NodeList nodeList = doc.getElementsByTagName("DocumentTemplateInfo");
		int nCount = nodeList.getLength();
		
		for(int i  = 0 ; i < nCount ; i++)
		{
			Element eItem = (Element)nodeList.item(i);
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "property_name"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "index_template"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "template_version"));
			
			
			String strState = parser.getValue(eItem, "State");
			if (strState != null && !strState.equalsIgnoreCase(""))
				m_DocumentTemplateInfo.add(strState);
			else
				m_DocumentTemplateInfo.add("");
			
			String strLiveFaceMode = parser.getValue(eItem, "Liveface");
			if (strLiveFaceMode != null && !strLiveFaceMode.equalsIgnoreCase(""))
				m_DocumentTemplateInfo.add(strLiveFaceMode);
			else
				m_DocumentTemplateInfo.add("2");
				
		}
		
		
		// Every Products element in the file, whatever its parent, is read into the flat map.
		NodeList nodeList1 = doc.getElementsByTagName("Products");
		int nCount1 = nodeList1.getLength();
		
		for(int j  = 0 ; j < nCount1 ; j++)
		{
			Element eItem = (Element)nodeList1.item(j);
			
			ProductCatalogue ObjProducts = new ProductCatalogue();
			ObjProducts.strNodeId = parser.getValue(eItem, "NodeID");
			ObjProducts.strProductID = parser.getValue(eItem, "ProductID");
			ObjProducts.strProductType = parser.getValue(eItem, "ProductType");
			ObjProducts.strProductURL = parser.getValue(eItem, "ProductURL");
			String strProductName =  parser.getValue(eItem, "ProductName");
			
			// Keyed by ProductName while the object's own strProductName stays "", so the name is
			// only available as the map key.
			m_hshProducts.put(strProductName, ObjProducts);
		}
		
}
catch(Exception e)
{
	e.printStackTrace();
}
}


/************** Products grouped by category names *****************/
public void putProductCatalogueStructure1()
{
	// Reads the same products file as putProductCatalogueStructure. It appends the same five info
	// values per element, then fills both the flat product map and the category map.
	try {
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
		
		String strTemplateName = app_preferences.getString ("ProductCatalogue", "Default_F1.xml");
		
		String[]  strIndexTempArr = strTemplateName.split("~");
		
		FileInputStream fis = m_context.openFileInput(strIndexTempArr[0] + "_Products.xml");
		
		XMLParser parser = new XMLParser(m_context);
		/*****************XML Parsing **************/
		String strxml = parser.Getxml1(fis);			
		Document doc = parser.getDomElement(strxml);
		
		NodeList nodeList = doc.getElementsByTagName("DocumentTemplateInfo");
		int nCount = nodeList.getLength();
		
		for(int i  = 0 ; i < nCount ; i++)
		{
			Element eItem = (Element)nodeList.item(i);
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "property_name"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "index_template"));
			
			m_DocumentTemplateInfo.add(parser.getValue(eItem, "template_version"));
			
			
			String strState = parser.getValue(eItem, "State");
			if (strState != null && !strState.equalsIgnoreCase(""))
				m_DocumentTemplateInfo.add(strState);
			else
				m_DocumentTemplateInfo.add("");
			
			String strLiveFaceMode = parser.getValue(eItem, "Liveface");
			if (strLiveFaceMode != null && !strLiveFaceMode.equalsIgnoreCase(""))
				m_DocumentTemplateInfo.add(strLiveFaceMode);
			else
				m_DocumentTemplateInfo.add("2");
				
		}
		
		// Tag and child names are spelled Catogory and CatogoryName exactly as the file must use
		// them.
		NodeList nodeList1 = doc.getElementsByTagName("Catogory");
		int nCount1 = nodeList1.getLength();
		
		for(int j  = 0 ; j < nCount1 ; j++)
		{
			Element eParentItem = (Element)nodeList1.item(j);
			String strCatagoryName =  parser.getValue(eParentItem, "CatogoryName");
			
			// Searched inside the category element, so each category gets only its own products,
			// unlike the document-wide search used for child designs.
			NodeList childNodeList = eParentItem.getElementsByTagName("Products");
			int nChildCount = childNodeList.getLength();
			LinkedHashMap<String, ProductCatalogue> hshProducts = new LinkedHashMap<String, TemplateManager.ProductCatalogue>();
			for(int s = 0; s< nChildCount; s++)
			{
				Element eItem = (Element)childNodeList.item(s);
				ProductCatalogue ObjProducts = new ProductCatalogue();
				ObjProducts.strNodeId = parser.getValue(eItem, "NodeID");
				ObjProducts.strProductID = parser.getValue(eItem, "ProductID");
				ObjProducts.strProductType = parser.getValue(eItem, "ProductType");
				ObjProducts.strProductURL = parser.getValue(eItem, "ProductURL");
				ObjProducts.strProductName =  parser.getValue(eItem, "ProductName");
				ObjProducts.strImage = parser.getValue(eItem, "Image");
				String strProductName =  parser.getValue(eItem, "ProductName");
				// One ProductCatalogue object goes into both maps, so changing it through one map
				// is visible through the other. A name repeated across categories leaves the later
				// product in the flat map.
				m_hshProducts.put(strProductName, ObjProducts);
				hshProducts.put(strProductName, ObjProducts);
			}
			// A repeated category name replaces the earlier category's products.
			m_hshCatagoryList.put(strCatagoryName, hshProducts);
			
		}
	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		}

public static void putProductIndexTemplate(String strTemplateKey)
{
// Loads the file named by the key into a new MultipleIndexTemplate and stores it under that key.
// It also writes each field into the static single-form maps, which are not cleared here, so
// loading several templates merges their fields there. Static, but it needs m_context from an
// earlier constructor call.
try {
	

	String strTemplateName = strTemplateKey;
	
	// The key is the file name without extension; for example, "Claims" opens "Claims.xml".
	FileInputStream fis = m_context.openFileInput(strTemplateName + ".xml");

	
	XMLParser parser = new XMLParser(m_context);
	/*****************XML Parsing **************/
	
	String strxml = parser.Getxml1(fis);
	// Every '&' that does not begin an XML entity (&amp; &lt; &gt; &quot; &apos;) or character
	// reference is removed before parsing, so "&amp;" reaches the parser intact. A bare '&' is not
	// well-formed XML, and getDomElement would not accept it.
	if (strxml.contains("&")) {
		strxml = strxml.replaceAll("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#x[0-9A-Fa-f]+);)", "");
	
	}
	Document doc = parser.getDomElement(strxml);
		
		// Every collection except hshPanelItems is created empty, so the keyed getters give empty
		// collections rather than null for a template loaded here. Many of them, such as the
		// combo, action and load maps, are not filled by this method.
		MultipleIndexTemplate m_template = new MultipleIndexTemplate();
		m_template.hashChildFormStructure = new LinkedHashMap<String, FormStructure>();
		m_template.hshChildtabIndexFormStructure= new LinkedHashMap<Integer, String>();
		m_template.hshChildFormFields= new LinkedHashMap<String, String>();
		m_template.m_hshNameFormFields= new LinkedHashMap<String, String>(); 
		m_template.hshFormFieldDataTypes= new LinkedHashMap<String, String>();
		
		m_template.strCamera = new ArrayList<String>();
		m_template.strScanner = new ArrayList<String>();
		m_template.strTemplateImages =new ArrayList<String>();
		m_template.strBiometric = new ArrayList<String>();
		m_template.strSignatureCapture = new ArrayList<String>();
		
		
		m_template.hshInjecFields= new LinkedHashMap<String, String>();
		m_template.hshColList = new LinkedHashMap<String, String>();
		
		m_template.hshcomboVisibleItems = new LinkedHashMap<String, String>();
		
		m_template.hshcomboHideItems =new LinkedHashMap<String, String>();
		m_template.lstPropComboFields = new ArrayList<String>();
		
		m_template.hshActionItems = new LinkedHashMap<String, ArrayList<ActionItems>>();
		
		m_template.hshButUiids = new LinkedHashMap<String, String>();
		
		m_template.hshLoadToCombo = new LinkedHashMap<String, String>();
		m_template.hshStoreToLoad = new LinkedHashMap<String, String>();
		 m_template.hshConnectionsData = new LinkedHashMap<String, LinkedHashMap<String,String>>();
		 
		 m_template.hshCOmboStaticData = new LinkedHashMap<String, String>();
		 
		 m_template.hshcomboMandatoryItems = new LinkedHashMap<String, String>();
		 m_template.hshcomboVisibleMandatoryItems = new  LinkedHashMap<String, String>();
		 
		 m_template.lstActionItemFields = new ArrayList<String>();
		 
		 m_template.hshGroupNames = new LinkedHashMap<String, List<String>>();
		 m_template.hshFieldsWith_GroupNames = new LinkedHashMap<String, String>();
		NodeList nodeList = doc.getElementsByTagName("Property");
		int nCount = nodeList.getLength();
		
		for(int j  = 0 ; j < nCount ; j++)
		{
			Element eItem = (Element)nodeList.item(j);
			
			FormStructure ObjProp=new FormStructure();
			ObjProp.strdata_type = parser.getValue(eItem, "xtype");
			// Text input is recognised here as TF or numberfield, not textfield as in
			// putCustomerFormStructure.
			if(ObjProp.strdata_type.equalsIgnoreCase("TF") || ObjProp.strdata_type.equalsIgnoreCase("numberfield")){
			ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
			ObjProp.strname = parser.getValue(eItem, "name");
			ObjProp.strreq = parser.getValue(eItem, "req");
			ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
			ObjProp.stralpha = parser.getValue(eItem, "alphaProperty");
			ObjProp.stralphamsg = parser.getValue(eItem, "alphamessage");
			ObjProp.strmaxlength =parser.getValue(eItem, "maxlength");
			ObjProp.strmaxlengthmsg = parser.getValue(eItem, "maxlength_message");
			ObjProp.strminlength =parser.getValue(eItem, "minlength");
			ObjProp.strminlengthmsg = parser.getValue(eItem, "minlength_message");
			// A field literally named ruleId, in any case, also gives the template its strRule_id
			// from its own ruleId tag.
			if (ObjProp.strname.equalsIgnoreCase("ruleId"))
			{
				String strValue = parser.getValue(eItem, "ruleId");
				m_template.strRule_id = strValue;
			}
				
			
			
			
			ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
			ObjProp.strvisible = parser.getValue(eItem, "visible");
			ObjProp.strEditable = parser.getValue(eItem, "Editable");
			
			// For example, fields a and b in group G and c in group H give {G=[a, b], H=[c]} and
			// {a=G, b=G, c=H}. Putting the list back for a known group changes nothing, since it
			// is the same list.
			String strGroupName  = parser.getValue(eItem, "GroupName") ;
			
			List<String> strList;
			
			if(m_template.hshGroupNames.containsKey(strGroupName))
			{
				 strList =  m_template.hshGroupNames.get(strGroupName);
				 strList.add(ObjProp.strname);
			}
			
			else
			{
				 strList = new ArrayList<String>();
				 strList.add(ObjProp.strname);
			}

			m_template.hshFieldsWith_GroupNames.put(ObjProp.strname, strGroupName);
			m_template.hshGroupNames.put(strGroupName, strList);

			// Written to both the static and the per-template tab-index maps, so the static map
			// collects tab indexes from every template loaded.
			m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			 m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("datefield")){
			
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strdateFormat = parser.getValue(eItem, "format");
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				ObjProp.strEditable = parser.getValue(eItem, "Editable");
				
				String strGroupName  = parser.getValue(eItem, "GroupName") ;
				
				List<String> strList;
				
				if(m_template.hshGroupNames.containsKey(strGroupName))
				{
					 strList =  m_template.hshGroupNames.get(strGroupName);
					 strList.add(ObjProp.strname);
				}
				
				else
				{
					 strList = new ArrayList<String>();
					 strList.add(ObjProp.strname);
				}

				m_template.hshGroupNames.put(strGroupName, strList);
				m_template.hshFieldsWith_GroupNames.put(ObjProp.strname, strGroupName);

				m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				 m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			
			}
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("panel") || ObjProp.strdata_type.equalsIgnoreCase("label")){
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				 m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("checkboxfield")){
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				ObjProp.strEditable = parser.getValue(eItem, "Editable");
				m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				 m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("combo")){
				
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strCombo = parser.getValue(eItem, "ComboValues");
				String strTemp = parser.getValue(eItem, "ComboValueFields");
				if (strTemp == null || !strTemp.equalsIgnoreCase(""))
					ObjProp.strComboValueFields = strTemp;
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				ObjProp.strEditable = parser.getValue(eItem, "Editable");
				
				String strGroupName  = parser.getValue(eItem, "GroupName") ;
				
				List<String> strList;
				
				if(m_template.hshGroupNames.containsKey(strGroupName))
				{
					 strList =  m_template.hshGroupNames.get(strGroupName);
					 strList.add(ObjProp.strname);
				}
				
				else
				{
					 strList = new ArrayList<String>();
					 strList.add(ObjProp.strname);
				}

				m_template.hshGroupNames.put(strGroupName, strList);
				m_template.hshFieldsWith_GroupNames.put(ObjProp.strname, strGroupName);

				m_hshtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
				 m_template.hshChildtabIndexFormStructure.put(Integer.parseInt(ObjProp.strtabindex),ObjProp.strname);
			}
			
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("button"))
			{
				// The name is read twice and the second value is kept; both reads use the same
				// tag.
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				String strName = parser.getValue(eItem, "name");
				
				ObjProp.strname = parser.getValue(eItem, "name");
				
				ObjProp.strname = strName;
		
				try {
					String strInParams =  parser.getValue(eItem, "Inparams");
					// Same rule-id logic as putCustomerFormStructure, writing the same shared
					// statics rather than the template.
					if (!strInParams.equalsIgnoreCase(""))
					{
						if (m_strRejectRule_id.equalsIgnoreCase(""))
							m_strRejectRule_id = parser.getValue(eItem, "ruleId");
						
						m_strRejInParams = strInParams;
					} 
					else if (m_strRule_id.equalsIgnoreCase(""))
					
						m_strRule_id = parser.getValue(eItem, "ruleId");
					
					String strUiid = parser.getValue(eItem, "Uiid");
					if (strUiid != null && !strUiid.equalsIgnoreCase("")) 
					{
						
						// Uiid is stored on the template, not in the static button map.
						m_template.hshButUiids.put(ObjProp.strname, strUiid);
					}
					
					// format: key|name-value~name-value$key|...
					if (ObjProp.strname.equalsIgnoreCase("Connect")) {
						// For example, "K1|a-1~b-2$K2|c-3" gives {K1={a=1, b=2}, K2={c=3}}. A
						// malformed entry throws into the inner catch, keeping the connections
						// already stored and leaving the rest unparsed.
						String strConnectionsList = parser.getValue(eItem, "ConnectionItems");
						
						String[] strActionsItemsList = strConnectionsList.split("\\$");
						int nlength = strActionsItemsList.length;
						for(int i= 0; i< nlength; i++)
						{
							String[] strActionItem  = strActionsItemsList[i].split("\\|");
							
							String strKey = strActionItem[0];
							
							LinkedHashMap<String, String> hshChildItems = new LinkedHashMap<String, String>();
							
							String[] strActionValue = strActionItem[1].split("~");
							
							int nActionValuelength = strActionValue.length;
							for(int n= 0 ; n<nActionValuelength; n++)
							{
								String[] strChildItem = strActionValue[n].split("-");
								hshChildItems.put(strChildItem[0], strChildItem[1]);
							}
							
							m_template.hshConnectionsData.put(strKey, hshChildItems);
						}
							
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// Buttons are not registered as form fields.
				continue;
				
			}
			
			else if( ObjProp.strdata_type.equalsIgnoreCase("camera"))
			{
				String strdocs = parser.getValue(eItem, "docs");
				// Empty parts are skipped here, so "A~~B" adds only A and B, and an empty docs
				// value adds nothing.
				String[] strArr = strdocs.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					
					if (!strArr[x].equalsIgnoreCase("")) 
					{
						m_template.strCamera.add(strArr[x]);
						m_template.strTemplateImages.add(strArr[x]);
					}
					
				}
				continue;
				
			}
			
			else if (ObjProp.strdata_type.equalsIgnoreCase("FILE")) {
				
				ObjProp.strField_Label = parser.getValue(eItem, "fieldLabel");
				ObjProp.strname = parser.getValue(eItem, "name");
				ObjProp.strreq = parser.getValue(eItem, "req");
				ObjProp.strreqmsg = parser.getValue(eItem, "req_message");
				ObjProp.stralpha = parser.getValue(eItem, "alphaProperty");
				ObjProp.stralphamsg = parser.getValue(eItem, "alphamessage");
				ObjProp.strmaxlength = parser.getValue(eItem, "maxlength");
				ObjProp.strmaxlengthmsg = parser.getValue(eItem,
						"maxlength_message");
				ObjProp.strminlength = parser.getValue(eItem, "minlength");
				ObjProp.strminlengthmsg = parser
						.getValue(eItem, "minlength_message");

				if (ObjProp.strname.equalsIgnoreCase("ruleId")) {
					String strValue = parser.getValue(eItem, "ruleId");
					m_template.strRule_id = strValue;
				}

				ObjProp.strtabindex = parser.getValue(eItem, "tabIndex");
				ObjProp.strvisible = parser.getValue(eItem, "visible");
				ObjProp.strEditable = parser.getValue(eItem, "Editable");
				m_hshtabIndexFormStructure.put(
						Integer.parseInt(ObjProp.strtabindex), ObjProp.strname);
				m_template.hshChildtabIndexFormStructure.put(
						Integer.parseInt(ObjProp.strtabindex), ObjProp.strname);

				m_template.strCamera.add(ObjProp.strname);

			}

			else if( ObjProp.strdata_type.equalsIgnoreCase("scanner")){
				String strdocs = parser.getValue(eItem, "docs");
				String[] strArr = strdocs.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					if (!strArr[x].equalsIgnoreCase("")) 
					{
						m_template.strScanner.add(strArr[x]);
						m_template.strTemplateImages.add(strArr[x]);
					}
					
				}
				continue;
				
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("bio"))
			{
				String strFinger_Prints = parser.getValue(eItem, "finger");
				String[] strArr = strFinger_Prints.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					if (!strArr[x].equalsIgnoreCase("")) 
					{
						m_template.strBiometric.add(strArr[x]);
					}
					
				}
				
				continue;
				
			}
			else if( ObjProp.strdata_type.equalsIgnoreCase("Signature"))
			{
				// Signatures here come from the docs tag, skip empty parts, and also go into the
				// template image list.
				String strSignature_Capture = parser.getValue(eItem, "docs");
				String[] strArr = strSignature_Capture.split("~");
				int nArrayCount = strArr.length;
				
								
				for(int x = 0; x< nArrayCount; x++)
				{
					if (!strArr[x].equalsIgnoreCase("")) 
					{
						m_template.strSignatureCapture.add(strArr[x]);
						m_template.strTemplateImages.add(strArr[x]);
					}
					
				}
				
				continue;
				
			}
			
			// Every branch that does not continue ends here, as does any xtype no branch names;
			// such a property has empty name and label and registers under "".
			m_hashFormStructure.put(ObjProp.strname,ObjProp);
			m_hshFormFields.put(ObjProp.strField_Label, ObjProp.strname );
			
			m_hshFormFieldDataTypes.put(ObjProp.strname, ObjProp.strdata_type);
			

			 // The same FormStructure object is shared by the static map and the template map.
			 m_template.hashChildFormStructure.put(ObjProp.strname,ObjProp);
			 m_template.hshChildFormFields.put(ObjProp.strField_Label, ObjProp.strname );
			 m_template.m_hshNameFormFields.put(ObjProp.strname, ObjProp.strField_Label );
			 m_template.hshFormFieldDataTypes.put(ObjProp.strname, ObjProp.strdata_type);
		}
	
		// A template loaded again under the same key replaces the earlier one.
		if (StoreAllStructures.m_hsMutipleTemplateStructure == null) {
			 StoreAllStructures.m_hsMutipleTemplateStructure = new LinkedHashMap<String, MultipleIndexTemplate>();
			 StoreAllStructures.m_hsMutipleTemplateStructure.put(strTemplateKey, m_template);
			 } else {
				 StoreAllStructures.m_hsMutipleTemplateStructure.put(strTemplateKey, m_template);
			 }
}
	
		
	catch (Exception e) {
		e.printStackTrace();
	}
	
}

/**
 * Reads dropdown.xml and rebuilds the three DropdownValues maps. The maps are replaced only after
 * the file has been parsed, so a missing file leaves the earlier maps, or null, in place.
 */
public static void putDropDowns()
{
	
	
	try {
		
		FileInputStream fis = m_context.openFileInput("dropdown.xml");
		
		XMLParser parser = new XMLParser(m_context);
		/*****************XML Parsing **************/
		
		String strxml = parser.Getxml1(fis);
		Document doc = parser.getDomElement(strxml);
		
		
		// The new instance is discarded; only the static maps assigned below matter.
		new DropdownValues();
		DropdownValues.Hsh_Dropdown = new LinkedHashMap<String, String>();
		DropdownValues.Hsh_ShowItems = new LinkedHashMap<String, String>();
		DropdownValues.Hsh_DropdownCodes = new LinkedHashMap<String, String>();
		
		
		NodeList nodeList = doc.getElementsByTagName("Property");
		int nCount = nodeList.getLength();
		
		// each list is "key$value|key$value..."
		for(int j  = 0 ; j < nCount ; j++)
		{
			Element eItem = (Element)nodeList.item(j);
			
			String strDropdownlist = parser.getValue(eItem, "DropdownList");
			String[] StrArrdropdown = strDropdownlist.split("\\|");
			int nlength = StrArrdropdown.length;
			for (int i = 0; i< nlength; i++)
			{
				String strChild = StrArrdropdown[i];
				// Only items with exactly two '$' parts are kept. For example, "A$Apple|B|C$x$y"
				// adds only A=Apple. Across several Property elements a repeated key keeps the
				// last value.
				String[] strChildArr = strChild.split("\\$");
				int nchildcount = strChildArr.length;
				if (nchildcount == 2) {
					DropdownValues.Hsh_Dropdown.put(strChildArr[0], strChildArr[1]);
				}
			}
			
			// ShowValues uses the same key$value|key$value format and the same two-part rule,
			// filling the show-items map.
			String strShowItemlist = parser.getValue(eItem, "ShowValues");
			String[] strShowItemsArr = strShowItemlist.split("\\|");
			nlength = strShowItemsArr.length;
			for (int i = 0; i< nlength; i++)
			{
				String strChild = strShowItemsArr[i];
				String[] strChildArr = strChild.split("\\$");
				int nchildcount = strChildArr.length;
				if (nchildcount == 2) {
					DropdownValues.Hsh_ShowItems.put(strChildArr[0], strChildArr[1]);
				}
			}
			
			// DropdownCodes follows the same format and rule, filling the codes map.
			String strDropdownCodes = parser.getValue(eItem, "DropdownCodes");
			StrArrdropdown = strDropdownCodes.split("\\|");
			nlength = StrArrdropdown.length;
			for (int i = 0; i< nlength; i++)
			{
				String strChild = StrArrdropdown[i];
				String[] strChildArr = strChild.split("\\$");
				int nchildcount = strChildArr.length;
				if (nchildcount == 2) {
					DropdownValues.Hsh_DropdownCodes.put(strChildArr[0], strChildArr[1]);
				}
			}
		}
	} catch (Exception e) {
		// A failure while parsing the lists leaves the new maps partly filled, because they were
		// already assigned before the loop.
		e.printStackTrace();
	}
	
}




}
