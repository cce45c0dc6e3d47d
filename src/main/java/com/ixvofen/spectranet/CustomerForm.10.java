package com.ixvofen.spectranet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.CRSAuthenticate;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.pelnenor.samples.licensing.LicensingManager;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds form controls at runtime into m_ScrollView. Each control is registered in m_hmForm by
 * field name, and empty required ones are listed by id in m_lstErrorFields.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
        Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {
    LinkedHashMap<String, Object> m_hmForm;
    TableRow m_TableRow;
    TableRow m_TableRow1;
    TextView m_Datebox;
    final Context context = this;
    AppSettings m_appSettings;
    LinkedHashMap<Integer, Object> m_hmFomIDs;
    LinearLayout.LayoutParams layoutParams;
    List<String> m_lstDateFields;
    LinearLayout m_ScrollView;
    List<Integer> m_lstErrorFields;
    LinkedHashMap<String, Object> m_ValidationMap;
    HashMap<String, String> hshVisibleParentFileds;
    List<String> m_monthsList;
    int m_nDay;
    int m_nYear;
    int m_nMonth = 1;
    int m_nFrom = 0;
    int m_nDisplayWidth = 0;
    String m_strURL;
    Integer m_nControlID = 100;

    boolean m_bOffline = false;

    String m_strProperty_Name = "";

    boolean m_unique_multiple_value = false;
    String m_strProperty_Name1 = "";
    View.OnFocusChangeListener focusListenerInstance;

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

}
