package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Messenger;
import android.util.Printer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.WELTEREL.HAPI;
import com.WELTEREL.LAPI;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AutoTextView;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.DrawerGarment;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.ixvofen.spectranet.shared.MultiObject;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.ServiceHandler;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.ixvofen.spectranet.shared.XMLParser;
import com.melletec.api.FPS;
import com.melletec.api.General;
import com.melletec.api.Setup;
import com.pelnenor.samples.licensing.LicensingManager;
import com.jalbenia.fp.FingerprintScanner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import org.w3c.dom.NodeList;

/**
 * The activity is its own callback for finished tasks, uncaught thread exceptions and licensing
 * state changes.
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
	 */
	public static BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothDevice mBDevice = null;
	/**
	 * Static, so the value is shared by all instances and survives the activity being recreated in
	 * the same process.
	 */
	public static boolean blnResetBtnEnable = false;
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
	HashMap<String, String> hshHideParentFileds;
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
	private List<String> mLstByPassReasons;
	List<String> mLst_ProofingFields;
	CountDownTimer mOTPTimer;
	private ProgressDialog mProgressDialog;
	private FingerprintScanner mScanner;
	private FingerprintTask1 mTask;
	TextView mTvOtp_msg;
	Bitmap m_AgentBitmap;
	EditText m_AutoGeneratetxtBox;
	List<String> m_AutoVieWAcceptAll;
	TextView m_Datebox;
	TextView m_Et_DOB;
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
	Typeface m_TypeaFace_Light;
	LinkedHashMap<String, Object> m_ValidationMap;
	AlertClass m_alert;
	AppSettings m_appSettings;
	Context m_applicationContext;
	AutoCompleteTextView m_autoCompTVMobNumber;
	EditText m_autoCompTVSimNumber;
	AutoTextView m_autoMultiView;
	RippleView m_btn_new_photo;
	Button m_but_AuthAadhar;
	Button m_but_ScanNext;
	CheckBox m_cb_BIO;
	CheckBox m_cb_SIM;
	CheckBox m_cb_UIDAI;
	DBHandler m_dbHandler;
	EditText m_editBarcode;
	Drawable m_edit_ArrowDown;
	EditText m_et_AuthAadhar;
	Bitmap m_fingerbitmap;
	byte[] m_fpBmp;
	ProgressDialog m_fpdialog;
	/**
	 * LinkedHashMap iterates in insertion order, so form entries come back in the order they were
	 * added. A plain HashMap would give no fixed order.
	 */
	LinkedHashMap<String, TemplateManager.FormStructure> m_hashFormStructure;
	LinkedHashMap<Integer, Object> m_hmFomIDs;
	LinkedHashMap<String, Object> m_hmForm;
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
	HashMap<String, Integer> m_hshFieldMaxLength;
	HashMap<String, Integer> m_hshFieldMinLength;
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> m_hshFieldRequiredMsg;
	LinkedHashMap<String, String> m_hshFieldswithGroupNames;
	LinkedHashMap<String, String> m_hshFormFields;
	HashMap<String, String> m_hshImageSize;
	LinkedHashMap<String, String> m_hshLGAFields;
	HashMap<String, String> m_hshMinLengthMsg;
	HashMap<String, String> m_hshNFIQ;
	public LinkedHashMap<String, String> m_hshNameFormFields;
	LinkedHashMap<String, String> m_hshPanelItems;
	LinkedHashMap<String, File> m_hshPdfPaths;
	HashMap<String, HashMap<String, String>> m_hshPlanCharges;
	public LinkedHashMap<String, String> m_hshSetComboStaticData;
	LinkedHashMap<String, String> m_hshShownItems;
	LinkedHashMap<String, String> m_hshStoreToLoad;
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
	List<Integer> m_lstErrorFields;
	List<String> m_lstFPImages;
	List<String> m_lstLovstest;
	List<String> m_lstMandatoryImages;
	List<String> m_lstPropComboFields;
	List<String> m_monthsList;
	MultiObject m_multiObject;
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
	View m_viewLov;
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
	int m_nFrom = 0;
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
	int m_nCurrentTab = 0;
	int m_nSimType = 0;
	int m_nMobType = 0;
	int m_nface = 0;
	boolean m_bDummysimNumber_Exists = false;
	String m_strDummySim_Name = "CASE NUMBER";
	String m_strTemplateName = "";
	String m_strTemplateVersion = "";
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
	Boolean m_bFromKeyDown = false;
	Boolean m_bfromSave = false;
	String m_strFailedJOB = "";
	String m_strDesignKey = "";
	String m_strActionItem = "";
	String m_strTypeofIdItems = "";
	String strUserType = "";
	boolean bCheckPassportExpired = false;
	String m_strConnectionType = "";
	boolean m_bgeneratereceipt = false;
	/**
	 * Blank final fields (this one, PRINTER_MESSAGE_BOX, context, m_image, m_ansi_template,
	 * m_iso_template, bfwsq, RGBbits, mMessenger, mHandler, m_fEvent, m_fpsdkHandle) must each be
	 * assigned exactly once in every constructor. The compiler rejects a constructor that skips
	 * one or sets one twice.
	 */
	private final int MESSAGE_BOX;
	private final int PRINTER_MESSAGE_BOX;
	Bitmap bitmapimage;
	private byte[] image;
	final Context context;
	BluetoothAdapter m_BTAdapter;
	boolean m_bBTFinger;
	Messenger mService;
	boolean bQRScanDone;
	int m_nCase;
	boolean m_bAgent_Auth;
	boolean m_bSub_Dec;
	boolean m_bAuthentication;
	boolean m_bagentAuthentication;
	boolean m_bPrint_Receipt;
	int nfiqvalue;
	/**
	 * List.contains and indexOf on byte[] elements compare references, not contents. Two captures
	 * with equal bytes are still different entries.
	 */
	List<byte[]> capturedFingers;
	byte[] data;
	int counter;
	String getSerialNumber;
	int m_nSimAmount;
	int m_nPlanAmount;
	String m_strType;
	String m_strTypeShowFields;
	String m_strSimPrepared;
	String m_strpoitype;
	String m_strpoatype;
	String m_strBillingAddress;
	String m_strEKYC;
	String m_strAgentAuth;
	String m_strSubscriberAuth;
	String m_strAgent_ResponseCode;
	String m_strSubscriber_ResponseCode;
	String m_strAgent_DateTime;
	String m_strSubscriber_DateTime;
	String m_strSub_Dec_ResponseCode;
	String m_strSub_Dec_DateTime;
	int nCalCase;
	String m_strMultiSelect;
	String m_discount;
	String m_tax;
	String m_amount;
	String m_total_amount;
	String m_strServerTime;
	String m_strCreated_Date;
	String m_strInstanceId;
	String m_strAccountId;
	String m_strUserId;
	String m_strGSMNumber;
	String m_strIMSINumber;
	String m_strIMEINumber;
	String m_strOccupationName;
	String m_strMessageId;
	String m_strStartDate;
	String m_strSegmentName;
	String m_strSubscriberType;
	String m_strInterafaceVersion;
	String m_strIsParentAccount;
	String m_strSelectedRASId;
	String m_strSelectedCASId;
	String m_strSelectedAutoField;// Auto 'choosed' Field name
	List<String> m_LstNationalIds;
	List<String> m_LstNationalities;
	List<String> m_LstRASIds;
	List<String> m_LstRAS;
	List<String> m_LstRALIds;
	List<String> m_LstRAL;
	List<String> m_LstSOIds;
	List<String> m_LstSO;
	List<String> m_LstCASIds;
	List<String> m_LstCAS;
	List<String> m_LstCALIds;
	List<String> m_LstCAL;
	List<String> m_LstRACIds;
	List<String> m_LstRAC;
	List<String> m_LstCACIds;
	List<String> m_LstCAC;
	List<String> m_LstPICIds;
	List<String> m_LstPIC;
	private LAPI m_cLAPI;
	private int m_hDevice;
	private final byte[] m_image;
	private final byte[] m_ansi_template;
	private final byte[] m_iso_template;
	private final byte[] bfwsq;
	private final int[] RGBbits;
	private HAPI m_cHAPI;
	/**
	 * Volatile makes a write from one thread visible to reads on any other thread without a lock.
	 * It does not make a read-then-write on the flag atomic.
	 */
	private volatile boolean bContinue;
	boolean m_bGemalto_PowerOn;
	private String strLatitude;
	private String strLongitude;
	private String strOTPMobileNo;
	private String strBypassReason;
	int nSeconds;
	Dialog otpDialog;
	private int nTimerCount;
	private KYCWSClient mKYCClient;
	private BiometricsTutorialsApp mGP;
	private byte[] bufValue;
	private BroadcastReceiver messageReceiver;
	View.OnFocusChangeListener focusListenerInstance;
	AutoCompleteTextView.Validator validator;
	/**
	 * SuppressLint only turns off the lint warning for this Handler and changes nothing at run
	 * time.
	 */
	@SuppressLint("HandlerLeak")
	Handler hander;
	final Messenger mMessenger;
	private final Handler mHandler;
	private final Handler m_fEvent;
	private final Handler m_fpsdkHandle;
	/**
	 * As above, the annotation only silences lint for this Handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler;
}
