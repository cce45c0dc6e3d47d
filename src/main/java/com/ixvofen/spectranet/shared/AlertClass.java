/*
 * Builds and shows dialogs and toasts for the Context given at construction, styled with two
 * Roboto typefaces that the constructor loads once and every method reuses. Each method creates a
 * new dialog or toast, fills in its views and shows it at once; nothing is returned or kept, so
 * repeated calls stack separate dialogs. Only exitAlert casts the Context to Activity, and only
 * inside its button handlers, so it needs an Activity context.
 */
package com.ixvofen.spectranet.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.spectranet.R;

public class AlertClass {
	
	/**
	 * Used for builders, inflation and resources; exitAlert's handlers also cast it to Activity,
	 * which throws ClassCastException there if it is not one.
	 */
	private final Context mContext;
	/**
	 * Result code the "Yes" button passes to setResult before finishing, which the launching
	 * activity then receives.
	 */
	protected static final int RESULT_CLOSE_ALL = 0;
	Typeface m_TypeaFace_Bold, m_TypeaFace_Light;
	
	public AlertClass(Context c) {
		mContext = c;
		// Both fonts are read from assets when the object is built; if either file is missing,
		// createFromAsset throws and no AlertClass is created.
		m_TypeaFace_Bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
		m_TypeaFace_Light = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light_1.ttf");
		
	}
	
	
	// Exit alert: "Save"/"Discard" finish the activity, "Yes" closes it with RESULT_CLOSE_ALL, "No" cancels
	public void exitAlert(final String msg, final String positive,
			final String negative) {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setMessage(msg);
		// With cancelling off, the back key cannot close the dialog, so the user must press one of
		// the two buttons.
		build.setCancelable(false);
		build.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Actions depend on the button label, compared case-insensitively: "SAVE" only
				// finishes, "yes" sets RESULT_CLOSE_ALL then finishes, and any other label just
				// lets the builder's default dismiss close the dialog.
				if (positive.equalsIgnoreCase("Save")) {
					((Activity) mContext).finish();
				}
				if (positive.equalsIgnoreCase("Yes")) {
					((Activity) mContext).setResult(RESULT_CLOSE_ALL);
					((Activity) mContext).finish();
				}
				
				
			}
		});
		build.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// "Discard" finishes the activity and "No" cancels the dialog; other labels still
				// close it through the default dismiss.
				if(negative.equalsIgnoreCase("Discard")){
					((Activity) mContext).finish();
				}
				if(negative.equalsIgnoreCase("No")){
					
					dialog.cancel();
				}
			}
		});
		// The created dialog is discarded; show() creates and shows its own dialog from the same
		// settings.
		build.create();
		build.show();

	}
	
	
	/*
	 * Edit Action Alert
	 */
	public void editAlert(String Title){
		Log.i("Tag", "Inside edit Alert");
		// Final so the listener can read it; which is the tapped row, and with one entry it is
		// always 0, so the toast shows "Edit".
		final CharSequence[] item={"Edit"};
		AlertDialog.Builder build=new AlertDialog.Builder(mContext);
		build.setTitle(Title);
		build.setIcon(R.drawable.edit);
		build.setInverseBackgroundForced(true);
		build.setItems(item, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Toast.makeText(mContext,item[which] , Toast.LENGTH_SHORT).show();
				
			}
		});
		build.create();
		build.show();
	}

	
	/*
	 * Error Alert
	 */
	
	public  void errorAlert(String Title, String msg){
		
		// Custom-layout error dialog that closes on back, outside touch or its OK button.
		final Dialog dialog = new Dialog(mContext, R.style.LightThemeSelector);
		dialog.setCancelable(true);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.error_alert, null,false);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		// A transparent window background leaves only the layout's own drawing visible around the
		// content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transperant)));
		
		// Lookups go through the dialog and only work after setContentView has installed the
		// layout.
		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText(Title);
		text.setTypeface(m_TypeaFace_Light);
		ImageView icon  = (ImageView) dialog.findViewById(R.id.icon);
		icon.setBackgroundResource(R.drawable.failure);
		
		TextView text_msg  = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(msg);
		text_msg.setTypeface(m_TypeaFace_Light);
		text_msg.setTextColor(mContext.getResources().getColor(R.color.red));
		// The btn_ok view is cast to RippleView, so the layout must declare that type for this id.
		RippleView dialogButton = (RippleView)dialog.findViewById(R.id.btn_ok);
		dialogButton.setTypeface(m_TypeaFace_Light);
		dialogButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});
	dialog.show();
	}
	
	/*
	 * -------------------------------------------------------------------
	 * For both Title(Style) and msg
	 * nCase Values must Be,
	 * nCase must be Value 0 or 1 or 2 or 3 (Data type string)
	 * 0-> Sucess Msg,
	 * 1->Error Msg,
	 * 2-> Warning MSg,
	 * 3-> Alert msg
	 * -------------------------------------------------------------------
	 */
	public void AppAlert(String Title, String msg, String nCase) {
		// Only "0", "1" and "2" pick success, error and warning; "3", an empty string or any
		// unknown value takes the info branch, and a null nCase throws at the comparison.
		final Dialog dialog = new Dialog(mContext, R.style.LightThemeSelector);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alerts, null,false);
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transperant)));
		
		// One drawable carries both the 10-pixel corner radius and the case colour chosen below,
		// and becomes the background of the main layout.
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setCornerRadius(10);// Radius for the corners
		
		LinearLayout ll_alert = (LinearLayout) dialog.findViewById(R.id.ll_alertMain);
		
		TextView text = (TextView) dialog.findViewById(R.id.tv_alertTitle);
		text.setText(Title);
		text.setTypeface(m_TypeaFace_Bold);
		
		ImageView icon  = (ImageView) dialog.findViewById(R.id.img_alertIcon);
		
		
		if(nCase.equalsIgnoreCase("0")){
		
				icon.setBackgroundResource(R.drawable.sucess_ic);
				gdDefault.setColor(Color.parseColor("#9dd31d"));
				
		}else if(nCase.equalsIgnoreCase("1")){
		
				icon.setBackgroundResource(R.drawable.error_ic);
				gdDefault.setColor(Color.parseColor("#e93852"));
			
		}else if(nCase.equalsIgnoreCase("2")){
		
			icon.setBackgroundResource(R.drawable.warning_ic);
			gdDefault.setColor(Color.parseColor("#ffb81e"));
			
		}else{
		
			icon.setBackgroundResource(R.drawable.info_ic);
			gdDefault.setColor(Color.parseColor("#3034ed"));
			
		}
		// Set after the branch so the chosen colour is already on the drawable when it is applied.
		ll_alert.setBackgroundDrawable(gdDefault);
		
		TextView text_msg  = (TextView) dialog.findViewById(R.id.tv_alertMessage);
		text_msg.setText(msg);
		text_msg.setTypeface(m_TypeaFace_Light);
		// Message is always white, whatever case colour sits behind it.
		text_msg.setTextColor(mContext.getResources().getColor(R.color.white));
		
		RippleView dialogButton = (RippleView)dialog.findViewById(R.id.text_ok);
		
		dialogButton.setTypeface(m_TypeaFace_Light);
		dialogButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		dialog.dismiss();
		}
		});
		dialog.show();
		}
		
		
	/*
	 * Success Message Show Area
	 * 
	 */
		
		public void showAlert(String Title, String msg){
			
			// Same layout and view ids as errorAlert; only the icon and the green message colour
			// differ.
			final Dialog dialog = new Dialog(mContext, R.style.LightThemeSelector);
			dialog.setCancelable(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.error_alert, null,false);
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transperant)));
			
			TextView text = (TextView) dialog.findViewById(R.id.error_title);
			text.setText(Title);
			text.setTypeface(m_TypeaFace_Light);
			ImageView icon  = (ImageView) dialog.findViewById(R.id.icon);
			icon.setBackgroundResource(R.drawable.success);
			
			TextView text_msg  = (TextView) dialog.findViewById(R.id.error_msg);
			text_msg.setText(msg);
			text_msg.setTypeface(m_TypeaFace_Light);
			text_msg.setTextColor(mContext.getResources().getColor(R.color.green));
			
			RippleView dialogButton = (RippleView)dialog.findViewById(R.id.btn_ok);
			
			dialogButton.setTypeface(m_TypeaFace_Light);
			dialogButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dialog.dismiss();
			}
			});
			
			dialog.show();
		}
		
		
		/*
		 * Show Toast Message
		 * 
		 */
		public void showToast(String strmsg) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, since the toast owns the view once setView is called.
			View toastRoot = inflater.inflate(R.layout.toast, null);
			TextView tv_msg = (TextView) toastRoot.findViewById(R.id.textView1);

			tv_msg.setText(strmsg);
			tv_msg.setTypeface(m_TypeaFace_Light);
			Toast toast = new Toast(mContext);
			toast.setView(toastRoot);
			// Bottom of the screen with zero x and y offsets, kept for the long duration.
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}

}
