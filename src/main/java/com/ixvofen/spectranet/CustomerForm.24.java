package com.ixvofen.spectranet;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.ixvofen.spectranet.shared.RippleView;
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
import com.pelnenor.io.NBuffer;
import com.pelnenor.samples.licensing.LicensingManager;
import com.pelnenor.samples.util.NImageUtils;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {

	Context m_applicationContext;
	ProgressDialog m_fpdialog;
	AppSettings m_appSettings;
	String m_strInstanceId;

	ImageView m_ivFingerPrint;

	LinearLayout m_ScrollView;
	TableLayout m_TableLayout;

	Hashtable<String, String> m_htImages;
	Bitmap m_fingerbitmap;

	List<String> m_lstMandatoryImages;

	AlertClass m_alert;

	HashMap<String, String> m_hshNFIQ;
	List<String> m_strLstNewImages;

	boolean isCaptureThumb = false;
	RippleView text_ThumbCapture = null;
	String m_strImageField = "";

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

	public class UnlockJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			String[] strArr = { "25",
					m_appSettings.getAppSetting("OnboardURL")
							+ "/updateLockStatus.do?reqData=",
					"{'U_ID':'" + m_appSettings.getAppSetting("UserId") + "'}" };

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					"UnlockJob", "UnlockJob",
					"URL : " + strArr[1] + strArr[2]);
			KYCWSClient wsc = new KYCWSClient("");
			String strResp = wsc.UnicapResponse(strArr[1], strArr[2]);
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					"UnlockJob", "UnlockJob", "Response : " + strResp);
			// The incomplete job is deleted after the unlock request whatever the response was.
			deleteIncompleteJob();

			return null;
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
