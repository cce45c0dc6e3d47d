package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.Printer;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.WELTEREL.HAPI;
import com.WELTEREL.LAPI;
import com.garvilia.FutronicScan;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvofen.spectranet.evolute.BluetoothComm;
import com.ixvofen.spectranet.location.LocationService;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.AutoTextView;
import com.ixvofen.spectranet.shared.CRSAuthenticate;
import com.ixvofen.spectranet.shared.ChecksumMD5;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.DrawerGarment;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.ixvofen.spectranet.shared.LicenseHandler;
import com.ixvofen.spectranet.shared.MultiObject;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.ServiceHandler;
import com.ixvofen.spectranet.shared.TaskBase;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.ixvofen.spectranet.shared.XMLParser;
import com.jalbenia.fp.Bione;
import com.jalbenia.fp.FingerprintImage;
import com.jalbenia.util.Result;
import com.melletec.api.FPS;
import com.melletec.api.FpsConfig;
import com.melletec.api.FpsImageAPI;
import com.melletec.api.General;
import com.melletec.api.HexString;
import com.melletec.api.Setup;
import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricTask;
import com.pelnenor.biometrics.NFIQQuality;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NFTemplate;
import com.pelnenor.biometrics.NFinger;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.biometrics.NTemplateSize;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFormat;
import com.pelnenor.images.WSQInfo;
import com.pelnenor.io.NBuffer;
import com.pelnenor.samples.licensing.LicensingManager;
import com.jalbenia.fp.FingerprintScanner;
import com.pelnenor.samples.licensing.LicensingStateResult;
import com.pelnenor.samples.util.NImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own callback for finished tasks, uncaught thread exceptions and licensing
 * state changes.
 *
 * Customer form activity that checks fields when they lose focus, keeps m_lstErrorFields in step
 * with the errors shown, and saves captured finger images as JPEG and WSQ files.
 *
 * Activity for a three-tab customer form: connection details, attachments and summary. The
 * tab-change listener enforces that order, so a later tab opens only after the earlier tabs
 * validate.
 *
 * This activity runs the customer form. It sends KYC requests through AsyncTaskManager and
 * receives their completion via ITaskCompleteListener.
 *
 * Customer form screen. It handles server task results, dropdown lookups, OTP steps and licensing
 * callbacks, and also serves as an uncaught exception handler.
 *
 * Activity that builds a data-entry form from the template named by m_strTemplateKey, then reads
 * and writes field values through views tagged with the field name.
 *
 * Builds form controls at runtime into m_ScrollView. Each control is registered in m_hmForm by
 * field name, and empty required ones are listed by id in m_lstErrorFields.
 *
 * Activity that builds its form at run time; each dropdown it creates is registered under its
 * field name in m_hmForm and under its numeric control ID in m_hmFomIDs.
 *
 * Form screen that gathers the customer's images, then takes them through terms acceptance and
 * thumb capture before the OTP step. It also serves as task-complete listener, uncaught-exception
 * handler and licensing-state callback.
 *
 * Activity that collects a customer form, captures a fingerprint from the configured reader and
 * saves the entries as Data.xml under KYC_Onboard/images/<instance id>, plus a job row in the
 * local database.
 *
 * Customer entry screen: validates the form, saves it as Data.xml under the instance's image
 * folder, records the job in the local database and requests drop-down values from the server.
 *
 * Form screen for one customer record. Field errors, draft save and discard, upload checks and
 * leave confirmation all run through the alert dialogs below.
 *
 * Activity that opens a fingerprint reader, turns captured images into JPEG and WSQ files, and
 * runs the OTP dialog with its alternate-number and bypass stages. Device and capture results
 * reach m_fEvent as messages: 101 carries status text, 201 marks a successful open, and 200
 * carries the image buffer.
 *
 * Drives Evolute fingerprint capture over Bluetooth. The chain is startBluetoothDeviceTask, then
 * startBTConnectTask, then connSocketTask, then startEvoluteCapture, then FpsImageCompressed, then
 * BiometricTask on the saved WSQ file.
 */
public class CustomerForm extends Activity implements
		ITaskCompleteListener, Thread.UncaughtExceptionHandler,
		LicensingManager.LicensingStateCallback {
	/**
	 * Written in hex: the three BIO_ codes are 200, 101 and 201 in decimal.
	 */
	public final static int BIO_MESSAGE_SHOW_IMAGE = 0xC8;
	public final static int BIO_MESSAGE_SHOW_TEXT = 0x65;
	public final static int BIO_POWER_ON_SUCESS = 0xC9;
	protected static final int BROWSE_GALLERY = 12;
	public static final int DEVICE_NOTCONNECTED = -100;
	/**
	 * Intent extras are looked up by exact string, so this key must match the name the sender
	 * uses.
	 */
	public static final String EXTRA_DEVICE_TYPE = "android.bluetooth.device.extra.DEVICE_TYPE";
	/**
	 * Absolute path, not resolved against the app's own files directory.
	 */
	private static final String FP_DB_PATH = "/sdcard/fp.db";
	/**
	 * Handler message codes 0 to 8 and 10 are taken by the MSG_ constants. A new code sent to the
	 * same Handler must not reuse one of them, or its message is handled as the other.
	 */
	private static final int MSG_DISMISS_PROGRESS_DIALOG = 8;
	private static final int MSG_SHOW_CAPTURE = 10;
	private static final int MSG_SHOW_ERROR = 0;
	private static final int MSG_SHOW_INFO = 1;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 7;
	private static final int MSG_UPDATE_BUTTON = 4;
	private static final int MSG_UPDATE_FW_VERSION = 6;
	private static final int MSG_UPDATE_IMAGE = 2;
	private static final int MSG_UPDATE_SN = 5;
	private static final int MSG_UPDATE_TEXT = 3;
	/**
	 * Byte constants, so any new code of this kind must lie in -128 to 127.
	 */
	public static final byte REQUEST_ABOUT = 5;
	public static final byte REQUEST_DISCOVERY = 1;
	private static final String TAG = "FingerprintDemo";
	/**
	 * Static dialogs are shared by every instance of this activity. A second instance that assigns
	 * one replaces the reference the first one holds.
	 */
	static ProgressDialog dlgCustom;
	static ProgressDialog dlgpd;
	private static final int m_nCROP = 4;
	private static final int m_nDATE_DIALOG_ID = 1;
	private static final int m_nFPSCAN = 3;
	private static final int m_nFutr_Secugen = 50;
	private static final int m_nNIGFPSCAN = 10;
	private static final int m_nSignatureCapture = 5;
	private final static int m_nTAKE_PHOTO_CODE = 1;
	private static final int n_LIVEFACE = 7;
	public static ProgressDialog prgDialog;
	/**
	 * Typed as android.util.Printer, whose only method is println(String). The same holds for
	 * m_prn.
	 */
	public static Printer ptr;
	public static Setup setupGen;
	public static String newline = System.getProperty("line.separator");
	/**
	 * Evaluated once when the class is loaded and shared by every instance. getDefaultAdapter
	 * returns null on a device without Bluetooth, so each use must handle null.
     * Read once when the class loads; startEvoluteFingerprint fetches it again if it is null.
     * getDefaultAdapter returns null on devices without Bluetooth, and every mBT call below
     * assumes it is present.
	 */
	public static BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothDevice mBDevice = null;
	/**
	 * Static, so the value is shared by all instances and survives the activity being recreated in
	 * the same process.
	 */
	public static boolean blnResetBtnEnable = false;
	/**
	 * Passed to the licensing manager as one list; all of these are requested together.
     * Licence names requested from LicensingManager in locationRequest().
	 * These component names are passed as one list to LicensingManager.obtain when the reject
	 * lookups finish. The outcome comes back through the LicensingStateCallback methods.
	 * License names released in onDestroy.
	 */
	private static final String[] LICENSES = { "Biometrics.FingerExtraction",
			"Devices.FingerScanners", "Biometrics.FingerQualityAssessmentBase",
			"Images.WSQ" };
	ServiceHandler Service_Messenger;
	byte[] bBmpData;
	byte[] bCmpData;
	byte[] bMinutiaeData;
	byte[] bUncmpData;
	int baudratechange;
	int baudrateval;
	int bconnect;
	private startBluetoothDeviceTask bluetoothDeviceTask;
	Button btnnavigate;
	private int calDay;
	private int calMonth;
	private int calYear;
	Dialog dlgRadioBtn;
	EditText et_Otp;
	Bitmap finalBitmap;
	private FPS fps;
	private FpsImageCompressed fpsImageCompressed;
	private General gen;
	private GPSTracker gpsTracker;
	ProgressDialog hourglass;
    /**
     * Each value is a "-"-separated list of "value|childs" cases for the parent tag used as key.
     * Entries without a "-" are ignored.
     */
	HashMap<String, String> hshHideParentFileds;
    /**
     * ShowParentChildFields reads keys of the form parent + "~" + value.
     * ShowOrHideParentChildFields reads keys that are bare parent tags with values like
     * "value|child1,child2".
     */
	HashMap<String, String> hshVisibleParentFileds;
	int iBaudRateRetValue;
	private int iRetVal;
	Uri imageUri;
	ImageView imageView;
	ImageView imageView2;
	ImageView imgfp;
	InputMethodManager inputManager;
	private InputStream inputStream;
	Intent intent;
	LinearLayout.LayoutParams layoutParams;
	LinearLayout ll_Attach_Receipt_Gen;
	LinearLayout ll_AuthAadhar;
	LinearLayout ll_Receipt_Gen;
	LinearLayout ll_attachAgentSignatures;
	LinearLayout ll_attachCustSignatures;
	LinearLayout ll_attachFingureprints;
	LinearLayout ll_attachPOI;
	LinearLayout ll_attachSubPhoto;
	LinearLayout ll_attahPOA;
	LinearLayout ll_selectPOA;
	LinearLayout ll_selectPOI;
	private AsyncTaskManager mAsyncTaskManager;
	AutoCompleteTextView mAutoBypass;
	File mCascadeFile;
	DrawerGarment mDrawerGarment;
	EditText mEtGsmNumber;
	ProgressDialog mGProgressDialog;
	private int mId;
	boolean mIsBound;
    /**
     * The fixed list of bypass reasons, filled in onCreate.
     */
	private List<String> mLstByPassReasons;
	List<String> mLst_ProofingFields;
	CountDownTimer mOTPTimer;
	private ProgressDialog mProgressDialog = null;
	private FingerprintScanner mScanner;
	private FingerprintTask1 mTask;
	TextView mTvOtp_msg;
	Bitmap m_AgentBitmap;
	EditText m_AutoGeneratetxtBox;
	List<String> m_AutoVieWAcceptAll;
	TextView m_Datebox;
	TextView m_Et_DOB;
	/*DataHeader,FieldNames*/
	LinkedHashMap<String, List<String>> m_GroupNameList;
	LinkedHashMap<String, String> m_HashPdfDemographic_Details;
	LinkedHashMap<String, String> m_HashPdfImage_Details;
	ArrayList<String> m_LstAgent;
	List<MultiObject> m_LstMultiValues;
	ArrayList<String> m_LstSubscriber;
	String m_NewAddImgNames;
	Dialog m_Progressdialog;
	private BroadcastReceiver m_ReceverDeliver;
	private BroadcastReceiver m_ReceverSent;
	RippleView m_RippleAttachBack;
	RippleView m_RippleAttachSubmit;
	RippleView m_RippleAttach_Gen_Receipt;
	RippleView m_RippleDeclBack;
	RippleView m_RippleDeclCapture;
	RippleView m_RippleDeclSubmit;
	RippleView m_RippleSubBack;
	RippleView m_RippleSubNext;
	/**
	 * Container searched by tag in getValue, setValue and clearValue.
	 */
	LinearLayout m_ScrollView;
	LinearLayout m_ScrollView1;
	AutoCompleteTextView m_SelectedAutoText;
	Bitmap m_SubscriberBitmap;
	TabHost m_TabHost;
	TableLayout m_TableLayout;
	TableLayout m_TableLayout1;
	TableRow m_TableRow;
	TableRow m_TableRow1;
	Typeface m_TypeaFace_Bold;
	/** Typeface */
	Typeface m_TypeaFace_Light;
	LinkedHashMap<String, Object> m_ValidationMap;
	AlertClass m_alert = null;
	/** App settings */
	AppSettings m_appSettings = null;
	/** App Context */
	Context m_applicationContext;
	AutoCompleteTextView m_autoCompTVMobNumber;
	EditText m_autoCompTVSimNumber;
	AutoTextView m_autoMultiView = null;
	RippleView m_btn_new_photo;
	Button m_but_AuthAadhar;
	Button m_but_ScanNext;
	CheckBox m_cb_BIO;
	CheckBox m_cb_SIM;
	CheckBox m_cb_UIDAI;
	DBHandler m_dbHandler;
	EditText m_editBarcode;
	Drawable m_edit_ArrowDown = null;
	EditText m_et_AuthAadhar;
	Bitmap m_fingerbitmap;
	byte[] m_fpTemplate;
	ProgressDialog m_fpdialog;
	/** Form structure */
	/**
	 * LinkedHashMap iterates in insertion order, so form entries come back in the order they were
	 * added. A plain HashMap would give no fixed order.
	 */
	LinkedHashMap<String, TemplateManager.FormStructure> m_hashFormStructure;
	LinkedHashMap<Integer, Object> m_hmFomIDs;
	/** Complete data */
	/**
	 * Values are either a form View or a plain String. Insertion order is kept, so properties are
	 * written to Data.xml in the order the fields were added.
	 */
	LinkedHashMap<String, Object> m_hmForm;
	// List ActionItems Fields
	LinkedHashMap<String, ArrayList<TemplateManager.ActionItems>> m_hshActionItems;
	LinkedHashMap<String, String> m_hshButoonUiids;
	LinkedHashMap<String, Boolean> m_hshCollapse_Expand;
	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldCodesData;
	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldsData;
	LinkedHashMap<String, String> m_hshComboMandetoryItems;
	LinkedHashMap<String, String> m_hshComboViibileMandetoryItems;
	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshConnectionList;
	LinkedHashMap<String, DatePicker> m_hshDatePickerViews;
	LinkedHashMap<String, String> m_hshDropdownValues;
	/** FieldsMaxLength */
	HashMap<String, Integer> m_hshFieldMaxLength;
	/* FieldsMinLenth */
	HashMap<String, Integer> m_hshFieldMinLength;
	/**
	 * Keyed by field name; both required maps are filled for every field in createForm.
	 */
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> m_hshFieldRequiredMsg;
	/** FormFields,Names */
	LinkedHashMap<String, String> m_hshFieldswithGroupNames;
	LinkedHashMap<String, String> m_hshFormFields;
	HashMap<String, String> m_hshImageSize;
	LinkedHashMap<String, String> m_hshLGAFields;
	/* FieldsMinLengthMsg */
	HashMap<String, String> m_hshMinLengthMsg;
	HashMap<String, String> m_hshNFIQ;
	/** Name,FormFields */
	public LinkedHashMap<String, String> m_hshNameFormFields;
	/** Panel items */
	LinkedHashMap<String, String> m_hshPanelItems;
	LinkedHashMap<String, File> m_hshPdfPaths;
	HashMap<String, HashMap<String, String>> m_hshPlanCharges;
	public LinkedHashMap<String, String> m_hshSetComboStaticData;
	LinkedHashMap<String, String> m_hshShownItems;
	LinkedHashMap<String, String> m_hshStoreToLoad;
	/** Field values keyed by lower-case field name */
	HashMap<String, String> m_hshValues;
	HashMap<String, String> m_hsh_CusData;
	LinkedHashMap<String, String> m_hshcomboHideItems;
	LinkedHashMap<String, String> m_hshcomboVisibleItems;
	/**
	 * Unlike the HashMap fields, Hashtable throws NullPointerException on a null key or value, so
	 * every put here needs both non-null.
	 */
	Hashtable<String, String> m_htCsvData;
	Hashtable<String, String> m_htFormImages;
	/**
	 * Maps an image field name to its file path. The value may be null or the literal text "null"
	 * when nothing was captured.
	 */
	Hashtable<String, String> m_htImages;
	ImageView m_img_AuthSuccess;
	ImageView m_ivFingerPrint;
	ImageView m_ivSignatureCapture;
	ImageView m_iv_AgentFinger;
	ImageView m_iv_DeclSubscriber;
	ImageView m_iv_SubscriberFinger;
	LinearLayout m_llParemtQRData;
	LinearLayout m_llPeripherals;
	LinearLayout m_ll_BarCode;
	LinearLayout m_ll_MutipleSim;
	LinearLayout m_ll_QRCode;
	LinearLayout m_ll_QrdataList;
	LinearLayout m_ll_Static_Steps;
	LinearLayout m_ll_smartcard;
	List<String> m_lstActionItemFields;
	List<String> m_lstChildImages;
	List<String> m_lstChildImagesDiscard;
	List<String> m_lstDateFields;
	// This will store the mendatory Field IDs those needs to be validated
	// if any UI control if added dynamically we must be careful to handle it and add to this list
	/**
	 * View ids of fields that currently show an error. setFutureDate and FutureDate keep each id
	 * in it at most once.
	 */
	List<Integer> m_lstErrorFields;
	List<String> m_lstFPImages;
	List<String> m_lstLovstest;
	List<String> m_lstMandatoryImages;
	/**ComboFields*/
	List<String> m_lstPropComboFields;
	List<String> m_monthsList;
	MultiObject m_multiObject;
	/**
	 * Reference date for calculateAge. updateDate prints m_nMonth+1, so the month is held 0-based.
	 */
	int m_nDay;
	int m_nGetStatus;
	int m_nHeight;
	int m_nHour;
	int m_nMinutes;
	int m_nPOA_Maxlength;
	int m_nPOA_MinLength;
	int m_nPOI_Maxlength;
	int m_nPOI_MinLength;
	int m_nResDay;
	int m_nResMonth;
	int m_nResYear;
	int m_nWidth;
	int m_nYear;
	int m_ncurrentYr;
	int m_nlastId;
	NodeList m_nodeList;
	ImageView m_objAgentphoto;
	ImageView m_objImageView;
	ImageView m_objSubphoto;
	File m_outFile;
	XMLParser m_parser;
	Printer m_prn;
	TabHost.TabSpec m_specAttachments;
	TabHost.TabSpec m_specAuthentication;
	TabHost.TabSpec m_specData;
	TabHost.TabSpec m_specDeclaration;
	TabHost.TabSpec m_specImages;
	TabHost.TabSpec m_specSubscriber;
	TabHost.TabSpec m_specSummary;
	List<String> m_strDeciFields;
	List<String> m_strLstNewImages;
	String m_strMacAddress;
	String m_strPairedSim;
	String m_strProductId;
	String m_strReceipt_No;
	ArrayList<String> m_strSimNumLstValues;
	/** Current Template Key */
	String m_strTemplateKey;
	String m_strTemplatePropertyName;
	String m_strURL;
	List<String> m_strlstImageFields;
	KYCTask m_task;
	/**
	 * java.util.Timer runs its tasks on its own background thread, not the UI thread. A cancelled
	 * Timer cannot schedule again, so a new one is needed.
	 */
	Timer m_timer;
	TextView m_tv_AuthAdharValue;
	View m_viewLov = null;
	Activity myThis;
	private OutputStream outputStream;
	private String sDevicetype;
	private connSocketTask socketTask;
	RippleView tv_Validate_Otp;
	RippleView tv_resend_otp;
	RippleView tv_validate_otp;
	int value;
	boolean m_bNewBtConnec = false;
	boolean isCaptureThumb = false;
	boolean isTermsConditions = false;
	RippleView text_ThumbCapture = null;
	ImageView iv_ThumbCapture = null;
	int m_nMonth = 1;
    /**
     * Only 1 (new form), 5 (rejected form) and 7 (incomplete job) build the form. Without extras
     * this stays 0 and no form is created.
	 * Selects the entry mode; 1, 5 and 7 add the image section to the form.
     */
	int m_nFrom = 0;
    /**
     * Minimum accepted age. At 0, any computed age of 0 or more is accepted.
     */
	int m_nAge = 0;
	int m_nDisplayWidth = 0;
	int m_nDisplayHeight = 0;
	String m_strImageField = "";
	boolean m_bPropSimNo = true;
	boolean m_bSuccess = false;
	boolean m_bPropMobNo = true;
	boolean m_bMultipleSim = true;
	String m_strTempMobNo = "";
	String m_strTempSimNo = "";
	/**
	 * Boxed Integer starting at 100. Only values from -128 to 127 are guaranteed to be cached, so
	 * once it passes 127 two equal values may be different objects and == can fail. Compare with
	 * equals() or intValue().
	 */
	Integer m_nControlID = 100;
	String m_strUniqueSim = "";
	boolean m_bOffline = false;
	boolean m_bKeydown = false;
	int m_nSelectedTab = 0;
    /**
     * Updated only when a switch to tab 1 or 2 passes validation.
     */
	int m_nCurrentTab = 0;
	int m_nSimType = 0;
	int m_nMobType = 0;
	int m_nface = 0;
	boolean m_bDummysimNumber_Exists = false;
	String m_strDummySim_Name = "CASE NUMBER";
	String m_strTemplateName = "";
	String m_strTemplateVersion = "";
	// In Case of Edit details we need to disable the field i.e property name
	String m_strProperty_Name = "";
	String m_strUUID = "";
	String m_strStage = "";
	String m_strLiveFaceMode = "2";
	String m_strUplaodRequest = "";
	int m_nCaf_Version = 1;
	boolean m_bPropertyField = false;
	boolean m_bPropertyField1 = false;
	DatePicker m_viewDatepickeer = null;
	boolean m_unique_multiple_value = false;
	String m_strProperty_Name1 = "";
	/**
	 * These three are boxed Booleans. They start as false, but if any is set to null, using it in
	 * a condition throws NullPointerException on unboxing.
	 */
	Boolean m_bBiometricEnable = false;
	/**
	 * Read by the error dialog's OK button to decide between finishing and confirming.
	 */
	Boolean m_bFromKeyDown = false;
	Boolean m_bfromSave = false;
	String m_strFailedJOB = "";
	String m_strDesignKey = "";
	String m_strActionItem = "";
	/**
	 * Overwritten in FillDataforDrafts with the items shown for "NIGERIA".
	 */
	String m_strTypeofIdItems = "";
	String strUserType = "";
	boolean bCheckPassportExpired = false;
	String m_strConnectionType = "";
	boolean m_bgeneratereceipt = false;
	/**
	 * Final fields (this one, PRINTER_MESSAGE_BOX, context, m_image, m_ansi_template,
	 * m_iso_template, bfwsq, RGBbits, mMessenger, mHandler, m_fEvent, m_fpsdkHandle) are each
	 * assigned exactly once, by their initialiser. The compiler rejects any other assignment to
	 * one of them.
	 */
	private final int MESSAGE_BOX = 1;
	private final int PRINTER_MESSAGE_BOX = 2;
	Bitmap bitmapimage = null;
	private byte[] image = new byte[0];
	final Context context = this;
	BluetoothAdapter m_BTAdapter = null;
	boolean m_bBTFinger = false;
	Messenger mService = null;
	boolean bQRScanDone = false;
	int m_nCase = 0;
	boolean m_bAgent_Auth = true;
	boolean m_bSub_Dec = false;
	boolean m_bAuthentication = false;
	boolean m_bagentAuthentication = false;
	boolean m_bPrint_Receipt = false;
	int nfiqvalue = 0;
	/**
	 * List.contains and indexOf on byte[] elements compare references, not contents. Two captures
	 * with equal bytes are still different entries.
	 */
	List<byte[]> capturedFingers = new ArrayList<>();
	byte[] data = null;
	int counter = 0;
	String getSerialNumber = null;
	int m_nSimAmount = 0;
	int m_nPlanAmount = 0;
	String m_strType = "";
	String m_strTypeShowFields = "";
	String m_strSimPrepared = "";
	String m_strpoitype = "";
	String m_strpoatype = "";
	String m_strBillingAddress = "";
	String m_strEKYC = "";
	String m_strAgentAuth = "";
	String m_strSubscriberAuth = "";
	String m_strAgent_ResponseCode = "";
	String m_strSubscriber_ResponseCode = "";
	String m_strAgent_DateTime = "";
	String m_strSubscriber_DateTime = "";
	String m_strSub_Dec_ResponseCode = "";
	String m_strSub_Dec_DateTime = "";
	int nCalCase = -1;
	String m_strMultiSelect = "";
	String m_discount = "0";
	String m_tax = "0";
	String m_amount = "0";
	String m_total_amount = "0";
	String m_strServerTime = "";
	String m_strCreated_Date = "";
	String m_strInstanceId = "";
	String m_strAccountId = "";
	String m_strUserId = "";
	String m_strGSMNumber = "";
	String m_strIMSINumber = "";
	String m_strIMEINumber = "";
	String m_strOccupationName = "";
	String m_strMessageId = "";
	String m_strStartDate = "";
	String m_strSegmentName = "";
	String m_strSubscriberType = "";
	String m_strInterafaceVersion = "1.0";
	String m_strIsParentAccount = "";
	String m_strSelectedRASId = "";
	String m_strSelectedCASId = "";
	String m_strSelectedAutoField = "";// Auto 'choosed' Field name
	List<String> m_LstNationalIds = new ArrayList<String>();
	List<String> m_LstNationalities = new ArrayList<String>();
	List<String> m_LstRASIds = new ArrayList<String>();
	List<String> m_LstRAS = new ArrayList<String>();
	List<String> m_LstRALIds = new ArrayList<String>();
	List<String> m_LstRAL = new ArrayList<String>();
	List<String> m_LstSOIds = new ArrayList<String>();
	List<String> m_LstSO = new ArrayList<String>();
	List<String> m_LstCASIds = new ArrayList<String>();
	List<String> m_LstCAS = new ArrayList<String>();
	List<String> m_LstCALIds = new ArrayList<String>();
	List<String> m_LstCAL = new ArrayList<String>();
	List<String> m_LstRACIds = new ArrayList<String>();
	List<String> m_LstRAC = new ArrayList<String>();
	List<String> m_LstCACIds = new ArrayList<String>();
	List<String> m_LstCAC = new ArrayList<String>();
	List<String> m_LstPICIds = new ArrayList<String>();
	List<String> m_LstPIC = new ArrayList<String>();
	private LAPI m_cLAPI = null;
    /**
     * Zero means no reader is open; OPEN_DEVICE and CLOSE_DEVICE keep m_cHAPI.m_hDev equal to this
     * value.
     */
	private int m_hDevice = 0;
	private final byte[] m_image = new byte[92160];
	private final byte[] m_ansi_template = new byte[1024];
	private final byte[] m_iso_template = new byte[1024];
	private final byte[] bfwsq = new byte[262144];
	/**
	 * RGBbits has the same length as m_image, so each image byte has one int slot.
	 */
	private final int[] RGBbits = new int[92160];
	private HAPI m_cHAPI = null;
	/**
	 * Volatile makes a write from one thread visible to reads on any other thread without a lock.
	 * It does not make a read-then-write on the flag atomic.
	 * volatile so a change made on one thread is seen by a thread looping on this flag.
	 */
	private volatile boolean bContinue = false;
	/**
	 * When false, a capture request first opens the BCX or Bio-Rugged TCS2 reader. When true, it
	 * goes straight to taking the image.
	 */
	boolean m_bGemalto_PowerOn = false;
	private String strLatitude = "";
	private String strLongitude = "";
	private String strOTPMobileNo = "";
	private String strBypassReason = "";
	int nSeconds = 180;
	Dialog otpDialog = null;
	private int nTimerCount = 0;
	private KYCWSClient mKYCClient = null;
	private BiometricsTutorialsApp mGP = null;
	/**
	 * Starts as an empty array rather than null, so length checks work before any data arrives.
	 */
	private byte[] bufValue = new byte[0];
	private BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			strLatitude = intent.getStringExtra("latitude");
			strLongitude = intent.getStringExtra("longitude");

			// The receiver removes itself on the first broadcast, so only the first location fix
			// is kept and licenses are requested once per registration.
			LocalBroadcastManager.getInstance(CustomerForm.this).unregisterReceiver(messageReceiver);
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"onReceive","Location details","Latitude : " + strLatitude + " Longitude : " + strLongitude);
			// Licenses are requested only after a location has arrived; onReceive is where
			// obtain() is triggered.
			LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));

		}
	};
	// Validates a field when it loses focus and keeps m_lstErrorFields in step with the shown errors
	/**
	 * Invoked after each set or clear with hasFocus false.
	 */
	View.OnFocusChangeListener focusListenerInstance = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// The validator reads m_viewLov to find which list field it is checking, so it must be
			// set before performValidation runs.
			m_viewLov = v;
			if (!hasFocus)
			{
				m_viewLov = v;
				if (v instanceof AutoCompleteTextView)
				{
					String strName = (String) ((AutoCompleteTextView) v).getTag();
					// Free-text validation is skipped when m_nFrom is 5 and for the services and
					// nationality fields.
					if (m_nFrom != 5 && !strName.equalsIgnoreCase("services")
							&& !strName.equalsIgnoreCase("nationality"))
					{
						((AutoCompleteTextView) v).performValidation();
					}
					// Only required list fields are flagged when empty; optional ones never get an
					// error here.
					String strRequired = m_hshFieldReqired.get(strName);
					if (strRequired != null && strRequired.equalsIgnoreCase("true"))
					{
						int nFieldlength = ((AutoCompleteTextView) v).getText().toString().trim().length();
						if (nFieldlength == 0)
						{
							((AutoCompleteTextView) v).setError(Html.fromHtml("<font  color='white'><big>"
									+ m_hshFieldRequiredMsg.get(strName) + "</big></font>"));
							if (!m_lstErrorFields.contains(v.getId())) {
								m_lstErrorFields.add(Integer.valueOf(v.getId()));
							}
						}
						else
						{
							((AutoCompleteTextView) v).setError(null);
							if (m_lstErrorFields.contains(v.getId())) {
								// Integer.valueOf makes this remove(Object), dropping the id
								// itself; a plain int would call remove(int) and delete whatever
								// entry sits at that index.
								m_lstErrorFields.remove(Integer.valueOf(v.getId()));
							}
							ShowOrHideParentChildFields(strName, ((AutoCompleteTextView) v).getText().toString());
						}
					}
				}
				else if (!(v instanceof CheckBox))
				{
					if (v instanceof EditText)
					{
						try
						{
							String strName = (String) ((EditText) v).getTag();
							String strRequired = m_hshFieldReqired.get(strName);
							int nFieldlength = ((EditText) v).getText().toString().trim().length();
							// Every EditText tag needs an entry in m_hshFieldMinLength; a missing
							// one makes intValue() throw, and the catch below then skips all
							// remaining checks for that field.
							int nMinLength = m_hshFieldMinLength.get(strName).intValue();
							if (strRequired != null && strRequired.equalsIgnoreCase("true"))
							{
								if (nFieldlength == 0)
								{
									String strRequError = m_hshFieldRequiredMsg.get(strName);
									// A configured empty message falls back to the default text.
									if (strRequError != null && strRequError.equalsIgnoreCase("")) {
										strRequError = " Field Should not be empty";
									}
									((EditText) v).setError(Html.fromHtml("<font  color='white'><big>" + strRequError
											+ "</big></font>"));
									// With a single property field only m_bPropertyField is
									// cleared; with two, the flag matching the field name is
									// cleared.
									if (!m_unique_multiple_value) {
										if (strName.equalsIgnoreCase(m_strProperty_Name)) {
											m_bPropertyField = false;
										}
									} else if (strName.equalsIgnoreCase(m_strProperty_Name)) {
										m_bPropertyField = false;
									} else if (strName.equalsIgnoreCase(m_strProperty_Name1)) {
										m_bPropertyField1 = false;
									}
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
								else if (nFieldlength < nMinLength)
								{
									if (!m_unique_multiple_value) {
										if (strName.equalsIgnoreCase(m_strProperty_Name)) {
											m_bPropertyField = false;
										}
									} else if (strName.equalsIgnoreCase(m_strProperty_Name)) {
										m_bPropertyField = false;
									} else if (strName.equalsIgnoreCase(m_strProperty_Name1)) {
										m_bPropertyField1 = false;
									}
									((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
											+ m_hshMinLengthMsg.get(strName) + "</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
								else
								{
									((EditText) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
									if (!m_unique_multiple_value)
									{
										if (strName.equalsIgnoreCase(m_strProperty_Name))
										{
											String strSimNumber = ((EditText) v).getText().toString();
											// The images folder is created only when the value
											// changes, so refocusing an unchanged field keeps the
											// existing folder.
											if (!m_strInstanceId.equalsIgnoreCase(strSimNumber)) {
												createImagesFolder(strSimNumber);
												m_bPropertyField = true;
												m_strInstanceId = strSimNumber;
												((EditText) v).setError(null);
											} else {
												m_bPropertyField = true;
												m_strInstanceId = strSimNumber;
												((EditText) v).setError(null);
											}
										}
									}
									else if (strName.equalsIgnoreCase(m_strProperty_Name)
											|| strName.equalsIgnoreCase(m_strProperty_Name1))
									{
										// The instance id is built from both property fields
										String strValue = ((EditText) v).getText().toString();
										if (strName.equalsIgnoreCase(m_strProperty_Name1)) {
											if (!m_strTempMobNo.equalsIgnoreCase(strValue)) {
												m_strTempMobNo = strValue;
											}
										} else if (strName.equalsIgnoreCase(m_strProperty_Name)
												&& !m_strTempSimNo.equalsIgnoreCase(strValue)) {
											m_strTempSimNo = strValue;
										}
										// The instance id is the two property values joined, e.g.
										// "8923" and "0801" give "89230801"; the folder is created
										// and the id stored only when both parts are non-empty.
										strValue = m_strTempSimNo + m_strTempMobNo;
										if (!m_strInstanceId.equalsIgnoreCase(strValue)) {
											if (!m_strTempSimNo.equalsIgnoreCase("")) {
												m_bPropertyField = true;
											}
											if (!m_strTempMobNo.equalsIgnoreCase("")) {
												m_bPropertyField1 = true;
											}
											if (!m_strTempMobNo.equalsIgnoreCase("")
													&& !m_strTempSimNo.equalsIgnoreCase("")) {
												createImagesFolder(strValue);
												m_strInstanceId = strValue;
											}
										} else {
											m_bPropertyField = true;
											m_bPropertyField1 = true;
										}
									}
									// In case 0 the proof-of-identity number and issue place are
									// copied into the matching proof-of-address fields.
									if (m_nCase == 0)
									{
										if (strName.equalsIgnoreCase("poi_number")) {
											String strdata = getValue("poi_number");
											if (!strdata.equalsIgnoreCase("")) {
												setValueEnabled("poa_number", strdata);
											}
										} else if (strName.equalsIgnoreCase("poi_issue_place")) {
											String strdata = getValue("poi_issue_place");
											if (!strdata.equalsIgnoreCase("")) {
												setValueEnabled("poa_issue_place", strdata);
											}
										}
									}
								}
								// The email check runs after the required and length checks and
								// can replace their error or clear the field from
								// m_lstErrorFields.
								if (!strName.equalsIgnoreCase("") && strName.contains("email"))
								{
									String strTemp = ((EditText) v).getText().toString();
									// A blank email is only checked when the field has a non-zero
									// minimum length.
									if (strTemp.trim().length() != 0 || nMinLength != 0) {
										if (!eMailValidation(strTemp)) {
											((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
													+ getString(R.string.alert_emsg2) + "</big></font>"));
											if (!m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.add(Integer.valueOf(v.getId()));
											}
										} else {
											((EditText) v).setError(null);
											if (m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.remove(Integer.valueOf(v.getId()));
											}
										}
									}
								}
							}
							else if (nFieldlength > 0)
							{
								if (nFieldlength < nMinLength) {
									((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
											+ m_hshMinLengthMsg.get(strName) + "</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								} else {
									((EditText) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
								}
								if (!strName.equalsIgnoreCase("") && strName.contains("email"))
								{
									String strTemp = ((EditText) v).getText().toString();
									if (strTemp.trim().length() != 0 || nMinLength != 0) {
										if (!eMailValidation(strTemp)) {
											((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
													+ getString(R.string.alert_emsg2) + "</big></font>"));
											if (!m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.add(Integer.valueOf(v.getId()));
											}
										} else {
											((EditText) v).setError(null);
											if (m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.remove(Integer.valueOf(v.getId()));
											}
										}
									}
								}
							}
							else
							{
								((EditText) v).setError(null);
								if (m_lstErrorFields.contains(v.getId())) {
									m_lstErrorFields.remove(Integer.valueOf(v.getId()));
								}
							}
							// A proofing field is emptied whenever checkProofing returns true for
							// its text.
							if (mLst_ProofingFields.contains(strName)
									&& checkProofing(((EditText) v).getText().toString())) {
								((EditText) v).setText("");
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							CaughtException(e);
						}
					}
					else if (v instanceof TextView)
					{
						String strName = (String) ((TextView) v).getTag();
						String strRequired = m_hshFieldReqired.get(strName);
						if (strRequired != null && strRequired.equalsIgnoreCase("true"))
						{
							if (!strName.equalsIgnoreCase("date_of_birth") && !strName.equalsIgnoreCase("dob")
									&& !strName.equalsIgnoreCase("DateofBirth"))
							{
								String strValue = ((TextView) v).getText().toString().trim();
								// The format placeholders count as an empty value for required
								// date fields.
								if (!strValue.equalsIgnoreCase("YYYY-MM-DD")
										&& !strValue.equalsIgnoreCase("DD-MM-YYYY")
										&& !strValue.equalsIgnoreCase("01-01-1900")) {
									((TextView) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
								} else if (strValue.equalsIgnoreCase("01-01-1900")) {
									if (strName.equalsIgnoreCase("poi_issue_date")
											|| strName.equalsIgnoreCase("poa_issue_date")) {
										((TextView) v).setError(null);
										if (m_lstErrorFields.contains(v.getId())) {
											m_lstErrorFields.remove(Integer.valueOf(v.getId()));
										}
									}
								} else {
									((TextView) v).setError(Html.fromHtml("<font  color='white'><big> Field Should not be empty !</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
							}
							else
							{
								// For birth-date fields only the placeholders fail; the message
								// appends m_nAge to the age alert text.
								String strValue = ((TextView) v).getText().toString();
								if (!strValue.equalsIgnoreCase("DD-MM-YYYY")
										&& !strValue.equalsIgnoreCase("YYYY-MM-DD")) {
									((TextView) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
								} else {
									((TextView) v).setError(Html.fromHtml("<font  color='white'><big>"
											+ getString(R.string.alert_emsg31) + " " + m_nAge + " !</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
							}
						}
						if (strName.equalsIgnoreCase("nin"))
						{
							String strValue = ((TextView) v).getText().toString().trim();
							// The trimmed value must be exactly 11 characters; this runs whether
							// or not the field is required.
							if (strValue != null && strValue.length() != 11) {
								if (!m_lstErrorFields.contains(v.getId())) {
									m_lstErrorFields.add(Integer.valueOf(v.getId()));
								}
								((TextView) v).setError("Please enter 11 digits");
							} else {
								((TextView) v).setError(null);
							}
						}
					}
				}
			}
		}
	};
	// Accepts only values that are present in the adapter of the focused list field
	AutoCompleteTextView.Validator validator = new AutoCompleteTextView.Validator()
	{
		@Override
		public boolean isValid(CharSequence text)
		{
			String strName = "";
			if (m_viewLov instanceof AutoCompleteTextView) {
				strName = (String) ((AutoCompleteTextView) m_viewLov).getTag();
			}
			AutoCompleteTextView av = (AutoCompleteTextView) m_ScrollView.findViewWithTag(strName);
			ArrayAdapter<String> aa = (ArrayAdapter<String>) av.getAdapter();
			// ArrayAdapter.getPosition compares with equals, so a list value must match an item
			// exactly, case included, after trimming.
			return aa.getPosition(text.toString().trim()) != -1;
		}

		@Override
		public CharSequence fixText(CharSequence invalidText)
		{
			m_alert.showToast(getString(R.string.alert_emsg32));
			// Any text that fails isValid is replaced by an empty string, so a typed value not in
			// the list is cleared rather than kept.
			return "";
		}
	};
	/**
	 * SuppressLint only turns off the lint warning for this Handler and changes nothing at run
	 * time.
	 */
	@SuppressLint("HandlerLeak")
	Handler hander = new Handler(){
		public void handleMessage(Message msg){

			switch (msg.what)
			{
				// MESSAGE_BOX and PRINTER_MESSAGE_BOX both expect a String in msg.obj.
				case MESSAGE_BOX:
					String str = (String)msg.obj;
					showdialog(str);
					break;
				case PRINTER_MESSAGE_BOX:
					String str2 = (String)msg.obj;
					showPrinterdialog(str2);
					break;
				default : break;
			}
		}
	};
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_ERROR:
					// msg.obj must be a Bundle, which is passed to dialog id 0.
					showDialog(0, (Bundle) msg.obj);
					break;
				case MSG_SHOW_INFO:
					Toast.makeText(CustomerForm.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case MSG_UPDATE_IMAGE:
					try {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// Finger images go under KYC_Onboard/images/<m_strInstanceId>, so the
						// instance id must be set before a capture is saved.
						File Dir = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/images/" + m_strInstanceId);
						if (!Dir.exists()) {
							if (!Dir.mkdirs()) {
							}
						}
						File file1 = new File(Dir, m_strImageField+ ".jpeg");
						if (file1.exists()) {
							// Existing files for this field are deleted first, so each capture
							// replaces the previous one.
							file1.delete();
						}
						FileOutputStream outStream = new FileOutputStream(file1.getAbsolutePath());
						// msg.obj must be a Bitmap; it is saved as JPEG at quality 100 before the
						// WSQ copy is made from it.
						m_fingerbitmap = (Bitmap) msg.obj;
						m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();

						if (m_fingerbitmap != null)
						{
							NImage image = NImage.fromBitmap(m_fingerbitmap);
							WSQInfo info = (WSQInfo) NImageFormat.getWSQ().createInfo(image);
							float bitrate = (float) Float.parseFloat("8");
							info.setBitRate(bitrate);
							File fileWsqImage = new File(Dir, m_strImageField + ".wsq");
							if (fileWsqImage.exists()) {
								fileWsqImage.delete();
							}
							image.save(fileWsqImage.getAbsolutePath(), info);

							// The biometric task starts only after the WSQ file has been written,
							// and receives its absolute path.
							new BiometricTask().execute(fileWsqImage.getAbsolutePath());

						}

					} catch (Exception ex) {
						ex.printStackTrace();
						CaughtException(ex);

					}
					break;

				case 3:
					String obj[] = (String[]) msg.obj;
				    break;

				case MSG_SHOW_PROGRESS_DIALOG:
					String[] info = (String[]) msg.obj;
					// msg.obj must be a String array holding the title at index 0 and the message
					// at index 1; mProgressDialog must already exist.
					mProgressDialog.setTitle(info[0]);
					mProgressDialog.setMessage(info[1]);
					mProgressDialog.show();
					break;

				case MSG_DISMISS_PROGRESS_DIALOG:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				case MSG_SHOW_CAPTURE:
					showFingerprintImage();
					break;

				default:
					break;
			}
		}
	};
	// event handlers
	private final Handler m_fEvent = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 200:
				{
					// The capture dialog is closed only after the bitmap has been handed to
					// ShowFingerBitmap.
					ShowFingerBitmap((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
					break;
				}
				case 101: {
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}

				case 201: {
					if (mGProgressDialog != null && mGProgressDialog.isShowing()) {
						mGProgressDialog.cancel();
					}
					// A new non-cancelable dialog is created for every capture, replacing the
					// reference to any earlier one.
					mProgressDialog = new ProgressDialog(CustomerForm.this);
					mProgressDialog.setTitle("Place finger on scanner...");
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					try {
						final Handler handler = new Handler();
						// The Handler is created on the thread running handleMessage, so GET_IMAGE
						// runs on that thread's looper 5000 ms after the prompt is shown.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								GET_IMAGE();
							}
						}, 5000);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				}



			}
		}
	};
	private final Handler m_fpsdkHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
		}
	};
	/**
	 * As above, the annotation only silences lint for this Handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg){

			switch (msg.what)
			{
				case 1:
					Toast.makeText(CustomerForm.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default : break;
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);
        inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        setTitle("Customer Form");
        // Replaces the plain title set just above, so the title text shows in white.
        setTitle(Html.fromHtml("<font color='#ffffff'>" + "Customer Form" + "</font>"));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 0, 0);
        m_applicationContext = this;
        mLstByPassReasons = new ArrayList<String>();
        mLstByPassReasons.add("OTP NOT DELIVERED");
        mLstByPassReasons.add("INTERNAL ACCOUNT");
        // Runs before the first m_appSettings read on the next line.
        initialize();
        String strDevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");

        // Activate the Evolute fingerprint library
        if (strDevice.equalsIgnoreCase("Evolute")) {
            // A failed activation is only logged, and the form keeps loading without the library.
            try {
                setupGen = new Setup();
                boolean activate = setupGen.blActivateLibrary(context,R.raw.licence_lillyfull);
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "Evolute Lib Activated ", "" + activate);

                if (activate)
                    Log.d("FingerprintDemo", "Gen Library Activated......");
                else if (!activate)
                    Log.d("FingerprintDemo", "Gen Library Not Activated...");
            } catch (Exception ex) {
               CaughtException(ex);
            }
        }

        // Holds the entries of the DATAPROOFFIELDSLIST setting, read as a JSON array. An empty
        // setting leaves the list empty, and so does text that does not parse as an array.
        mLst_ProofingFields=new ArrayList<>();
        String strProofingConfig = m_appSettings.getAppSetting("DATAPROOFFIELDSLIST");
        if (!strProofingConfig.isEmpty()) {
            try {
                JSONArray jsonFPImages = new JSONArray(strProofingConfig);
                if (jsonFPImages != null) {
                    if (jsonFPImages.length() > 0) {
                        for (int j = 0; j < jsonFPImages.length(); j++) {
                            mLst_ProofingFields.add(jsonFPImages.getString(j));
                        }
                    }
                }
            } catch (Exception ex) {
                CaughtException(ex);
            }
        }

        // The intent extras select the entry path (From) and the ids of this form instance. A
        // missing bundle leaves every one of these fields unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_nFrom = bundle.getInt("From");
            m_strTemplateKey = bundle.getString("TemplateKey");
            m_strInstanceId = bundle.getString("INSTANCE_ID");
            m_strUserId = bundle.getString("USER_ID");
            m_strMessageId = bundle.getString("MESSAGE_ID");
            m_strStartDate = bundle.getString("START_DATE");
            m_strStage = bundle.getString("STAGE");
            m_strSubscriberType = bundle.getString("SUBSCRIBER_TYPE");
            Intent intent = getIntent();
            m_hshValues = (HashMap<String, String>) intent.getSerializableExtra("hashmap");

            if (m_hshValues != null) {
                // The NIN that ValidateNIN verified and its record (OB_DATA) fill the form's fields.
                if (bundle.getString("NIN") != null) {
                    m_hshValues.put("nin", bundle.getString("NIN"));
                }
                if (bundle.getString("OB_DATA") != null) {
                    try {
                        JSONObject jsonOBData = new JSONObject(bundle.getString("OB_DATA"));
                        Iterator<String> itrOB = jsonOBData.keys();
                        while (itrOB.hasNext()) {
                            String strKey = itrOB.next();
                            m_hshValues.put(strKey, jsonOBData.getString(strKey));
                        }
                    } catch (Exception ex) {
                        CaughtException(ex);
                    }
                }
                m_strGSMNumber = m_hshValues.get("gsm_number");
                m_strIMSINumber = m_hshValues.get("imsi_number");
                m_strIMEINumber = m_hshValues.get("imei_number");
                m_strOccupationName = m_hshValues.get("occupation_name");
                m_strSegmentName = m_hshValues.get("segment_name");
                m_strAccountId = m_hshValues.get("ACCOUNT_ID");
                m_strAccountId = m_hshValues.get("account_id");
                m_strIsParentAccount = m_hshValues.get("is_parent_account");

            }
        }

        // Loaded before the tabs are built, because createIndicatorView applies m_TypeaFace_Light
        // to each tab label.
        m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        m_TypeaFace_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        m_TabHost = (TabHost) findViewById(R.id.tabHost);
        m_TabHost.setup();
        m_hshPlanCharges = new HashMap<String, HashMap<String, String>>();

        m_hshComFieldsData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        m_hshComFieldCodesData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        // Tab indexes follow insertion order: 0 Connection Details, 1 Attachments, 2 Summary. The
        // tab-change listener checks these indexes.
        m_specSubscriber = m_TabHost.newTabSpec("Connection Details").setIndicator(createIndicatorView(m_TabHost, getString(R.string.txt_tab_sub), (getResources().getDrawable(R.drawable.ic_tab_data))));
        m_specSubscriber.setContent(R.id.LLayout_Customer);
        m_TabHost.addTab(m_specSubscriber);

        m_specDeclaration = m_TabHost.newTabSpec("Attachments").setIndicator(createIndicatorView(m_TabHost, getString(R.string.txt_tab_attach), (getResources().getDrawable(R.drawable.ic_tab_attachments))));
        m_specDeclaration.setContent(R.id.LLayout_Images);
        m_TabHost.addTab(m_specDeclaration);



        m_specSummary = m_TabHost.newTabSpec("Summary").setIndicator(createIndicatorView(m_TabHost, getString(R.string.txt_tab_summary), (getResources().getDrawable(R.drawable.ic_tab_payment))));
        m_specSummary.setContent(R.id.Scrollview_Summary);
        m_TabHost.addTab(m_specSummary);


        m_TabHost.setCurrentTab(0);

        m_parser = new XMLParser(getApplicationContext());
        // Only allow switching tabs once the previous tabs validate
        m_TabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Moving back to tab 0 fires this listener again with index 0, which neither
                // branch handles, so there is no loop. Moving back to tab 1 from the summary does
                // re-enter the tab 1 branch, which validates the fields again and saves the
                // incomplete job again.
                m_nSelectedTab = m_TabHost.getCurrentTab();
                if (m_nSelectedTab == 1) {  //Attachments Tab
                    if (ValidateFormFields()) {
                        m_nCurrentTab = m_nSelectedTab;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_TabHost.getApplicationWindowToken(), 0);
                        // The job is saved only after the fields validate, on every entry to the
                        // attachments tab.
                        saveIncompleteJob();
                    } else {
                        m_TabHost.setCurrentTab(0);
                    }
                } else if (m_nSelectedTab == 2) { //Summary Tab
                    if (ValidateFormFields()) {
                        // The summary needs both the form fields and the images to validate.
                        // Failed images fall back to the attachments tab.
                        if(ValidateImages()){
                            m_nCurrentTab = m_nSelectedTab;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(m_TabHost.getApplicationWindowToken(), 0);
                        }else{
                            m_TabHost.setCurrentTab(1);
                        }
                    } else {
                        m_TabHost.setCurrentTab(0);
                    }
                }
            }
        });

        ll_attachPOI = (LinearLayout) findViewById(R.id.ll_attachPOI);
        ll_attahPOA = (LinearLayout) findViewById(R.id.ll_attachPOA);
        ll_attachSubPhoto = (LinearLayout) findViewById(R.id.ll_attachSubPhoto);
        ll_attachAgentSignatures = (LinearLayout) findViewById(R.id.ll_attachAgentSignatures);
        ll_attachCustSignatures = (LinearLayout) findViewById(R.id.ll_attachCustSignatures);
        ll_attachFingureprints = (LinearLayout) findViewById(R.id.ll_attachFingureprints);

        m_TabHost.setCurrentTab(0);

        myThis = this;

        String strdevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");

        // This reads the same setting as strDevice. The TCS2 scanner objects are created only for
        // this device.
        if (strdevice.equalsIgnoreCase("Bio-Rugged TCS2")) {
            m_cLAPI = new LAPI(this);
            m_cHAPI = new HAPI(this, m_fpsdkHandle);
        }

        //New form, rejected form or incomplete job
        if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
            if (m_nFrom == 7) {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CAF", "opened Caf from incomplete job", "Instance Id " + m_strInstanceId);
            } else if (m_nFrom == 5) {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CAF", "opened Caf from RejectList", "Instance Id " + m_strInstanceId);
            } else {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CAF", "opened Caf from new form", "Instance Id " + m_strInstanceId);
            }

            // Runs in this order: template details, then the form, then the visibility rules. The
            // rules look up the form's views by tag in m_ScrollView.
            TemplateKeyDetails();

            createForm();

            ShowOrHideParentChildFields();
            m_bPropertyField = true;
        }

        // If the date of birth fails to parse as yyyy-MM-dd, the outer catch fires, and the
        // nationality prefill below is skipped too.
        try {
            String strDate = getValue("date_of_birth");
            if (strDate != null && !strDate.isEmpty()) {
                Date dob = new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
                Date date = Calendar.getInstance().getTime();
                int nYears = getAgeDiffYears(dob, date);
                // Example: with m_nAge 18, a computed age of 16 resets the field to the YYYY-MM-DD
                // placeholder and re-enables it. A computed age of 18 or more is written to "age".
                if (nYears >= m_nAge) {
                    setValue("age", String.valueOf(nYears));
                } else {
                    View vw = m_ScrollView.findViewWithTag("date_of_birth");
                    if (vw != null) {
                        if (vw instanceof TextView) {
                            if (vw != null) {
                                ((TextView) vw).setText("YYYY-MM-DD");
                                ((TextView) vw).setEnabled(true);
                            }
                        }
                    }

                }
            }

            try {
                String strNatVal = "";
                if (m_hshValues != null) {
                    strNatVal = m_hshValues.get("nationality");
                    // A missing value, an empty value or the literal text "null" defaults to
                    // NIGERIA. When m_hshValues is null the field gets empty text.
                    if (strNatVal == null || strNatVal.equalsIgnoreCase("null") || strNatVal.isEmpty()) {
                        strNatVal = "NIGERIA";
                    }
                }
                    final View vw = m_ScrollView.findViewWithTag("nationality");
                    if (vw != null) {
                        if (vw instanceof  AutoCompleteTextView) {
                            if (vw != null) {
                                ((AutoCompleteTextView) vw).setText(strNatVal);
                                // The nationality field is always disabled once found, whatever
                                // value was set.
                                vw.setEnabled(false);
                            }
                        }
                    }

            } catch (Exception ex) {
                CaughtException(ex);
            }
        } catch (Exception ex) {
            CaughtException(ex);
        }

        // Called last, after the form and its prefilled values are in place.
        locationRequest();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Gets the location through the location service, or through GPS when play services are missing
    private void locationRequest() {

        try {
            if (isLocationEnabled(this)) {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "initLocation", "GPS already enabled");
                // Without Play Services the location comes from GPSTracker. In this method, the
                // fingerprint licences are requested only on this path, and only when a location
                // is available.
                if (!isPlayServicesAvailable()) {
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "checkPlayServices", "Device doesn't have PlayServices");
                    gpsTracker = new GPSTracker(this);

                    if (gpsTracker.canGetLocation()) {
                        strLatitude = gpsTracker.getLatitude() + "";
                        strLongitude = gpsTracker.getLongitude() + "";
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "Location details", "Latitude : " + strLatitude + " Longitude : " + strLongitude);
                        LicensingManager.getInstance().obtain(this, this, Arrays.asList(LICENSES));
                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "Location", "disabled");
                        showSettingsAlert();
                    }
                } else {
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "checkPlayServices", "Device have PlayServices");
                    // The receiver is registered before the service starts, so the first
                    // "my-location" broadcast is not missed.
                    LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("my-location"));
                    Intent startServiceIntent = new Intent(this, LocationService.class);
                    startServiceIntent.setAction("android.net.conn.START");
                    startService(startServiceIntent);
                }
            } else {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "initLocation", "GPS not enabled");
                showSettingsAlert();
            }
        } catch (Exception ex) {
            CaughtException(ex);
        }
    }

    /**
     * On API 19 and later, any mode other than LOCATION_MODE_OFF counts as enabled, and a missing
     * setting counts as disabled. Earlier versions count any non-empty allowed-providers list as
     * enabled.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        String locationProviders;
        boolean isEnabled = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
              CaughtException(e);
            }

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isEnabled;
    }

    /**
     * Any status other than SUCCESS counts as unavailable, including one that only needs an
     * update. An exception also returns false.
     */
    private boolean isPlayServicesAvailable() {
        try {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            CaughtException(ex);
        }
        return false;
    }

    /**
     * The dialog offers only a Settings button. It opens the location settings with request code
     * 1000.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS Settings");
        alertDialog.setMessage("GPS is not enabled. Enable in High Accuracy Mode, Do you want to go to settings?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1000);
            }
        });

        alertDialog.show();
    }

    /**
     * The indicator is inflated against the tab widget without being attached, because TabHost
     * adds it itself.
     */
    private View createIndicatorView(TabHost tabHost, CharSequence label, Drawable icon) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator = inflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);

        TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
        tv.setTextColor(this.getResources().getColorStateList(R.drawable.tab_text_color));
        tv.setText(label);
        tv.setTypeface(m_TypeaFace_Light);
        ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.icon);
        iconView.setImageDrawable(icon);

        return tabIndicator;
    }

    // Hides the child fields (and their labels) configured for the parent field's selected value
    public void ShowParentChildFields(String strParentFieldName, String strSelectedValue) {
        // Example: key "type~Home" with value "a,b" hides the views tagged a, labela, b and
        // labelb. A tag with no matching view is skipped.
        if (hshVisibleParentFileds != null) {
            if (hshVisibleParentFileds.containsKey(strParentFieldName + "~" + strSelectedValue)) {
                String[] child = hshVisibleParentFileds.get(strParentFieldName + "~" + strSelectedValue).split(",");
                if (child != null) {
                    if (child.length > 0) {
                        for (int i = 0; i < child.length; i++) {
                            View view = m_ScrollView.findViewWithTag(child[i]);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }

                            View vw = m_ScrollView.findViewWithTag("label" + child[i]);
                            if (vw != null) {
                                vw.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    //show hide parent fields
    public void ShowOrHideParentChildFields() {
        try {
            String strParentField, strParentChilds, strParentCurrentValue = "", strParentFieldValue = "", strChilds = "";
            String[] visCases;
            boolean bShow;
            if (hshVisibleParentFileds != null) {
                if (hshVisibleParentFileds.size() > 0) {
                    Set<String> keySet = hshVisibleParentFileds.keySet();
                    Iterator itr = keySet.iterator();
                    while (itr.hasNext()) {
                        strParentField = (String) itr.next();
                        strParentChilds = hshVisibleParentFileds.get(strParentField);
                        if (strParentChilds != null && !strParentChilds.equalsIgnoreCase("")) {
                            if (strParentChilds.contains("|")) {
                                // Example: "Yes|a,b-" loses its trailing "-" and splits at the
                                // last "|" into value "Yes" and children "a,b". The children are
                                // shown only when the parent text equals "Yes", ignoring case.
                                if (strParentChilds.endsWith("-")) {
                                    strParentChilds = strParentChilds.substring(0, strParentChilds.length() - 1);
                                }
                                strParentFieldValue = strParentChilds.substring(0, strParentChilds.lastIndexOf("|"));
                                strChilds = strParentChilds.substring(strParentChilds.lastIndexOf("|") + 1);
                            }

                            View view = m_ScrollView.findViewWithTag(strParentField);
                            if (view != null) {
                                if (view instanceof AutoCompleteTextView) {
                                    strParentCurrentValue = ((AutoCompleteTextView) view).getText().toString();
                                } else if (view instanceof EditText) {
                                    strParentCurrentValue = ((EditText) view).getText().toString();
                                }
                                bShow = false;
                                if (strParentCurrentValue.equalsIgnoreCase(strParentFieldValue)) {
                                    bShow = true;
                                }
                                showParentViews(strChilds, bShow);
                            }
                        }
                    }
                }
            }

            //when the parent holds one of the listed values its childs are hidden,
            //otherwise the childs are shown
            try {

                if (hshHideParentFileds != null) {
                    if (hshHideParentFileds.size() > 0) {
                        strParentCurrentValue = "";
                        Set<String> keySet = hshHideParentFileds.keySet();
                        Iterator itr = keySet.iterator();
                        String strVis;
                        while (itr.hasNext()) {
                            strParentField = (String) itr.next();
                            strParentChilds = hshHideParentFileds.get(strParentField);
                            // Example: "No|x,y-Other|z" is checked case by case in order. While
                            // the parent text matches neither value, both x,y and z are shown.
                            if (strParentChilds != null && !strParentChilds.equalsIgnoreCase("") && strParentChilds.contains("-")) {
                                visCases = strParentChilds.split("-");
                                if (visCases != null) {
                                    for (int k = 0; k < visCases.length; k++) {
                                        strVis = visCases[k];
                                        if (strVis!=null && !strVis.isEmpty()) {
                                            strParentFieldValue = strVis.substring(0, strVis.lastIndexOf("|"));
                                            strChilds = strVis.substring(strVis.lastIndexOf("|") + 1);
                                            View view = m_ScrollView.findViewWithTag(strParentField);
                                            if (view != null) {
                                                if (view instanceof AutoCompleteTextView) {
                                                    strParentCurrentValue = ((AutoCompleteTextView) view).getText().toString();
                                                } else if (view instanceof EditText) {
                                                    strParentCurrentValue = ((EditText) view).getText().toString();
                                                }
                                                bShow = true;
                                                if (strParentCurrentValue.equalsIgnoreCase(strParentFieldValue)) {
                                                    bShow = false;
                                                    //the parent holds this value, hide its childs and stop
                                                    showParentViews(strChilds, bShow);
                                                    // This return leaves the whole method, not just this
                                                    // loop. Later cases and later parent fields are not
                                                    // processed on this call.
                                                    return;
                                                }
                                                showParentViews(strChilds, bShow);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                CaughtException(ex);
            }
        } catch (Exception e) {
           CaughtException(e);
        }
    }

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
		Document doc = parser.getDomElement(strxml); // getting DOM element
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
		Document doc = parser.getDomElement(strxml); // getting DOM element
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

	public void initialize() {
		try {

			m_appSettings = new AppSettings(this);

			Calendar c = Calendar.getInstance();
			m_nYear = c.get(Calendar.YEAR);
			m_ncurrentYr = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is 0 and is stored as 1.
			m_nMonth = c.get(Calendar.MONTH) + 1;
			m_nDay = c.get(Calendar.DAY_OF_MONTH);

			m_ScrollView = (LinearLayout) findViewById(R.id.llImage);
			m_ScrollView.setPadding(5, 5, 5, 5);
			m_ScrollView1 = (LinearLayout) findViewById(R.id.llAttachments);
			m_ScrollView1.setPadding(5, 5, 5, 5);
			// Receipt generation is hidden for case 1
			if (m_nCase != 0) {
				if (m_nCase == 1) {
					ll_Receipt_Gen.setVisibility(View.GONE);
					ll_Attach_Receipt_Gen.setVisibility(View.GONE);
					m_RippleAttach_Gen_Receipt.setVisibility(View.GONE);
				}
			}

			m_TableLayout = new TableLayout(getApplicationContext());
			m_TableLayout1 = new TableLayout(getApplicationContext());
			m_dbHandler = new DBHandler(this);
			m_hmForm = new LinkedHashMap<String, Object>();
			m_strLstNewImages = new ArrayList<String>();
			m_lstFPImages = new ArrayList<String>();
			m_htImages = new Hashtable<String, String>();
			m_htFormImages = new Hashtable<String, String>();
			m_hshValues = new HashMap<String, String>();
			m_htCsvData = new Hashtable<String, String>();
			m_lstLovstest = new ArrayList<String>();
			m_lstErrorFields = new ArrayList<Integer>();

			m_lstMandatoryImages = new ArrayList<String>();
			// Get_EKYC_Details builds its service URL from this value, so initialize must run
			// before it.
			m_strURL = m_appSettings.getAppSetting("OnboardURL");
			m_AutoVieWAcceptAll = new ArrayList<String>();
			m_hmFomIDs = new LinkedHashMap<Integer, Object>();
			m_hshNFIQ = new HashMap<String, String>();
			m_nAge = 18;
			m_lstChildImages = new ArrayList<String>();
			m_lstChildImagesDiscard = new ArrayList<String>();
			hshHideParentFileds = new HashMap<String, String>();
			hshVisibleParentFileds = new HashMap<String, String>();
			m_strSimNumLstValues = new ArrayList<String>();

			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			m_NewAddImgNames = app_preferences.getString("ImagesNames", "");

			Log.i("iAutoSimNo", m_strUniqueSim);

			mAsyncTaskManager = new AsyncTaskManager(this, this);
			// This picks up a task handed over by onRetainNonConfigurationInstance across a
			// configuration change. It must come after the manager is created.
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
			Display display = getWindowManager().getDefaultDisplay();
			m_nDisplayWidth = display.getWidth();
			m_nDisplayHeight = display.getHeight();

			m_Progressdialog = new Dialog(this,
					android.R.style.Theme_Translucent);
			m_Progressdialog.setContentView(R.layout.progress_sms);
			m_Progressdialog.setTitle("sending sms");
			// The progress dialog cannot be dismissed with back, so it stays up until code closes
			// it.
			m_Progressdialog.setCancelable(false);

			// Taking Image resize from external XML file.
			m_lstDateFields = new ArrayList<String>();
			m_hshDatePickerViews=new LinkedHashMap<String, DatePicker>();
			m_parser = new XMLParser(getApplicationContext());
			String strXml2 = null;
			strXml2 = m_parser.getXml("imageResize.xml");

			Document doc2 = m_parser.getDomElement(strXml2);
			m_nodeList = doc2.getElementsByTagName("Node");

			int nCount2 = m_nodeList.getLength();
			// The first node whose ImageField is SUBSCRIBER_PHOTO sets the photo size. A Type of
			// "small", in any case, gives 500x500 and any other Type gives 1000x1000. If no node
			// matches, width and height stay 0.
			for (int i = 0; i < nCount2; i++) {
				Element elem = (Element) m_nodeList.item(i);
				String strFieldName = m_parser.getValue(elem, "ImageField");

				if(strFieldName.equalsIgnoreCase("SUBSCRIBER_PHOTO")) {

					String strType = m_parser.getValue(elem, "Type");
					
					if (strType.equalsIgnoreCase("small")) {
						m_nWidth = 500;
						m_nHeight = 500;
					} else {
						m_nWidth = 1000;
						m_nHeight = 1000;
					}
					// stop after the first matching node
					i=nCount2;

				}
				
			}
			
			m_hshImageSize = new HashMap<String, String>();
			m_hshFieldReqired = new HashMap<String, String>();
			m_hshMinLengthMsg = new HashMap<String, String>();
			m_hshFieldMinLength = new HashMap<String, Integer>();
			m_hshFieldMaxLength = new HashMap<String, Integer>();
			m_hshFieldRequiredMsg = new HashMap<String, String>();
			m_hshcomboVisibleItems = new LinkedHashMap<String, String>();
			m_hshcomboHideItems = new LinkedHashMap<String, String>();
			m_hshLGAFields = new LinkedHashMap<String, String>();
			m_hshStoreToLoad = new LinkedHashMap<String, String>();
			m_alert = new AlertClass(this);
			m_hshPdfPaths = new LinkedHashMap<String, File>();
			m_HashPdfDemographic_Details  = new LinkedHashMap<String, String>();
			m_HashPdfImage_Details= new LinkedHashMap<String, String>();
			m_hshCollapse_Expand = new LinkedHashMap<String, Boolean>();
			m_ValidationMap = new LinkedHashMap<String, Object>();
			m_monthsList = Arrays.asList(getResources().getStringArray(
					R.array.MonthCalender));
			// custom drop down icon for spinner
			m_edit_ArrowDown = getResources()
					.getDrawable(R.drawable.down_arrow);
			// The drawn width is 30 px narrower than the drawable's minimum. For example, a
			// minimum width of 60 is drawn 30 wide.
			m_edit_ArrowDown.setBounds(0, 0,
					m_edit_ArrowDown.getMinimumWidth() - 30,
					m_edit_ArrowDown.getMinimumHeight());
			m_strDeciFields = new ArrayList<String>();
			ll_selectPOI = (LinearLayout) findViewById(R.id.ll_selectPOI);

			ll_selectPOI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView m_tvselectPoi = (TextView) findViewById(R.id.tv_selectPoi);
					showDialogSelectPOIORPOA(m_tvselectPoi, "POI");

				}
			});

			ll_selectPOA = (LinearLayout) findViewById(R.id.ll_selectPOA);

			ll_selectPOA.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView m_tvselectPoa = (TextView) findViewById(R.id.tv_Poa);
					showDialogSelectPOIORPOA(m_tvselectPoa, "POA");

				}
			});

			
			RippleView btn_Back1 = (RippleView) findViewById(R.id.btn_back1);
			btn_Back1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					m_bfromSave = false;
					showAlert("Message",
							getString(R.string.alert_emsg333),
							getString(R.string.common_yes),
							getString(R.string.common_no));

				}
			});

			RippleView btn_Next1 = (RippleView) findViewById(R.id.btn_next1);
			btn_Next1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Tabs are numbered from 0. The next and back buttons move between tabs 0, 1
					// and 2.
					m_TabHost.setCurrentTab(1);
				}
			});

			RippleView btn_Back2 = (RippleView) findViewById(R.id.btn_back2);
			btn_Back2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					m_TabHost.setCurrentTab(0);
				}
			});

			RippleView btn_Next2 = (RippleView) findViewById(R.id.btn_next2);
			btn_Next2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					m_TabHost.setCurrentTab(2);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
	}

	public void AutoFillDropDowns() {
		// Each value has the form "code-label#code-label". An item that does not split on "-" into
		// exactly two parts is skipped, so a label containing "-" never appears. For example,
		// "IN-India#US-USA" lists India and USA, maps India to IN and IN to India.
		Iterator<String> hashIterator = m_hshDropdownValues.keySet().iterator();
		JSONArray jaDropDownValues = new JSONArray();
		while (hashIterator.hasNext()) {
			try {
				String strFieldName = hashIterator.next();

				// Fields are found by tag inside m_ScrollView. A name with no matching view is
				// skipped, and no data is stored for it.
				AutoCompleteTextView av = (AutoCompleteTextView) m_ScrollView
						.findViewWithTag(strFieldName);
				if (av != null) {
					LinkedHashMap<String, String> lstComKeys = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> lstCodeswithKeys = new LinkedHashMap<String, String>();
					String strValue = m_hshDropdownValues.get(strFieldName);
					String[] strlovs = strValue.split("#");
					int nlength = strlovs.length;
					List<String> lstdata = new ArrayList<String>();
					for (int i = 0; i < nlength; i++) {
						String[] strItem = strlovs[i].split("-");
						if (strItem.length == 2) {
							lstdata.add(strItem[1]);
							// If a label repeats, the later code replaces the earlier one in this
							// map, but the label is still listed twice.
							lstComKeys.put(strItem[1], strItem[0]);
							lstCodeswithKeys.put(strItem[0], strItem[1]);
						}
					}

					// Only these two fields are sorted alphabetically. Every other field keeps the
					// order given in the value string.
					if (strFieldName.equalsIgnoreCase("country")
							|| strFieldName.equalsIgnoreCase("nationality")) {
						Collections.sort(lstdata);
					}

					m_hshComFieldsData.put(strFieldName, lstComKeys);
					m_hshComFieldCodesData.put(strFieldName, lstCodeswithKeys);

					ArrayAdapter<String> arrLov1 = new ArrayAdapter<String>(
							getApplicationContext(), R.layout.list_item,
							lstdata);
					// The text is cleared before the adapter is attached, so no previous value is
					// left behind.
					av.setText("");
					// With a threshold of 1, suggestions appear after one typed character.
					// Clicking shows the whole list without typing.
					av.setThreshold(1);
					av.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							av.showDropDown();
						}

					});
					av.setAdapter(arrLov1);
				}

			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}

	}

	/**
	 * The running task survives the activity being recreated, and initialize passes it back to the
	 * manager.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		return mAsyncTaskManager.retainTask();
	}

	public void showItemsonSelection(String strSelection) {

		// A selection with no entry passes null to showView.
		String strShowItems = m_hshShownItems.get(strSelection);

		showView(strShowItems);

	}

	public void Get_EKYC_Details(String strAadharNo) {
		try {

			JSONObject injson = new JSONObject();
			injson.put("USER_ID", "1234");
			injson.put("SOURCE", "Android");
			injson.put("AADHAR_NO", strAadharNo);
			injson.put("DB_LINK", m_appSettings.getAppSetting("DBLink"));
			injson.put("BO_DBLink", m_appSettings.getAppSetting("BODbLink"));

			// FMR is sent only when fingerprint data has been captured. Base64.DEFAULT wraps the
			// encoded text with line breaks.
			if (data != null) {
				String strEncodedData = Base64.encodeToString(data, 0,
						data.length, Base64.DEFAULT);

				injson.put("FMR", strEncodedData);
			}
			// The task array layout is [0] request code, [1] URL, [2] JSON body. Agent
			// authentication sends code "3" with AUTH_TYPE "A", and otherwise code "4" with "S".
			String[] strArr = new String[3];
			if (m_bAgent_Auth) {
				strArr[0] = "3";
				injson.put("AUTH_TYPE", "A");
			} else {
				strArr[0] = "4";
				injson.put("AUTH_TYPE", "S");
			}
			strArr[1] = m_strURL + "/bsnl/EKYCService/getAadharDetails";
			strArr[2] = injson.toString();

			// Only the URL is written to the audit log, never the request body.
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					"CustomerForm", "Get_EKYC_Details", "URL : " + strArr[1]);
			setupTask(strArr);

		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);

		}

	}

	public void TemplateKeyDetails() {
		try {

			// Field names for Image upload activity
			m_strlstImageFields = new ArrayList<String>();
			m_strlstImageFields.add("POI");
			m_strlstImageFields.add("POA");
			m_strlstImageFields.add("SUBSCRIBER_PHOTO");
			m_strlstImageFields.add("CAF");
			

			// AGENT PHOTO is an image field only in case 0.
			if (m_nCase == 0)
				m_strlstImageFields.add("AGENT PHOTO");

			m_hshFormFields = TemplateManager.getFormFields(m_strTemplateKey);
			m_hshNameFormFields = TemplateManager.getNameFormFields(m_strTemplateKey);
			m_hshSetComboStaticData = TemplateManager.getsetComboStaticData(m_strTemplateKey);

			// A name containing "@" is expected to hold two parts joined by "@!@". For example,
			// "A@!@B" resolves A into the template property and B into the second property. The
			// other branch resolves the whole name.
			if (m_strProperty_Name.contains("@")) {
				m_unique_multiple_value = true;
				String[] strsplitproperty = m_strProperty_Name.split("@!@");
				m_strTemplatePropertyName = TemplateManager.getPropertyField(
						strsplitproperty[0], m_strTemplateKey);
				m_strProperty_Name1 = TemplateManager.getPropertyField(
						strsplitproperty[1], m_strTemplateKey);
			} else {
				m_unique_multiple_value = false;
				m_strTemplatePropertyName = TemplateManager.getPropertyField(
						m_strProperty_Name, m_strTemplateKey);
			}

		} catch (Exception e) {
			CaughtException(e);
		}

	}

	/**
	 * strArr must follow the layout built in Get_EKYC_Details: code, URL, body.
	 */
	public void setupTask(String[] strArr) {

		// Reset any running task so that a replaced task gives no callback.
		mAsyncTaskManager.resetTask();

		m_task = new KYCTask(getResources(), strArr);

		mAsyncTaskManager.setupTask(m_task);

	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		// A cancelled task only shows a toast; no case branch runs.
		if(task.isCancelled())
		{
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		}
		else 
		{
			try
			{
				// A non-String result leaves strResult null, and each case then takes its
				// empty-result path.
				Object obj = task.get();
				String strResult = null;
				if(obj instanceof String)
				{
					strResult = (String) obj;
				}
				boolean bStatus = false;
				JSONObject jObject;
				String strStatus;
				JSONObject jSon;
				// The case comes from the task passed in, so a task handed over after a
				// configuration change is handled under its own case.
				int nCase = ((KYCTask) task).m_nCase;
				
			
				// Every result, including failures and empty ones, goes to the audit log under the
				// current user name before any case handling.
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "OnTask", "Result : "+strResult);
				
				if(nCase == 22)
				{
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						if(jObject.has("objCRSResponse"))
						{
							JSONObject objCRSResJson = jObject.getJSONObject("objCRSResponse");
							if(objCRSResJson.has("data"))
							{
								JSONArray dataJson = objCRSResJson.getJSONArray("data");
								if(dataJson != null && dataJson.length() > 0)
		               			{
									jSon = dataJson.getJSONObject(0);
									
									if(jSon.has("result"))
									{
										dataJson = jSon.getJSONArray("result");
										if(dataJson != null && dataJson.length() > 0)
						       			{
											for (int i = 0; i < dataJson.length(); i++) 
											{
												JSONObject jj = dataJson.getJSONObject(i);
												// Rows are appended and the lists are never cleared
												// here, so a repeated lookup for the same field adds
												// duplicate entries. Each ID list stays
												// index-aligned with its label list.
												if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
												{
													m_LstNationalIds.add(jj.getString("DD_CODE"));
													m_LstNationalities.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("passport_issuing_country"))
												{
													m_LstPICIds.add(jj.getString("DD_CODE"));
													m_LstPIC.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
												{
													m_LstRASIds.add(jj.getString("DD_CODE"));
													m_LstRAS.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_lga"))
												{
													m_LstRALIds.add(jj.getString("DD_CODE"));
													m_LstRAL.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("state_of_origin"))
												{
													m_LstSOIds.add(jj.getString("DD_CODE"));
													m_LstSO.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
												{
													m_LstCASIds.add(jj.getString("DD_CODE"));
													m_LstCAS.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_lga"))
												{
													m_LstCALIds.add(jj.getString("DD_CODE"));
													m_LstCAL.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_city"))
												{
													m_LstRACIds.add(jj.getString("DD_CODE"));
													m_LstRAC.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_city"))
												{
													m_LstCACIds.add(jj.getString("DD_CODE"));
													m_LstCAC.add(jj.getString("DD_VALUE"));
												}
											}
											
											if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
											{
												 if(m_LstNationalities.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												(CustomerForm.this, R.layout.list_item, 
						                  																m_LstNationalities);
						                   		  	m_SelectedAutoText.setAdapter(arrLov);
						                   		  	
						                   		  	String strTemp = m_hshValues.get("nationality");
						                   		  	
						                   		 	if(strTemp == null || strTemp.equalsIgnoreCase("null") || strTemp.equalsIgnoreCase(""))
						                   		 	{
						                   		  		setValueEnabled("nationality", strTemp = "NIGERIA");
						                   		 	}
						                   		  	
						                   		 	// Once the nationality list loads, that field is
						                   		 	// disabled so the user cannot change it.
						                   		 	View vw = m_ScrollView.findViewWithTag("nationality");
						             				 
						             				if(vw != null)
						             				{
						             					if(vw instanceof AutoCompleteTextView)
						 			   	             	{
						             						((AutoCompleteTextView)vw).setText(strTemp);
						             						vw.setEnabled(false);
						             					}
						             				}
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("passport_issuing_country"))
											{
												 if(m_LstPIC.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												(CustomerForm.this, R.layout.list_item, 
						                  																m_LstPIC);
						                   		  	m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
											{
												 if(m_LstRAS.size()>0)
						                   		 {
												     ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  															m_LstRAS);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}

											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_lga"))
											{
												 if(m_LstRAL.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstRAL);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("state_of_origin"))
											{
												 if(m_LstSO.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstSO);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
											{
												 if(m_LstCAS.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstCAS);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_lga"))
											{
												 if(m_LstCAL.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstCAL);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_city"))
											{
												 if(m_LstRAC.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstRAC);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_city"))
											{
												 if(m_LstCAC.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstCAC);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											// The dropdown opens and the keyboard closes only when
											// the result array is non-empty. An unknown field name
											// still opens the dropdown with the adapter it already
											// had.
											m_SelectedAutoText.showDropDown();
											inputManager.hideSoftInputFromWindow(m_SelectedAutoText.getWindowToken(), 0);
						       			}
									}
									else
									{
										// When the first data row has no "result", its "status"
										// text is shown. If "status" is also missing, getString
										// throws into CaughtException.
										m_alert.AppAlert("Error", jSon.getString("status"), "1");
									}
		               			}
							}
						}
					}
					else
					{
						// An empty or null result shows that raw value as the message.
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
				else if(nCase == 24)
				{
					// Chained lookups for the reject flow; each path ends by obtaining the fingerprint licenses
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						if(jObject.has("objCRSResponse"))
						{
							JSONObject objCRSResJson = jObject.getJSONObject("objCRSResponse");
							if(objCRSResJson.has("data"))
							{
								JSONArray dataJson = objCRSResJson.getJSONArray("data");
								if(dataJson != null && dataJson.length() > 0)
		               			{
									jSon = dataJson.getJSONObject(0);
									
									if(jSon.has("result"))
									{
										dataJson = jSon.getJSONArray("result");
										if(dataJson != null && dataJson.length() > 0)
						       			{
											for (int i = 0; i < dataJson.length(); i++) 
											{
												JSONObject jj = dataJson.getJSONObject(i);
												if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
												{
													m_LstNationalIds.add(jj.getString("DD_CODE"));
													m_LstNationalities.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
												{
													// The code whose label matches the field's current
													// text, ignoring case, is kept for later use. If
													// several labels match, the last one wins.
													if(jj.getString("DD_VALUE").equalsIgnoreCase(getValue("residential_address_state")))
 													{
														m_strSelectedRASId = jj.getString("DD_CODE");
 													}
													m_LstRASIds.add(jj.getString("DD_CODE"));
													m_LstRAS.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
												{
													if(jj.getString("DD_VALUE").equalsIgnoreCase(getValue("company_address_state")))
 													{
														m_strSelectedCASId = jj.getString("DD_CODE");
 													}
													m_LstCASIds.add(jj.getString("DD_CODE"));
													m_LstCAS.add(jj.getString("DD_VALUE"));
												}
											}
											
											if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
											{
												 if(m_LstNationalities.size()>0)
							               		 {
							              			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
							              												(CustomerForm.this, R.layout.list_item, 
							              																m_LstNationalities);
							
							              			// The target view is looked up by tag again because
							              			// the chained lookups do not come from a user tap. A
							              			// view with that tag that is not an
							              			// AutoCompleteTextView throws ClassCastException
							              			// into CaughtException.
							              			m_SelectedAutoText = (AutoCompleteTextView) m_ScrollView.findViewWithTag("nationality");
							              			
							              			if(m_SelectedAutoText != null)
							              			{
							              				m_SelectedAutoText.setAdapter(arrLov);
							              			}
							              			 
							               		 }
												 
												// The chain moves on to the residential state lookup
												// whether or not any nationalities were loaded.
												CallAutoValuesForReject("residential_address_state");
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
											{
												 if(m_LstRAS.size()>0)
							               		 {
													     ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>(CustomerForm.this, R.layout.list_item, m_LstRAS);
							                  			 m_SelectedAutoText = (AutoCompleteTextView)  m_ScrollView.findViewWithTag("residential_address_state");
							                  			 
							                  			 if(m_SelectedAutoText != null)
							              				 {
								                  			 m_SelectedAutoText.setAdapter(arrLov);
							              				 }
							              				 
							               		 }
												 m_strIsParentAccount = getValue("is_parent_account");
											    // Only the text "true", in any case, adds the
											    // company state lookup. Any other value, or null,
											    // goes straight to licensing.
											    if(m_strIsParentAccount != null && m_strIsParentAccount.equalsIgnoreCase("true"))
											    {
												    CallAutoValuesForReject("company_address_state");
    											}
											    else
											    {
											    	LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
											    }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
											{
												 if(m_LstCAS.size()>0)
							               		 {
							              			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>(CustomerForm.this, R.layout.list_item, m_LstCAS);
							              			
							              			m_SelectedAutoText = (AutoCompleteTextView) m_ScrollView.findViewWithTag("company_address_state");
							              			
							              			if(m_SelectedAutoText != null)
							              			{
							              				m_SelectedAutoText.setAdapter(arrLov);
							              			}
							               		 }
												 
												 LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
											}
											
						       			}
										else
										{
											// This and every later fallback branch obtain the
											// licenses, so a failed or empty lookup still ends the
											// chain. A field other than these three with a
											// non-empty result neither moves the chain on nor
											// obtains them.
											LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
										}
									}
									else
									{
										LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
									}
		               			}
								else
								{
									LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
								}
							}
							else
							{
								LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
							}
						}
						else
						{
							LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
						}
					}
					else
					{
						LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
					}
				}
				else if(nCase == 26)
				{
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						// A response without errorDesc shows nothing, and the user gets no
						// feedback.
						if(jObject.has("errorDesc"))
						{
							strStatus = jObject.getString("errorDesc");
							if(strStatus != null && strStatus.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("success"))
							{
								bStatus = true;
							}
							
							if(bStatus)
							{
								OTPAlert();
								if(et_Otp != null)
								{
									et_Otp.setText("");
									et_Otp.setVisibility(View.VISIBLE);
								}
								if(mEtGsmNumber != null)
								{
									mEtGsmNumber.setVisibility(View.GONE);
								}
								// tv_Validate_Otp and mTvOtp_msg are not null-checked like the
								// fields above, so OTPAlert must leave them set.
								tv_Validate_Otp.setText(getString(R.string.txt_validate_OTP));
								tv_Validate_Otp.setEnabled(true);
								tv_Validate_Otp.setBackgroundResource(R.drawable.highlight_btn);
								String strNum ;
		            			// An 11-digit number keeps its last four digits behind six X's,
		            			// for example 08012345678 becomes XXXXXX5678. Otherwise
		            			// m_strGSMNumber is masked with seven X's, and a value shorter
		            			// than four characters throws into CaughtException.
		            			if(strOTPMobileNo != null && strOTPMobileNo.length() == 11)
		            			{
		            				strNum = "XXXXXX"+ strOTPMobileNo.substring(strOTPMobileNo.length() - 4);
		            			}
		            			else
		            			{
		            				strNum = "XXXXXXX"+ m_strGSMNumber.substring(m_strGSMNumber.length() - 4);
		            			}
		            			
								mTvOtp_msg.setText("OTP has been successfully sent to " + strNum);
								mTvOtp_msg.setVisibility(View.VISIBLE);
							}
							else
							{
								m_alert.AppAlert("Error", strStatus, "1");
							}
						}
					}
					else
					{
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
				else if(nCase == 27)
				{
					// The OTP field is cleared before the response is checked, so a failed
					// validation also needs the code typed again.
					if(et_Otp != null)
					{
						et_Otp.setText("");
					}
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						if(jObject.has("errorDesc"))
						{
							strStatus = jObject.getString("errorDesc");
							if(strStatus != null && strStatus.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("success"))
							{
								bStatus = true;
							}
							
							if(bStatus)
							{
								if(otpDialog != null)
		            			{
		            				otpDialog.dismiss();
		            			}
								
								m_alert.showToast("OTP Validation Completed Successfully");
								// Saving only follows a successful OTP check here; case 28 saves
								// directly when the bypass is on.
								saveDataToDB(false);
							}
							else
							{
								m_alert.AppAlert("Error", strStatus, "1");
							}
						}
					}
					else
					{
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
				else if(nCase == 28)
				{
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						// A response without Status also ends silently.
						if(jObject.has("Status"))
						{
							strStatus = jObject.getString("Status");
							// getJSONObject throws when "Data" is absent, so such a response goes
							// to CaughtException instead of an alert, even when Status is not
							// success.
							JSONObject dataJson = jObject.getJSONObject("Data");
							
							if(strStatus != null && strStatus.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("success"))
							{
								bStatus = true;
							}
							
							if(bStatus)
							{
								if(dataJson != null)
								{	
									if(dataJson.has("OTPByPass"))
									{
										// The setting is stored as the text of optInt, for example
										// 1 becomes "1". Without the key, the earlier stored value
										// stays in force.
										m_appSettings.setAppSetting("OTPByPass", dataJson.optInt("OTPByPass")+"");
									}
		            			}
								
								m_strGSMNumber = getValue("gsm_number");
								
								String strOTPBypass = m_appSettings.getAppSetting("OTPByPass");
								
								
								// Only the stored value "0" sends an OTP. Any other value,
								// including one written by optInt when OTPByPass is not an int,
								// skips the OTP and saves at once.
								if(strOTPBypass.equalsIgnoreCase("0"))
		            			{
									generateOTP(m_strGSMNumber, "send");
		            			}
		            			else
		            			{
		            				saveDataToDB(false);
		            			}
							}
							else
							{
								m_alert.AppAlert("Error", dataJson.getString("Message"), "1");
							}
						}
					}
					else
					{
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any parse error, missing key or bad cast in the branches above ends up here; it is
				// logged and shown as a server error.
				CaughtException(e);
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}

	public void UpdateAadhar(String strAadhaarNo)
	{
		try
		{
			String strRequest;
			String[] strArr;
			
			JSONObject injson = new JSONObject();
			injson.put("AadharNumber", strAadhaarNo);
			injson.put("UserId",m_appSettings.getAppSetting("UserId"));
			strRequest = injson.toString();
			
		    // Slot 0 holds the case code, slot 1 the URL and slot 2 the JSON body.
		    strArr = new String[3];
			
			// onTaskComplete has no branch for case 21, so such a response is only written to the
			// audit log.
			strArr[0] = "21";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"/webresources/UserServices/UpdateUserAadhar";
			strArr[2] = strRequest;
			
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "Update Aadhar Number", "URL : "+strArr[1]);
			
			setupTask(strArr);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			CaughtException(e);
		}
	}

	/**
	 * The dialog cannot be cancelled or dismissed by touching outside it, so only its OK button
	 * closes it, and that also finishes the activity. The success icon and green text are used
	 * whatever the title.
	 */
	public void showAlert(String Title, String msg) 
	{
		final Dialog dialog = new Dialog(m_applicationContext,R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) m_applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(R.layout.error_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperant)));

		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText(Title);
		text.setTypeface(m_TypeaFace_Light);

		ImageView imgItem = (ImageView) dialog.findViewById(R.id.icon);
		imgItem.setBackgroundResource(R.drawable.success);

		TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(msg);
		text_msg.setTypeface(m_TypeaFace_Light);
		text_msg.setTextColor(m_applicationContext.getResources().getColor(R.color.green));

		RippleView dialogButton = (RippleView) dialog.findViewById(R.id.btn_ok);
		dialogButton.setTypeface(m_TypeaFace_Light);
		
		dialogButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * This dialog cannot be cancelled either; OK closes it and finishes the activity with a
	 * slide-out transition.
	 */
	private void upload_successAlert(String strTitle, String strMessage) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(strTitle);
		alertDialogBuilder.setMessage(strMessage);

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,
					int id) 
			{
				dialog.cancel();

				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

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
				new ColorDrawable(getResources().getColor(R.color.transperant)));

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

	public void createFingerPrintImageView(final String strName,
			final String strValue) {

		TextView lblLabel = new TextView(this);
		lblLabel.setGravity(Gravity.LEFT);
		lblLabel.setTextColor(Color.BLACK);

		TableLayout.LayoutParams rlLabel = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		lblLabel.setLayoutParams(rlLabel);
		lblLabel.setTag("label" + strName);

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		app_preferences.getInt(strName, 0);
		// fingerprint fields are always treated as mandatory
		int nOptional = 1;

		if (nOptional == 1) {

			lblLabel.setText(strName + " *");
		} else
			lblLabel.setText(strName);

		final ImageView iv;

		iv = new ImageView(this);
		m_ivFingerPrint = iv;
		iv.setAdjustViewBounds(true);
		iv.setMaxHeight(150);
		iv.setMaxWidth(300);
		iv.setImageResource(R.drawable.bio_icon_red);
		iv.setTag(strName);
		iv.setBackgroundResource(R.drawable.photo_image_custom);

		// The field stays in the mandatory list until a stored value is found below. So the list
		// holds mandatory images that still have no value.
		if (nOptional == 1)
			m_lstMandatoryImages.add(strName);

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {

					// This is reassigned on every click. When several fingerprint fields exist,
					// the capture result then goes to the view that was tapped, not the one
					// created last.
					m_ivFingerPrint = iv;

					File Dir;

					// A capture needs an instance id, because files are stored under a folder
					// named after it. With an empty id, only a toast is shown.
					if (!m_strInstanceId.equals("")) {
						String extr = Environment.getExternalStorageState();

						// If external storage is not mounted, the click does nothing and writes no
						// audit entry.
						if (Environment.MEDIA_MOUNTED.equals(extr)) {
							m_ivFingerPrint = iv;
							m_strImageField = strName;
							String strDevice = m_appSettings
									.getAppSetting("BIOMETRIC_DEVICE");
							if (strDevice.equalsIgnoreCase("BCX")) {
                                if (!m_bGemalto_PowerOn) {
                                    if (m_appSettings.getAppSetting("BIOMETRIC_DEVICE").equalsIgnoreCase("BCX")) {

                                        mScanner = FingerprintScanner.getInstance();
                                        openDevice();
                                    }
                                }
                                else
									 showFingerprintImage();

							} else if (strDevice
									.equalsIgnoreCase("Bio-Rugged TCS2")) {
								if (!m_bGemalto_PowerOn) {
									mGProgressDialog = new ProgressDialog(
											CustomerForm.this);
									mGProgressDialog
											.setTitle("Power on Fingerprint Device...");
									mGProgressDialog.setCancelable(false);
									mGProgressDialog.show();
									// Powering on runs on a worker thread so the UI thread is not
									// blocked. The non-cancelable dialog stops a second tap during
									// this time.
									Runnable r = new Runnable() {
										@Override
										public void run() {
											OPEN_DEVICE();
										}
									};
									Thread s = new Thread(r);
									s.start();

								} else {
									mProgressDialog = new ProgressDialog(
											CustomerForm.this);
									mProgressDialog
											.setTitle("Place finger on scanner...");
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();

									try {
										// This Handler is created on the UI thread during onClick.
										// The capture starts 5000 ms after the prompt, which gives
										// the user time to place a finger.
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												GET_IMAGE();
											}
										}, 5000);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (strDevice.equalsIgnoreCase("Biowolf MB05")) {
								LaunchAppNigeria();
							} else if (strDevice.equalsIgnoreCase("Evolute")) {
									startEvoluteFingerprint();
							} else if (strDevice.equalsIgnoreCase("Futronic")) {
								// The output path is <external
								// storage>/KYC_Onboard/images/<instance id>/<field>.jpeg. The
								// folder is created if it is missing.
								File Dirx = new File(
										Environment.getExternalStorageDirectory(),
										"KYC_Onboard/images/" + m_strInstanceId);
								if (!Dirx.exists()) {
									if (!Dirx.mkdirs()) {

									}
								}
								Intent intent = new Intent(
										CustomerForm.this, FutronicScan.class);
								intent.putExtra("FilePath", new File(Dirx,
										m_strImageField + ".jpeg")
										.getAbsolutePath());
								// Request code 50 is shared with the generic scanner branch below.
								startActivityForResult(intent, m_nFutr_Secugen);
							} else {
								Dir = new File(
										Environment
												.getExternalStorageDirectory(),
										"KYC_Onboard/images/" + m_strInstanceId);

								if (!Dir.exists()) {
									if (!Dir.mkdirs()) {
									}
								}
								File bmpPath = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/Android/.Technocrat/finger.bmp");
								File wsqPath = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/Android/.Technocrat/finger.wsq");

								// Old finger.bmp and finger.wsq files are removed first. Then only
								// a file written by the coming capture can exist at these paths.
								try {
									// delete files if exists.
									if (bmpPath.exists())
										bmpPath.delete();
									if (wsqPath.exists())
										wsqPath.delete();
								} catch (Exception e) {
									CaughtException(e);
								}

								// Fingerprint capture from the scanner
								Intent intent = new Intent(CustomerForm.this,
										EnrollFingerFromScanner.class);
								intent.putExtra("FilePath", new File(Dir,
										m_strImageField + ".jpeg")
										.getAbsolutePath());
								startActivityForResult(intent, m_nFutr_Secugen);
							}
							// The audit entry is written for every device branch, including ones
							// that have only started a background power-on.
							AuditLog.AuditLogWriter(m_appSettings
									.getAppSetting("userName"), m_strInstanceId,
									"Clicked Finger Print", m_strImageField);
						}
					} else
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.toast_simnumbr1)
										+ " "
										+ m_strTemplatePropertyName
										+ " field",
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
			}
		});

		// Returning true consumes the long press, so no further long-click handling runs.
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// When m_nFrom is 4, a stored value is ignored. The icon stays red and the field remains
		// in the mandatory list.
		if (!strValue.equals("") && m_nFrom != 4)
			try {
				Bitmap bitmap_Source;
				File file;

				file = new File(strValue);

				bitmap_Source = BitmapFactory.decodeFile(file.getAbsolutePath());

				if (bitmap_Source != null)
					iv.setImageBitmap(bitmap_Source);
			} catch (Error e) {
				Log.e("ERROR", e.toString());
				Toast.makeText(getApplicationContext(), "Out of Memory",Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}

		if (!strValue.equals("") && m_nFrom != 4) {
			m_htImages.put(strName, strValue);
			// Every "jpg" in the path is replaced, not only the extension. For example,
			// "/x/FP1.jpg" becomes "/x/FP1.wsq", and that path is stored under "FP1_wsq".
			String strWsqPath = strValue.replace("jpg", "wsq");
			m_htImages.put(strName + "_wsq", strWsqPath);

			if (nOptional == 1)
				m_lstMandatoryImages.remove(strName);
		}

		LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		myLayoutParams.leftMargin = 00;
		myLayoutParams.topMargin = 00;
		myLayoutParams.bottomMargin = 10;
		myLayoutParams.width = LayoutParams.MATCH_PARENT;
		myLayoutParams.height = LayoutParams.WRAP_CONTENT;

		LinearLayout ll_header1 = new LinearLayout(getApplicationContext());
		ll_header1.setPadding(15, 5, 0, 5);
		ll_header1.setLayoutParams(myLayoutParams);
		ll_header1.addView(lblLabel);
		ll_header1.addView(iv);

		ll_attachFingureprints.addView(ll_header1);

		LinearLayout.LayoutParams LineParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LineParams.leftMargin = 0;
		LineParams.topMargin = 10;
		LineParams.width = LayoutParams.MATCH_PARENT;
		LineParams.height = 1;
		View Vw = new LinearLayout(getApplicationContext());
		Vw.setPadding(7, 7, 7, 7);
		Vw.setLayoutParams(LineParams);
		Vw.setBackgroundColor(Color.LTGRAY);

		ll_attachFingureprints.addView(Vw);

		// The view is registered under the field name. m_htFormImages maps the name to itself.
		m_hmForm.put(strName, iv);
		m_htFormImages.put(strName, strName);
	}

	public void LaunchAppNigeria() {

		File bmpPath = new File(Environment.getExternalStorageDirectory()
				+ "/Android/.Technocrat/finger.bmp");
		File wsqPath = new File(Environment.getExternalStorageDirectory()
				+ "/Android/.Technocrat/finger.wsq");
		try {
			// delete files if exists.
			if (bmpPath.exists())
				bmpPath.delete();
			if (wsqPath.exists())
				wsqPath.delete();
		} catch (Exception e) {
			CaughtException(e);
		}
		Intent fingerintent = new Intent(Intent.ACTION_MAIN);
		fingerintent
				.setComponent(new ComponentName(
						"com.technocrat.java.api.fingerprint.basic",
						"com.technocrat.java.api.fingerprint.basic.SampleActivity"));

		// Request code 10 marks the result of this external fingerprint activity.
		startActivityForResult(fingerintent, m_nNIGFPSCAN);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		AuditLog.AuditLogWriter(
				m_appSettings.getAppSetting("userName"),
				m_strInstanceId,
				"Called Finger print Activity",
				m_strImageField);

	}

	/**
	 * Builds a signature field. It is mandatory only when the preference stored under the field
	 * name is 1.
	 */
	public void createSignatureCaptureImageView1(final String strName,
												 String strValue) {
		TextView lblLabel = new TextView(this);
		lblLabel.setGravity(Gravity.LEFT);

		lblLabel.setTextColor(Color.BLACK);

		TableLayout.LayoutParams rlLabel = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		lblLabel.setLayoutParams(rlLabel);
		lblLabel.setTextSize(16f);

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int nOptional = app_preferences.getInt(strName, 0);

		if (nOptional == 1) {
			lblLabel.setText(strName + " *");
		} else
			lblLabel.setText(strName);

		final ImageView iv = new ImageView(this);
		m_objImageView = iv;

		iv.setImageResource(R.drawable.sig_capture);
		iv.setTag(strName);

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {

					m_objImageView = iv;
					String extr = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(extr)) {
						m_strImageField = strName;
						Intent intent = new Intent(getApplicationContext(),
								SignatureCapture.class);

						intent.putExtra("SIM NUMBER", m_strInstanceId);
						intent.putExtra("IMAGEFIELD", strName);

						// Request code 5 marks a signature capture result.
						startActivityForResult(intent, m_nSignatureCapture);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);

					}
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
			}
		});

		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// The name is compared ignoring case. Any name other than AGENT_SIGNATURE goes to the
		// customer signature container.
		if (strName.equalsIgnoreCase("AGENT_SIGNATURE")) {
			ll_attachAgentSignatures.addView(lblLabel);
			ll_attachAgentSignatures.addView(iv);
		} else {
			ll_attachCustSignatures.addView(lblLabel);
			ll_attachCustSignatures.addView(iv);
		}

		if (!strValue.equals("")) {
			Bitmap bMap = null;
			// A stored value of the text "null" is not decoded. It is still recorded in m_htImages
			// and still counts as present for the mandatory check.
			if (strValue != null && !strValue.equals("null"))
				bMap = BitmapFactory.decodeFile(strValue);
			m_htImages.put(strName, strValue);

			if (nOptional == 1)
				m_lstMandatoryImages.remove(strName);
			if (bMap != null)
				setThumbnailSignature(bMap);
		}
		m_hmForm.put(strName, iv);
		m_htFormImages.put(strName, strName);
	}

	/**
	 * Returns true as soon as any field label in the group is visible. The group name must be a
	 * key of m_GroupNameList, because the list is used without a null check.
	 */
	public boolean CheckGroupVisibility(String strGroupName) {
		View vw;
		List<String> lstGrouplist;

		boolean bVisible=false;
		lstGrouplist = m_GroupNameList.get(strGroupName);

		final int nCount = lstGrouplist.size();
		for (int i = 0; i < nCount; i++) {

			final String strFieldName;

			strFieldName = lstGrouplist.get(i);
			vw = m_ScrollView.findViewWithTag("label" + strFieldName);

			if (vw != null) {
				int j = vw.getVisibility();
				if (j == View.VISIBLE) {
					return true;
				}
			}
		}
		return bVisible;
	}

	/**
	 * The argument holds field names joined by "-", so field names cannot contain "-". For
	 * example, "NAME-DOB" checks the groups of NAME and DOB. Fields with no group are skipped.
	 */
	public void HidePreviousHeaders(String strlist) {

		String[] strListItems = strlist.split("-");

		final int nlength = strListItems.length;

		for (int i = 0; i < nlength; i++) {
			final String strGroupName;
			strGroupName = m_hshFieldswithGroupNames.get(strListItems[i]);

			if (strGroupName != null) {

				if (!CheckGroupVisibility(strGroupName))
					hideHeader(strGroupName);
			}
		}
	}

	/**
	 * Headers are found by a tag equal to the group name, and only LinearLayout headers are
	 * changed. Field labels use the tag "label" + name instead.
	 */
	public void hideHeader(String strName) {
		View vw;

		vw = m_ScrollView.findViewWithTag(strName);
		if (vw != null && vw.getVisibility() == View.VISIBLE) {
			if (vw instanceof LinearLayout)
				vw.setVisibility(View.GONE);
		}
	}

	public void showHeader(String strName) {
		View vw;
		vw = m_ScrollView.findViewWithTag(strName);
		if (vw != null && vw.getVisibility() != View.VISIBLE) {
			if (vw instanceof LinearLayout)
				vw.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every listed field must have a view tagged with its name and an entry in m_hshFieldReqired.
	 * Both are used without a null check once the label is found.
	 */
	public void showView(String strItems) {
		View vw;

		String strListItems[] = strItems.split("-");
		final int nlength = strListItems.length;

		for (int i = 0; i < nlength; i++) {

			vw = m_ScrollView.findViewWithTag("label" + strListItems[i]);
			if (vw != null) {

				if (vw.getVisibility() != View.VISIBLE) {

					if (vw instanceof EditText) {
						vw.setVisibility(View.VISIBLE);
						((EditText) vw).setText("");
					} else if (vw instanceof TextView) {
						vw.setVisibility(View.VISIBLE);
					}
					// In this method the label view, not the input view, goes into
					// m_ValidationMap.
					if (!m_ValidationMap.containsKey(strListItems[i]))
						m_ValidationMap.put(strListItems[i], vw);
				}
				vw = m_ScrollView.findViewWithTag(strListItems[i]);

				if (vw.getVisibility() != View.VISIBLE) {
					if (vw instanceof EditText) {
						vw.setVisibility(View.VISIBLE);
						// Here a required field is added to the error list regardless of its
						// content. The error list holds each view id once.
						if (m_hshFieldReqired.get(strListItems[i])
								.equalsIgnoreCase("true")
								&& !m_lstErrorFields.contains(vw.getId()))
							m_lstErrorFields.add(vw.getId());

					}

					else if (vw instanceof TextView) {
						vw.setVisibility(View.VISIBLE);
						if (m_hshFieldReqired.get(strListItems[i])
								.equalsIgnoreCase("true")
								&& !m_lstErrorFields.contains(vw.getId()))
							m_lstErrorFields.add(vw.getId());

					}
				}
			}
		}
	}

	/**
	 * Like showView, except that a required field counts as an error only when it is empty. The
	 * input view goes into m_ValidationMap, and each field's group header is also shown.
	 */
	public void showViewItemsonSelection(String strItems) {
		View vw;

		String strListItems[] = strItems.split("-");
		final int nlength = strListItems.length;
		for (int i = 0; i < nlength; i++) {

			vw = m_ScrollView.findViewWithTag("label" + strListItems[i]);

			if (vw != null) {
				if (vw.getVisibility() != View.VISIBLE)

				{

					// AutoCompleteTextView extends EditText, which extends TextView, so these
					// instanceof checks must stay in this order. If a broader type is tested
					// first, the narrower branch never runs.
					if (vw instanceof AutoCompleteTextView) {

						vw.setVisibility(View.VISIBLE);
						((AutoCompleteTextView) vw).setText("");
					} else if (vw instanceof EditText) {
						vw.setVisibility(View.VISIBLE);
						((EditText) vw).setText("");

					}

					else if (vw instanceof TextView) {

						vw.setVisibility(View.VISIBLE);
					}
				}
				vw = m_ScrollView.findViewWithTag(strListItems[i]);

				if (vw.getVisibility() != View.VISIBLE) {
					if (vw instanceof AutoCompleteTextView) {

						vw.setVisibility(View.VISIBLE);

						// if valid data entered then don't add to list
						if (m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true"))
						{
							String strdata = ((AutoCompleteTextView) vw).getText().toString();
							if (strdata != null && strdata.equalsIgnoreCase("")) {
								if (!m_lstErrorFields.contains(vw.getId()))
									m_lstErrorFields.add(vw.getId());
							}
							if (!m_ValidationMap.containsKey(strListItems[i]))
								m_ValidationMap.put(strListItems[i], vw);
						}
					} else if (vw instanceof EditText) {

						vw.setVisibility(View.VISIBLE);
						// if valid data entered then don't add to list
						if (m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true")) {
							String strdata = ((EditText) vw).getText().toString();
							if (strdata != null && strdata.equalsIgnoreCase("")) {
								if (!m_lstErrorFields.contains(vw.getId()))
									m_lstErrorFields.add(vw.getId());
							}
							if (!m_ValidationMap.containsKey(strListItems[i]))
								m_ValidationMap.put(strListItems[i], vw);
						}
					} else if (vw instanceof TextView) {
						vw.setVisibility(View.VISIBLE);

						/*   if valid data entered then don't add to list   */
						if (m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true")) {
							String strdata = ((TextView) vw).getText().toString();
							// For a date TextView, the placeholder "DD-MM-YYYY" counts as no value
							// entered.
							if (strdata != null && strdata.equalsIgnoreCase("DD-MM-YYYY")) {
								if (!m_lstErrorFields.contains(vw.getId()))
									m_lstErrorFields.add(vw.getId());
							}
							if (!m_ValidationMap.containsKey(strListItems[i]))
								m_ValidationMap.put(strListItems[i], vw);
						}
					}
				}
			}
			// Show the header too
			final String strGroupName;
			strGroupName = m_hshFieldswithGroupNames.get(strListItems[i]);

			vw = m_ScrollView.findViewWithTag(strGroupName);
			if (vw != null) {
				int j = vw.getVisibility();
				if (j != View.VISIBLE && vw instanceof LinearLayout) {
					vw.setVisibility(View.VISIBLE);

				}
			}

		}
	}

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

    private void createNumberBox(String strName, String strValue,
                                 int nMinLength, int nMaxLength, String strRequired, String stralpha,
                                 String strHidden, String strEditable, String strFieldName) {
        TextView label = new TextView(this);
        label.setGravity(Gravity.LEFT);
        setTextAppearance(label);
        label.setPadding(5, 15, 5, 10);
        label.setTag("label" + strFieldName);
        label.setTextSize(16);
        EditText txtBox = new EditText(this);
        // Ids are pre-incremented from 100, so the first control gets 101. m_hmFomIDs and
        // m_lstErrorFields are keyed by this id.
        txtBox.setId(++m_nControlID);
        if (strRequired != null && strRequired.equalsIgnoreCase("true")) {
            label.setText(strName + " *");
            if (strValue == "")
                m_lstErrorFields.add(m_nControlID);
        } else
            label.setText(strName);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(nMaxLength);
        txtBox.setFilters(FilterArray);
        DigitsKeyListener dkl = new DigitsKeyListener(false, false);
        txtBox.setKeyListener(dkl);
        txtBox.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // A value that does not match digits only is replaced by "". A null strValue throws.
        txtBox.setText(isValidValue(strValue, "^[0-9]*$"));
        txtBox.setBackgroundResource(R.drawable.edit_custom);
        txtBox.setPadding(10, 10, 10, 10);
        txtBox.setTag(strFieldName);
        if (strEditable.equalsIgnoreCase("false"))
            txtBox.setEnabled(false);
        // Unless m_nFrom is 1, the property-name field (and the second one when
        // m_unique_multiple_value) is locked. When m_nFrom is 6, it is locked only if it already
        // has a value.
        if (m_nFrom != 1) {
            if (!m_unique_multiple_value) {
                if (strName.equalsIgnoreCase(m_strProperty_Name)) {
                    if (m_nFrom != 6) {
                        txtBox.setEnabled(false);
                        txtBox.setFocusable(false);
                    } else {
                        if (!strValue.equalsIgnoreCase("")) {
                            txtBox.setEnabled(false);
                            txtBox.setFocusable(false);
                        }
                    }
                }
            } else {
                if (strName.equalsIgnoreCase(m_strProperty_Name)
                        || strName.equalsIgnoreCase(m_strProperty_Name1)) {
                    if (m_nFrom != 6) {
                        txtBox.setEnabled(false);
                        txtBox.setFocusable(false);
                    } else {
                        if (!strValue.equalsIgnoreCase("")) {
                            txtBox.setEnabled(false);
                            txtBox.setFocusable(false);
                        }
                    }
                }
            }
        }
        txtBox.setSingleLine();
        // Min and max are equal, so the box has a fixed width of the display width less 14 pixels.
        txtBox.setMinWidth(m_nDisplayWidth - 14);
        txtBox.setMaxWidth(m_nDisplayWidth - 14);
        txtBox.setOnFocusChangeListener(focusListenerInstance);
        // Hidden boxes are still added to m_hmForm, so their value can be read, but they stay out
        // of m_ValidationMap.
        if (strHidden.equalsIgnoreCase("true")) {
            label.setVisibility(View.GONE);
            txtBox.setVisibility(View.GONE);
            if (m_lstErrorFields.contains(m_nControlID))
                m_lstErrorFields.remove(m_nControlID);
        } else {
            m_ValidationMap.put(strFieldName, txtBox);
        }
        m_ScrollView.addView(label);
        m_ScrollView.addView(txtBox);
        m_hmFomIDs.put(m_nControlID, txtBox);
        m_hmForm.put(strFieldName, txtBox);
    }

    public String isValidValue(String strValue, String strRegex) {
        if (!strValue.matches(strRegex)) {
            return "";
        }
        return strValue;
    }

    public void setTextAppearance(TextView tv) {
        // Below API 23 the Context-taking overload is used; on newer levels no appearance is
        // applied and only the sizes set by callers take effect.
        if (Build.VERSION.SDK_INT < 23) {
            tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }
    }

    public InputFilter[] AlphaNumfilter(int nMaxlength) {
        InputFilter[] filter = new InputFilter[2];
        filter[0] = new InputFilter.LengthFilter(nMaxlength);
        filter[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole insertion if any character is not a letter or
                // digit; null keeps it as typed. The length cap in filter[0] runs first.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        return filter;
    }

    public InputFilter[] AlphaFilter(int nMaxlength) {
        InputFilter[] filter = new InputFilter[2];
        filter[0] = new InputFilter.LengthFilter(nMaxlength);
        filter[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        return filter;
    }

    public InputFilter[] AlphaandSpaceFilter(final int nMaxlength) {
        InputFilter[] filter = new InputFilter[2];
        filter[0] = new InputFilter.LengthFilter(nMaxlength);
        filter[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Accepts only letters A-Z, a-z and spaces. One bad character rejects the whole
                // inserted chunk.
                if (!source.equals("")
                        && !source.toString().matches("[a-zA-Z ]+")) {
                    return "";
                }
                return source;
            }
        };
        return filter;
    }

    public InputFilter getRegExpfilter(final String strpattern) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Each character is matched alone against the whole pattern, so the pattern must
                // describe a single character, such as "[0-9]".
                for (int i = start; i < end; i++) {
                    String checkMe = String.valueOf(source.charAt(i));
                    Pattern pattern = Pattern.compile(strpattern);
                    Matcher matcher = pattern.matcher(checkMe);
                    boolean valid = matcher.matches();
                    if (!valid) {
                        return "";
                    }
                }
                return null;
            }
        };
        return filter;
    }

    public InputFilter[] getRegExpfilter1(final String strpattern,
                                          final int nMaxlength) {
        InputFilter[] filter = new InputFilter[2];
        filter[0] = new InputFilter.LengthFilter(nMaxlength);
        filter[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.length() <= 1) {
                    // Single typed character: validate the whole resulting text
                    String strTemp = dest.toString();
                    for (int i = start; i < end; i++) {
                        String checkMe = strTemp
                                + String.valueOf(source.charAt(i));
                        Pattern pattern = Pattern.compile(strpattern);
                        Matcher matcher = pattern.matcher(checkMe);
                        boolean valid = matcher.matches();
                        if (!valid) {
                            return "";
                        }
                    }
                } else {
                    // A multi-character insertion, such as a paste, is matched on its own, without
                    // the existing text.
                    String checkMe = String.valueOf(source);
                    Pattern pattern = Pattern.compile(strpattern);
                    Matcher matcher = pattern.matcher(checkMe);
                    boolean valid = matcher.matches();
                    if (!valid) {
                        return "";
                    }
                }

                return null;
            }
        };
        return filter;
    }

    private void createCheckBox(String strName, String strValue, String strRequired, String strHidden, String strFieldName) {
        CheckBox chk = new CheckBox(this);
        chk.setId(++m_nControlID);
        chk.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        chk.setText(strName);
        chk.setPadding(2, 15, 2, 10);
        chk.setTag(strFieldName);
        chk.setTextSize(16);
        // Checked only for "true" in any case; a null strValue throws. Check boxes are never
        // tracked as required.
        if (!strValue.equals("") && strValue.equalsIgnoreCase("true"))
            chk.setChecked(true);
        if (strHidden.equalsIgnoreCase("true"))
            chk.setVisibility(View.GONE);
        m_ScrollView.addView(chk);
        m_hmForm.put(strFieldName, chk);
    }

    private void createButton() {
        Button bt_Search = new Button(this);
        bt_Search.setId(++m_nControlID);
        bt_Search.setGravity(Gravity.LEFT);
        bt_Search.setText("Submit");
        bt_Search.setTag("Submit");
        bt_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        m_ScrollView.addView(bt_Search);
    }

    public void getJObDetails() {

        if (!m_bOffline) {
            JSONArray ParentArray = new JSONArray();
            JSONObject Parentobject = new JSONObject();
            JSONObject reqRejectedJson = new JSONObject();
            JSONObject reqRejectedJsonReuest = new JSONObject();
            String strRequest = null;
            try {
                Parentobject.put("name", "");
                Parentobject.put("url", TemplateManager.getSearchRuleId());
                Parentobject.put("UIID", "1234");
                Parentobject.put("orgID", "");
                Parentobject.put("input", "");
                String strInparams = TemplateManager.getSearchInparams();
                String[] paramssplit = strInparams.split("~");
                int nCount = paramssplit.length;

                reqRejectedJson.put("userName", m_appSettings.getAppSetting("UserName"));
                for (int i = 0; i < nCount; i++) {
                }
                reqRejectedJsonReuest.put("reqRejectedJson", reqRejectedJson);
                reqRejectedJsonReuest.put("UNAME", m_appSettings.getAppSetting("userName"));
                Parentobject.put("reqInput", reqRejectedJsonReuest);
                Parentobject.put("response", "");
                Parentobject.put("eletype", "");

                ParentArray.put(Parentobject);
                strRequest = ParentArray.toString();


                // Encrypt before URL-encoding, so that characters produced by encryption are
                // escaped in the form body "data=<...>".
                strRequest = new CRSAuthenticate().Encrypt(strRequest);


                strRequest = URLEncoder.encode("data", "UTF-8")
                        + "="
                        + URLEncoder.encode(strRequest, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
                CaughtException(e);
            }

            // When offline or without a network, nothing is sent; only a toast is shown.
            if (NetWorkStatus.getNetWorkStatus()) {
                String[] strArr = {"11", m_strURL, strRequest};
                setupTask(strArr);
            } else
                Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getApplicationContext(), getString(R.string.toast_offlinedetails), Toast.LENGTH_LONG).show();
    }

    public void createDateBox(String strName, String strValue, String strRequired, String strvisible, final String strFieldName) {
        TextView label = new TextView(this);
        label.setGravity(Gravity.LEFT);
        setTextAppearance(label);
        label.setPadding(5, 15, 5, 10);
        label.setTag("label" + strFieldName);
        label.setTextSize(16);
        final TextView Datebox = new TextView(this);
        Datebox.setId(++m_nControlID);
        if (strRequired != null && strRequired.equalsIgnoreCase("true")) {
            label.setText(strName + " *");
            if (strValue == "")
                m_lstErrorFields.add(m_nControlID);
        } else
            label.setText(strName);
        // All three spellings of the birth-date field are recorded as "DOB"; other dates are
        // recorded by display name.
        if (strFieldName.equalsIgnoreCase("DATE_OF_BIRTH") || strFieldName.equalsIgnoreCase("DateOfBirth") || strFieldName.equalsIgnoreCase("DateofBirth"))
            m_lstDateFields.add("DOB");
        else
            m_lstDateFields.add(strName);
        Datebox.setTag(strFieldName);
        Datebox.setFocusableInTouchMode(true);
        Datebox.setMinWidth(m_nDisplayWidth - 14);
        Datebox.setMaxWidth(m_nDisplayWidth - 14);
        Datebox.setOnFocusChangeListener(focusListenerInstance);
        Datebox.setTextColor(Color.parseColor("#6E6C6D"));
        Datebox.setTextSize(17);
        Datebox.setBackgroundResource(R.drawable.edit_custom);
        Datebox.setPadding(10, 10, 10, 10);
        Datebox.setGravity(Gravity.CENTER_VERTICAL);

        // Empty values show the placeholder "YYYY-MM-DD" instead of a date.
        if (strValue.equals("")) {
            Datebox.setText("YYYY-MM-DD");
            String s1 = Integer.toString(m_nDay) + "-"
                    + Integer.toString(m_nMonth) + "-"
                    + Integer.toString(m_nYear);
        } else {
            try {
                // Only when m_nFrom is 4 is the value reformatted to dd-MM-yyyy; otherwise it is
                // shown as given.
                if (m_nFrom == 4) {
                    Date date1 = null;
                    if (strValue.contains("/")) {
                        // Value is day/month/year; month may be numeric or a month name
                        String[] strArr = strValue.split("/");
                        int tempnDay = Integer.parseInt(strArr[0]);
                        int tempnMonth = 0;
                        int nMonthSize = strArr[1].length();
                        SimpleDateFormat DateFormat = new SimpleDateFormat(
                                "MM/dd/yyyy");
                        if (nMonthSize > 2) {
                            // A textual month takes its position in m_monthsList plus one, so a
                            // name not in the list yields month 0.
                            tempnMonth = m_monthsList.indexOf(strArr[1]) + 1;
                            // With "yy", a year that is not exactly two digits is parsed
                            // literally, so a four-digit year is kept as written.
                            DateFormat = new SimpleDateFormat("MM/dd/yy");
                        } else {
                            tempnMonth = Integer.parseInt(strArr[1]);
                        }
                        int ntempYear = Integer.parseInt(strArr[2]);
                        strValue = tempnMonth + "/" + tempnDay + "/"
                                + ntempYear;
                        try {
                            date1 = DateFormat.parse(strValue);

                        } catch (ParseException e) {
                            e.printStackTrace();
                            CaughtException(e);
                        }
                    } else {
                        // Value is epoch milliseconds
                        date1 = new Date(Long.parseLong(strValue));
                    }
                    // If parsing failed above, date1 is null, format throws, and the outer catch
                    // leaves the box without text.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                    strValue = format.format(date1);
                }
                Datebox.setText(strValue);
            } catch (Exception e) {
                e.printStackTrace();
                CaughtException(e);
            }
        }
        Datebox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which box was tapped before the picker opens.
                m_Datebox = Datebox;
                try {
                    showDatePicker(strFieldName);

                } catch (Exception e) {
                    CaughtException(e);
                }
            }
        });
        Datebox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                Datebox.requestFocus();
                // Returning false leaves the event unconsumed, so default touch handling still
                // runs after focus is requested.
                return false;
            }
        });
        if (!strvisible.equalsIgnoreCase("true")) {
            label.setVisibility(View.GONE);
            Datebox.setVisibility(View.GONE);
            // m_nControlID is an Integer, so this removes the id by value, not by index.
            if (m_lstErrorFields.contains(m_nControlID))
                m_lstErrorFields.remove(m_nControlID);
            // "false" only hides the field; any other non-"true" value makes it depend on a parent
            // field.
            if (!strvisible.equalsIgnoreCase("false")) {
                // Visibility depends on a parent field: record "value|field-field-..." for that parent
                String strKeyValue = "";
                // strvisible must contain a "." before an "=" and a pair of single quotes,
                // otherwise substring throws here. For "f.STATE='Active'" the parent is "STATE"
                // and the value is "Active".
                String strParentField = strvisible.substring(
                        strvisible.indexOf(".") + 1, strvisible.indexOf("="));
                String strParentValue = strvisible.substring(
                        strvisible.indexOf("'") + 1,
                        strvisible.lastIndexOf("'"));
                if (!strFieldName.equalsIgnoreCase(strParentField)) {
                    // Only the first value stored for a parent is kept; later fields are appended
                    // after "|". Two fields CITY and ZIP give "Active|CITY-ZIP-".
                    if (hshVisibleParentFileds.containsKey(strParentField))
                        strKeyValue = hshVisibleParentFileds.get(strParentField);
                    if (strKeyValue.equalsIgnoreCase(""))
                        strKeyValue = strParentValue + "|";
                    strKeyValue += strFieldName + "-";
                    hshVisibleParentFileds.put(strParentField, strKeyValue);
                }
            }
        } else
            m_ValidationMap.put(strFieldName, Datebox);
        m_ScrollView.addView(label, layoutParams);
        m_ScrollView.addView(Datebox, layoutParams);
        m_hmFomIDs.put(m_nControlID, Datebox);
        m_hmForm.put(strFieldName, Datebox);
    }

    /**
     * The default SimpleDateFormat is lenient, so this round trip normalizes: "2021-2-30" becomes
     * "2021-03-02". On a parse failure the input is returned unchanged.
     */
    public String GetDate(String strDate) {
        SimpleDateFormat DateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        try {
            Date Todate = DateFormat.parse(strDate);
            strDate = DateFormat.format(Todate);
        } catch (Exception e) {
            e.printStackTrace();
            CaughtException(e);
        }
        return strDate;
    }

    /**
     * nMonth runs 1..12; ("5", 3, "2021") gives "5/Mar/2021". Any other month leaves strmonthName
     * null, which concatenates as "null".
     */
    public String GetDate(String strDay, int nMonth, String strYear) {
        String strmonthName = null;
        switch (nMonth - 1) {
            case 0:
                strmonthName = "Jan";

                break;
            case 1:
                strmonthName = "Feb";

                break;
            case 2:
                strmonthName = "Mar";

                break;
            case 3:
                strmonthName = "Apr";

                break;
            case 4:
                strmonthName = "May";

                break;
            case 5:
                strmonthName = "Jun";

                break;
            case 6:
                strmonthName = "Jul";

                break;
            case 7:
                strmonthName = "Aug";

                break;
            case 8:
                strmonthName = "Sep";

                break;
            case 9:
                strmonthName = "Oct";

                break;
            case 10:
                strmonthName = "Nov";

                break;
            case 11:
                strmonthName = "Dec";

                break;
        }
        String strValue = strDay + "/" + strmonthName + "/" + strYear;
        System.out.println(strValue);
        return strValue;
    }

    public void createNumberBox(String strName, String strValue,
                                int nMinLength, int nMaxLength) {
        TextView label = new TextView(this);
        label.setGravity(Gravity.LEFT);
        label.setPadding(1, 10, 0, 5);
        setTextAppearance(label);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(nMaxLength);
        EditText txtBox = new EditText(this);
        txtBox.setFilters(FilterArray);
        txtBox.setId(++m_nControlID);
        // In this overload, required is inferred from a nonzero minimum length. The box is keyed
        // by display name and placed in the table rows, not the scroll view.
        if (nMinLength != 0) {
            label.setText(strName + " *");
            if (strValue == "")
                m_lstErrorFields.add(m_nControlID);
        } else
            label.setText(strName);
        // Unless m_nFrom is 1, MOBILE NUMBER and SIM NUMBER are shown read-only.
        if (m_nFrom != 1) {
            if (strName.equalsIgnoreCase("MOBILE NUMBER")) {
                txtBox.setEnabled(false);
            }
        }
        txtBox.setBackgroundResource(R.drawable.edit_custom);
        txtBox.setPadding(10, 5, 10, 5);
        txtBox.setTag(strName);
        txtBox.setHint(strName);
        txtBox.setMinWidth(m_nDisplayWidth - 14);
        txtBox.setMaxWidth(m_nDisplayWidth - 14);
        txtBox.setSingleLine();
        txtBox.setOnFocusChangeListener(focusListenerInstance);
        txtBox.setText(strValue);
        if (m_nFrom != 1) {
            if (strName.equalsIgnoreCase("SIM NUMBER")) {
                txtBox.setEnabled(false);
            }
        }
        DigitsKeyListener dkl = new DigitsKeyListener(false, false);
        txtBox.setKeyListener(dkl);
        m_TableRow.addView(label, layoutParams);
        m_TableRow1.addView(txtBox, layoutParams);
        m_hmForm.put(strName, txtBox);
    }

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

	public void createImageView(String strName, String strValue) {

		TextView label = new TextView(this);
		label.setGravity(Gravity.LEFT);
		setTextAppearance(label);
		TableLayout.LayoutParams para = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT, 1);
		label.setLayoutParams(para);
		label.setTag("label" + strName);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		preferences.getString(strName, "0");
		// every image field is treated as mandatory
		final String nOptional = "1";
		if (nOptional.equalsIgnoreCase("1")) {
			label.setText(strName + " *");
		} else {
			label.setText(strName);
		}
		m_objImageView = new ImageView(this);
		m_objImageView.setImageResource(R.drawable.new_photo);
		m_objImageView.setTag(strName);
		m_objImageView.setBackgroundResource(R.drawable.photo_image_custom);
		// Each call to createImageView overwrites m_objImageView. The click handler restores it to
		// the view that was actually tapped, so the result lands on the right field.
		final ImageView iv = m_objImageView;
		m_objImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					m_objImageView = iv;
					String state = Environment.getExternalStorageState();
					// Reset on every tap, so photo fields here always take the
					// EnrollFaceFromCamera branch.
					m_strLiveFaceMode = "2";

					// When external storage is not mounted, the tap does nothing.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						m_strImageField = strName;
						// The match ignores case, so "SUBSCRIBER_PHOTO" becomes "subscriber_photo"
						// and takes the face-capture path. Fields listed in m_lstChildImages go
						// there too; every other field uses the system camera.
						if (m_strImageField.toLowerCase().contains("photo")
								|| m_lstChildImages
										.contains(m_strImageField)) {
							if (m_strLiveFaceMode
									.equalsIgnoreCase("2")) {

								Intent intent = new Intent(
										CustomerForm.this,
										EnrollFaceFromCamera.class);

								// The target is <external storage>/KYC_Onboard/images/<instance
								// id>/<field>.jpeg. For example, SUBSCRIBER_PHOTO is saved as
								// .../SUBSCRIBER_PHOTO.jpeg inside the instance folder.
								File Dir = new File(
										Environment
												.getExternalStorageDirectory(),
										 "KYC_Onboard/images/"
												+ m_strInstanceId);
								if (!Dir.exists()) {
									Dir.mkdirs();
								}
								intent.putExtra(
										"FilePath",
										new File(
												Dir,
												m_strImageField + ".jpeg")
												.getAbsolutePath());
								// Request code 7 marks a face-capture result. Code 1 marks a
								// camera result and code 12 a gallery pick.
								startActivityForResult(intent, n_LIVEFACE);

								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							} else if (m_strLiveFaceMode
									.equalsIgnoreCase("3")) {
								final CharSequence[] items = {
										"Face Detection",
										"Live Face Detection" };
								AlertDialog.Builder builder = new AlertDialog.Builder(
										CustomerForm.this);
								builder.setTitle("Select Camera");
								builder.setSingleChoiceItems(items, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if ("Face Detection"
														.equals(items[which])) {
													// Face detection from camera
													m_strImageField = strName;
													// The newest MediaStore id is taken before the
													// camera opens, so deleteGalleryIMageIfExists can
													// find the copy the camera adds after it.
													m_nlastId = getLastImageId();
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													m_outFile = getTempFile(getApplicationContext());
													Uri outuri = Uri
															.fromFile(m_outFile
																	.getAbsoluteFile());
													intent.putExtra(
															MediaStore.EXTRA_OUTPUT,
															outuri);
													startActivityForResult(
															intent, m_nTAKE_PHOTO_CODE);
													overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
												}
												dialog.dismiss();
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							}
						} else {
							m_strImageField = strName;
							// Same snapshot as in the face path. It must be taken before the
							// insert below, which itself adds a MediaStore row.
							m_nlastId = getLastImageId();
							m_outFile = getTempFile(getApplicationContext());
							ContentValues values = new ContentValues();
							values.put("title", "New Picture");
							values.put("description", "From your Camera");
							// The new MediaStore row gives the camera a content Uri to write into.
							// It is kept in imageUri for when the result comes back.
							imageUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, m_nTAKE_PHOTO_CODE);
						}
					}

				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
				}
			}
		});

		if (strName.equalsIgnoreCase("POI")) {
			ll_attachPOI.addView(label);
			ll_attachPOI.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("POA")) {
			ll_attahPOA.addView(label);
			ll_attahPOA.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("SUBSCRIBER_PHOTO")) {
			ll_attachSubPhoto.addView(label);
			ll_attachSubPhoto.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("Agent Signature")) {
			ll_attachAgentSignatures.addView(label);
			ll_attachAgentSignatures.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("Customer Signature")) {
			ll_attachCustSignatures.addView(label);
			ll_attachCustSignatures.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("AGENT PHOTO")) {
			// The agent photo is disabled and never added to a layout. It is only kept in
			// m_objAgentphoto and still registered in the form maps below.
			m_objImageView.setEnabled(false);
			m_objAgentphoto = m_objImageView;
		} else if (strName.equalsIgnoreCase("Receipt Generation")) {
			ll_Attach_Receipt_Gen.addView(label);
			ll_Attach_Receipt_Gen.addView(m_objImageView);

		}

		// Every field is first marked as missing. It is cleared below only when a stored file
		// actually decodes.
		if (nOptional.equalsIgnoreCase("1")) {
			m_lstMandatoryImages.add(strName);
		}

		// When m_nFrom is 4, stored values are ignored and the field stays missing. A path is
		// recorded in m_htImages even if it fails to decode.
		if (!strValue.equals("") && m_nFrom != 4) {
			Bitmap bitmapOrg = null;
			if ((strValue != null) && (!strValue.equals("null")))
				bitmapOrg = BitmapFactory.decodeFile(strValue);
			m_htImages.put(strName, strValue);
			if (nOptional.equalsIgnoreCase("1") && (bitmapOrg != null)) {
				m_lstMandatoryImages.remove(strName);
			}
			if (bitmapOrg != null)
				setThumbnail(bitmapOrg);
		}
		// The view is registered under its field name, and a later call with the same name
		// replaces the earlier entry.
		m_hmForm.put(strName, m_objImageView);
		m_htFormImages.put(strName, strName);
	}

	public void showPhotoCaptureDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.attach_poi);
		dialog.show();

		LinearLayout ll_takePicture = (LinearLayout) dialog
				.findViewById(R.id.ll_takePicture);

		LinearLayout ll_useGallary = (LinearLayout) dialog
				.findViewById(R.id.ll_useGallary);
		ImageView iv_close = (ImageView) dialog.findViewById(R.id.img_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll_takePicture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				m_nlastId = getLastImageId();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// m_outFile is kept so the result handler can find where the camera wrote the
				// picture.
				m_outFile = getTempFile(getApplicationContext());

				Uri outuri = Uri.fromFile(m_outFile.getAbsoluteFile());

				intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
				startActivityForResult(intent, m_nTAKE_PHOTO_CODE);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				dialog.dismiss();
			}
		});

		ll_useGallary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// Code 12 separates a gallery pick from a camera result (code 1).
				startActivityForResult(galleryIntent, BROWSE_GALLERY);

				dialog.dismiss();
			}
		});

	}

	public void showFaceDetecitonDialog() {

		final CharSequence[] items = { "Face Detection", "Live Face Detection" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Camera");

		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("Face Detection".equals(items[which])) {

							// Snapshot taken before capture so the gallery copy can be found
							// afterwards.
							m_nlastId = getLastImageId();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							m_outFile = getTempFile(getApplicationContext());
							Uri outuri = Uri
									.fromFile(m_outFile.getAbsoluteFile());

							intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
							startActivityForResult(intent, m_nTAKE_PHOTO_CODE);
						}
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	protected boolean BluetoothConn() {
		return false;
	}

	public void showdialog(String str) {
		// Built on the context field rather than on this.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setTitle("Alert");
		alertDialogBuilder.setMessage(str)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	public void showPrinterdialog(String str) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Alert");
		alertDialogBuilder.setMessage(str)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						
						// m_bfromSave picks which follow-up question comes after OK.
						if(m_bfromSave)
							showAlert(getString(R.string.common_alert_etitle2), getString(R.string.alert_emsg34),getString(R.string.common_yes), getString(R.string.common_no));
						else
							showAlert(getString(R.string.common_alert_etitle2), getString(R.string.alert_emsg33),getString(R.string.common_yes), getString(R.string.common_no));

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Returns the highest image _ID in external MediaStore, or 0 when the store is empty.
	 */
	private int getLastImageId() {
		final String[] imageColumns = { MediaStore.Images.Media._ID };
		final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String where = null;
		String[] args = null;

		Cursor imageCursor = managedQuery(uri, imageColumns, where, args,
				imageOrderBy);

		if (imageCursor.moveToFirst()) {
			int id = imageCursor.getInt(imageCursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			return id;
		} else {
			return 0;
		}
	}

	// Utility function

	private String getRealPathFromURI(String contentURI) {
		Uri contentUri = android.net.Uri.parse(contentURI);
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		// When the provider returns no cursor, this falls back to the Uri's own path.
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int index = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(index);
		}
	}

	public void deleteGalleryIMageIfExists() {
		final String[] imageColumns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID };
		// Only images with _ID above the snapshot count, newest first. With a snapshot of 120, ids
		// 121 and 122 match and only 122 is deleted.
		final String[] imageArguments = { Integer.toString(m_nlastId) };
		Cursor imageCursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
				BaseColumns._ID + ">?", imageArguments, BaseColumns._ID
						+ " DESC");
		if (imageCursor.getCount() >= 1) {
			// moveToNext from the start position reaches the first row. The break means at most
			// one image is removed per call.
			while (imageCursor.moveToNext()) {
				int id = imageCursor.getInt(imageCursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				ContentResolver cr = getContentResolver();
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						BaseColumns._ID + "=?",
						new String[] { Long.toString(id) });
				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"),m_strInstanceId,
						"Gallery image deleted",
						"Deleted Image " + m_strImageField + " from gallery");
				break;
			}
		}
	}

	public void editAlert(final View v, final String strViewTag) {
		final CharSequence[] item = { getString(R.string.menu_delete) };
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getString(R.string.title_deletephoto));
		build.setIcon(R.drawable.edit);

		build.setInverseBackgroundForced(true);
		build.setItems(item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDeleteAlert(getString(R.string.common_yes),
						getString(R.string.common_no), v, strViewTag);
			}
		});
		build.create();
		build.show();

	}

	/**
	 * Returns false on every path. Progress continues through the terms dialog, thumb capture and
	 * getUserOTPByPass, not through the return value.
	 */
	private boolean saveDraft(boolean bFromKeyDown) {
		try {
			if (ValidateForm() == true) {

				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"), m_strInstanceId,
						"saveDraft", "isTermsConditions : " + isTermsConditions
								+ ", isCaptureThumb :" + isCaptureThumb);
				// The OTP request goes out only once terms are accepted and the thumb is captured.
				// Otherwise the terms dialog restarts that chain.
				if (isTermsConditions == true && isCaptureThumb == true) {

					if (NetWorkStatus.getNetWorkStatus())
						getUserOTPByPass();
					else {
						m_alert.showToast("Network Failure");
						return false;
					}

				} else {
					showTermsConditions();
				}
			}
		} catch (Exception e) {
			CaughtException(e);
			return false;
		}

		return false;

	}

	private void showTermsConditions() {
		try {
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"), m_strInstanceId, "showTermsConditions",
					"called");
			final Dialog termsDialog = new Dialog(this);
			// The dialog is not cancelable, so the user must choose Agree or Disagree.
			termsDialog.setCancelable(false);
			// requestFeature has to come before setContentView, or Android throws.
			termsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			View contentView = getLayoutInflater().inflate(
					R.layout.terms_popup, null);
			termsDialog.setContentView(contentView);

			if (contentView != null) {
				ImageView imageView = (ImageView) contentView
						.findViewById(R.id.imageView);

				final CheckBox checkBox = (CheckBox) contentView
						.findViewById(R.id.checkbox);
				checkBox.setTypeface(m_TypeaFace_Bold);

				File fileDir = new File(Environment
						.getExternalStorageDirectory(), 
						"KYC_Onboard/images/");
				File file = new File(fileDir, "terms_conditions.png");
				// When the terms image is absent from the shared images folder, the dialog shows
				// no picture.
				if (file.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					imageView
							.setImageBitmap(
									bmp);
				}

				RippleView agree = (RippleView) contentView
						.findViewById(R.id.btn_agree);
				agree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (checkBox.isChecked()) {
							termsDialog.dismiss();
							// This is set only once the box is checked, and thumb capture follows
							// straight after.
							isTermsConditions = true;
							captureThumb();
						} else {
							m_alert.showToast("Please agree Terms & Conditions");
						}
					}
				});

				RippleView disagree = (RippleView) contentView
						.findViewById(R.id.btn_disagree);
				disagree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						termsDialog.dismiss();

						// Disagreeing leads to the exit prompt rather than back to the form.
						exitAlert(getString(R.string.alert_exit), getString(R.string.common_ok), getString(R.string.btn_cancel));
					}
				});
			}
			termsDialog.show();
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	private void captureThumb() {
		try {
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"), m_strInstanceId, "captureThumb",
					"called");
			final Dialog captureDialog = new Dialog(this);
			// Not cancelable, so the flow can only continue through the capture button.
			captureDialog.setCancelable(false);
			captureDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			View contentView = getLayoutInflater().inflate(R.layout.thumb_popup,
					null);
			captureDialog.setContentView(contentView);

			if (contentView != null) {
				iv_ThumbCapture = (ImageView) contentView
						.findViewById(R.id.imageView);

				text_ThumbCapture = (RippleView) contentView
						.findViewById(R.id.btn_capture);
				text_ThumbCapture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "captureThumb", "text "
										+ text_ThumbCapture.getText()
												.toString());
						// The button label acts as state. While it reads the capture text, a tap
						// starts fingerprint capture; any other label closes the dialog and
						// requests the OTP.
						if (text_ThumbCapture.getText().toString()
								.equalsIgnoreCase(getString(R.string.btn_capture)))
							customerFingerPrint(iv_ThumbCapture);
						else {
							captureDialog.dismiss();
							// Without a network only a toast appears, and the dialog is already
							// gone.
							if (NetWorkStatus.getNetWorkStatus())
								getUserOTPByPass();
							else {
								m_alert.showToast("Network Failure");

							}
						}
					}
				});
			}
			captureDialog.show();
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	/**
	 * Starts a fingerprint capture for "customer_thumb" using the reader named in the
	 * BIOMETRIC_DEVICE setting. Nothing happens without an instance id or mounted external
	 * storage; only the missing id is reported to the user.
	 */
	private void customerFingerPrint(ImageView imageView) {
		try {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					m_strInstanceId, "customerFingerPrint", "called");
			m_ivFingerPrint = imageView;
			if (!(m_strInstanceId.equals(""))) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// Set before branching because the Futronic and default branches build the
					// output file name from it, and the audit entry below records it.
					m_strImageField = "customer_thumb";
						// Getting Device Type from Preference
						String strDevice = m_appSettings
								.getAppSetting("BIOMETRIC_DEVICE");
						if (strDevice.equalsIgnoreCase("BCX")) {
							if (!m_bGemalto_PowerOn) {
								if (m_appSettings.getAppSetting(
										"BIOMETRIC_DEVICE").equalsIgnoreCase(
										"BCX")) {
									mScanner = FingerprintScanner.getInstance();
									openDevice();
								}
							} else {
								showFingerprintImage();
							}
						} else if (strDevice
								.equalsIgnoreCase("Bio-Rugged TCS2")) {
							if (!m_bGemalto_PowerOn) {
								// The device is opened on a worker thread while a dialog that
								// cannot be cancelled blocks the screen.
								mGProgressDialog = new ProgressDialog(this);
								mGProgressDialog
										.setTitle("Power on Fingerprint Device...");
								mGProgressDialog.setCancelable(false);
								mGProgressDialog.show();
								Runnable r = new Runnable() {
									@Override
									public void run() {
										OPEN_DEVICE();
									}
								};
								Thread s = new Thread(r);
								s.start();
							} else {
								mProgressDialog = new ProgressDialog(this);
								mProgressDialog
										.setTitle("Place finger on scanner...");
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								try {
									// The Handler is bound to the calling thread's looper, so
									// GET_IMAGE runs there after a 5000 ms (5 s) delay, giving the
									// user time to place a finger.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											GET_IMAGE();
										}
									}, 5000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (strDevice
								.equalsIgnoreCase("Biowolf MB05")) {
							LaunchAppNigeria();
						} else if (strDevice.equalsIgnoreCase("Evolute")) {
							startEvoluteFingerprint();
						} else if (strDevice.equalsIgnoreCase("Futronic")) {
							File Dir = new File(
									Environment.getExternalStorageDirectory(),
									"KYC_Onboard/images/" + m_strInstanceId);
							if (!Dir.exists() && !Dir.mkdirs()) {
							}
							Intent intent = new Intent(this, FutronicScan.class);
							intent.putExtra("FilePath",
									new File(Dir, m_strImageField + ".jpeg")
											.getAbsolutePath());
							// Futronic and the default scanner both use request code 50, so the
							// result handler receives the same code from either.
							startActivityForResult(intent, m_nFutr_Secugen);
						} else {
							File Dir = new File(
									Environment.getExternalStorageDirectory(),
									"KYC_Onboard/images/" + m_strInstanceId);
							if (!Dir.exists() && !Dir.mkdirs()) {
							}
							File bmpPath = new File(
									Environment.getExternalStorageDirectory()
											+ "/Android/.Technocrat/finger.bmp");
							File wsqPath = new File(
									Environment.getExternalStorageDirectory()
											+ "/Android/.Technocrat/finger.wsq");
							try {
								// Earlier finger.bmp and finger.wsq files are removed before a new
								// scan is launched.
								if (bmpPath.exists()) {
									bmpPath.delete();
								}
								if (wsqPath.exists()) {
									wsqPath.delete();
								}
							} catch (Exception e) {
								CaughtException(e);
							}
							Intent intent = new Intent(this,
									EnrollFingerFromScanner.class);
							intent.putExtra("FilePath",
									new File(Dir, m_strImageField + ".jpeg")
											.getAbsolutePath());
							startActivityForResult(intent, m_nFutr_Secugen);
						}
					
					// Logged for every device branch, including those whose capture finishes later
					// on another thread or in another activity.
					AuditLog.AuditLogWriter(m_appSettings
							.getAppSetting("userName"), m_strInstanceId,
							"Clicked Finger Print", m_strImageField);
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.toast_simnumbr1) + " "
								+ m_strTemplatePropertyName + " field",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	/**
	 * Function for Updating DB at local with details and file details.
	 */
	private boolean saveDataToDB(boolean bFromKeyDown) {
		// Writes every form value, then the session fields, as
		// IndexTemplate/Properties/(PropertyName, PropertyValue) entries in Data.xml. A job row is
		// created only when m_nFrom is 1, 5 or 7. The return value is always false; the outcome
		// reaches the user as an alert or a toast.
		try {
			// Set on entry, so it stays true even when the save later fails.
			m_bfromSave = true;
			if (!m_strInstanceId.equals("")) {
				String strName = "";
				String strValue = null;
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder documentBuilder = documentFactory
						.newDocumentBuilder();
				Document document = documentBuilder.newDocument();
				Element root = document.createElement("IndexTemplate");
				document.appendChild(root);
				String strImages = "";
				Boolean bRet = false;
				ChecksumMD5 ObjCalculateChecksum = new ChecksumMD5();
				File filePath = new File(
						Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);
				// These entries come first, in HashMap iteration order, which is unspecified.
				if (m_hshValues != null && m_hshValues.size() > 0) {
					try {
						Iterator<String> itr = m_hshValues.keySet().iterator();
						while (itr.hasNext()) {
							String strHashKey = itr.next();
							String strHashValue = m_hshValues.get(strHashKey);
							Element EProperty = document
									.createElement("Properties");
							root.appendChild(EProperty);
							Element EPropertyName = document
									.createElement("PropertyName");
							EPropertyName.appendChild(document
									.createTextNode(strHashKey));
							EProperty.appendChild(EPropertyName);
							Element EPropertyValue = document
									.createElement("PropertyValue");
							EPropertyValue.appendChild(document
									.createTextNode(strHashValue));
							EProperty.appendChild(EPropertyValue);
						}
					} catch (Exception e) {
						CaughtException(e);
					}
				}
				Iterator<String> hashIterator = m_hmForm.keySet().iterator();
				while (hashIterator.hasNext()) {
					try {
						strName = hashIterator.next();
						Object obj = m_hmForm.get(strName);
						if (obj instanceof View) {
							View item = (View) obj;
							// The order of these checks matters. AutoCompleteTextView extends
							// EditText, and EditText and CheckBox both extend TextView. A TextView
							// check placed earlier would send them all down the date branch.
							if (item instanceof AutoCompleteTextView) {
								AutoCompleteTextView field = (AutoCompleteTextView) item;
								strValue = field.getText().toString();
								if (strName.toLowerCase().equalsIgnoreCase(
										"gender")) {
									// Any text other than "male", including an empty field, is
									// saved as "Female".
									if (strValue.toLowerCase()
											.equalsIgnoreCase("male")) {
										strValue = "Male";
									} else {
										strValue = "Female";
									}
								}
							} else if (item instanceof EditText) {
								EditText field = (EditText) item;
								strValue = field.getText().toString();
							} else if (item instanceof CheckBox) {
								CheckBox field = (CheckBox) item;
								if (field.isChecked()) {
									strValue = "true";
								} else {
									strValue = "false";
								}
							} else if (item instanceof TextView) {
								TextView field = (TextView) item;
								strValue = field.getText().toString();
								// "YYYY-MM-DD" is the unset placeholder and is saved as an empty
								// value.
								if (strValue.equalsIgnoreCase("YYYY-MM-DD")) {
									strValue = "";
								} else {
									strValue = GetDate(strValue);
								}
							} else if (item instanceof ImageView) {
								String strType;
								// Type is "2" for names listed in m_lstFPImages and "1" for all
								// other images.
								if (!m_lstFPImages.contains(strName)) {
									strType = "1";
								} else {
									strType = "2";
								}
								strValue = m_htImages.get(strName);
								String strChecksum = "";
								// A checksum is computed only for a real path, not for null or the
								// literal "null".
								if (strValue != null
										&& !strValue.equals("null")) {
									File file = new File(strValue);
									strChecksum = ObjCalculateChecksum
											.Filechecksum(file);
								}
								String strImageSize = null;
								if (!m_strlstImageFields.contains(strName)) {
									strImageSize = m_hshImageSize.get(strName);
								}
								// Images get no Properties entry. Instead they are appended as
								// name~path~size~checksum~type|. For example, a fingerprint field
								// with no stored size becomes "name~/path/x.jpeg~null~<md5>~2|".
								strImages += strName + "~" + strValue + "~"
										+ strImageSize + "~" + strChecksum + "~"
										+ strType + "|";
								// Skips the Properties entry written below for this field.
								continue;
							}
						} else if (obj instanceof String) {
							strValue = (String) obj;
						}
						// These values are captured for the job row and the SUBSCRIBER_TYPE
						// property, so those must be built after this loop.
						if (strName.equalsIgnoreCase("subscriber_type")) {
							m_strSubscriberType = strValue;
						} else if (strName.equalsIgnoreCase("imsi_number")) {
							m_strIMSINumber = strValue;
						} else if (strName.equalsIgnoreCase("imei_number")) {
							m_strIMEINumber = strValue;
						} else if (strName.equalsIgnoreCase("gsm_number")) {
							m_strGSMNumber = strValue;
						} else if (strName.equalsIgnoreCase("occupation_name")) {
							m_strOccupationName = strValue;
						}else if (strName.equalsIgnoreCase("segment_name")) {
							m_strSegmentName = strValue;
						}
					} catch (Exception e) {
						// A failure while reading one field is only logged. Its property is still
						// written with the value read so far, or null if none was read.
						Log.e("ERROR", e.toString());
						e.printStackTrace();
						CaughtException(e);
					}
					Element EProperty = document.createElement("Properties");
					root.appendChild(EProperty);
					Element EPropertyName = document
							.createElement("PropertyName");
					EPropertyName.appendChild(document
							.createTextNode(strName));
					EProperty.appendChild(EPropertyName);
					Element EPropertyValue = document
							.createElement("PropertyValue");
					EPropertyValue.appendChild(document
							.createTextNode(strValue));
					EProperty.appendChild(EPropertyValue);
					// Reset so that a field whose object is neither a View nor a String does not
					// inherit the previous field's value.
					strValue = null;
				}
				// Storing Created Date and Time
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
				m_strCreated_Date = dateFormat1.format(Calendar.getInstance()
						.getTime());
				Element EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				Element EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document
						.createTextNode("Created_Date"));
				EProperty.appendChild(EPropertyName);
				Element EPropertyValue = document
						.createElement("PropertyValue");
				EPropertyValue.appendChild(document
						.createTextNode(m_strCreated_Date));
				EProperty.appendChild(EPropertyValue);
				
				//Saving App Version in XML
				String strAppVersion = 	String.valueOf(Float.valueOf(getPackageManager().getPackageInfo(getPackageName(), 1).versionName));
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("APP_VERSION"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strAppVersion));
				EProperty.appendChild(EPropertyValue);
			//saving MESSAGE ID
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
				EProperty.appendChild(EPropertyValue);
				//saving start time
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("CREATED_AT"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
				EProperty.appendChild(EPropertyValue);
				//saving latitude
				
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("latitude"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strLatitude));
				EProperty.appendChild(EPropertyValue);
				
				//saving longitude
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("longitude"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strLongitude));
				EProperty.appendChild(EPropertyValue);
				//saving MSISDN OTP
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("add_otp_mobile_no"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strOTPMobileNo));
				EProperty.appendChild(EPropertyValue);
				//saving Bypass reason
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("bypass_reason"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strBypassReason));
				EProperty.appendChild(EPropertyValue);
				
				//saving OTP User
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("UserName"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("userName")));
				EProperty.appendChild(EPropertyValue);
				
				//saving Bypass OTP
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("OTPByPass"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("OTPByPass")));
				EProperty.appendChild(EPropertyValue);
				//Save STAGE
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("STAGE"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strStage));
				EProperty.appendChild(EPropertyValue);
				//save UserID
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("USER_ID"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strUserId));
				EProperty.appendChild(EPropertyValue);
				//saving MESSAGE ID
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
				EProperty.appendChild(EPropertyValue);
				//saving Start_DATE
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("START_DATE"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
				EProperty.appendChild(EPropertyValue);
				//saving Subscriber type
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("SUBSCRIBER_TYPE"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strSubscriberType));
				EProperty.appendChild(EPropertyValue);
				// A failed mkdirs is only logged; the write below is still attempted.
				if (!filePath.exists()) {
					if (!filePath.mkdirs()) {
						Log.e("App", "failed to create directory");
					}
				}
				// Writing Index xml to location
				File fileNewFile = new File(filePath, "Data.xml");
				Write_To_Disc(document, fileNewFile);
				// For any other m_nFrom value, Data.xml is written but bRet stays false, so the
				// save-failure toast is shown.
				if ((m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7)) {
					HashMap<String, String> hshMap = new HashMap<String, String>();
					hshMap.put("INSTANCE_ID", m_strInstanceId);
					hshMap.put("MESSAGE_ID", m_strMessageId);
					hshMap.put("ACCOUNT_ID", m_strAccountId);
					hshMap.put("SUBSCRIBER_TYPE", m_strSubscriberType);
					hshMap.put("START_DATE", m_strStartDate);
					hshMap.put("SEGMENT_NAME", m_strSegmentName);
					hshMap.put("IMSI_NUMBER", m_strIMSINumber);
					hshMap.put("IMEI_NUMBER", m_strIMEINumber);
					hshMap.put("GSM_NUMBER", m_strGSMNumber);
					// Inserting Details to job table
					bRet = m_dbHandler.SaveJob(hshMap, "0",
							m_appSettings.getAppSetting("userName"),
							m_strInterafaceVersion, m_strCreated_Date, "0", "Processing",
							m_strStage, (System.currentTimeMillis()) + "");
				}
				if (bRet) {
					// The uploaded-jobs entry and the yes/no alert follow only after the job row
					// was inserted successfully.
					m_dbHandler.UpdateInitJob(m_strInstanceId, 1);
					// Inserting Details to Uploaded_jobs table
					m_dbHandler.SaveUploadedJobs(m_strInstanceId, m_strUserId,
							"0", "Saved", m_strCreated_Date,
							"Saved successfully");
					showAlert(getString(R.string.common_alert_etitle2),
							getString(R.string.alert_emsg34),
							getString(R.string.common_yes),
							getString(R.string.common_no));
				} else {
					m_alert.showToast(getString(R.string.toast_savefail));
				}
			} else {
				// Reached when there is no instance id. Nothing is written in that case.
				m_alert.AppAlert("Error", getString(R.string.error_mobileno),
						"1");
			}
		} catch (Exception e) {
			CaughtException(e);
		}
		return false;
	}

	private void saveIncompleteJob() 
	{
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","started...");
		
		try 
		{
			if(!m_strInstanceId.equals(""))
			{
				String strName = "", strValue = null, strHashKey, strHashValue;

	            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
	            Document document = documentBuilder.newDocument();
	                
	            Element root = document.createElement("IndexTemplate");
	            document.appendChild(root);
	            
	        	File filePath = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/" + "incomplete/");
	            
	            if(m_hshValues != null && m_hshValues.size() > 0)
	            {
		        	try
		        	{
		                Set<String> keySet = m_hshValues.keySet();
		                Iterator<String> itr = keySet.iterator();
	
		                while(itr.hasNext())  
		                {
		                	strHashKey = (String)itr.next();
		                	strHashValue = m_hshValues.get(strHashKey);
		                	
		                	if(strHashValue != null)
		                	{
			                	Element EProperty = document.createElement("Properties");
			            		root.appendChild(EProperty);
	
			            		Element EPropertyName = document.createElement("PropertyName");
		                		EPropertyName.appendChild(document.createTextNode(strHashKey));
			            		EProperty.appendChild(EPropertyName);
		
			            		Element EPropertyValue = document.createElement("PropertyValue");
		                		EPropertyValue.appendChild(document.createTextNode(strHashValue));
			            		EProperty.appendChild(EPropertyValue);
		                	}
		                }
		        	}
		        	catch(Exception e)
		        	{
		        		CaughtException(e);
		        	}
	            }
	            
	        	AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","values saved");
	        	
	            for (Iterator<String> i = m_hmForm.keySet().iterator(); i.hasNext();) 
	              {
	        		try
	        		{
		            	strName = i.next();
		            	Object obj = m_hmForm.get(strName);
		            	
		            	if(obj instanceof View)
		            	{
		            		View item = (View)obj; 

			            	if(item instanceof AutoCompleteTextView)
		            		{
		            			AutoCompleteTextView field = (AutoCompleteTextView) item;
			            		strValue = field.getText().toString();
			            		
			            		if(strName.toLowerCase().equalsIgnoreCase("gender"))
			            		{
			            			if(strValue.toLowerCase().equalsIgnoreCase("male"))
			            			{
			            				strValue = "Male";
			            			}
			            			else
			            			{
			            				strValue = "Female";
			            			}
			            		}
			            	}
			            	else if(item instanceof EditText)
		            		{
		            			EditText field = (EditText) item;
			            		strValue = field.getText().toString();
		            		}
		            		else if(item instanceof CheckBox)
		            		{
		            			CheckBox field = (CheckBox) item;
			            		if(field.isChecked())
		            			{
		            				strValue = "true";
		            			}
			            		else
			            		{
			            			strValue = "false";
			            		}
		            		}
		            		else if(item instanceof TextView)
		            		{
		            			TextView field = (TextView) item;
			            		strValue = field.getText().toString();
			            		
			            		if(strValue.equalsIgnoreCase("YYYY-MM-DD"))
			            		{
			            			strValue = "";
			            		}
			            		else
			            		{
			            			strValue = GetDate(strValue);
			            		}
		            		}
    	            	}
	            		else if(obj instanceof String)
	            		{
	            			strValue = (String) obj;
	            		}
		            	
		            	if(strName.equalsIgnoreCase("subscriber_type"))
		            	{
		            		m_strSubscriberType = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("imsi_number"))
		            	{
		            		m_strIMSINumber = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("imei_number"))
		            	{
		            		m_strIMEINumber = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("gsm_number"))
		            	{
		            		m_strGSMNumber = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("occupation_name"))
		            	{
		            		m_strOccupationName = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("segment_name"))
		            	{
		            		m_strSegmentName = strValue;
		            	}
	        		}
	        		catch(Exception e)
	        		{ 
	        			Log.e("ERROR", e.toString());
	        			e.printStackTrace();
	        			CaughtException(e);
	        		}
	        		
	            	if(strValue != null)
	            	{
	                	Element EProperty = document.createElement("Properties");
	            		root.appendChild(EProperty);

	            		Element EPropertyName = document.createElement("PropertyName");
	            		EPropertyName.appendChild(document.createTextNode(strName));
	            		EProperty.appendChild(EPropertyName);
	
	            		Element EPropertyValue = document.createElement("PropertyValue");
	            		EPropertyValue.appendChild(document.createTextNode(strValue));
	            		EProperty.appendChild(EPropertyValue);
	            		
	            		strValue = null;
	            	}
	              }
		        
	            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","form values saved");

	            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
				final Calendar cal = Calendar.getInstance();
				m_strCreated_Date = dateFormat1.format(cal.getTime());
	            
	            Element EProperty = document.createElement("Properties");
          		root.appendChild(EProperty);
	            	
          		Element EPropertyName = document.createElement("PropertyName");
          		EPropertyName.appendChild(document.createTextNode("Created_Date"));
          		EProperty.appendChild(EPropertyName);

          		Element EPropertyValue = document.createElement("PropertyValue");
          		EPropertyValue.appendChild(document.createTextNode(m_strCreated_Date));
          		EProperty.appendChild(EPropertyValue);
          		
          		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
          		
          		float fAppVer = Float.valueOf(pinfo.versionName).floatValue();
          		String strAppVersion = String.valueOf(fAppVer);

          		EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("APP_VERSION"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(strAppVersion));
      			EProperty.appendChild(EPropertyValue);
          		
          		EProperty = document.createElement("Properties");
          		root.appendChild(EProperty);

          		EPropertyName = document.createElement("PropertyName");
          		EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
          		EProperty.appendChild(EPropertyName);

          		EPropertyValue = document.createElement("PropertyValue");
          		EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
          		EProperty.appendChild(EPropertyValue);

          		EProperty = document.createElement("Properties");
          		root.appendChild(EProperty);

          		EPropertyName = document.createElement("PropertyName");
          		EPropertyName.appendChild(document.createTextNode("CREATED_AT"));
          		EProperty.appendChild(EPropertyName);

          		EPropertyValue = document.createElement("PropertyValue");
          		EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
          		EProperty.appendChild(EPropertyValue);
          		
          		EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("latitude"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strLatitude));
	            EProperty.appendChild(EPropertyValue);
	            
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("longitude"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strLongitude));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* OTP Mobile No */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("add_otp_mobile_no"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strOTPMobileNo));
	            EProperty.appendChild(EPropertyValue);
	            
	          	/* Bypass Reason */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("bypass_reason"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strBypassReason));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* User Name */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("UserName"));
	            EProperty.appendChild(EPropertyName);
	
	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("userName")));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* OTP ByPass */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("OTPByPass"));
	            EProperty.appendChild(EPropertyName);
	
	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("OTPByPass")));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* STAGE */
            	EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("STAGE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strStage));
      			EProperty.appendChild(EPropertyValue);
            	
            	/* USER_ID */
            	EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("USER_ID"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strUserId));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* MESSAGE_ID */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* START_DATE */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("START_DATE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* SUBSCRIBER_TYPE */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("SUBSCRIBER_TYPE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strSubscriberType));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* START_DATE */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("START_DATE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
      			EProperty.appendChild(EPropertyValue);

	        	if(!filePath.exists()) 
	        	{
	        	    if (!filePath.mkdirs()) 
	        	    {
	        	        Log.e("App", "failed to create directory");
	        	    }
	        	}
	        	
	            File fileNewFile = new File(filePath, "Data.xml");

	            Write_To_Disc(document, fileNewFile);
				
	            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","data saved successfully");
			}
			else 
			{
				m_alert.AppAlert("Error", getString(R.string.error_mobileno),"1");
			}
        } 
		catch (Exception e) 
		{
			CaughtException(e);
        }
    }

	/**
	 * Runs only when ValidateForm passes, and returns false on every path; the outcome is reported
	 * through an alert or toast instead.
	 */
	public boolean saveAsDraft1(boolean bFromKeyDown) {
		try {
			if (ValidateForm()) {
				m_bfromSave = true;
				// An empty instance id writes nothing and shows the mobile number error; a null id
				// throws and lands in the outer catch.
				if (!m_strInstanceId.equals("")) {
					String strName = "";
					String strValue = null;
					DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
					Document document = documentBuilder.newDocument();
					Element root = document.createElement("IndexTemplate");
					document.appendChild(root);
					String strImages = "";
					Boolean bRet = false;

					ChecksumMD5 ObjCalculateChecksum = new ChecksumMD5();
					File filePath = new File(Environment.getExternalStorageDirectory(),
					                         "KYC_Onboard/images/" + m_strInstanceId);

					// These extra values are written before the form fields, so a key present in
					// both maps gives two Properties elements.
					if (m_hshValues != null && m_hshValues.size() > 0) {
						try {
							Iterator<String> itr = m_hshValues.keySet().iterator();
							while (itr.hasNext()) {

								String strHashKey = itr.next();
								String strHashValue = m_hshValues.get(strHashKey);
								Element EProperty = document.createElement("Properties");
								root.appendChild(EProperty);
								Element EPropertyName = document.createElement("PropertyName");
								EPropertyName.appendChild(document.createTextNode(strHashKey));
								EProperty.appendChild(EPropertyName);

								Element EPropertyValue = document.createElement("PropertyValue");
								EPropertyValue.appendChild(document.createTextNode(strHashValue));
								EProperty.appendChild(EPropertyValue);

							}
						} catch (Exception e) {
							CaughtException(e);
						}
					}
					// Each entry gives one Properties element in the map's insertion order, except
					// image fields, which go into strImages.
					Iterator<String> hashIterator = m_hmForm.keySet().iterator();
					while (hashIterator.hasNext()) {
						try {
							strName = hashIterator.next();
							Object obj = m_hmForm.get(strName);

							if (obj instanceof View) {
								View item = (View) obj;
								// Order matters: AutoCompleteTextView and CheckBox are both
								// TextView subclasses and AutoCompleteTextView is an EditText, so
								// the specific types must be tested before TextView or they would
								// be read as dates.
								if (item instanceof AutoCompleteTextView) {
									AutoCompleteTextView field = (AutoCompleteTextView) item;
									strValue = field.getText().toString();
									// Any gender value other than "male", including an empty one,
									// is saved as "Female".
									if (strName.toLowerCase().equalsIgnoreCase("gender"))
									{
										if (strValue.toLowerCase().equalsIgnoreCase(
												"male"))
											strValue = "Male";
										else
											strValue = "Female";

									}
								} else if (item instanceof EditText) {
									EditText field = (EditText) item;
									strValue = field.getText().toString();

								} else if (item instanceof CheckBox) {
									CheckBox field = (CheckBox) item;
									if (field.isChecked())
										strValue = "true";
									else
										strValue = "false";

								} else if (item instanceof TextView) {
									TextView field = (TextView) item;
									strValue = field.getText().toString();

									// A plain TextView holds a date; the placeholder "YYYY-MM-DD"
									// means no date was picked and is saved as empty.
									if (strValue.equalsIgnoreCase("YYYY-MM-DD"))
										strValue = "";
									else
										strValue = GetDate(strValue);

								} else if (item instanceof ImageView) {

									// Names listed in m_lstFPImages are tagged type "2", all other
									// images "1".
									String strType = "1";
									if (!m_lstFPImages.contains(strName)) {
										strType = "1";
									} else {
										strType = "2";
									}
									strValue = m_htImages.get(strName);
									String strChecksum = "";
									// The literal text "null" is treated like a missing path, so
									// no checksum is computed.
									if (strValue != null && !strValue.equals("null")) {
										File file = new File(strValue);
										strChecksum = ObjCalculateChecksum.Filechecksum(file);
									}
									String strImageSize = null;
									// Fields in m_strlstImageFields get no size, and null parts
									// show up as the text "null", e.g. "photo~/a/b.jpg~null~~1|"
									// for a size-less, checksum-less image.
									if (!m_strlstImageFields.contains(strName)) {
										strImageSize = m_hshImageSize.get(strName);
									}
									strImages = strImages + strName + "~" + strValue + "~" + strImageSize + "~"
											+ strChecksum + "~" + strType + "|";
									// Image fields skip the Properties element and the value
									// capture below.
									continue;
								}
							} else if (obj instanceof String) {
								strValue = (String) obj;
							}

							// These values are kept for the job record built after Data.xml is
							// written.
							if (strName.equalsIgnoreCase("subscriber_type")) {
								m_strSubscriberType = strValue;
							} else if (strName.equalsIgnoreCase("imsi_number")) {
								m_strIMSINumber = strValue;
							} else if (strName.equalsIgnoreCase("imei_number")) {
								m_strIMEINumber = strValue;
							} else if (strName.equalsIgnoreCase("gsm_number")) {
								m_strGSMNumber = strValue;
							} else if (strName.equalsIgnoreCase("occupation_name")) {
								m_strOccupationName = strValue;
							} else if (strName.equalsIgnoreCase("segment_name")) {
								m_strSegmentName = strValue;
							}
						} catch (Exception e) {
							Log.e("ERROR", e.toString());
							e.printStackTrace();
							CaughtException(e);
						}
						// Written even when the block above threw, with whatever strValue held at
						// that point, or null.
						Element EProperty = document.createElement("Properties");
						root.appendChild(EProperty);

						Element EPropertyName = document.createElement("PropertyName");
						EPropertyName.appendChild(document.createTextNode(strName));
						EProperty.appendChild(EPropertyName);

						Element EPropertyValue = document.createElement("PropertyValue");
						EPropertyValue.appendChild(document.createTextNode(strValue));
						EProperty.appendChild(EPropertyValue);
						// Reset so an entry that is neither a View nor a String does not inherit
						// the previous field's value.
						strValue = null;
					}

					// Locale.ENGLISH keeps ASCII digits whatever the device locale; the same
					// string goes into the XML and both job records.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
					m_strCreated_Date = dateFormat.format(Calendar.getInstance().getTime());
					// Created_Date
					Element EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					Element EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("Created_Date"));
					EProperty.appendChild(EPropertyName);

					Element EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_strCreated_Date));
					EProperty.appendChild(EPropertyValue);
					// Application download version
					float fAppVersion = Float.valueOf(getPackageManager().getPackageInfo(getPackageName(),
					                                                                     1).versionName);

					// The version name goes through float, so "1.10" is stored as "1.1", and a
					// name such as "1.2.3" throws, aborting the save before anything is written.
					String strAppVersion = String.valueOf(fAppVersion);
					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("APP_VERSION"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strAppVersion));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("CREATED_AT"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
					EProperty.appendChild(EPropertyValue);


					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("latitude"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strLatitude));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("longitude"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strLongitude));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("add_otp_mobile_no"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strOTPMobileNo));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("bypass_reason"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strBypassReason));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("UserName"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("userName")));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("OTPByPass"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("OTPByPass")));
					EProperty.appendChild(EPropertyValue);

					// A failed mkdirs is only logged; the write below then fails inside
					// Write_To_Disc, which swallows the error, so the job is still recorded.
					if (!filePath.exists()) {
						if (!filePath.mkdirs()) {
							Log.e("App", "failed to create directory");
						}
					}
					File fileNewFile = new File(filePath, "Data.xml");
					Write_To_Disc(document, fileNewFile);

					// Only these m_nFrom values store a job; for any other value, including the
					// default 0, bRet stays false and the save-failed toast is shown even though
					// Data.xml was written.
					if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
						HashMap<String, String> hshMap = new HashMap<String, String>();
						hshMap.put("INSTANCE_ID", m_strInstanceId);
						hshMap.put("MESSAGE_ID", m_strMessageId);
						hshMap.put("ACCOUNT_ID", m_strAccountId);
						hshMap.put("SUBSCRIBER_TYPE", m_strSubscriberType);
						hshMap.put("START_DATE", m_strStartDate);
						hshMap.put("SEGMENT_NAME", m_strSegmentName);
						hshMap.put("IMSI_NUMBER", m_strIMSINumber);
						hshMap.put("IMEI_NUMBER", m_strIMEINumber);
						hshMap.put("GSM_NUMBER", m_strGSMNumber);
						bRet = m_dbHandler.SaveJob(hshMap, "0", m_appSettings.getAppSetting("userName"),
						                           m_strInterafaceVersion, m_strCreated_Date, "0",
						                           "Processing", m_strStage, "" + System.currentTimeMillis());
					}

					// On success the init job is flagged 1 and a "Saved" upload entry is added
					// before the yes/no alert.
					if (bRet) {
						m_dbHandler.UpdateInitJob(m_strInstanceId, 1);
						m_dbHandler.SaveUploadedJobs(m_strInstanceId, m_strUserId, "0", "Saved", m_strCreated_Date,
						                             "Saved successfully");

						showAlert(getString(R.string.common_alert_etitle2), getString(R.string.alert_emsg34),
						          getString(R.string.common_yes), getString(R.string.common_no));

					} else {
						m_alert.showToast(getString(R.string.toast_savefail));

					}
				} else {
					m_alert.AppAlert("Error", getString(R.string.error_mobileno), "1");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return false;
	}

	/**
	 * Writes the string with the platform default charset and replaces any existing file.
	 */
	public void Write_To_Disc(String strdata, File filepath) {
		try {

			FileOutputStream out = new FileOutputStream(filepath.getAbsoluteFile());
			byte[] nbyte = strdata.getBytes();
			try {
				out.write(nbyte, 0, nbyte.length);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}

	}

	/**
	 * Serialises the DOM with the default transformer settings; errors are logged and reported,
	 * not rethrown, so the caller cannot tell a failed write.
	 */
	public void Write_To_Disc(Document document, File filepath) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);

			FileOutputStream out = new FileOutputStream(filepath.getAbsolutePath());
			try {
				StreamResult streamResult = new StreamResult(out);
				transformer.transform(domSource, streamResult);
			} finally {
				// Closed in finally so a failed transform does not leave the file handle open.
				out.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
	}

	// Runs the focus validation on every view and moves the cursor to the field in error
	public void MandatoryFieldsChecking() {
		Iterator<String> hashIterator = m_ValidationMap.keySet().iterator();
		while (hashIterator.hasNext()) {
			try {
				String strName = hashIterator.next();
				Object obj = m_ValidationMap.get(strName);
				if (obj instanceof View) {
					View item = (View) obj;
					// Passing hasFocus false makes each field's focus listener run as if the user
					// had just left it, which triggers its validation.
					focusListenerInstance.onFocusChange(item, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}
		// Done after every field is checked so the cursor lands on an error found in any of them.
		setCursor_ToErrorField();

	}

	/**
	 * The request is chosen from m_strSelectedAutoField, which must already be set; an unlisted
	 * field sends an empty request.
	 */
	public void CallAutoValues(String strName) {
		if (NetWorkStatus.getNetWorkStatus()) {
			try {
				String[] strArr;
				String strRequest = "";
				if (m_strSelectedAutoField.equalsIgnoreCase("nationality")) {
					strRequest = "{'QueryId':'WF_SELECT_NATIONALITIES', 'DD_CODE':'','TARGET_OBJ':'nationality', 'TARGET_VAL':'SAUDI ARABIA'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("passport_issuing_country")) {
					strRequest = "{'QueryId':'WF_SELECT_COUNTRIES', 'DD_CODE':'','TARGET_OBJ':'passport_issuing_country', 'TARGET_VAL':'EBONYI'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'residential_address_state', 'TARGET_VAL':'EBONYI', TYPE:'RESIDENTIAL'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_lga")) {
					// The LGA lookup sends the selected residential state id as DD_CODE, so a
					// state has to be chosen first.
					strRequest = "{'QueryId':'WF_SELECT_LGAS', 'DD_CODE':\'" + m_strSelectedRASId + "\',\'TARGET_OBJ':'residential_address_lga', 'TARGET_VAL':'ABAKALIKI'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("state_of_origin")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'state_of_origin', 'TARGET_VAL':'', TYPE:'RESIDENTIAL'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'company_address_state', 'TARGET_VAL':'', TYPE:'COMPANY'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_lga")) {
					// Same rule for the company address, using the selected company state id.
					strRequest = "{'QueryId':'WF_SELECT_LGAS', 'DD_CODE':\'" + m_strSelectedCASId + "\',\'TARGET_OBJ':'company_address_lga', 'TARGET_VAL':''}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_city")) {
					strRequest = "{'QueryId':'WF_SELECT_CITIES', 'DD_CODE':'','TARGET_OBJ':'residential_address_city', 'TARGET_VAL':''}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_city")) {
					strRequest = "{'QueryId':'WF_SELECT_CITIES', 'DD_CODE':'','TARGET_OBJ':'company_address_city', 'TARGET_VAL':''}";
				}
				strArr = new String[] {"22", m_appSettings.getAppSetting("OnboardURL")
						+ "/fetchDropDownData.do?reqData=", strRequest};
				// The audit log gets the full URL including the request text.
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"CustomerForm","CallAutoValues","URL : "+strArr[1]+strArr[2]);
				setupTask(strArr);

			} catch (Exception e) {
				CaughtException(e);
			}
		} else {
			// Nothing is requested while offline.
			m_alert.showToast("Network Failure, Check Internet Connection");
		}

	}

	/**
	 * Unlike CallAutoValues, this sets m_strSelectedAutoField from strName itself and knows only
	 * three fields; any other name sends an empty request.
	 */
	public void CallAutoValuesForReject(String strName) {
		if (NetWorkStatus.getNetWorkStatus()) {
			try {
				m_strSelectedAutoField = strName;
				String[] strArr;
				String strRequest = "";
				if (m_strSelectedAutoField.equalsIgnoreCase("nationality")) {
					strRequest = "{'QueryId':'WF_SELECT_NATIONALITIES', 'DD_CODE':'','TARGET_OBJ':'nationality', 'TARGET_VAL':'SAUDI ARABIA'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'residential_address_state', 'TARGET_VAL':'EBONYI', TYPE:'RESIDENTIAL'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'company_address_state', 'TARGET_VAL':'', TYPE:'COMPANY'}";
				}
				strArr = new String[] {"24", m_appSettings.getAppSetting("OnboardURL")
						+ "/fetchDropDownData.do?reqData=", strRequest};
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"CustomerForm","CallAutoValues","URL : "+strArr[1]+strArr[2]);
				setupTask(strArr);

			} catch (Exception e) {
				CaughtException(e);
			}
		} else {
			m_alert.showToast("Network Failure, Check Internet Connection");
		}

	}

	/**
	 * Parses yyyy-MM-dd and compares it with the device's current day; an unparseable string
	 * returns false.
	 */
	public boolean istoday(String strdate)
	{
	    boolean btoday = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format.parse(strdate);
			btoday = DateUtils.isToday(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			CaughtException(e);
		}

		return btoday;
	}

	public void CheckCafID(String strSimNumber) {
		JSONArray ParentArray = new JSONArray();
		JSONObject Parentobject = new JSONObject();
		JSONObject reqinput = new JSONObject();

		String strRequest = null;

		try {

			Parentobject.put("name", "");
			Parentobject.put("url", "89011");
			Parentobject.put("UIID", "1234");
			Parentobject.put("orgID", "");
			Parentobject.put("input", "");

			reqinput.put(m_hshFormFields.get(m_strProperty_Name),
					m_strInstanceId);
			reqinput.put("UNAME", m_appSettings.getAppSetting("userName"));

			Parentobject.put("reqInput", reqinput);
			Parentobject.put("response", "");
			Parentobject.put("eletype", "");

			ParentArray.put(Parentobject);

			strRequest = ParentArray.toString();

			strRequest = new CRSAuthenticate().Encrypt(strRequest);
			strRequest = URLEncoder.encode("data", "UTF-8") + "="
					+ URLEncoder.encode(strRequest, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}

		String[] strArr = { "8", m_strURL, strRequest };
		setupTask(strArr);

	}

	private boolean ValidateInput() {
		focusListenerInstance.onFocusChange(m_viewLov, false);
		return ValidateForm();
	}

	public boolean ValidateImages() {
		boolean blnReturn = true;
		if (m_lstMandatoryImages.size() > 0) {
			blnReturn = false;
			m_alert.showToast(getString(R.string.toast_image));
		}
		return blnReturn;
	}

	public boolean ValidateFormFields() {
		boolean blnReturn = true;
		if (m_ValidationMap.containsValue(m_viewLov)) {
			focusListenerInstance.onFocusChange(m_viewLov, false);
		}
		if (m_lstErrorFields.size() > 0) {
			MandatoryFieldsChecking();
			if (m_lstErrorFields.size() > 0) {
				m_alert.showToast(getString(R.string.toast_manditory));
				blnReturn = false;
			}
		}
		return blnReturn;
	}

	public boolean ValidateForm() {
		boolean blnReturn = true;
		if (m_ValidationMap.containsValue(m_viewLov)) {
			focusListenerInstance.onFocusChange(m_viewLov, false);
		}
		if (m_lstErrorFields.size() > 0) {
			MandatoryFieldsChecking();
			if (m_lstErrorFields.size() > 0) {
				m_alert.showToast(getString(R.string.toast_manditory));
				blnReturn = false;
			}
		}
		if (m_lstMandatoryImages.size() > 0) {
			blnReturn = false;
			m_alert.showToast(getString(R.string.toast_image));
		}
		return blnReturn;
	}

	public boolean validateAge(String strAge) {
		boolean bRet = false;
		int Age = m_ncurrentYr - m_nYear;
		if (strAge.length() != 0) {
			if (Age == Integer.parseInt(strAge))
				bRet = true;
		}
		return bRet;
	}

	public boolean validateDate(String strDate) {
		boolean bRet = false;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			Calendar c = Calendar.getInstance();
			Date givenDate = formatter.parse(strDate);
			c.add(Calendar.YEAR, -m_nAge);
			String strValDate = formatter.format(c.getTime());
			Date validDate = formatter.parse(strValDate);
			if (givenDate.before(validDate) || validDate.equals(givenDate)) {
				bRet = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return bRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		langSwitch();
		int nlength;
		double distance;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1010:
				if (data != null) {
					try {
						strLatitude = data.getStringExtra("LATITUDE");
						strLongitude = data.getStringExtra("LONGITUDE");
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								"CustomerForm", "OnActivityResult",
								strLatitude + "," + strLongitude);
					} catch (Exception e) {
						CaughtException(e);
					}
				}
				try {

					LicensingManager
							.getInstance()
							.obtain(CustomerForm.this, CustomerForm.this,
									Arrays.asList(LICENSES));
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				break;
			case m_nTAKE_PHOTO_CODE:
				try {
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "Image Captured", "captured Image "
									+ m_strImageField);
					m_nface = 1;
					delFromGallery();

				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				break;
			case BROWSE_GALLERY:
				try {
					String filemanagerstring;
					String filePath = null;
					Uri selectedImageUri = data.getData();

					if (selectedImageUri != null) {
						try {
							filemanagerstring = selectedImageUri.getPath();
							String selectedImagePath = getPath(selectedImageUri);

							if (selectedImagePath != null) {
								filePath = selectedImagePath;
							} else if (filemanagerstring != null) {
								filePath = filemanagerstring;
							} else {
								Toast.makeText(getApplicationContext(),
										"Unknown path", Toast.LENGTH_LONG)
										.show();
								Log.e("Bitmap", "Unknown path");
							}

							if (filePath != null) {
								m_outFile = new File(filePath);
								decodeFile(filePath);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Internal error", Toast.LENGTH_LONG).show();
							Log.e(e.getClass().getName(), e.getMessage(), e);
						}
					}
				}catch(Exception e){ Log.e("ERROR",e.toString());  e.printStackTrace(); CaughtException(e); }
				break;
			case 4:
				try {
					Bitmap bmp = BitmapFactory.decodeFile(m_outFile
							.getAbsolutePath());
					if (bmp != null) {
						setThumbnail(bmp);
					}
					String strImagePath = m_outFile.getAbsolutePath().replace(
							".jpeg", "");
					if (!m_strLstNewImages.contains(strImagePath)) {
						m_strLstNewImages.add(strImagePath);

					}
					m_htImages.put(m_strImageField, strImagePath + ".jpeg");
					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					int nOptional = app_preferences.getInt(m_strImageField, 0);
					if (nOptional == 1) {
						m_lstMandatoryImages.remove(m_strImageField);
					}

				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				break;
				
			default:
				break;
			}
		}
		if (resultCode == 7) {
			File Dir;
			Bitmap bitmap = null;
			File file;
			try {
				Dir = new File(Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);
				file = new File(Dir, m_strImageField + ".jpeg");
				if (file.exists()) {
					bitmap = decodeBitmapPath(file.getAbsolutePath(), 1000,
							1000);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} catch (Error err) {
				Log.e("ERROR", err.toString());
				err.printStackTrace();
			}
			try {
				if (bitmap != null) {
					distance = data.getExtras().getDouble("Distance");
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "OnActivityResult:Distance",
							distance + "");
					String strImagePath = Environment
							.getExternalStorageDirectory()
							+ "/KYC_Onboard/images/" + m_strInstanceId + "/"
							+ m_strImageField;
					m_htImages.put(m_strImageField, strImagePath + ".jpeg");
					if (!m_strLstNewImages.contains(strImagePath)) {
						m_strLstNewImages.add(strImagePath);

					}
					try {
						strImagePath = strImagePath + ".jpeg";
						if (bitmap != null) {
							setThumbnail(bitmap);
							if (m_lstMandatoryImages.contains(m_strImageField)) {
								m_lstMandatoryImages.remove(m_strImageField);
							}
						}
					} catch (Error err) {
						Log.e("ERROR", err.toString());
						Toast.makeText(getApplicationContext(),
								"Out of Memory", Toast.LENGTH_LONG).show();
						err.printStackTrace();
					} catch (Exception e) {
						Log.e("ERROR", e.toString());
						e.printStackTrace();
					}
				}
			} catch (Error err) {
				Log.e("ERROR", err.toString());
				err.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
			}
		}
		if (requestCode == m_nFPSCAN) { // ESYS Scanner
			Bitmap bitmap;
			try {
				bitmap = null;
				FileOutputStream outStream;
				File bmpPath = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/temp/finger.bmp");
				if (bmpPath.exists()) {
					File wsqPath = new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/temp/finger.wsq");
					byte[] bmpByte = getBytesFromFile(bmpPath);
					byte[] wsqByte = getBytesFromFile(wsqPath);
					nlength = wsqByte.length;
					if (nlength > 0) {
						File Dir = new File(
								Environment.getExternalStorageDirectory(),
								"KYC_Onboard/images/" + m_strInstanceId);
						if (!Dir.exists()) {
							if (!Dir.mkdirs()) {
							}
						}
						File file = new File(Dir, m_strImageField + ".jpeg");
						if (file.exists()){ file.delete(); }

						outStream = new FileOutputStream(
								file.getAbsolutePath());
						outStream.write(bmpByte);
						outStream.flush();
						outStream.close();

						File fileWsqImage = new File(Dir, m_strImageField
								+ ".wsq");
						if (fileWsqImage.exists()){ fileWsqImage.delete(); }

						outStream = new FileOutputStream(fileWsqImage);
						outStream.write(wsqByte);
						outStream.close();
						bitmap = BitmapFactory.decodeByteArray(bmpByte, 0,
								bmpByte.length);
						if (bitmap != null) {

							SharedPreferences app1_preferences = PreferenceManager
									.getDefaultSharedPreferences(this);
							int nOptional1 = app1_preferences.getInt(
									m_strImageField, 0);
							if (nOptional1 == 1) {
								m_lstMandatoryImages.remove(m_strImageField);
							}

							String strImagePath1 = Environment
									.getExternalStorageDirectory()
									+ "/KYC_Onboard/images/"
									+ m_strInstanceId + "/" + m_strImageField;
							m_htImages.put(m_strImageField + "_wsq",
									strImagePath1 + ".wsq");
							m_htImages.put(m_strImageField, strImagePath1
									+ ".jpeg");
							if (!m_strLstNewImages.contains(strImagePath1)) {
								m_strLstNewImages.add(strImagePath1);
							}

							if (bitmap != null) {
								try {
									m_ivFingerPrint.setImageBitmap(bitmap);
									m_TableLayout.refreshDrawableState();
									m_ScrollView.refreshDrawableState();
								} catch (Error e) {
									Log.e("ERROR", e.toString());
									AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
											"Exception occurred in captureImpress_ESYS Method","Exception: "+e.toString());
									Toast.makeText(getApplicationContext(), "Out of Memory", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (Exception e) {
									Log.e("ERROR", e.toString());
									e.printStackTrace();
									CaughtException(e);
								}
							}
							
						}
					} else {
						m_alert.showToast(getString(R.string.toast_errorfingerprint));
					}
				} else {
					m_alert.showToast(getString(R.string.toast_errorfingerprint));
				}

			} catch (Error e) {
				Log.e("ERROR", e.toString());
				m_alert.showToast("Out of Memory");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}
		}
		if(requestCode == m_nNIGFPSCAN)
		{
			File bmpPath = new File(Environment.getExternalStorageDirectory()
					+ "/Android/.Technocrat/finger.bmp");
			File wsqPath = new File(Environment.getExternalStorageDirectory()
					+ "/Android/.Technocrat/finger.wsq");
			try
			{
				if(bmpPath.exists())
				{
					Getxml(bmpPath);
					byte[] wsqByte = getBytesFromFile(wsqPath);
					nlength = wsqByte.length;
					if (nlength > 0) {
						
						AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "OnActivityResult:Captured Finger print",m_strImageField);
						File Dir = new File(Environment.getExternalStorageDirectory(),
								"KYC_Onboard/images/" + m_strInstanceId);
						if (!Dir.exists()) {
							if (!Dir.mkdirs()) {
							}
						}

						File file = new File(Dir, m_strImageField + ".jpeg");
						if (file.exists()){ file.delete(); }

						FileOutputStream outStream = new FileOutputStream(
								file.getAbsolutePath());
						m_fingerbitmap = BitmapFactory.decodeFile(bmpPath
								.getAbsolutePath());
						m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream);
						outStream.flush();
						outStream.close();

						File fileWsqImage = new File(Dir, m_strImageField
								+ ".wsq");
						if (fileWsqImage.exists()){ fileWsqImage.delete(); }

						outStream = new FileOutputStream(fileWsqImage);
						outStream.write(wsqByte);
						outStream.close();
						new BiometricTask()
								.execute(fileWsqImage.getAbsolutePath());

					} else {
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId,
								"Failed to Capure Finger print",
								m_strImageField);
						m_alert.showToast(getString(R.string.toast_errorfingerprint));
					}

				} else {
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "Finger Image not Created",
							m_strImageField);
					m_alert.showToast(getString(R.string.toast_errorfingerprint));
				}

			} catch (Exception e) {
				CaughtException(e);
			}

		}
		
		if (resultCode == 50) {
			try {

				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"), m_strInstanceId,
						"OnActivityResult:Under Futronic and Secugen Finger print",
						m_strImageField);
				
				File Dir = new File(Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);
				if (!Dir.exists()) {
					if (!Dir.mkdirs()) {
					}
				}
				File file1 = new File(Dir, m_strImageField + ".jpeg");
				if (file1.exists()) {
					m_fingerbitmap = BitmapFactory.decodeFile(file1
							.getAbsolutePath());
					if (m_fingerbitmap != null) {
						
						// Convert the captured image to WSQ before starting the biometric task
						NImage image = NImage.fromBitmap(m_fingerbitmap);
						WSQInfo wsqInfo = (WSQInfo) NImageFormat.getWSQ().createInfo(image);
						float bitRate = Float.parseFloat("8");
						wsqInfo.setBitRate(bitRate);
						File fileWsqImage = new File(Dir, m_strImageField
								+ ".wsq");
						if (fileWsqImage.exists()){ fileWsqImage.delete(); }
						image.save(fileWsqImage.getAbsolutePath(), wsqInfo);
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "BiometricTask starts for",
								m_strImageField);
						new BiometricTask()
								.execute(fileWsqImage.getAbsolutePath());
						
					} else {
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"), m_strInstanceId,
								"Finger Image not Created",m_strImageField);
						m_alert.showToast(getString(R.string.toast_errorfingerprint));
					}
				} else {
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"), m_strInstanceId,
							"Finger Image not Created",m_strImageField);
					m_alert.showToast(getString(R.string.toast_errorfingerprint));
				}

			} catch (Exception e) {
				CaughtException(e);
				e.printStackTrace();
			}
		}
		if (resultCode == 5) {
			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			int nOptional = app_preferences.getInt(m_strImageField, 0);
			if (nOptional == 1) {
				m_lstMandatoryImages.remove(m_strImageField);
			}
			String strImagePath = Environment.getExternalStorageDirectory()
					+ "/KYC_Onboard/images/" + m_strInstanceId + "/"
					+ m_strImageField;
			m_htImages.put(m_strImageField, strImagePath + ".jpeg");
			if (!m_strLstNewImages.contains(strImagePath)) {
				m_strLstNewImages.add(strImagePath);

			}
			try {
				strImagePath = strImagePath + ".jpeg";
				Bitmap bitmap_Source = BitmapFactory.decodeFile(new File(
						strImagePath).getAbsolutePath());
				if (bitmap_Source != null) {
					setThumbnailSignature(bitmap_Source);
				}

			} catch (Error e) {
				Log.e("ERROR", e.toString());
				Toast.makeText(getApplicationContext(), "Out of Memory",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}
		}

		if (resultCode == RESULT_CANCELED) {
			if (requestCode == 4) {
				m_objImageView.setImageResource(R.drawable.new_photo);
				File file = new File(m_outFile.getAbsolutePath());
				file.delete();
			} else if (requestCode == 1000) {
				locationRequest();
			}
		}

	}

	public static Bitmap decodeBitmapPath(String pathName, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options ourOption = new BitmapFactory.Options();

		ourOption.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(pathName, ourOption);

		ourOption.inSampleSize = calculateInSampleSize(ourOption, reqWidth,
				reqHeight);
		ourOption.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, ourOption);
	}

	private void decodeFile(String filePath) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 1024;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves both sides until both are under 1024, giving a power-of-two sample size. For
			// example, 3000x2000 goes to 1500x1000 and then 750x500, so scale = 4. An exact 1024
			// side still halves. Undecodable bounds of -1 stop at once with scale 1.
			while (true) {
				if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, o2);
			if (bitmap1 != null) {
				// The orientation is read from m_outFile, not from filePath.
				int nOrientation = getExifOrientation(m_outFile.getAbsolutePath());
				changeOrientation(bitmap1, nOrientation);
			} else {
				m_alert.showToast("Bitmap Null");
			}
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options ourOption, int imageWidth, int imageHeight) {
		final int height = ourOption.outHeight;
		final int width = ourOption.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image is already within the requested size.
		if (height > imageHeight || width > imageWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / imageHeight);
			} else {
				inSampleSize = Math.round((float) width / imageWidth);
			}
		}
		return inSampleSize;
	}

	public byte[] Getxml(File filepath) {
		InputStream is;
		byte[] buffer = null;
		try {
			is = new FileInputStream(filepath.getPath());
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return buffer;
	}

	public void showErrorAlert(String Title, String strMsg, String strPositive) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(Title);
		build.setCancelable(true);
		build.setNeutralButton(strPositive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		build.create();
		build.show();
	}

	public void setValueEnabled(String strFieldName, String strValue) {
		try {
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				View vw = m_ScrollView.findViewWithTag(strFieldName);
				// The order of these checks matters. AutoCompleteTextView extends EditText, and
				// EditText and CheckBox both extend TextView, so a broader type checked first
				// would catch the narrower views.
				if (vw instanceof AutoCompleteTextView) {
					AutoCompleteTextView tf = ((AutoCompleteTextView) vw);
					tf.setText(strValue);
				} else if (vw instanceof EditText) {
					EditText tf = ((EditText) vw);
					tf.setText(strValue);
				} else if (vw instanceof CheckBox) {
					CheckBox ch = (CheckBox) vw;
					// A checkbox is only ever checked here, when the value is "true" in any case.
					// Any other value leaves its current state alone.
					if (!strValue.equals("") && !strValue.equalsIgnoreCase("true")) {

					} else {
						ch.setChecked(true);
					}
				} else if (vw instanceof TextView) {
					TextView thmv = ((TextView) vw);
					thmv.setText(strValue);
				}
				// Runs the field's focus-lost handling, as if the user had left the field after
				// typing the value.
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	public void setValueEnabledAadhar(String strFieldName, String strValue) {
		try {
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				View vw = m_ScrollView.findViewWithTag(strFieldName);
				if (vw instanceof AutoCompleteTextView) {
					AutoCompleteTextView tf = ((AutoCompleteTextView) vw);
					tf.setText(strValue);
					tf.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				} else if (vw instanceof EditText) {
					EditText tf = ((EditText) vw);
					tf.setText(strValue);
					tf.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				} else if (vw instanceof CheckBox) {
					CheckBox ch = (CheckBox) vw;
					if (!strValue.equals("") && !strValue.equalsIgnoreCase("true")) {

					} else {
						ch.setChecked(true);
					}
				} else if (vw instanceof TextView) {
					TextView thmv = ((TextView) vw);
					thmv.setText(strValue);
					thmv.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				}
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	public void setEnabledField(String strFieldName) {
		try {
			View vw = m_ScrollView.findViewWithTag(strFieldName);
			if (vw instanceof AutoCompleteTextView) {
				AutoCompleteTextView tf = ((AutoCompleteTextView) vw);
				tf.setEnabled(true);
			} else if (vw instanceof EditText) {
				EditText tf = ((EditText) vw);
				tf.setEnabled(true);
			} else if (vw instanceof TextView) {
				TextView thmv = ((TextView) vw);
				thmv.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(projection[0]);
			// Returns the MediaStore DATA column of the first row, or null when the query gives no
			// cursor.
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * Resize the bitmap
	 * 
	 * @param strpath
	 *            - Path of the file
	 * @param width
	 *            - new width
	 * @param height
	 *            - new height
	 * @return bitmap - new bitmap
	 */
	private Bitmap resizeImage(String strpath, int width, int height) {
		try {
			Bitmap bitmap_Source = BitmapFactory.decodeFile(strpath);
			if (bitmap_Source != null) {
				float factorH = height / (float) bitmap_Source.getHeight();
				float factorW = width / (float) bitmap_Source.getWidth();
				// Uses the smaller factor so the result fits inside width x height and keeps its
				// aspect ratio. For example, 4000x3000 into 1000x1000 gives factors 0.333 and
				// 0.25, so 0.25 is used and the result is 1000x750.
				float factorToUse = (factorH > factorW) ? factorW : factorH;
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmap_Source, (int) (bitmap_Source.getWidth() * factorToUse), (int) (bitmap_Source.getHeight() * factorToUse), false);
				// The source is recycled, so only the scaled copy stays valid. The method returns
				// null when the file cannot be decoded or decoding fails.
				bitmap_Source.recycle();
				return bitmap;
			}
		} catch (Error e) {
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		return null;
	}

	public void LaunchApp() {
		File bmp = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/Android/temp/finger.bmp").toString());
		// Deletes any finger.bmp and finger.wsq left in Android/temp before starting the capture
		// activity. Its result comes back with request code 3.
		if (bmp.exists()) {
			bmp.delete();
		}
		File wsq = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/Android/temp/finger.wsq").toString());
		if (wsq.exists()) {
			wsq.delete();
		}
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(new ComponentName("m1000.fenger.demo", "m1000.fenger.demo.M1000"));
		startActivityForResult(intent, m_nFPSCAN);
	}

	private byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// A single read may return fewer bytes than asked, so reading repeats until the buffer is
		// full or read returns -1 at end of stream.
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	private void delFromGallery() {
		String strpath = getRealPathFromURI(imageUri.toString());
		int nOrientation = getExifOrientation(strpath);
		File fileOrientation = new File(strpath);
		Bitmap bm = resizeImage(fileOrientation, 1000, 1000);
		// Photo fields are rotated and saved only when m_nface is 1. All other fields are always
		// saved. The gallery copy is deleted in both cases.
		if (m_strImageField.toLowerCase().contains("photo")) {
			if (m_nface == 1) {
				changeOrientation(bm, nOrientation);
			}
		} else {
			changeOrientation(bm, nOrientation);
		}
		deleteGalleryIMageIfExists();
	}

	/**
	 * Resize the bitmap
	 * 
	 * @param file
	 *            - the image file
	 * @param width
	 *            - new width
	 * @param height
	 *            - new height
	 * @return bitmap - new bitmap
	 */
	private Bitmap resizeImage(File file, int width, int height) {
		try {
			Bitmap bitmap_Source = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap_Source != null) {
				float factorH = height / (float) bitmap_Source.getHeight();
				float factorW = width / (float) bitmap_Source.getWidth();
				float factorToUse = (factorH > factorW) ? factorW : factorH;
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmap_Source, (int) (bitmap_Source.getWidth() * factorToUse), (int) (bitmap_Source.getHeight() * factorToUse), false);
				bitmap_Source.recycle();
				return bitmap;
			}
		} catch (Error e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId, "Exception occurred while resizing image", "Exception: " + e.toString());

			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		return null;
	}

	/**
	 * Find and return exif orientation
	 * 
	 * @param strPath
	 * @return the exif orientation value, 0 if it could not be read
	 */
	private int getExifOrientation(String strPath) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(strPath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		Log.d("image Orientaion", "got orientation " + orientation);
		return orientation;
	}

	/**
	 * Rotates the bitmap by its exif orientation, saves it and shows it as thumbnail
	 * 
	 * @param bm
	 * @param nOrientation
	 */
	public void changeOrientation(Bitmap bm, int nOrientation) {
		try {
			int nw = bm.getWidth();
			int nh = bm.getHeight();
			Matrix mtx = new Matrix();
			// EXIF values 3, 6 and 8 rotate by 180, 90 and 270 degrees. Any other value, including
			// 0 from a failed read and the mirrored values, saves the bitmap unrotated.
			switch (nOrientation) {
			case 1:
				break;
			case 3:
				mtx.postRotate(180);
				bm = Bitmap.createBitmap(bm, 0, 0, nw, nh, mtx, true);
				break;

			case 6:
				mtx.postRotate(90);
				bm = Bitmap.createBitmap(bm, 0, 0, nw, nh, mtx, true);
				break;

			case 8:
				mtx.postRotate(270);
				bm = Bitmap.createBitmap(bm, 0, 0, nw, nh, mtx, true);
				break;
			}

			FileOutputStream foStream = new FileOutputStream(m_outFile.getAbsoluteFile());
			bm.compress(Bitmap.CompressFormat.JPEG, 75, foStream);
			foStream.flush();
			foStream.close();

			// The list keeps the base path without the "_temp.jpeg" suffix. The hashtable maps the
			// field to base + ".jpeg", the name the file gets once saveImages promotes the temp
			// file.
			String strImagePath = m_outFile.getAbsolutePath().replace("_temp.jpeg", "");

			if (m_strLstNewImages.contains(strImagePath)) {
			} else {
				m_strLstNewImages.add(strImagePath);
			}
			m_htImages.put(m_strImageField, strImagePath + ".jpeg");

			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

			app_preferences.getString(m_strImageField, "0");

			if (("1").equalsIgnoreCase("1"))
				m_lstMandatoryImages.remove(m_strImageField);
			// setThumbnail recycles the bitmap it is given, so bm must not be used after this
			// call.
			setThumbnail(bm);
		} catch (Exception e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId, "Exception occurred while Changing Orinentation of image", "Exception: " + e.toString());
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		} catch (Error e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId, "Exception occurred while Changing Orinentation of image", "Exception: " + e.toString());
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		}
	}

	private void callEnhanceActivity() {
		
	}

	/**
	 * Get the temp file for saving images
	 * 
	 * @param context
	 * @return the image file, or null if the directory could not be created
	 */
	private File getTempFile(Context context) {
		File myFile = null;
		try {
			// The path is <external storage>/KYC_Onboard/images/<instance id>/<image field>.jpeg.
			// The method returns null if the folder cannot be created.
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "/" + m_strInstanceId);
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.e("MyCameraApp", "failed to create directory");
					return null;
				}
			}

			myFile = new File(mediaStorageDir, m_strImageField + ".jpeg");
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		return myFile;
	}

	public boolean createImagesFolder(String strNewSimNumber) {
		boolean bRet = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "" + m_strInstanceId);
				// Rename the existing image folder to the new number
				if (mediaStorageDir.exists()) {
					File fnewFile = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "" + strNewSimNumber);
					// bRet is true only when the folder existed and the rename succeeded.
					bRet = mediaStorageDir.renameTo(fnewFile);
				}

			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		// This rewriting runs whatever the rename returned, and also when storage is not mounted.
		// Every stored path that contains the old instance id gets the new number in its place.
		Set keySet = m_htImages.keySet();
		Iterator iterator1 = keySet.iterator();
		while (iterator1.hasNext()) {
			String strKey = (String) iterator1.next();
			String strValue = m_htImages.get(strKey);
			strValue = strValue.replace(m_strInstanceId, strNewSimNumber);
			m_htImages.put(strKey, strValue);
		}
		int nLength = m_strLstNewImages.size();
		String strValue = "";
		// Counting down keeps every unprocessed entry at an index below i, since removing an entry
		// only shifts later ones and the rewritten path is appended at the end. Each original
		// entry is rewritten once, provided the list holds no duplicates, which changeOrientation
		// avoids.
		for (int i = nLength - 1; i >= 0; i--) {
			strValue = m_strLstNewImages.get(i);
			m_strLstNewImages.remove(strValue);
			strValue = strValue.replace(m_strInstanceId, strNewSimNumber);
			m_strLstNewImages.add(strValue);
		}
		return bRet;
	}

	public void saveImages() {
		int nLength = m_strLstNewImages.size();
		int nFpCount = m_lstFPImages.size();

		for (int i = 0; i < nLength; i++) {
			try {
				boolean bFpImage = false;
				// A list entry counts as a fingerprint image when its path contains any name from
				// m_lstFPImages.
				for (int j = 0; j < nFpCount; j++)

						if (m_strLstNewImages.get(i).contains(m_lstFPImages.get(j))) {
							bFpImage = true;
						}

				if (bFpImage) {
					File fileOldFile = new File((m_strLstNewImages.get(i)).toString() + ".wsq");
					if (fileOldFile.exists()) {
						fileOldFile.delete();
					}

					File fileTempFile = new File((m_strLstNewImages.get(i)).toString() + ".wsq");
					fileTempFile.renameTo(fileOldFile);
				}
				// Promotes the saved "_temp.jpeg" to the final ".jpeg" name. Any earlier final
				// file is deleted first so the rename has a free target.
				File fileOldFile = new File((m_strLstNewImages.get(i)).toString() + ".jpeg");
				if (fileOldFile.exists()) {
					fileOldFile.delete();
				}

				File fileTempFile = new File((m_strLstNewImages.get(i)).toString() + "_temp.jpeg");
				fileTempFile.renameTo(fileOldFile);

			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}
		}
		// The list is cleared even if some entries failed, so each temp file is promoted at most
		// once.
		m_strLstNewImages.clear();
	}

	public void deleteImages() {
		try {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "" + m_strInstanceId);
			// Deletes the files directly inside the instance folder, then the folder itself. The
			// instance zip and the in-memory image map are cleared as well.
			if (mediaStorageDir.isDirectory()) {
				String[] imagesLst = mediaStorageDir.list();
				int nLength = imagesLst.length;
				for (int i = 0; i < nLength; i++) {
					new File(mediaStorageDir, imagesLst[i]).delete();
				}
				mediaStorageDir.delete();
			}
			File mediaStorageDir1 = new File(Environment.getExternalStorageDirectory() + "/KYC_Onboard/images");
			File filezip = new File(mediaStorageDir1, m_strInstanceId + ".zip");
			if (filezip.exists()) {
				filezip.delete();
			}
			m_htImages.clear();
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
	}

	public boolean CheckChildConnections() {
		boolean bReturn = true;
		// Only the Corporate and Parent Child action items are checked. All others pass.
		if (m_strActionItem.equalsIgnoreCase("Corporate") || m_strActionItem.equalsIgnoreCase("Parent Child")) {
			String strSimNumber ="";
			 if(!m_unique_multiple_value)
			{
				 strSimNumber = getValue(m_strProperty_Name);
			}else{
				// With m_unique_multiple_value set, the number is the two property values joined
				// with no separator.
				strSimNumber =getValue(m_strProperty_Name)+ getValue(m_strProperty_Name1);
			}
			int nCount = getChildConnCount(strSimNumber);
			// The check fails when there are no child connections, or when child connections exist
			// but mandatory images are still missing.
			if (nCount > 0) {
				if (m_lstMandatoryImages.size() > 0) {
					bReturn = false;
					m_alert.showToast(getString(R.string.toast_image));
				}
			} else {
				bReturn = false;
				m_alert.showToast(getString(R.string.toast_entermoreconnections));
			}
		}

		return bReturn;
	}

	public void discardImages() {
		// The image folder is removed only when m_nFrom is 1, 5 or 7. The instance zip is removed
		// in every case.
		if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
			deleteImages();
		}
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/KYC_Onboard/images");
		File filezip = new File(mediaStorageDir, m_strInstanceId + ".zip");
		if (filezip.exists()) {
			filezip.delete();
		}
	}

	public void setThumbnail(Bitmap sourceBM) {
		try {
			float factorH = 150 / (float) sourceBM.getHeight();
			float factorW = 300 / (float) sourceBM.getWidth();
			// Fits the bitmap inside 300x150 and keeps its aspect ratio. For example, 1000x750
			// gives factors 0.2 and 0.3, so 0.2 is used and the thumbnail is 200x150.
			float factorToUse = (factorH > factorW) ? factorW : factorH;
			Bitmap bm = Bitmap.createScaledBitmap(sourceBM, (int) (sourceBM.getWidth() * factorToUse), (int) (sourceBM.getHeight() * factorToUse), false);
			sourceBM.recycle();

			m_objImageView.setAdjustViewBounds(true);
			m_objImageView.setBackgroundDrawable(null);
			m_objImageView.setImageBitmap(bm);
			m_objImageView.setMaxHeight(150);
			m_objImageView.setMaxWidth(300);
			m_TableLayout.refreshDrawableState();
			m_ScrollView.refreshDrawableState();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		} catch (Error e) {
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		}
	}

	public void setThumbnailSignature(Bitmap sourceBM) {
		try {
			float factorH = 150 / (float) sourceBM.getHeight();
			float factorW = 300 / (float) sourceBM.getWidth();
			float factorToUse = (factorH > factorW) ? factorW : factorH;
			// Height is always 150 here, so the aspect ratio can change. For example, 600x100
			// gives a factor of 0.5, so the thumbnail is 300x150.
			Bitmap bm = Bitmap.createScaledBitmap(sourceBM, (int) (sourceBM.getWidth() * factorToUse), 150, false);
			sourceBM.recycle();
			m_objImageView.setAdjustViewBounds(true);
			m_objImageView.setBackgroundDrawable(null);
			m_objImageView.setImageBitmap(bm);
			m_objImageView.setMaxHeight(150);
			m_objImageView.setMaxWidth(300);
			m_TableLayout.refreshDrawableState();
			m_ScrollView.refreshDrawableState();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		} catch (Error e) {
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		}
	}

	public boolean SetProperDate(String strDate , String strDob){
		boolean bRet = true;
		try {
			// A placeholder date of birth only shows a toast, and the method still returns true.
			if(strDob.equalsIgnoreCase("DD-MM-YYYY") || strDob.equalsIgnoreCase("YYYY-MM-DD")){
				m_alert.showToast("Please select date of birth");
			}
		else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date Dob = formatter.parse(strDob);

			Calendar c = Calendar.getInstance();

			Date givenDate = formatter.parse(strDate);
			// The current date is formatted and parsed back to drop the time of day, so equals
			// compares calendar dates.
			String strCurrentDate = formatter.format(c.getTime());
			Date CurrentDate = formatter.parse(strCurrentDate);

			// The given date must fall on or after the date of birth and strictly before today.
			// Today or any later date fails.
			if(givenDate.before(Dob) || givenDate.equals(CurrentDate) || givenDate.after(CurrentDate)) {
				bRet = false;
			}
		}

		} catch (ParseException e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return bRet;
	}

	/**
	 * Sends the user id to updateLockStatus off the UI thread, logs the URL and the response, then
	 * deletes the incomplete job. The response is not checked, so the delete runs after any reply.
	 */
	public class UnlockJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			String[] strArr = new String[3];
			strArr[0]="25";
			strArr[1]=m_appSettings.getAppSetting("OnboardURL")
					+ "/updateLockStatus.do?reqData=";
			strArr[2]="{'U_ID':'"
					+ m_appSettings.getAppSetting("UserId")
					+ "'}";

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "UnlockJob",
					"UnlockJob",
					"URL : "
							+ strArr[1] + strArr[2]);

			String strResp = new KYCWSClient("").UnicapResponse(
					strArr[1], strArr[2]);
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "UnlockJob",
					"UnlockJob",
					"Response : " + strResp);
			deleteIncompleteJob();
			return null;
		}
	}

	/**
	 * Expects "dd-MM-yyyy" and returns true only for a date after the current moment. Without a
	 * "-", all parts stay 0 and the result is false. A non-numeric part is reported through
	 * CaughtException and also gives false.
	 */
	public boolean SetProperDateforExpiry(String strDate)
    {
    	boolean bRet=false;
    	try
    	{
    	String[] strArr={}; 
    	int year=0,monthOfYear=0,dayOfMonth=0;
    	if(strDate.contains("-"))
    	{
    		strArr=strDate.split("-");
    		dayOfMonth=Integer.parseInt(strArr[0]);
    		monthOfYear=Integer.parseInt(strArr[1]);
    		year=Integer.parseInt(strArr[2]);
    	}
     GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear,  dayOfMonth);
     Calendar c = Calendar.getInstance();
     if (setDt.after(c)){
       bRet= true;
     }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }

	/**
	 * The middle field is compared as is with the 0-based Calendar.MONTH and passed unchanged to
	 * GregorianCalendar, so here January is 0. Accepted dates are today, or strictly after now and
	 * before now plus 30 days.
	 */
	public boolean SetProperDateforVisaExpiry(String strDate)
    {
    	boolean bRet=false;
    	try
    	{
    	String[] strArr={}; 
    	int year=0,monthOfYear=0,dayOfMonth=0;
    	if(strDate.contains("-"))
    	{
    		strArr=strDate.split("-");
    		dayOfMonth=Integer.parseInt(strArr[0]);
    		monthOfYear=Integer.parseInt(strArr[1]);
    		year=Integer.parseInt(strArr[2]);
    	}
     GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear,  dayOfMonth);
     Calendar c = Calendar.getInstance();
     Calendar c1 = Calendar.getInstance();
     c1.add(Calendar.DATE, 30);
     SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
     Calendar currentdate = Calendar.getInstance();
        int nyear=currentdate.get(Calendar.YEAR);
        int nMonth=currentdate.get(Calendar.MONTH);
        int nDay=currentdate.get(Calendar.DAY_OF_MONTH);
        // Today needs its own match because setDt is midnight of that day, which is already before
        // the current moment.
        if(monthOfYear ==nMonth && dayOfMonth==nDay && year==nyear)
        {
        	bRet=true;
        }
        else if (setDt.after(c) && setDt.before(c1)){
        	bRet= true;
         }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }

	/**
	 * Here the month field is 1-based: "03" becomes calendar month 2 for setDt, and 1 is added to
	 * Calendar.MONTH before the equality check.
	 */
	public boolean SetProperDateforVisaExpiryonFocus(String strDate)
    {
    	boolean bRet=false;
    	try
    	{
    	String[] strArr={}; 
    	int year=0,monthOfYear=0,dayOfMonth=0;
    	if(strDate.contains("-"))
    	{
    		strArr=strDate.split("-");
    		dayOfMonth=Integer.parseInt(strArr[0]);
    		monthOfYear=Integer.parseInt(strArr[1]);
    		year=Integer.parseInt(strArr[2]);
    	}
     GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear-1,  dayOfMonth);
     Calendar c = Calendar.getInstance();
     Calendar c1 = Calendar.getInstance();
     c1.add(Calendar.DATE, 30);
     SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
     int nyear=c.get(Calendar.YEAR);
     int nMonth=c.get(Calendar.MONTH)+1;
     int nDay=c.get(Calendar.DAY_OF_MONTH);
     if(monthOfYear ==nMonth && dayOfMonth==nDay && year==nyear)
        {
        	bRet=true;
        }
     else if (setDt.after(c) && setDt.before(c1)){
       bRet= true;
     }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }

	/**
	 * Treats strCurrentDate as "today" for the lower bound. The upper bound c1 is still device
	 * time plus 30 days.
	 */
	public boolean SetProperDateforVisaExpiryonFocus(String strDate,String strCurrentDate)
    {
    	boolean bRet=false;
    	try
    	{
    	 SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
    		 String[] strArr={}; 
         	int year=0,monthOfYear=0,dayOfMonth=0;
         	if(strDate.contains("-"))
         	{
         		strArr=strDate.split("-");
         		dayOfMonth=Integer.parseInt(strArr[0]);
         		monthOfYear=Integer.parseInt(strArr[1]);
         		year=Integer.parseInt(strArr[2]);
         	}
          GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear-1,  dayOfMonth);
         // parse(String) reads only the leading dd-MM-yyyy, so a trailing time does not stop it.
         Date cDate = sdf.parse(strCurrentDate);
         Calendar c=Calendar.getInstance();
         c.setTime(cDate);
         
     Calendar c1 = Calendar.getInstance();
     c1.add(Calendar.DATE, 30);
     
     int nyear=0,nMonth=0,nDay=0;
     // The day, month and year for the equality check are read only when a time follows a space.
     // Otherwise they stay 0 and only the window test can pass.
     if(strCurrentDate.contains(" "))
     {
    	 String[] data=strCurrentDate.split(" ");
    	 if(data!=null && data.length>1)
    	 {
    		 strArr=data[0].split("-");
    		 nDay=Integer.parseInt(strArr[0]);
    		 nMonth=Integer.parseInt(strArr[1]);
    		 nyear=Integer.parseInt(strArr[2]);
    	 }
     }
        if(monthOfYear ==nMonth && dayOfMonth==nDay && year==nyear)
        {
        	bRet=true;
        }
        else if (setDt.after(c) && setDt.before(c1)){
        	bRet= true;
         }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }

	/**
	 * Accepts the selected date only when it is strictly after strCurrentDate, so the same day is
	 * rejected. On rejection the old text stays and the field is marked.
	 */
	public void setFutureDate(String strSelectedDate, String strCurrentDate, TextView view) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
			Date d1 = sdf.parse(strSelectedDate);
			Date d2 = sdf.parse(strCurrentDate);

			if(d1.after(d2))
			{
				view.setText(strSelectedDate);
				view.setError(null);
				if(m_lstErrorFields.contains(view.getId()))
				{
					// Boxing is needed: remove(int) would remove by index, not by view id.
					m_lstErrorFields.remove(Integer.valueOf(view.getId()));
				}
			}
			else
			{
				view.setError(getString(R.string.txt_futuredate));
				if(!m_lstErrorFields.contains(view.getId()))
				{
					m_lstErrorFields.add(view.getId());
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			CaughtException(e);
		}


	}

	/**
	 * Takes a 0-based month and writes it 1-based without padding. Day 5, month 0 gives "5-1-"
	 * followed by the year.
	 */
	public void FutureDate(int year,int monthOfYear,int dayOfMonth,TextView view)
    {
    	try
    	{
			view.setText(new StringBuilder().append(dayOfMonth).append("-")
					.append(monthOfYear+1).append("-").append(year));
			view.setError(null);
			if(m_lstErrorFields.contains(view.getId()))
			{
				m_lstErrorFields.remove(Integer.valueOf(view.getId()));
			}

    	}
		catch(Exception e)
    	{
    	   e.getMessage();
    			CaughtException(e);
    	}
    }

	/**
	 * Returns completed years only. The leftover months and days stay in m_nResMonth and
	 * m_nResDay.
	 */
	public int calculateAge(int startYear,int startMonth,int startDay)
	{

		// Order matters: the month and day steps can take a year from m_nResYear, and the day step
		// can take a month from m_nResMonth.
		calcualteYear(startYear);
		calcualteMonth(startMonth+1);
		calcualteDay(startDay);
		return getResult();
	}

	public  void calcualteYear(int startYear)
	{
		m_nResYear=m_nYear-startYear;
	}

	public void calcualteMonth(int startMonth)
	{
		if(m_nMonth>=startMonth)
		{
		 m_nResMonth=m_nMonth-startMonth;
		}
		else
		{
			// Borrows a year: reference month 2 against start month 5 gives -3 + 12 = 9 months,
			// and one year less.
			m_nResMonth=m_nMonth-startMonth;
			m_nResMonth+=12;
			m_nResYear-=1;
		}
	}

	public void calcualteDay(int startDay)
	{
		if(m_nDay>=startDay)
		{
			m_nResDay=m_nDay-startDay;
		}
		else
		{
			// Borrows a fixed 30-day month whatever the month's length: day 5 against day 20 gives
			// 15.
			m_nResDay=m_nDay-startDay;
			m_nResDay+=30;
			// When no month is left, the borrow wraps to 11 months and takes a year.
			if(m_nResMonth==0)
			{
				m_nResMonth=11;
				m_nResYear-=1;
			}
			else
			{
				m_nResMonth-=1;
			}
		}
	}

	 public int getResult()
	 {
		
		 return m_nResYear;
	 }

	 private void updateDate(TextView txtbox) 
	    {
			  txtbox.setText(new StringBuilder().append(m_nDay).append("-").append(m_nMonth+1).append("-").append(m_nYear));		    
	    }

	  public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.form, menu);
			return true;
		}

		/**
		 * Home and cancel clear m_bfromSave so that confirming does not delete the saved job. Only
		 * save reports the item as handled.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) { 
			case android.R.id.home:
				m_bfromSave=false;
			showAlert("Message", getString(R.string.alert_emsg333),getString(R.string.common_yes),getString(R.string.common_no) );
			break;
			case R.id.action_cancel:

				m_bfromSave=false;
				showAlert("Message", getString(R.string.alert_emsg333),getString(R.string.common_yes),getString(R.string.common_no) );

				break;
			case R.id.action_save:
				showAlert("Message", getString(R.string.alert_emsg35),getString(R.string.common_save),getString(R.string.btn_discard) );

                return true;
			} 
			return false; 
		}

	   /**
	    * Upload needs online mode and a network. Sources 1 and 4 are validated field by field, all
	    * others by file checksums.
	    */
	   public void showCheckAlert(String Title,String strMsg,final String strPositive,final String strNegative)
		  {
				AlertDialog.Builder build=new AlertDialog.Builder(CustomerForm.this);
				build.setMessage(strMsg);
				build.setTitle(Title);
		        build.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(strPositive.equalsIgnoreCase(getString(R.string.common_upload)))
						{
                         if(!m_bOffline)
			             {
                         if (NetWorkStatus.getNetWorkStatus()) {						
						  
	                        	if(m_nFrom==1|| m_nFrom==4)
	                        	{
	                        		if (ValidateInput()) {
										m_bfromSave = false;
									}

	                        	}
	                        	else
	                        	{
								   boolean bcorrupted=checkCorrupted();
								 if(!bcorrupted)
								 {
									 m_bfromSave = false;
								 }
								 else
								 {
									 showMsgAlert(getString(R.string.toast_filecorrupted));
								 }

								}

								} else {
									m_alert.showToast("Network Failure");

								}
			             }
                         else
                         {
                        	 m_alert.showToast(getString(R.string.toast_offlineupload));
                         }
					    } 
					else if(strPositive.equalsIgnoreCase(getString(R.string.common_save)))
					 {
						 saveDraft(false);
					 }
						}
					
				});
				
		        build.setNegativeButton(strNegative, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						    // Every button closes the dialog. This only adds an explicit cancel
						    // for the btn_cancel label.
						    if(strNegative.equalsIgnoreCase(getString(R.string.btn_cancel)))
						    dialog.cancel();
					
					}
				});
		        AlertDialog dialog=build.create();
		        build.show();	
		}

	   public boolean checkCorrupted()
	   {
		   boolean bCorrupted=false;
		   Cursor cursor = null;
	        cursor.moveToFirst();
	        ChecksumMD5 ObjCalculateChecksum = new ChecksumMD5();
	        while (!cursor.isAfterLast()) 
	        {
	        	
					String strPath = cursor.getString(0);
					String strChecksum = cursor.getString(1);
					File file = new File(strPath);
					// A path stored as the literal text "null" means no file and is skipped.
					if (!strPath.equals("null")) 
					{
	                if (!file.exists()) 
					{
						bCorrupted = true;
						break;

					}
					else if(!ObjCalculateChecksum.Filechecksum(file).equalsIgnoreCase(strChecksum))
					{
						bCorrupted = true;
						break;

					}

					}
					
					cursor.moveToNext();
	        }
	        
	        cursor.close();

	        if(!bCorrupted)
			  {
			          cursor.moveToFirst();

			          while (!cursor.isAfterLast()) {
					 
					  String strImagePath = cursor.getString(1);
					  String strImgChecksum = cursor.getString(2);
					  File file = new File(strImagePath);
				   if (!strImagePath.equals("null")) {
	              if (!file.exists()) {
					  bCorrupted = true;
					  break;

				   } else if (!ObjCalculateChecksum.Filechecksum(file).equalsIgnoreCase(strImgChecksum)) {
					   bCorrupted = true;
					   break;

			 	                }

				           }
				      cursor.moveToNext();
			                }
	    	              cursor.close();
				              }
	                                    return bCorrupted;
	   }

		/**
		 * Names are matched against existing image keys ignoring case. A blank or whitespace-only
		 * name is rejected.
		 */
		public void addImageField(AutoCompleteTextView autoview, List<String> autolist, Spinner spinnerImageType) {
					
    	String strName1=autoview.getText().toString();
		String strValue;
		if(!strName1.trim().equals(""))
		{
		boolean bsuccess=false;	
					
					Enumeration<String> enm=m_htFormImages.keys();
	        		int nsize=m_htFormImages.size();
	        		for(int x=0;x<nsize;x++)
	        		{
	        			String strname=enm.nextElement();
	        			if(strname.equalsIgnoreCase(strName1))
	        			{
	        				bsuccess=true;
	        				// Ends the loop at the first match.
	        				x=nsize;
	        			}
	         Log.i("m_htImages names",strname);
	        		}
	        		if(!bsuccess)
	        		{

                        strValue = "";
						SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = app_preferences.edit();
						// Records the field name in the default preferences with value 1.
						editor.putInt(strName1, 1);
						editor.commit();
						m_TableRow = new TableRow(getApplicationContext());
						m_TableRow1 = new TableRow(getApplicationContext());
						createImageView(strName1, strValue);
						m_TableLayout1.addView(m_TableRow);
						m_TableLayout1.addView(m_TableRow1);
	        		
	         if(!autolist.contains(strName1))	
	         {
	        	 // New names not in autolist build up as a "|"-separated list.
	        	 m_NewAddImgNames=m_NewAddImgNames+strName1+"|";
	         }
					}
	        		else
	        		{
					    m_alert.showToast(getString(R.string.toast_fieldexist));	
	        		}
			
		}
		else
		{
		      m_alert.showToast(getString(R.string.toast_fieldempty));	
		}
	}

		/**
		 * 66 is KEYCODE_ENTER and 4 is KEYCODE_BACK. Returning true for back keeps the default
		 * handling from closing the screen before the save/discard choice.
		 */
		public boolean onKeyUp(int nkeycode, KeyEvent event) {

			boolean bvalue=true;
			if(nkeycode == 66 && this.m_viewLov instanceof AutoCompleteTextView)
			{
				try
				{
					// focusSearch can return null when nothing lies below. The resulting exception
					// is caught and reported.
					View v = m_viewLov.focusSearch(View.FOCUS_DOWN);
					v.requestFocus();

				}
				catch(Exception e)
				{ e.printStackTrace();
					CaughtException(e);
				}

			}
			else if(nkeycode == 4)
			{
				if(nkeycode == 4)
				{
					showAlert("Message", getString(R.string.alert_emsg35),getString(R.string.common_save),getString(R.string.btn_discard) );


				}

			}
			else
			{
				bvalue=super.onKeyUp(nkeycode, event);
			}

			return bvalue;
		}

        public void exitAlert(String msg,String positive,String negative)
        {

            AlertDialog.Builder build=new AlertDialog.Builder(CustomerForm.this);
            build.setMessage(msg);
            build.setCancelable(true);

            build.setPositiveButton(positive, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    CustomerForm.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            build.setNegativeButton(negative, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            AlertDialog dialog=build.create();
            build.show();
        }

		/**
		 * The dialog cannot be cancelled by back or by an outside touch. Only the icon and the two
		 * buttons close it.
		 */
		public void showAlert(String Title,final String strMsg,final String strPositive,final String strNegative)
		{

			final Dialog dialog = new Dialog(m_applicationContext);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) m_applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.offline_login, null, false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(view);

			TextView txt_title = (TextView) dialog
					.findViewById(R.id.error_title);
			txt_title.setText(Title);
			txt_title.setTypeface(m_TypeaFace_Bold);

			ImageView imgicon = (ImageView) dialog.findViewById(R.id.icon);
			imgicon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			TextView txt_msg = (TextView) dialog.findViewById(R.id.error_msg);

			txt_msg.setText(strMsg);
			txt_msg.setTypeface(m_TypeaFace_Light);
			txt_msg.setTextColor(m_applicationContext.getResources().getColor(
					R.color.red));
			RippleView btn_ok = (RippleView) dialog.findViewById(R.id.btn_ok);
			btn_ok.setTypeface(m_TypeaFace_Light);
			btn_ok.setText(strPositive);

			btn_ok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					if(strPositive.equalsIgnoreCase(getString(R.string.common_yes)))
					{

						if(m_bfromSave)
						{
							// The saved draft file goes first, and the service is notified only
							// while a network is available. A failed send is reported and the
							// screen still closes.
							deleteCompleteJob();

							if (NetWorkStatus.getNetWorkStatus()) {
								Messenger service_msgener = ServiceHandler.getHandler();
								Message msg = Message.obtain(
										null, 3);
								try {
									service_msgener.send(msg);
								} catch (Exception e) {
									e.printStackTrace();
									CaughtException(e);
								}
							}

						}
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


					}
					else if(strPositive.equalsIgnoreCase(getString(R.string.common_save)))
					{
						// EnterNextTab runs before saveDraft(true).
						EnterNextTab();
						saveDraft(true);

					}



				}
			});

			RippleView btn_Cancel = (RippleView) dialog.findViewById(R.id.btn_cancel);
			btn_Cancel.setTypeface(m_TypeaFace_Light);
			btn_Cancel.setText(strNegative);

			btn_Cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					if (strNegative.equalsIgnoreCase(getString(R.string.common_no))) {
						// "No" deletes the draft only after a save and keeps the screen open.
						if (m_bfromSave)
							deleteCompleteJob();


					} else if (strNegative.equalsIgnoreCase(getString(R.string.btn_discard))) {
						try {
							// The unlock runs on its own thread and may outlive this screen. A
							// failure to start it is reported, and the discard still goes ahead.
							new UnlockJob().execute();
						}
						catch(Exception e)
						{
							CaughtException(e);
						}


						discardImages();
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


					} else if (strNegative.equalsIgnoreCase(getString(R.string.common_save))) {
						saveDraft(false);
					}

				}
			});
			dialog.show();
		}

		/**
		 * Removes Data.xml from KYC_Onboard/incomplete on external storage. A missing file is a
		 * no-op, and errors are reported, not thrown.
		 */
		private void deleteCompleteJob(){
			try
			{
				File baseDir = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/incomplete/");
				File incompleteFile = new File(baseDir,"Data.xml");
				if(incompleteFile.exists()) {
					incompleteFile.delete();
				}
			}catch(Exception e){
				CaughtException(e);
			}
		}

	/*
	 * Removes the saved incomplete job data and the images captured for the
	 * current instance
	 */
	private void deleteIncompleteJob() {
		try {
			File incompleteFile = new File(new File(
					Environment.getExternalStorageDirectory(),
					"KYC_Onboard/incomplete/"), "Data.xml");
			if (incompleteFile.exists()) {
				incompleteFile.delete();
			}
			File incompleteDir = new File(
					Environment.getExternalStorageDirectory(),
					"KYC_Onboard/images/" + m_strInstanceId);
			if (incompleteDir.exists() && incompleteDir.isDirectory()) {
				for (File child : incompleteDir.listFiles()) {
					child.delete();
				}
			}
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					"CustomerForm", "deleteIncompleteJob",
					"Incomplete job files deleted");
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete fails on a non-empty
	 * directory.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Always returns 0 whatever number is passed.
	 */
	public int getChildConnCount(String strSimnumber) {
		return 0;
	}

	/**
	 * Releases the licenses, saves the added image names, and unregisters the receivers. It then
	 * closes the biometric device for the configured type and empties the form state.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			LicensingManager.getInstance().release(Arrays.asList(LICENSES));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("ImagesNames", m_NewAddImgNames);
		editor.commit();
		unbindDrawables(m_ScrollView);
		if (m_ReceverSent != null) {
			unregisterReceiver(m_ReceverSent);
			// Nulled so that a second pass does not unregister the same receiver again.
			m_ReceverSent = null;
		}
		if (m_ReceverDeliver != null) {
			unregisterReceiver(m_ReceverDeliver);
			m_ReceverDeliver = null;
		}

		String strdevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");
		try {
			if (strdevice.equalsIgnoreCase("BCX")) {
				closeDevice();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strdevice.equalsIgnoreCase("Bio-Rugged TCS2")) {
			// A non-zero handle means the device is open.
			if (m_hDevice != 0) {
				CLOSE_DEVICE();
			}
		}
		m_hmForm.clear();
		m_htImages.clear();
		m_strLstNewImages.clear();
		m_hshValues.clear();
		m_lstLovstest.clear();
		m_lstErrorFields.clear();
		m_hshImageSize.clear();
		m_ValidationMap.clear();
		m_task = null;
		mAsyncTaskManager = null;

		if (mGP != null) {
			mGP.closeConn();
		}

		System.gc();
		return;
	}

	/**
	 * Recursively detaches background drawables and then empties each ViewGroup, so drawables keep
	 * no reference to their views.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			try {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					// Children are visited before removeAllViews, which would otherwise leave
					// nothing to walk.
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			} catch (Exception ex) {
				Log.i("ERROR", ex.toString());
				ex.printStackTrace();
				CaughtException(ex);
			}

		}
		return;
	}

	/**
	 * Always writes the same file name, so each call replaces the previous image. PNG is lossless,
	 * so the quality argument has no effect.
	 */
	private static void saveBitmap(Bitmap bitmap) throws IOException {
		String file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/QRImagesFolder";
		File dir = new File(file_path);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, "QrImage.png");
		FileOutputStream fOut = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
		fOut.flush();
		fOut.close();
	}

	private void OpenPDf(String strPdf) {
		File file = m_hshPdfPaths.get(strPdf);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		startActivity(intent);
	}

	/**
	 * nMonth is 1-based: month 3 gives "Mar", so day 5 becomes "5/Mar/<year>". The day is not
	 * zero-padded. A month outside 1..12 leaves the name null, and "null" appears in the string.
	 */
	public String GetDate(int nDay, int nMonth, int nYear) {
		String strVale;
		String strmonthName = null;
		switch (nMonth - 1) {
		case 0:
			strmonthName = "Jan";
			break;
		case 1:
			strmonthName = "Feb";
			break;
		case 2:
			strmonthName = "Mar";
			break;
		case 3:
			strmonthName = "Apr";
			break;
		case 4:
			strmonthName = "May";
			break;
		case 5:
			strmonthName = "Jun";
			break;
		case 6:
			strmonthName = "Jul";
			break;
		case 7:
			strmonthName = "Aug";
			break;
		case 8:
			strmonthName = "Sep";
			break;
		case 9:
			strmonthName = "Oct";
			break;
		case 10:
			strmonthName = "Nov";
			break;
		case 11:
			strmonthName = "Dec";
			break;
		}
		strVale = nDay + "/" + strmonthName + "/" + nYear;
		System.out.println(strVale);
		return strVale;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// The language is applied before the superclass resumes the activity.
		langSwitch();
		super.onResume();
	}

	/**
	 * Moves focus and the soft keyboard to the error field with the smallest ID. With no errors
	 * the ID used is 0. AutoCompleteTextView and EditText are both TextView subclasses, so the
	 * narrower checks come first; every branch does the same thing.
	 */
	public void setCursor_ToErrorField() {
		try {
			int nLeastNumber = 0;
			int nsize = m_lstErrorFields.size();
			if (nsize > 0) {
				nLeastNumber = m_lstErrorFields.get(0).intValue();
			}
			for (int i = 0; i < nsize; i++) {
				if (nLeastNumber > m_lstErrorFields.get(i)
						.intValue()) {
					nLeastNumber = m_lstErrorFields.get(i)
							.intValue();
				}
			}
			Object obj = m_hmFomIDs.get(Integer.valueOf(nLeastNumber));
			View item = null;
			item = (View) obj;

			if ((item instanceof AutoCompleteTextView)) {
				AutoCompleteTextView field = (AutoCompleteTextView) item;
				field.requestFocus();
				// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.showSoftInput(field, 0);
			} else if ((item instanceof EditText)) {
				EditText field = (EditText) item;
				field.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

				imm.showSoftInput(field, 0);
			} else if ((item instanceof TextView)) {
				TextView field = (TextView) item;
				field.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.showSoftInput(field, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
	}

	/**
	 * Builds a digit string from a random 0..9999 (1 to 4 digits) followed by a timestamp of
	 * unpadded seconds then minutes, hour, day, month and four-digit year, which is 13 or 14
	 * characters, so the joined value is 14 to 18 characters long. If it is shorter than
	 * nMinLength, random digits make up the gap (16 characters with a minimum of 20 gets 4 more).
	 * If it is longer than nMaxLength, it is cut to nMaxLength.
	 */
	public String GenerateRandomNumber(int nMinLength, int nMaxLength) {
		String str_TimeStamp;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("smmhhddMMyyyy", Locale.ENGLISH);
		str_TimeStamp = s.format(c.getTime());
		Random random = new Random(); // to generate random number
		int pickedNumber = random.nextInt(10000);
		String strDummySimNumber = String.valueOf(pickedNumber)
				+ str_TimeStamp;
		int nlength = strDummySimNumber.length();
		if (nlength < nMinLength) {
			int nActualLength = nMinLength - nlength;
			int nTemp = getRandomNumber(nActualLength);
			strDummySimNumber = strDummySimNumber + String.valueOf(nTemp);
		} else if (nlength > nMaxLength) {
			strDummySimNumber = strDummySimNumber.substring(0, nMaxLength);
		}
		return strDummySimNumber;
	}

	/**
	 * Same as GenerateRandomNumber except that an over-long value is cut to nMinLength characters,
	 * so it comes back at the minimum length.
	 */
	public String GenerateRandomNumber_CAfno(int nMinLength, int nMaxLength) {
		String str_TimeStamp;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("smmhhddMMyyyy", Locale.ENGLISH);
		str_TimeStamp = s.format(c.getTime());
		Random random = new Random(); // to generate random number
		int pickedNumber = random.nextInt(10000);
		String strDummySimNumber = String.valueOf(pickedNumber)
				+ str_TimeStamp;
		int nlength = strDummySimNumber.length();
		if (nlength < nMinLength) {
			int nActualLength = nMinLength - nlength;
			int nTemp = getRandomNumber(nActualLength);
			strDummySimNumber = strDummySimNumber + String.valueOf(nTemp);
		} else if (nlength > nMaxLength) {
			strDummySimNumber = strDummySimNumber.substring(0, nMinLength);
		}
		return strDummySimNumber;
	}

	/**
	 * Returns a number with exactly the given count of decimal digits. The bound is 10^digits, and
	 * draws repeat until one has no leading zero, so 3 digits accepts 100..999 out of 0..999. With
	 * 1 digit every draw from 0..9 is accepted at once.
	 */
	private static int getRandomNumber(int digits) {
		boolean loop = true;
		Random random = new Random();

		int randomNumber = 0;
		int randomlength = 10;
		for (int i = 1; i < digits; i++) {
			randomlength = 10 * randomlength;
		}
		while (loop) {
			randomNumber = random.nextInt(randomlength);
			if ((Integer.toString(randomNumber).length() == digits)
					&& (!Integer.toString(randomNumber).startsWith("-"))) {
				loop = false;
			}
		}
		return randomNumber;
	}

	/**
	 * Returns false, and shows the mandatory-fields message, when errors remain after validation.
	 * Fields are rechecked only if errors were already recorded.
	 */
	private boolean EnterNextTab() {
		boolean breturn = true;
		if (m_ValidationMap.containsValue(m_viewLov)) {
			// Fires the focus-lost handler by hand, so the pending list-of-values field is
			// validated before moving on.
			focusListenerInstance.onFocusChange(m_viewLov, false);
		}
		// Clearing focus triggers the focus-lost handling of the field being edited.
		View View1 = getCurrentFocus();
		if (View1 != null) {
			View1.clearFocus();
		}

		if (m_lstErrorFields.size() > 0) {
			MandatoryFieldsChecking();
			if (m_lstErrorFields.size() > 0) {
				ReferencNODialog(getString(R.string.txt_Msg), getString(R.string.toast_manditory));
				breturn = false;
			}

		}
		return breturn;
	}

	/*
	 * This function takes the title and message as an argument for the alert
	 * and shows the alert for error conditions
	 */
	public void errorAlert(String Title, String msg) {
		Log.i("Tag", "Inside edit Alert");
		android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(
				CustomerForm.this);
		build.setTitle(Title);
		build.setIcon(R.drawable.alert_error);
		build.setInverseBackgroundForced(true);
		build.setMessage(msg);
		// OK closes the activity with RESULT_OK, so every error shown here ends the form.
		build.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(Activity.RESULT_OK);
						CustomerForm.this.finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});
		build.create();
		build.show();
	}

	/**
	 * The dialog cannot be dismissed without a button. Each button acts only when its label equals
	 * the common yes or no string.
	 */
	public void showFaceDetectionAlert(String strMsg,
			final String strPositive, final String strNegative) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(R.string.txt_Msg);
		build.setCancelable(false);
		build.setPositiveButton(strPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (strPositive
								.equalsIgnoreCase(getString(R.string.common_yes))) {
							// Records that the face photo was accepted.
							m_nface = 1;
							delFromGallery();
							dialog.cancel();
						}
					}
				});

		build.setNegativeButton(strNegative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (strNegative.equalsIgnoreCase(getString(R.string.common_no))) {
							dialog.cancel();
							// Discards the captured photo, restores the placeholder image, and
							// marks this image field as mandatory again.
							File imagefile = new File(
									m_outFile.getAbsolutePath());
							if (imagefile.exists()) {
								imagefile.delete();
							}
							m_objImageView.setImageResource(R.drawable.new_photo);
							if (!m_lstMandatoryImages.contains(m_strImageField)) {
								m_lstMandatoryImages.add(m_strImageField);
							}
						}
					}
				});
		build.create();
		build.show();
	}

	/*
	 * This function takes the title and message as an argument for the alert
	 * and has a positive (save draft) and a negative (discard) button
	 */
	public void showOfflineSaveAlert(String Title, String strMsg,
			final String strPositive, final String strNegative) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(Title);
		build.setCancelable(true);
		build.setPositiveButton(strPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saves the form as a draft and leaves the activity open.
						saveDraft(false);
						dialog.cancel();
					}
				});

		build.setNegativeButton(strNegative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Discards the captured images and closes the form without saving.
						discardImages();
						dialog.cancel();
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});
		build.create();
		build.show();
	}

	public void showMsgAlert(String strMsg) {

		Dialog dialog = new Dialog(m_applicationContext,
				R.style.LightThemeSelector);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater lf = (LayoutInflater) m_applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lf.inflate(R.layout.error_alert, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperant)));
		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText("");
		text.setTypeface(m_TypeaFace_Light);
		ImageView error_icon = (ImageView) dialog.findViewById(R.id.icon);
		error_icon.setBackgroundResource(R.drawable.success);
		TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(strMsg);
		text_msg.setTypeface(m_TypeaFace_Light);
		text_msg.setTextColor(m_applicationContext.getResources().getColor(
				R.color.green));

		RippleView dialogButton = (RippleView) dialog.findViewById(R.id.btn_ok);
		dialogButton.setTypeface(m_TypeaFace_Light);

		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callers that started the form with m_nFrom 2 or 3 receive result code 1. Other
				// callers get no result set here.
				if (m_nFrom == 2 || m_nFrom == 3) {
					setResult(1);
				}
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		dialog.show();
	}

	/*
	 * Asks for confirmation and then removes the image view, its label row,
	 * its image files and its form entries
	 */
	public void showDeleteAlert(String strpositive, String strNegative,
			final View v, final String strViewTag) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(getString(R.string.alert_delete));
		build.setCancelable(true);
		build.setTitle(getString(R.string.menu_delete));
		build.setIcon(R.drawable.alert_info);
		build.setPositiveButton(strpositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The layout is expected to place the image's container directly after a
						// TableRow whose first child is the label. That row is removed only when
						// the label, with its "*" mandatory mark and whitespace removed, equals
						// the tag.
						ViewGroup parent = (ViewGroup) v.getParent();
						ViewGroup parent1 = (ViewGroup) parent.getParent();
						// When the container is the first child this index is -1, getChildAt
						// returns null, and no label row is removed.
						int nIndexparent = parent1.indexOfChild(parent) - 1;
						View v2 = parent1.getChildAt(nIndexparent);
						if (v2 instanceof TableRow) {
							TableRow row = (TableRow) v2;
							View v1 = row.getChildAt(0);

							if (v1 instanceof TextView) {
								TextView textv1 = (TextView) v1;
								String strviewName = textv1.getText()
										.toString().replace("*", "").trim();
								if (strViewTag.equals(strviewName)) {
									parent1.removeView(row);
								}
							}

						}
						parent1.removeView(parent);

						if (m_htImages.containsKey(strViewTag)) {
							String strFilePath = m_htImages.get(strViewTag);
							File fileOldFile = new File(strFilePath);
							// Both the image and its working copy are deleted. For example,
							// "dir/photo.jpeg" also removes "dir/photo_temp.jpeg".
							strFilePath = strFilePath.replace(".jpeg",
									"_temp.jpeg");
							File fileNewFile = new File(strFilePath);

							try {
								if (fileNewFile.exists()) {
									fileNewFile.delete();
								}
								if (fileOldFile.exists()) {
									fileOldFile.delete();
								}
							} catch (Exception e) {
								Log.e("ERROR", e.toString());
								e.printStackTrace();
								CaughtException(e);
							}
							// Stripping "_temp.jpeg" from the temp path leaves the path with no
							// extension, "dir/photo" in the example above, which is the form
							// matched against m_strLstNewImages.
							String strImagePath = fileNewFile.getAbsolutePath()
									.replace("_temp.jpeg", "");
							if (m_strLstNewImages.contains(strImagePath)) {
								m_strLstNewImages.remove(strImagePath);
							}
							m_htImages.remove(strViewTag);
						}
						m_lstMandatoryImages.remove(strViewTag);

						if (m_hmForm.containsKey(strViewTag)) {
							m_hmForm.remove(strViewTag);
						}

						if (m_htFormImages.containsKey(strViewTag)) {
							m_htFormImages.remove(strViewTag);
						}
					}
				});
		build.setNegativeButton(strNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		build.create();
		build.show();
	}

	/*
	 * Removes the image view, its label row, its image files and its form
	 * entries without asking
	 */
	public void DeleteImage(final View v, final String strViewTag) {
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			ViewGroup parent1 = (ViewGroup) parent.getParent();
			// An index of -1 (container is first child) yields null, so no label row is removed.
			int nIndexparent = parent1.indexOfChild(parent) - 1;
			View v2 = parent1.getChildAt(nIndexparent);
			if (v2 instanceof TableRow) {
				TableRow row = (TableRow) v2;
				View v1 = row.getChildAt(0);

				if (v1 instanceof TextView) {
					TextView textv1 = (TextView) v1;
					String strviewName = textv1.getText().toString()
							.replace("*", "").trim();
					if (strViewTag.equals(strviewName)) {
						parent1.removeView(row);
					}
				}

			}
			parent1.removeView(parent);

			if (m_htImages.containsKey(strViewTag)) {
				String strFilePath = m_htImages.get(strViewTag);
				File fileOldFile = new File(strFilePath);
				strFilePath = strFilePath.replace(".jpeg", "_temp.jpeg");
				File fileNewFile = new File(strFilePath);

				try {
					if (fileNewFile.exists()) {
						fileNewFile.delete();
					}
					if (fileOldFile.exists()) {
						fileOldFile.delete();
					}
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				String strImagePath = fileNewFile.getAbsolutePath().replace(
						"_temp.jpeg", "");
				if (m_strLstNewImages.contains(strImagePath)) {
					m_strLstNewImages.remove(strImagePath);
				}
				m_htImages.remove(strViewTag);
			}
			m_lstMandatoryImages.remove(strViewTag);

			if (m_hmForm.containsKey(strViewTag)) {
				m_hmForm.remove(strViewTag);
			}

			if (m_htFormImages.containsKey(strViewTag)) {
				m_htFormImages.remove(strViewTag);
			}
		}
	}

	/**
	 * The new dialog replaces the shared static prgDialog, so only the latest one can be dismissed
	 * through it. The user cannot cancel it.
	 */
	public static void ProgressDialog(Context context, String msg) {
		prgDialog = new ProgressDialog(context);
		// Set Progress Dialog Text
		prgDialog.setMessage(msg);
		prgDialog.setIndeterminate(true);
		prgDialog.setCancelable(false);
		// Display Progress Dialog
		prgDialog.show();
	}

	/* Alert dialog to exit from application */

	public void dlgExit() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Impressive Demo Application");
		alertDialogBuilder.setMessage("Do you want to exit from Impressive Demo application");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								System.gc();
								finish();
							}
						});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * setProgressNumberFormat and setProgressPercentFormat need API 11.
	 */
	@SuppressLint("NewApi")
	private void Horigontalprogress(Context context, String msg) {

		dlgpd = new ProgressDialog(context);
		dlgpd.setMessage(msg);
		// Not cancelable, so only code can dismiss the dialog, through the static dlgpd.
		dlgpd.setCancelable(false);
		dlgpd.setIndeterminate(true);
		// Null formats hide the number and percent text, leaving only the bar and the message.
		dlgpd.setProgressNumberFormat(null);
		dlgpd.setProgressPercentFormat(null);

		dlgpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgpd.show();
	}

	public void printReceipt() {


	}

	/**
	 * Strings containing "/" are parsed as dd/MM/yyyy, all others as yyyy-MM-dd. One year is taken
	 * off until the birthday has been reached this year: born 2000-08-15 and checked on 2024-08-14
	 * gives 24 - 1 = 23. A parse failure is logged and returns 0.
	 */
	public int CalculateAge(String strActualDate)
	{

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); 
		if (strActualDate.contains("/"))
			sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

		int diffYear = 0;

		try {
			Calendar now = Calendar.getInstance();
			Date actualDate = sdf.parse(strActualDate);
			java.util.Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(actualDate);
			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(now.getTime());

			int CurretMonth = endCalendar.get(Calendar.MONTH) + 1;
			int ActualMonth = startCalendar.get(Calendar.MONTH) + 1;
			int CurrentDay = endCalendar.get(Calendar.DAY_OF_MONTH);
			int ActualDay = startCalendar.get(Calendar.DAY_OF_MONTH);
			diffYear = endCalendar.get(Calendar.YEAR)
					- startCalendar.get(Calendar.YEAR);

			if (CurretMonth < ActualMonth) {
				diffYear = diffYear - 1;
			} else {
				if (CurretMonth == ActualMonth) {
					if (ActualDay > CurrentDay) {
						diffYear = diffYear - 1;

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return diffYear;
	}

	/**
	 * Copies every local address field into the matching permanent field, then hides the permanent
	 * fields and their headers.
	 */
	public void differentAddress() {
		setValue("perm_addr_hno", getValue("loc_addr_hno"));
		setValue("perm_addr_street", getValue("loc_addr_street"));
		setValue("perm_addr_locality", getValue("loc_addr_locality"));
		setValue("perm_addr_city", getValue("loc_addr_city"));
		setValue("perm_addr_state", getValue("loc_addr_state"));
		setValue("perm_addr_pin", getValue("loc_addr_pin"));

		hideView("perm_addr_hno-perm_addr_street-perm_addr_locality-perm_addr_city-perm_addr_state-perm_addr_pin");

		HidePreviousHeaders("perm_addr_hno-perm_addr_street-perm_addr_locality-perm_addr_city-perm_addr_state-perm_addr_pin");
	}

	public void SameAddress() {
		showAddress_ViewItemsonSelection("perm_addr_hno-perm_addr_street-perm_addr_locality-perm_addr_city-perm_addr_state-perm_addr_pin");
	}

	// shows the date picker dialog for the tagged date field
	/**
	 * Opens a spinner date picker for m_Datebox, starting from its current text. On OK the date is
	 * checked by tag and written back in that tag's format.
	 */
	void showDatePicker(String strTag) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		String strValue = m_Datebox.getText().toString().trim();
		// Placeholder text is replaced by the stored default date so the picker can open on a real
		// date.
		if (strValue.equalsIgnoreCase("YYYY-MM-DD")
				|| strValue.equalsIgnoreCase("DD-MM-YYYY")
				|| strValue.equalsIgnoreCase("01-01-1900")) {
			strValue = Integer.toString(m_nYear) + "-"
					+ Integer.toString(m_nMonth) + "-"
					+ Integer.toString(m_nDay);
		}

		String[] strArr;

		int nDay = 0;
		int nMonth = 0;
		int nYear = 0;

		// Dashed values are read as year-month-day and slashed ones as day/month/year; a value
		// with neither separator leaves day, month and year at 0.
		if (strValue.contains("-")) {
			strArr = strValue.split("-");
			nDay = Integer.parseInt(strArr[2]);
			nMonth = Integer.parseInt(strArr[1]);
			nYear = Integer.parseInt(strArr[0]);
		} else if (strValue.contains("/")) {
			strArr = strValue.split("/");
			nDay = Integer.parseInt(strArr[0]);

			int nMonthSize = strArr[1].length();
			// A month longer than two characters is looked up by name in m_monthsList; a name not
			// in the list gives indexOf -1, so month 0.
			if (nMonthSize > 2) // case of letter month to digit
			{
				nMonth = m_monthsList.indexOf(strArr[1]) + 1;
			} else {
				nMonth = Integer.parseInt(strArr[1]);
			}
			nYear = Integer.parseInt(strArr[2]);
		}

		calMonth = nMonth - 1;
		calDay = nDay;
		calYear = nYear;

		final DatePicker datePicker = new DatePicker(this);

		// Birth and incorporation dates cannot be in the future.
		if (strTag.equalsIgnoreCase("date_of_birth")
				|| strTag.equalsIgnoreCase("year_of_incorporation")) {
			datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		} else if (strTag.equalsIgnoreCase("passport_expiry_date")) {
			datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
		}

		datePicker.init(nYear, nMonth - 1, nDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int yyear,
							int monthOfYear, int dayOfMonth) {
						calMonth = monthOfYear;
						calDay = dayOfMonth;
						calYear = yyear;
					}
				});
		// setCalendarViewShown exists only from API 11.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			datePicker.setCalendarViewShown(false);
		}
		datePicker.setSpinnersShown(true);
		builder = new AlertDialog.Builder(this)
				.setTitle("Date")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								try {

									Calendar cal = Calendar.getInstance();
									// Picker months are zero-based, so calMonth is 0 for January;
									// every displayed date adds 1, but the strings passed to the
									// SetProperDate checks below use calMonth as is, e.g. 5-0-2030
									// for 5 January 2030.
									String s = calDay + "/" + calMonth + "/"
											+ calYear;
									String s1 = cal.get(Calendar.DATE) + "/"
											+ cal.get(Calendar.MONTH) + "/"
											+ cal.get(Calendar.YEAR);

									GregorianCalendar setDt = new GregorianCalendar(
											calYear, calMonth, calDay);

									Calendar currentDt = Calendar
											.getInstance();
									String strTag = (String) m_Datebox
											.getTag();

									if (!m_hshDatePickerViews.containsKey(strTag))
										m_hshDatePickerViews.put(strTag,
												datePicker);

									String strDT;
									if (calDay < 10) {
										strDT = "0" + calDay;
									} else {

										strDT = "" + calDay;
									}
									String strMN;
									if (calMonth + 1 < 10) {
										strMN = "0" + (calMonth + 1);

									} else {
										strMN = "" + (calMonth + 1);
									}

									// Tags are compared ignoring case, so dob, DateOfBirth and
									// date_of_birth all take this branch.
									if (strTag.equalsIgnoreCase("dob")
											|| strTag.equalsIgnoreCase("DateOfBirth")
											|| strTag.equalsIgnoreCase("date_of_birth")) {

										// The date of birth is accepted only on or before today
										// minus m_nAge years; with m_nAge 18, a birth date less
										// than 18 years ago clears age and resets the box.
										currentDt.add(Calendar.YEAR, -(m_nAge));

										if (!(setDt.before(currentDt) || setDt
												.equals(currentDt))) {

											removeDialog(1);

											setValue("age", "");

											View vw = m_ScrollView
													.findViewWithTag("age");
											if (vw != null) {
												if (vw instanceof TextView) {
													((TextView) vw).setText("");
													((TextView) vw)
															.setEnabled(false);
												}

											}
											
											m_Datebox.setText("YYYY-MM-DD");
											
											m_alert.showToast(getString(R.string.toast_dateofbirth)
													+ " "
													+ m_nAge
													+ " "
													+ getString(R.string.toast_dobyears));

										} else {

											m_Datebox
													.setText(calYear + "-" + strMN
															+ "-" + strDT);
											int nage = CalculateAge(m_Datebox
													.getText().toString());
											setValue("age", String.valueOf(nage));
										
										}
									} else if (strTag
											.equalsIgnoreCase("passport_expiry_date")) {
										if (!SetProperDateforExpiry(calDay
												+ "-" + calMonth + "-"
												+ calYear)) {

											String strRequired = m_hshFieldReqired
													.get(strTag);
											// A required expiry field that still shows the
											// placeholder is added to m_lstErrorFields once.
											if (strRequired != null
													&& strRequired
															.equalsIgnoreCase("true")) {
												if (m_Datebox.getText()
														.toString()
														.equalsIgnoreCase(
																"YYYY-MM-DD")) {

													if (!m_lstErrorFields
															.contains(m_Datebox
																	.getId())) {
														m_lstErrorFields
																.add(m_Datebox
																		.getId());
													}

												}
											}
											m_alert.showToast(getString(R.string.toast_properdate));
										} else {
											m_Datebox.setError(null);
											m_Datebox
													.setText(calYear
															+ "-"
															+ strMN
															+ "-"
															+ strDT);
											if (m_lstErrorFields
													.contains(m_Datebox
															.getId())) {
												m_lstErrorFields
														.remove((Integer) m_Datebox
																.getId());
											}
										}
									}

									else if (strTag
											.equalsIgnoreCase("poi_issue_date")
											|| strTag
													.equalsIgnoreCase("poa_issue_date")) {
										if (!SetProperDate(
												calDay + "-" + calMonth + "-"
														+ calYear,
												getValue("dob"))) {
											if (m_Datebox.getText().toString()
													.equalsIgnoreCase(
															"DD-MM-YYYY")) {

												// Only a placeholder box is marked as an error; a
												// rejected date does not change a date already
												// shown.
												if (!m_lstErrorFields
														.contains(m_Datebox
																.getId())) {
													m_lstErrorFields
															.add(m_Datebox
																	.getId());
												}

											}
											m_alert.showToast(getString(R.string.toast_properdate));

										} else {
											m_Datebox.setError(null);
											if (m_lstErrorFields
													.contains(m_Datebox
															.getId())) {
												m_lstErrorFields
														.remove((Integer) m_Datebox
																.getId());
											}

											// Issue dates are shown as DD-MM-YYYY, unlike the
											// YYYY-MM-DD used for the other dates, which matches
											// the placeholder checked above.
											m_Datebox
													.setText(strDT + "-"
															+ strMN + "-"
															+ calYear);
										
											
											//code for issuance date and expiry date
											
											if(m_nCase==0 && strTag
													.equalsIgnoreCase("poi_issue_date"))
											{
												
												String strdata=getValue("poi_issue_date");
												
												if(!strdata.equalsIgnoreCase(""))
												{
													
													setValueEnabled("poa_issue_date", strdata);
													
												}
												
											}
											
											
										}
									}

									else {
										m_Datebox.setText(calYear + "-" + strMN
												+ "-" + calDay);
										m_Datebox.setError(null);
										if (m_lstErrorFields
												.contains(m_Datebox.getId())) {
											m_lstErrorFields
													.remove((Integer) m_Datebox
															.getId());
										}

									}

								} catch (Exception e) {

									String msg = e.getMessage();
									CaughtException(e);
								}
							}
						});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

		builder.setView((View) datePicker);
		alertDialog = builder.show();

	}

	/**
	 * Every kept item gets a leading comma, so "a,b,c" without "b" gives ",a,c". Matching ignores
	 * case, and input without a comma always gives "".
	 */
	public String RemoveItem(String strInput, String strItem) {
		String strReturn = "";
		if (strInput.contains(",")) {
			String[] values = strInput.split(",");
			for (String str : values) {
				if (!str.equalsIgnoreCase(strItem)) {
					strReturn += "," + str;
				}
			}

		} else {
			strReturn = "";
		}
		return strReturn;
	}

	/**
	 * Writes the full stack trace to the audit log under the current user name.
	 */
	public void CaughtException(Exception e) {

		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
				":CustomerForm - ", ":Exception", "Reason : " + stackTrace);

	}

	/**
	 * Only logs; the throwable is not passed on.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		StringWriter stackTrace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stackTrace));
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
				":CustomerForm - ", ":Exception", "Reason : " + stackTrace);

	}

	@Override
	public void onLicensingStateChanged(final LicensingStateResult state) {
		final CustomerForm form = this;
		// The callback can arrive off the UI thread, and dialogs may be touched only on the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (state.getState()) {
				case OBTAINING:

					mProgressDialog = ProgressDialog
							.show(form,
									"",
									getString(R.string.msg_obtaining_licenses));
					break;

				case OBTAINED:
					// Assumes OBTAINING came first and created mProgressDialog; otherwise it is
					// null here.
					mProgressDialog.dismiss();
					showGenericAlert(getString(R.string.msg_licenses_obtained));
					try {
						LicenseHandler.getInstance(CustomerForm.this).backUpLicenses(true);
					} catch (Exception e) {
								
						CaughtException(e);

					}

					break;

				case NOT_OBTAINED:
					mProgressDialog.dismiss();
					showGenericAlert(getString(R.string.msg_licenses_not_obtained));
					try {
						LicenseHandler.getInstance(CustomerForm.this).backUpLicenses(false);
					} catch (Exception e) {
								
						CaughtException(e);

					}

					break;

				default:
					// Any other state throws on the UI thread.
					throw new AssertionError("Unknown state: " + state.getState());
				}
			}
		});

	}

	public void showGenericAlert(String strMsg) {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(R.string.txt_Msg);
		// Not cancelable; only the OK button closes it.
		build.setCancelable(false);

		build.setNeutralButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		build.create();
		build.show();
	}

	private void openDevice() {

		// Runs off the UI thread, so every UI change goes through mHandler messages: 7 shows
		// progress, 8 dismisses it, 0 shows an error, 1 a toast, 2 an image.
		new Thread() {
			@Override
			public void run() {
				showProgressDialog(getString(R.string.loading),
						getString(R.string.preparing_device));
				int error = mScanner.powerOn();
				// A power-on failure does not stop the open attempt below.
				if (error != 0) {

					showErrorDialog(
							getString(R.string.fingerprint_device_power_on_failed),
							getFingerprintErrorString(error));
					m_bGemalto_PowerOn = false;
				}

				error = mScanner.open();
				if (error != 0) {
					m_bGemalto_PowerOn = false;

				} else {
					// A later algorithm initialisation failure sets the flag back to false, so it
					// is true only when open and initialisation both succeed.
					m_bGemalto_PowerOn = true;
					dismissProgressDialog();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_CAPTURE, ""));

				}

				error = Bione.initialize(CustomerForm.this, "/sdcard/fp.db");
				if (error != 0) {
					showErrorDialog(
							getString(R.string.algorithm_initialization_failed),
							getFingerprintErrorString(error));
					m_bGemalto_PowerOn = false;
				}
				Log.i("FingerprintDemo",
						"Fingerprint algorithm version: " + Bione.getVersion());
				// Sent again because the dismiss after open is skipped when open fails.
				dismissProgressDialog();
			}
		}.start();
	}

	private void closeDevice() {
		new Thread() {

			@Override
			public void run() {
				// Shuts down in the reverse order of openDevice: close, power off, then exit the
				// algorithm.
				if (mScanner != null) {
					mScanner.close();
					mScanner.powerOff();
					Bione.exit();
				}
			}
		}.start();
	}

	private void showProgressDialog(String title, String message) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG,
				new String[] { title, message }));
	}

	private void dismissProgressDialog() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG));
	}

	private void showErrorDialog(String operation, String errString) {
		Bundle bundle = new Bundle();
		bundle.putString("operation", operation);
		bundle.putString("errString", errString);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_ERROR,
				bundle));
	}

	private void showInfoToast(String info) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_INFO, info));
	}

	/**
	 * Maps scanner and algorithm error codes to messages; any code not listed, such as -2009,
	 * gives error_other.
	 */
	private String getFingerprintErrorString(int error) {
		int strid;
		switch (error) {
		case 0:
			strid = R.string.operation_successful;
			break;
		case -1000:
			strid = R.string.error_operation_failed;
			break;
		case -1001:
			strid = R.string.error_wrong_connection;
			break;
		case -1002:
			strid = R.string.error_device_busy;
			break;
		case -1003:
			strid = R.string.error_device_not_open;
			break;
		case -1004:
			strid = R.string.error_timeout;
			break;
		case -1005:
			strid = R.string.error_no_permission;
			break;
		case -1006:
			strid = R.string.error_wrong_parameter;
			break;
		case -1007:
			strid = R.string.error_decode;
			break;
		case -1008:
			strid = R.string.error_initialization_failed;
			break;
		case -1009:
			strid = R.string.error_unknown;
			break;
		case -1010:
			strid = R.string.error_not_support;
			break;
		case -1011:
			strid = R.string.error_not_enough_memory;
			break;
		case -1012:
			strid = R.string.error_device_not_found;
			break;
		case -1013:
			strid = R.string.error_device_reopen;
			break;
		case -2000:
			strid = R.string.error_algorithm_initialization_failed;
			break;
		case -2001:
			strid = R.string.error_invalid_feature_data;
			break;
		case -2002:
			strid = R.string.error_bad_image;
			break;
		case -2003:
			strid = R.string.error_not_match;
			break;
		case -2004:
			strid = R.string.error_low_point;
			break;
		case -2005:
			strid = R.string.error_no_finger;
			break;
		case -2006:
			strid = R.string.error_no_result;
			break;
		case -2007:
			strid = R.string.error_out_of_bound;
			break;
		case -2008:
			strid = R.string.error_database_full;
			break;
		case -2010:
			strid = R.string.error_library_missing;
			break;
		case -2011:
			strid = R.string.error_algorithm_uninitialize;
			break;
		case -2012:
			strid = R.string.error_algorithm_reinitialize;
			break;
		case -2013:
			strid = R.string.error_repeated_enroll;
			break;
		case -2014:
			strid = R.string.error_not_enrolled;
			break;
		default:
			strid = R.string.error_other;
		}
		return getString(strid);
	}

	/**
	 * Returns raw pixels, not an encoded image: getByteCount bytes, e.g. 256 x 360 at ARGB_8888 is
	 * 256 * 360 * 4 = 368640. Any failure, including a null m_fingerbitmap, is logged and returns
	 * null.
	 */
	public byte[] GetByteArray_From_Bitmap() {

		byte[] bData = null;

		try {

			int bytes = m_fingerbitmap.getByteCount();
			ByteBuffer buffer = ByteBuffer.allocate(bytes);
			m_fingerbitmap.copyPixelsToBuffer(buffer);
			bData = buffer.array();

		} catch (Exception e) {

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					m_strInstanceId,
					"Exception occurred in converting Bitmap to bytearray",
					e.toString());
			e.printStackTrace();
		}

		return bData;

	}

	private void updateFingerprintImage(FingerprintImage image) {
		Bitmap bitmap = null;

		if (image != null) {
			byte[] bmp = image.convert2Bmp();
			if (bmp != null) {
				bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
			}
		}
		// A missing or undecodable image falls back to the red icon.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bio_icon_red);
		}
		
		// calculating fp quality

		int nquality=Bione.getFingerprintQuality(image);
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
				"WSQ Quality", "" + nquality, "");
		
		// Below quality 60 the image is not sent on; only a toast with the score is shown.
		if (nquality < 60) {
			showInfoToast("Quality failed : " + String.valueOf(nquality));
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_IMAGE, bitmap));
		}

	}

    private void showFingerprintImage() {
        mTask = new FingerprintTask1();
        mTask.execute("show");
    }

    protected void OPEN_DEVICE() {
        String msg;
        // A zero handle means the open failed, and message 201 is sent only for a non-zero handle.
        m_hDevice = this.m_cLAPI.OpenDeviceEx();
        if (m_hDevice == 0) {
            msg = "Can't open device !";
        } else {
            msg = "OpenDevice() = OK";
            m_bGemalto_PowerOn = true;
            this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                    201, 0, 0, msg));
        }
        // The HAPI side gets the handle even when it is zero, so it never keeps a stale one.
        m_cHAPI.m_hDev = m_hDevice;
        this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                101, 0, 0, msg));
    }

    protected void CLOSE_DEVICE() {
        if (m_hDevice != 0) {
            this.m_cLAPI.CloseDeviceEx(m_hDevice);

        }
        // Reset on every call, so closing twice or closing an unopened reader leaves the same
        // state.
        m_hDevice = 0;
        m_cHAPI.m_hDev = m_hDevice;
    }

    protected void GET_IMAGE() {
        String msg;
        if (this.m_cLAPI.GetImage(m_hDevice, m_image) != 1) {
            msg = "Can't get image !";
        } else {
            msg = "GetImage() = OK";
        }
        this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                101, 0, 0, msg));
        // Message 200 passes 256 and 360 as arg1 and arg2 along with the shared m_image buffer,
        // whatever GetImage returned.
        this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                200, 256,
                360, m_image));
    }

    /**
     * Builds a greyscale bitmap from one byte per pixel, saves it as JPEG and WSQ under the
     * instance folder named by m_strImageField, then starts BiometricTask on the WSQ file. RGBbits
     * must hold at least IW * IH entries, for example 256 * 360 = 92160. A zero width or height
     * does nothing, and a null image gives an all-black bitmap.
     */
    private void ShowFingerBitmap(byte[] image, int IW, int IH) {
        if ((IW != 0) && (IH != 0)) {
            for (int nCount = 0; nCount < IW * IH; nCount++) {
                int v;
                if (image != null) {
                    // The mask reads the byte as 0 to 255; without it, byte -1 would become -1
                    // instead of 255.
                    v = 0xFF & image[nCount];
                } else {
                    v = 0x00;
                }
                RGBbits[nCount] = Color.rgb(v, v, v);
            }
            m_fingerbitmap = Bitmap.createBitmap(RGBbits, IW, IH,
                    Bitmap.Config.RGB_565);
            try {
                File cFileDir = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/images/" + m_strInstanceId);

                if (!cFileDir.exists()) {
                    if (!cFileDir.mkdirs()) {

                    }
                }

                File cfilesignname = new File(cFileDir, m_strImageField + ".jpeg");
                // Any file from an earlier capture is deleted first, so each capture replaces the
                // previous one.
                if (cfilesignname.exists()) {
                    cfilesignname.delete();
                }
                FileOutputStream out = new FileOutputStream(cfilesignname.getAbsolutePath());

                m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();


                if (m_fingerbitmap != null) {
                    NImage image2 = NImage.fromBitmap(m_fingerbitmap);
                    WSQInfo info = (WSQInfo) NImageFormat.getWSQ().createInfo(image2);
                    float bitrate = Float.parseFloat("8");

                    info.setBitRate(bitrate);
                    File cfilesingnwsq = new File(cFileDir, m_strImageField + ".wsq");
                    if (cfilesingnwsq.exists()) {
                        cfilesingnwsq.delete();
                    }
                    // The WSQ file goes in the same folder as the JPEG, with the bit rate of 8 set
                    // just above.
                    image2.save(cfilesingnwsq.getAbsolutePath(), info);
                    BiometricTask task = new BiometricTask();
                    task.execute(cfilesingnwsq.getAbsolutePath());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in writing, encoding or starting the task goes to CaughtException
                // and does not leave this method.
                CaughtException(e);
            }

        }
    }

    /**
     * Gives whole years between the two dates and takes one off when toDate falls before the
     * anniversary. Dates 20 years apart where fromDate is on day 20 of a month and toDate on day
     * 19 of the same month give 19; on day 20 or later they give 20.
     */
    public int getAgeDiffYears(Date fromDate, Date toDate) {

        Calendar cal1 = getCalendar(fromDate);

        Calendar cal2 = getCalendar(toDate);

        int diff = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);

        if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH))

            return diff - 1;

        else if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)

                && cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE))

            return diff - 1;

        else

            return diff;
    }

    /**
     * Uses the default time zone. Locale.ENGLISH affects only week rules, not the year, month or
     * date fields read above.
     */
    public static Calendar getCalendar(Date date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);

        cal.setTime(date);

        return cal;
    }

    // True when the text holds four equal characters in a row or four consecutive letters in either order.
    public boolean checkProofing(String strData) {
        boolean bStatus = false;
        // strData must not be null. Empty text is never flagged.
        if (!strData.isEmpty()) {
            String inputString = strData.toLowerCase(Locale.ENGLISH);
            String seqStr = "abcdefghijklmnopqrstuvwxyz";
            String seq = "zyxwvutsrqponmlkjihgfedcba";
            // Runs on the lowercased text, so "AAAA" and "aaaa" both match, and so do four equal
            // digits.
            Pattern patternRepeat = Pattern.compile("([a-zA-Z0-9])\\1\\1\\1");
            Matcher matcherRepeat = patternRepeat.matcher(inputString);
            boolean bRepeat = matcherRepeat.find();
            if (bRepeat) {
                bStatus = true;
            } else {
                try {
                    // Windows run from "abcd" to "wxyz". At i = 23, substring throws, and the
                    // empty catch ends the scan with bStatus unchanged.
                    for (int i = 0; i < seqStr.length() - 2; i++) {
                        if (inputString.indexOf(seqStr.substring(i, i + 4)) != -1) {
                            bStatus = true;
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    for (int i = 0; i < seq.length() - 2; i++) {
                        if (inputString.indexOf(seq.substring(i, i + 4)) != -1) {
                            bStatus = true;
                            break;
                        }
                    }
                } catch (Exception e) {

                }

            }

        }
        return bStatus;
    }

    private void getUserOTPByPass() {
        String strUrl;
        try {
            JSONObject injson = new JSONObject();
            injson.put("SOURCE", "Android");
            injson.put("UserId", m_appSettings.getAppSetting("UserId"));
            strUrl = m_appSettings.getAppSetting("SettingURL") + "/webresources/UserServices/SelectUserOTPByPass";
            // The first element tags the request: this class uses 26 for generate, 27 for validate
            // and 28 for the bypass lookup.
            String[] strArr = {"28", strUrl, injson.toString()};
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "SelectUserOTPByPass", "URL : " + strUrl);
            setupTask(strArr);
        } catch (Exception e) {
            CaughtException(e);
        }
    }

    private void validateOTP(String strOTP) {
        String strUrl;
        try {
            JSONObject injson = new JSONObject();
            injson.put("requestId", m_strInstanceId);
            injson.put("sessionId", m_appSettings.getAppSetting("SESSION"));

            m_strGSMNumber = getValue("gsm_number");
            injson.put("mobileNumber", m_strGSMNumber);

            // The form's gsm_number is the default target. An 11-character alternate number from
            // the dialog replaces it, so the OTP is checked against the number it was sent to.
            if (strOTPMobileNo != null && strOTPMobileNo.length() == 11) {
                injson.put("mobileNumber", strOTPMobileNo);
            }
            injson.put("otp", strOTP);

            injson.put("SOURCE", "Android");
            injson.put("UIID", "1234");
            injson.put("UserId", m_appSettings.getAppSetting("UserId"));
            strUrl = m_appSettings.getAppSetting("ValidateOTPURL") + "validate";
            String[] strArr = {"27", strUrl, injson.toString()};
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "validateOTP", "URL : " + strUrl);
            setupTask(strArr);
        } catch (Exception e) {
            CaughtException(e);
        }
    }

    private void generateOTP(String strMobileNo, String strOTPType) {
        String strUrl;
        try {
            JSONObject injson = new JSONObject();
            injson.put("requestId", m_strInstanceId);
            injson.put("sessionId", m_appSettings.getAppSetting("SessionKey"));
            injson.put("mobileNumber", strMobileNo);
            injson.put("emailId", getValue("email_id"));
            // Callers pass "send" or "resend".
            injson.put("OTP_TYPE", strOTPType);

            injson.put("SOURCE", "Android");
            injson.put("UIID", "1234");
            injson.put("UserId", m_appSettings.getAppSetting("UserId"));
            strUrl = m_appSettings.getAppSetting("ValidateOTPURL") + "generate";

            String[] strArr = {"26", strUrl, injson.toString()};
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "generateOTP", "URL : " + strUrl);
            setupTask(strArr);
        } catch (Exception e) {
            CaughtException(e);
        }
    }

    public void OTPAlert() {
        if (mEtGsmNumber != null) {
            inputManager.hideSoftInputFromWindow(mEtGsmNumber.getWindowToken(), 0);
        }
        // A dialog that is already showing keeps its stage and nTimerCount. Only a new countdown
        // starts.
        if (otpDialog != null && otpDialog.isShowing()) {
            startTimerTask();
            return;
        }

        String strTime = m_appSettings.getAppSetting("SessionExpiryTime");
        if (!strTime.isEmpty()) {
            // A non-numeric setting throws NumberFormatException here, and this method does not
            // catch it.
            nSeconds = Integer.parseInt(strTime);
        } else {
            nSeconds = 60;
        }

        // Counts countdown expiries for this dialog. onFinish switches stages at 2 and 4.
        nTimerCount = 0;

        otpDialog = new Dialog(this);
        otpDialog.setCancelable(false);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.otp_dialog, null, false);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.setContentView(convertView);
        TextView tv_tittle = (TextView) otpDialog.findViewById(R.id.error_title);
        tv_tittle.setTypeface(m_TypeaFace_Bold);


        mTvOtp_msg = (TextView) otpDialog.findViewById(R.id.otp_msg);
        mTvOtp_msg.setTypeface(m_TypeaFace_Light);

        mEtGsmNumber = (EditText) otpDialog.findViewById(R.id.et_number);
        mEtGsmNumber.setTypeface(m_TypeaFace_Light);

        // The pattern accepts empty text or a 0 followed by up to ten digits. Together with the
        // limit of 11, a full entry is 0 plus ten digits, which is the length the click handlers
        // check.
        mEtGsmNumber.setFilters(getRegExpfilter1("^([0][0-9]{0,10})?$", 11));
        inputManager.hideSoftInputFromWindow(mEtGsmNumber.getWindowToken(), 0);

        mAutoBypass = (AutoCompleteTextView) otpDialog.findViewById(R.id.auto_bypass);
        mAutoBypass.setTypeface(m_TypeaFace_Light);
        mAutoBypass.setVisibility(View.GONE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLstByPassReasons);
        mAutoBypass.setAdapter(adapter);
        // Input type 0 keeps the soft keyboard closed, so a reason can only be picked from the
        // list.
        mAutoBypass.setInputType(0);

        mAutoBypass.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAutoBypass.showDropDown();
                // Returning false lets the view go on handling the touch after the list is shown.
                return false;
            }
        });

        mAutoBypass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                strBypassReason = (String) parent.getItemAtPosition(position);
            }
        });

        et_Otp = (EditText) otpDialog.findViewById(R.id.et_otp);
        et_Otp.setTypeface(m_TypeaFace_Light);

        tv_Validate_Otp = (RippleView) otpDialog.findViewById(R.id.btn_ok);
        tv_Validate_Otp.setTypeface(m_TypeaFace_Light);

        tv_Validate_Otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's action depends on its current label, which onFinish changes:
                // validate OTP, send OTP to the alternate number, or submit the bypass.
                if (tv_Validate_Otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_validate_OTP))) {

                    if (!et_Otp.getText().toString().isEmpty()) {
                        if (NetWorkStatus.getNetWorkStatus()) {
                            validateOTP(et_Otp.getText().toString());
                        } else {
                            m_alert.showToast("Network Failure");
                        }
                    } else {
                        m_alert.showToast("Please enter OTP");
                    }

                } else if (tv_Validate_Otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_send_OTP))) {

                    if (!mEtGsmNumber.getText().toString().isEmpty() && mEtGsmNumber.getText().toString().length() == 11) {
                        tv_Validate_Otp.setEnabled(true);
                        strOTPMobileNo = mEtGsmNumber.getText().toString();
                        // The alternate number must differ from the form's GSM number before an
                        // OTP is sent to it.
                        if (!m_strGSMNumber.equalsIgnoreCase(strOTPMobileNo)) {
                            if (NetWorkStatus.getNetWorkStatus()) {
                                generateOTP(strOTPMobileNo, "send");
                            } else {
                                m_alert.showToast("Network Failure");
                            }
                        } else {
                            m_alert.showToast("Alternate mobile number doesn't match with existing GSM Number");
                        }
                    } else {
                        m_alert.showToast("Please enter valid alternate mobile number");
                    }

                } else {

                    // The bypass is checked against the field's text, not strBypassReason.
                    if (!mAutoBypass.getText().toString().isEmpty()) {
                        if (otpDialog != null) {
                            otpDialog.dismiss();
                        }
                        saveDataToDB(false);
                    } else {
                        m_alert.showToast("Please select ByPass Reason");
                    }

                }

            }
        });

        tv_resend_otp = (RippleView) otpDialog.findViewById(R.id.tv_resend_otp);
        tv_resend_otp.setTypeface(m_TypeaFace_Light);

        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the alternate-number field is hidden and no alternate number is set,
                // resend goes to the form's gsm_number. Once one is entered, it goes to that
                // number.
                if (mEtGsmNumber.getVisibility() != View.VISIBLE && strOTPMobileNo.isEmpty()) {
                    if (tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_resend_OTP))) {
                        m_strGSMNumber = getValue("gsm_number");
                        if (NetWorkStatus.getNetWorkStatus()) {
                            generateOTP(m_strGSMNumber, "resend");
                        } else {
                            m_alert.showToast("Network Failure");
                        }
                    }
                } else if (!mEtGsmNumber.getText().toString().isEmpty() && mEtGsmNumber.getText().toString().length() == 11) {
                    if (tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_resend_OTP))
                            || tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_send_OTP))) {
                        strOTPMobileNo = mEtGsmNumber.getText().toString();
                        if (!m_strGSMNumber.equalsIgnoreCase(strOTPMobileNo)) {
                            if (NetWorkStatus.getNetWorkStatus()) {
                                generateOTP(strOTPMobileNo, "resend");
                            } else {
                                m_alert.showToast("Network Failure");
                            }
                        } else {
                            m_alert.showToast("Alternate mobile number doesn't match with existing GSM Number");
                        }
                    }
                } else {
                    m_alert.showToast("Please enter valid alternate mobile number");
                }
            }
        });
        startTimerTask();
        otpDialog.show();

    }

    public void startTimerTask() {
        tv_resend_otp.setTextColor(getResources().getColor(R.color.pink));
        tv_resend_otp.setPaintFlags(0);
        // The extra 1000 ms gives a 60-second setting a 61000 ms countdown, so the display starts
        // near 01:00. Ticks show minutes and seconds, so 75 seconds shows as 01:15.
        mOTPTimer = new CountDownTimer((nSeconds * 1000) + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                tv_resend_otp.setVisibility(View.VISIBLE);
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                tv_resend_otp.setText(getResources().getString(R.string.txt_timeremaining) +
                        ": " + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
            }

            public void onFinish() {

                // Validate is disabled on every expiry. It comes back only at stage 2 or stage 4.
                nTimerCount++;
                tv_Validate_Otp.setEnabled(false);
                tv_Validate_Otp.setBackgroundResource(R.drawable.dehighlight_btn);
                tv_resend_otp.setText(getString(R.string.txt_resend_OTP));
                mTvOtp_msg.setVisibility(View.GONE);
                tv_resend_otp.setTextColor(getResources().getColor(R.color.pink));
                tv_resend_otp.setPaintFlags(0);

                // Second expiry offers an alternate number, fourth expiry offers the bypass reasons.
                if (nTimerCount == 2) {
                    mEtGsmNumber.setVisibility(View.VISIBLE);
                    et_Otp.setVisibility(View.GONE);
                    tv_resend_otp.setText(getString(R.string.txt_send_OTP));
                    tv_resend_otp.setVisibility(View.GONE);

                    tv_Validate_Otp.setText(getString(R.string.txt_send_OTP));
                    tv_Validate_Otp.setVisibility(View.VISIBLE);
                    tv_Validate_Otp.setEnabled(true);
                    tv_Validate_Otp.setBackgroundResource(R.drawable.highlight_btn);

                } else if (nTimerCount == 4) {
                    tv_resend_otp.setVisibility(View.GONE);
                    mEtGsmNumber.setVisibility(View.GONE);
                    et_Otp.setVisibility(View.GONE);
                    mAutoBypass.setVisibility(View.VISIBLE);

                    tv_Validate_Otp.setText(getString(R.string.btn_submit));
                    tv_Validate_Otp.setVisibility(View.VISIBLE);
                    tv_Validate_Otp.setEnabled(true);
                    tv_Validate_Otp.setBackgroundResource(R.drawable.highlight_btn);

                } else {
                    // On any other expiry, the resend label is underlined to show it can be
                    // tapped.
                    if (tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_resend_OTP))) {
                        tv_resend_otp.setPaintFlags(tv_resend_otp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        tv_resend_otp.setTextColor(getResources().getColor(R.color.pink));

                    }
                }
            }
        }.start();
    }

    private void startEvoluteFingerprint() {
        try {
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
                    "startEvoluteFingerprint", "called");
            if (mGP == null) {
                mGP = (BiometricsTutorialsApp) getApplicationContext();
            }
            // getDefaultAdapter returns null on a device without Bluetooth. If it is still null,
            // isEnabled throws, and the catch below hands the error to CaughtException.
            if (mBT == null) {
                mBT = BluetoothAdapter.getDefaultAdapter();
            }
            // Bluetooth off starts the enabling task. Bluetooth on but not connected starts the
            // connect task. An open connection goes straight to capture.
            if (mGP != null) {
                if (!CustomerForm.mBT.isEnabled()) {
                    this.bluetoothDeviceTask = new CustomerForm.startBluetoothDeviceTask();
                    this.bluetoothDeviceTask.execute("");

                } else {
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
                            "startEvoluteFingerprint", "Bluetooth already enabled");
                    if (!this.mGP.isConnected()) {
                        startBTConnectTask();
                    } else {
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
                                "startEvoluteFingerprint", "Device already connected");
                        startEvoluteCapture();
                    }
                }
            }

        } catch (Exception e) {
            CaughtException(e);
        }
    }

    private void startBTConnectTask()
    {
        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBTConnectTask","called...");

        try
        {
            String strBioMac  = m_appSettings.getAppSetting("BIO_MAC");
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Evolute Bio Mac "+strBioMac);

            // A null or empty BIO_MAC makes this method return silently without a dialog.
            if ( strBioMac != null && !strBioMac.equalsIgnoreCase("") )
            {

                String strEvoluteDeviceBond = m_appSettings.getAppSetting("BIO_BOND");

                // A null BIO_BOND throws here and lands in CaughtException.
                if(strEvoluteDeviceBond.equals(getString(R.string.actDiscovery_bond_nothing) ))
                {
                    ShowDialog(getString(R.string.actMain_msg_bluetooth_not_pair));
                }
                else
                {
                    // getRemoteDevice throws on a malformed address, which is also caught below.
                    mBDevice = mBT.getRemoteDevice(strBioMac);

                    if (mBDevice != null)
                    {
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Connecting to Evolute Bio device");
                        socketTask = new connSocketTask();
                        socketTask.execute(mBDevice.getAddress());
                    }
                }
            }

        } catch (Exception e) {
            CaughtException(e);
        }

    }

    private void startEvoluteCapture()
    {

        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startEvoluteCapture","called");

        try {

            // FPS talks over the static streams of BluetoothComm, so this must run only after
            // connSocketTask has reported CONN_SUCCESS.
            outputStream = BluetoothComm.mosOut;
            inputStream = BluetoothComm.misIn;

            fps  = new FPS(setupGen, outputStream, inputStream );
            Log.e("FingerprintDemo", "FPS instantiated");
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","FPS instantiated");


        } catch (Exception e) {
            // If construction fails, fps keeps its previous value (null on the first run). The
            // capture below still starts, hits a NullPointerException and reports -100.
            Log.e("FingerprintDemo", "FPS not instantiated");
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","FPS not instantiated");
            CaughtException(e);
        }

        try {

            // capture with timeout
            fpsImageCompressed = new FpsImageCompressed();
            fpsImageCompressed.execute(0);

        } catch (Exception e) {
            CaughtException(e);
        }
    }

    private class FingerprintTask1 extends AsyncTask<String, Integer, Void>
    {
        private boolean mIsDone = false;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(String... params) {
            FingerprintImage fi = null;
            byte templ[] = null;
            byte feat[] = null;
            Result res = null;
            long estTime;

            // Every break done jumps past the remaining steps to dismissProgressDialog and
            // mIsDone, so the dialog is closed and waitForDone returns on every path.
            done:
            {
                // capture finger
                if (params[0].equals("show")
                        || params[0].equals("enroll")
                        || params[0].equals("verify")
                        || params[0].equals("identify")) {
                    try {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showProgressDialog(
                                        getString(R.string.loading),
                                        getString(R.string.press_finger));
                            }
                        });
                        // Capture begins only 5000 ms after the prompt is posted to the UI thread.
                        Thread.sleep(5000);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    // prepare and finish bracket the retry loop. finish runs before the cancel and
                    // error checks, so the scanner is released on every path.
                    mScanner.prepare();
                    do {
                        long captureTime = System.currentTimeMillis();
                        res = mScanner.capture();
                        estTime = System.currentTimeMillis() - captureTime;
                    } while (res.error == -2005
                            && !this.isCancelled()); // retry on time out unless cancelled
                    mScanner.finish();

                    if (this.isCancelled())
                        break done;
                    if (res.error != 0) {
                        showErrorDialog(getString(R.string.capture_image_failed),
                                getFingerprintErrorString(res.error));
                        break done;
                    }
                    fi = (FingerprintImage) res.data;
                    // show quality score when capture image success
                    Log.i("FingerprintDemo", "Fingerprint image quality is " + Bione.getFingerprintQuality(fi));
                }

                // extract feature
                if (params[0].equals("enroll") || params[0].equals("verify") || params[0].equals("identify")) {
                    if (params[0].equals("enroll"))
                        showProgressDialog(getString(R.string.loading), getString(R.string.enrolling));
                    else if (params[0].equals("verify"))
                        showProgressDialog(getString(R.string.loading), getString(R.string.verifying));
                    else if (params[0].equals("identify"))
                        showProgressDialog(getString(R.string.loading), getString(R.string.identifying));
                    long extractTime = System.currentTimeMillis();
                    res = Bione.extractFeature(fi);
                    estTime = System.currentTimeMillis() - extractTime;
                    feat = (byte[]) res.data;
                }

                // Make Template From Feature
                if (params[0].equals("enroll")) {
                    long makeTemplTime = System.currentTimeMillis();
                    // The same feature is passed for all three samples, so the template is built
                    // from a single capture.
                    res = Bione.makeTemplate(feat, feat, feat);
                    estTime = System.currentTimeMillis() - makeTemplTime;
                    if (res.error != 0)
                    {
                        showErrorDialog(getString(R.string.enroll_failed_because_of_make_template), getFingerprintErrorString(res.error));
                        break done;
                    }
                    templ = (byte[]) res.data;
                    m_fpTemplate =(byte[]) res.data;
                    showInfoToast("data " + m_fpTemplate);

                } else if (params[0].equals("verify")) {
                    long verifyTime = System.currentTimeMillis();
                    // Compares the feature against the stored entry mId. res.data is a Boolean
                    // only when error is 0.
                    res = Bione.verify(mId, feat);
                    estTime = System.currentTimeMillis() - verifyTime;
                    if (res.error != 0) {
                        showErrorDialog(getString(R.string.verify_failed_because_of_error),
                                getFingerprintErrorString(res.error));
                        break done;
                    }
                    if ((Boolean) res.data)
                        showInfoToast(getString(R.string.fingerprint_match));
                    else
                        showInfoToast(getString(R.string.fingerprint_not_match));
                } else if (params[0].equals("identify")) {
                    long identifyTime = System.currentTimeMillis();
                    // Negative return values are error codes. Zero and above is the matched id.
                    int id = Bione.identify(feat);
                    estTime = System.currentTimeMillis() - identifyTime;
                    if (id < 0) {
                        showErrorDialog(getString(R.string.identify_failed_because_of_error),
                                getFingerprintErrorString(id));
                        break done;
                    }
                    showInfoToast(getString(R.string.identify_match) + id);
                }

                // show image
                if (params[0].equals("show")
                        || params[0].equals("enroll")
                        || params[0].equals("verify")
                        || params[0].equals("identify")) {
                    updateFingerprintImage(fi);
                }
            }

            dismissProgressDialog();
            mIsDone = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onCancelled() {
        }

        // busy-waits until doInBackground has finished
        public void waitForDone()
        {
            while (!mIsDone) {
            }
        }
    }

    public class FpsImageCompressed extends
            AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {

            Horigontalprogress(
                    context,
                    "Place your finger for capture and please wait for the response...");

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... value) {

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
                    m_strInstanceId, "FpsImagecompressed", "starting...");
            try {

                image = new byte[3500];
                iRetVal = fps.iGetFingerImageCompressed(image, new FpsConfig(
                        1, (byte) 15));

                if (iRetVal < 0) {
                    return iRetVal;
                }

                bCmpData = fps.bGetImageData();
                bufValue = fps.bGetMinutiaeData();


                String strMinutiae = HexString.bufferToHex(bufValue);

                Log.i("Minutiae", "Image Compressed Data:\n"+strMinutiae);

                bUncmpData = FpsImageAPI.bGetUncompressedRawData(bCmpData);
                bBmpData = FpsImageAPI.bConvertRaw2bmp(bUncmpData);

            } catch (NullPointerException e) {
                CaughtException(e);
                // -100 is the value onPostExecute maps to "Device not connected". Other exceptions
                // are not caught here.
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;
            }

            return iRetVal;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dlgpd.setIndeterminate(false);
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Integer res) {

            dlgpd.dismiss();
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
                    m_strInstanceId, "FpsImagecompressed", "fps res " + iRetVal);

            Log.e("FingerprintDemo", "Compressed data" + iRetVal);

            // Branches on the field iRetVal, which always equals res because doInBackground
            // returns it. Any positive value is success. A result of 0 sends no message.
            if (iRetVal == DEVICE_NOTCONNECTED) {
                handler.obtainMessage(DEVICE_NOTCONNECTED, "Device not connected").sendToTarget();
            }

            else if (iRetVal > 0) {

                Log.e("FingerprintDemo", "Compressed Success");
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
                        m_strInstanceId, "FpsImagecompressed",
                        "Capture compressed finger image success");

                // The success message goes out before the bitmap is decoded. If decoding yields
                // null, no file is written and no BiometricTask starts.
                handler.obtainMessage(1, "Capture compressed finger image success").sendToTarget();
                m_fingerbitmap = BitmapFactory.decodeByteArray(bBmpData, 0,
                        bBmpData.length);
                if (m_fingerbitmap != null)
                {
                    // To store jpeg file.
                    File Dir = new File(Environment.getExternalStorageDirectory(),
                            "KYC_Onboard/images/" + m_strInstanceId);
                    if (!Dir.exists()) {
                        if (!Dir.mkdirs()) {
                        }
                    }

                    try {
                        File file1 = new File(Dir, m_strImageField
                                + ".jpeg");

                        if (file1.exists())
                            file1.delete();

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file1.getAbsolutePath());
                            m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        CaughtException(e);
                    }

                    // Runs even if the JPEG write failed. BiometricTask is started only when the
                    // WSQ save did not throw.
                    try
                    {

                        NImage image;
                        image = NImage.fromBitmap(m_fingerbitmap);

                        WSQInfo info = (WSQInfo) NImageFormat.getWSQ().createInfo(image);

                        // The WSQ bit rate is set from this value before saving.
                        float fFingerbitRate = Float.parseFloat("8");

                        info.setBitRate(fFingerbitRate);

                        // To store WSQ-compressed finger image file.
                        File fileWsqImage = new File(Dir, m_strImageField
                                + ".wsq");
                        if (fileWsqImage.exists()) {
                            fileWsqImage.delete();
                        }

                        image.save(fileWsqImage.getAbsolutePath(),info);

                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"BiometricTask starts for",m_strImageField);

                        new BiometricTask().execute(fileWsqImage.getAbsolutePath());
                    } catch (Exception e) {
                        CaughtException(e);
                    }
                }

            } else if (iRetVal == -52) {
                // Each negative code from iGetFingerImageCompressed is mapped to its user message,
                // and all of them go out with what 1.
                handler.obtainMessage(1, "Peripheral is inactive").sendToTarget();
            } else if (iRetVal == -2) {
                handler.obtainMessage(1, "Capture finger time out").sendToTarget();
            } else if (iRetVal == -50) {
                handler.obtainMessage(1, "Illegal library").sendToTarget();
            } else if (iRetVal == -1) {
                handler.obtainMessage(1, "Captured template verification is failed,Wrong finger placed").sendToTarget();
            } else if (iRetVal == -3) {
                handler.obtainMessage(1, "Parameter error").sendToTarget();
            } else if (iRetVal == -53) {
                handler.obtainMessage(1, "Library is in demo version").sendToTarget();
            } else if (iRetVal == -53) {
                handler.obtainMessage(1,
                        "Connected  device is not license authenticated.").sendToTarget();
            } else if (iRetVal == -50) {
                handler.obtainMessage(1, "Library not valid").sendToTarget();
            }

            super.onPostExecute(res);
        }
    }

    private class connSocketTask extends  AsyncTask<String, String, Integer>
    {
        private ProgressDialog mpd = null;
        private static final int CONN_FAIL      = 1;
        private static final int CONN_SUCCESS   = 2;
        @Override
        public void onPreExecute()
        {


            mpd = new ProgressDialog(CustomerForm.this);
            mpd.setMessage(getString(R.string.actMain_msg_device_connecting));
            // Not cancelable, so the user cannot dismiss the dialog while the connection is in
            // progress. onPostExecute dismisses it.
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();
        }

        @Override
        protected Integer doInBackground(String... arg0)
        {
            Integer iRes = 0;

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","connecting...");

            Log.e("Connect", "doInBackground");

            try
            {
                if (mGP.createConn(arg0[0]))
                {
                    Log.e("Main Activity", "inside createconn[]");
                    // Waits 2000 ms after the link is created before querying the serial number.
                    SystemClock.sleep(2000);
                    try
                    {
                        // to read the device serial no.
                        Log.e("Main Activity ",  "Reading Device Serial No.........>");
                        sDevicetype = gen.sGetSerialNumber();
                        Log.e("Main Activity ",  "DEVICE TYPE.........>"+sDevicetype);
                        // Keeps the first two characters, e.g. "AB1234" becomes "AB". A null
                        // serial or one shorter than two characters throws, and the exception is
                        // swallowed below.
                        sDevicetype = sDevicetype.substring(0, 2);
                        Log.e("Main Activity ", "DEVICE TYPE.........>" + sDevicetype);
                    }
                    catch(NullPointerException e)
                    {
                        Log.e("Main Activity ", "DEVICE TYPE.........>" + e);
                    }
                    catch(IndexOutOfBoundsException ex)
                    {

                    }
                    catch(Exception e)
                    {
                        Log.e("", "Excepton...." + e);
                    }

                    // Serial-number failures above do not change the outcome. Only createConn
                    // decides between CONN_SUCCESS and CONN_FAIL.
                    iRes = CONN_SUCCESS;

                }
                else
                {
                    Log.e("Main Activity", "inside else of mgp.createconnn");
                    iRes = CONN_FAIL;

                }

            }
            catch(Exception e)
            {
                CaughtException(e);
                iRes = CONN_FAIL;
            }
            return iRes;

        }

        @Override
        public void onPostExecute(Integer iRes)
        {
            mpd.dismiss();

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","connecting result "+iRes);

            if (CONN_SUCCESS == iRes)
            {
                Toast.makeText(CustomerForm.this, getString(R.string.actMain_msg_pair_success), Toast.LENGTH_SHORT).show();


                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","starting FpsImagecompressed");

                startEvoluteCapture();

            }
            else{
                Toast.makeText(CustomerForm.this, getString(R.string.actMain_msg_pair_failed), Toast.LENGTH_SHORT).show();

            }

        }
    }

    private class startBluetoothDeviceTask extends AsyncTask<String, String, Integer>
    {

        private static final int RET_BULETOOTH_IS_START = 0x01;
        private static final int RET_BLUETOOTH_START_FAIL = 0x04;
        private static final int miSLEEP_TIME = 150;
        private static final int miWATI_TIME = 15;
        private ProgressDialog mpd;

        @Override
        public void onPreExecute()
        {


            mpd = new ProgressDialog(CustomerForm.this);
            mpd.setMessage(getString(R.string.actDiscovery_msg_starting_device));
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();

        }

        @Override
        protected Integer doInBackground(String... arg0)
        {
            // Starts as success, so an exception caught below still returns RET_BULETOOTH_IS_START
            // and onPostExecute goes on to startBTConnectTask.
            Integer retRes = RET_BULETOOTH_IS_START;
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","doInBackground");
            try
            {
                // Budget of 15 * 1000 = 15000 ms, polled every miSLEEP_TIME (150 ms), so at most
                // 100 checks of isEnabled before giving up.
                int iWait = 15 * 1000;

                // enable is asynchronous, so the loop below polls until the adapter reports
                // enabled or the budget runs out.
                if (!mBT.isEnabled()) {
                    mBT.enable();

                    while (iWait > 0 && !mBT.isEnabled())
                    {
                        iWait -= miSLEEP_TIME;
                        SystemClock.sleep(miSLEEP_TIME);
                    }


                    if (!mBT.isEnabled()) {
                        retRes = RET_BLUETOOTH_START_FAIL;
                    }

                }
            }
            catch (Exception e)
            {
                CaughtException(e);
            }

            return retRes;
        }

        @Override
        public void onPostExecute(Integer result)
        {
            if (mpd.isShowing()) {
                mpd.dismiss();
            }

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Bluetooth enable res "+result);

            try {
                // Only RET_BULETOOTH_IS_START moves on to connecting. A failure shows a dialog and
                // ends the chain.
                if (RET_BLUETOOTH_START_FAIL == result) {

                    ShowDialog(getString(R.string.actDiscovery_msg_start_bluetooth_fail));
                } else if (RET_BULETOOTH_IS_START == result) {


                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Bluetooth enable success");
                    startBTConnectTask();

                }
            } catch (Exception e) {
                CaughtException(e);
            }

        }
    }

    public void ShowDialog(String msg)
    {
        // Built on the context field. The dialog is not cancelable, so only OK closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }

	public class PartialRegexInputFilter implements InputFilter {
		/** Regex to filter input against. */
		private Pattern mPattern;

		/**
		 * Constructor.
		 * 
		 * @param pattern
		 *            Regex to filter against.
		 */
		public PartialRegexInputFilter(String pattern) {
			super();
			this.mPattern = Pattern.compile(pattern);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Builds the text as it would read after this edit, replacing dest[dstart, dend) with
			// the new characters, so the whole field is tested rather than the inserted piece
			// alone.
			String result = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length()).toString();
			Matcher matcher = this.mPattern.matcher(result);
			// A partial entry is kept while the matcher hit the end of the input, because more
			// typing could still complete a match. Input is dropped only when it can never match.
			// For example, with pattern "[0-9]{3}-[0-9]{4}", the text "555-" is kept but "55a" is
			// rejected.
			if (!matcher.matches() && !matcher.hitEnd()) {
				return "";
			}

			// Null accepts the edit unchanged, and the empty string returned above discards the
			// inserted characters.
			return null;
		}
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	// Background biometric task
	public class BiometricTask extends AsyncTask<String, String, Integer> {
		NBiometricTask task = null;
		byte[] fpImage = null;
		Bitmap bm;
		String strNIFQ;

		@Override
		protected void onPreExecute() {
			m_fpdialog = ProgressDialog.show(m_applicationContext,
					"",
					"Loading...", true);
		}

		/**
		 * Result codes: 0 means quality passed, -1 means NFIQ assessment failed or an exception
		 * was thrown, -2 means template creation or ridge quality failed, and null means the
		 * licence is not activated.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			int ret = -1;

			try {

				if (!LicensingManager
						.isActivated("Biometrics.FingerQualityAssessmentBase")) {
					System.out
							.print(getString(
									R.string.format_not_activated,
									"Biometrics.FingerQualityAssessmentBase"));
					return null;
				}
				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"),
						m_strInstanceId, "BiometricTask", "1");
				NBiometricClient biometricClient = null;
				NSubject subject = null;
				NFinger finger = null;
				try {

					biometricClient = new NBiometricClient();
					subject = new NSubject();
					finger = new NFinger();

					File fileWsqImage = new File(params[0]);
					Uri uri = Uri.fromFile(fileWsqImage);
					finger.setImage(NImageUtils.fromUri(
							m_applicationContext,
							uri));
					subject.getFingers().add(finger);

					// NFIQ calculation must be enabled for ASSESS_QUALITY to fill in the
					// NFIQQuality read below.
					biometricClient.setFingersCalculateNFIQ(true);
					biometricClient.setFingersFastExtraction(false);
					biometricClient
							.setFingersTemplateSize(NTemplateSize.LARGE);

					task = biometricClient.createTask(
							EnumSet.of(NBiometricOperation.ASSESS_QUALITY),
							subject);
					biometricClient.performTask(task);
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "BiometricTask", "2");
					if (task.getStatus() == NBiometricStatus.OK) {

						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "BiometricTask", "3");

						// Only the first object of the first finger is judged. Any NFIQ level
						// other than EXCELLENT, VERY_GOOD or GOOD returns -1.
						if (subject.getFingers().get(0).getObjects().get(0)
								.getNFIQQuality() == NFIQQuality.VERY_GOOD
								|| subject.getFingers().get(0).getObjects()
										.get(0).getNFIQQuality() == NFIQQuality.GOOD
								|| subject.getFingers().get(0).getObjects()
										.get(0).getNFIQQuality() == NFIQQuality.EXCELLENT) {

							AuditLog.AuditLogWriter(
									m_appSettings.getAppSetting("userName"),
									m_strInstanceId, "BiometricTask", "4");
							// This label is stored against the image field in m_hshNFIQ when
							// onPostExecute handles a result of 0.
							if (subject.getFingers().get(0).getObjects()
									.get(0).getNFIQQuality() == NFIQQuality.EXCELLENT) {
								strNIFQ = "Excellent";
							} else if (subject.getFingers().get(0).getObjects()
									.get(0).getNFIQQuality() == NFIQQuality.VERY_GOOD) {
								strNIFQ = "Very Good";
							} else {
								strNIFQ = "Good";
							}

							// A template is built only after the NFIQ check passes, so the ridge
							// quality test runs only on images that already passed NFIQ.
							NBiometricStatus status = biometricClient
									.createTemplate(subject);
							if (status == NBiometricStatus.OK) {
								AuditLog.AuditLogWriter(
										m_appSettings
												.getAppSetting("userName"),
										m_strInstanceId, "BiometricTask", "5");
								NBuffer MinTempalte = subject
										.getTemplateBuffer();
								NTemplate tempMin = new NTemplate(MinTempalte);
								if (tempMin != null) {
									AuditLog.AuditLogWriter(m_appSettings
											.getAppSetting("userName"),
											m_strInstanceId, "BiometricTask",
											"6");
									NFTemplate nfTem = tempMin.getFingers();
									NFTemplate.RecordCollection records = nfTem
											.getRecords();
									int size = records.size();
									// When there are no records or the first record is null,
									// control leaves the try block and the method returns ret,
									// which is -1.
									if (size > 0) {
										AuditLog.AuditLogWriter(
												m_appSettings
														.getAppSetting("userName"),
												m_strInstanceId,
												"BiometricTask", "7");
										NFRecord record = records.get(0);
										if (record != null) {
											// The threshold is strict, so a record quality of
											// exactly 60 returns -2 and only 61 or more returns 0.
											if (record.getQuality() > 60.0F) {
												return 0;
											} else {
												return -2;
											}
										}
									}
								}

							} else {
								return -2;
							}
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				}

				catch (Exception e) {
					e.printStackTrace();
					String message = e.toString();
					System.out.println(message);
					CaughtException(e);
				} finally {
					if (biometricClient != null) {
						biometricClient.dispose();
					}
					if (subject != null) {
						subject.dispose();
					}
					if (finger != null) {
						finger.dispose();
					}
					if (task != null) {
						task.dispose();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
				return ret;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer status) {
			
				m_fpdialog.cancel();

				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"),
						m_strInstanceId, "BiometricTask", "onPostExecute");
				
				try {
					
					// The button switches to Next for every outcome, including a null result,
					// because this runs before the status is checked.
					if(text_ThumbCapture != null)
					{
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "customerThumb", "called");
						isCaptureThumb = true;
						text_ThumbCapture.setText(getString(R.string.btn_next));
					}
				} catch (Exception ex) {
					CaughtException(ex);
				}

				// No result when the quality assessment licence is not activated
				if (status == null) {
					return;
				}

				if (status == 0) {// Success
					if (m_fingerbitmap != null) {
						m_hshNFIQ.put(m_strImageField, strNIFQ);
						// A captured field is taken out of the mandatory list.
						if (m_lstMandatoryImages.contains(m_strImageField)) {
							m_lstMandatoryImages.remove(m_strImageField);
						}
						String strImagePath = Environment
								.getExternalStorageDirectory()
								+ "/KYC_Onboard/images/"
								+ m_strInstanceId
								+ "/"
								+ m_strImageField;
						// Both the WSQ and JPEG paths are registered, under the keys field +
						// "_wsq" and field. The path without an extension is listed only once in
						// m_strLstNewImages.
						m_htImages.put(m_strImageField + "_wsq", strImagePath
								+ ".wsq");
						m_htImages.put(m_strImageField, strImagePath + ".jpeg");
						if (!m_strLstNewImages.contains(strImagePath)) {
							m_strLstNewImages.add(strImagePath);
						}
						try {
							if (m_fingerbitmap != null) {
								m_ivFingerPrint.setImageBitmap(m_fingerbitmap);
								m_TableLayout.refreshDrawableState();
								m_ScrollView.refreshDrawableState();
							}
						} catch (Error e) {
							Log.e("ERROR", e.toString());
							AuditLog.AuditLogWriter(m_appSettings
									.getAppSetting("userName"), m_strInstanceId,
									"Exception occurred in captureImpress_ESYS Method",
									"Exception: " + e.toString());
							m_alert.showToast("Out of Memory");
							e.printStackTrace();

						} catch (Exception e) {
							Log.e("ERROR", e.toString());
							e.printStackTrace();
						}

					}
				} else if (status == -1) {

					// Capture again
					// Delete image

					File imageDir = new File(Environment
							.getExternalStorageDirectory(), "KYC_Onboard/images/"
							+ m_strInstanceId);
					File jpegFile = new File(imageDir,
							m_strImageField + ".jpeg");
					// Both files are removed on -1 so that the next capture starts fresh. On -2
					// the files are left in place.
					if (jpegFile.exists()) {
						jpegFile.delete();
					}

					File fileWsqImage = new File(imageDir, m_strImageField
							+ ".wsq");
					if (fileWsqImage.exists()) {
						fileWsqImage.delete();
					}

					showErrorAlert("Error", "Quality assesment failed", "OK");
				}

				else if (status == -2) {

					showErrorAlert("Error", "Ridge Quality Failed", "OK");
				}
		}

	}
}
