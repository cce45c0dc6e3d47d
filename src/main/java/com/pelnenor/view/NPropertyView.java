/*
 * Shows an NObject's properties as table rows, each a name label beside an editor, and writes
 * every edit straight back to the object. setSource fills the table: it stores the object, clears
 * all rows, reads the property descriptors and builds one row per property. Enum types get a
 * spinner, Boolean a check box and anything else a text field. Every editor's listener goes
 * through setValue, which logs a failed write instead of throwing. The descriptors read and write
 * through the object field, so it is set before any editor is built.
 */
package com.pelnenor.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.beans.NTypeDescriptor;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;

/**
 * Table view that shows and edits the properties of an NObject.
 */
public final class NPropertyView extends TableLayout {
	private static final String TAG = NPropertyView.class.getSimpleName();

	private NObject object;

	public NPropertyView(Context context) {
		this(context, null);
	}

	public NPropertyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		setOrientation(VERTICAL);
		setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setStretchAllColumns(true);

		// A focusable text field added as the first child; when it takes focus it asks the input
		// method to show the soft keyboard for itself.
		final EditText editTextDummy = new EditText(getContext(), null, android.R.attr.editTextStyle);
		editTextDummy.setFocusableInTouchMode(true);

		editTextDummy.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editTextDummy, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		addView(editTextDummy);
	}

	private void addView(NPropertyDescriptor descriptor) {
		TableRow row = new TableRow(getContext());

		TextView title = new TextView(getContext());
		title.setText(descriptor.getName());

		// The resolved class picks the editor: enum, Boolean or anything else.
		Class<?> cls = NType.toClass(descriptor.getPropertyType(), descriptor.getAttributes(), true);

		View view;
		if (cls.isEnum()) {
			view = createSpinner(descriptor);
		} else if (cls == Boolean.class) {
			view = createCheckBox(descriptor);
		} else {
			view = createEditText(descriptor);
		}
		// Properties carrying NO_WRITE get a disabled editor, so they show their value but can't
		// be changed.
		view.setEnabled(!descriptor.getAttributes().contains(NAttribute.NO_WRITE));

		row.addView(title);
		row.addView(view);

		addView(row);
	}

	private View createEditText(final NPropertyDescriptor descriptor) {
		Class<?> cls = NType.toClass(descriptor.getPropertyType(), descriptor.getAttributes(), true);

		final EditText widget = new EditText(getContext());
		widget.setHint(descriptor.getName());
		widget.setSingleLine(true);
		// Only Integer properties get a numeric keyboard; every other type, including other number
		// classes, gets free text.
		if (cls == Integer.class) {
			widget.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Shows the keyboard on gaining focus and hides it on losing focus, logging each change
		// with the property name from the hint.
		widget.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, String.format("Focus %s for %s", hasFocus ? "gained" : "lost", widget.getHint()));
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		widget.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit writes the whole text as a String; conversion to the property type is
				// left to descriptor.setValue, and a rejected value is only logged.
				setValue(descriptor, widget.getText().toString());
			}
		});

		// The initial value is set after the watcher is attached, so filling the field also runs
		// afterTextChanged and writes the same text back.
		Object value = descriptor.getValue(object);
		if (value != null) {
			widget.setText(String.valueOf(value));
		}
		return widget;
	}

	private View createSpinner(final NPropertyDescriptor descriptor) {
		Class<?> cls = NType.toClass(descriptor.getPropertyType(), descriptor.getAttributes(), true);

		Spinner widget = new Spinner(getContext());
		// Spinner items are the enum constants of the property class, in declaration order.
		final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_spinner_dropdown_item, cls.getEnumConstants());
		widget.setAdapter(adapter);

		widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setValue(descriptor,  adapter.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Object value = descriptor.getValue(object);
		if (value != null) {
			widget.setSelection(adapter.getPosition(value));
		}

		return widget;
	}

	private View createCheckBox(final NPropertyDescriptor descriptor) {
		CheckBox widget = new CheckBox(getContext());
		widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setValue(descriptor, isChecked);
			}
		});

		Object value = descriptor.getValue(object);
		if (value != null) {
			// Set after the listener is attached, so a stored true value also calls setValue with
			// true once.
			widget.setChecked((Boolean)value);
		}

		return widget;
	}

	private void setValue(NPropertyDescriptor descriptor, Object value) {
		try {
			descriptor.setValue(object, value);
		} catch (Exception e) {
			// Any exception from the write is logged with an empty message and swallowed, so the
			// editor keeps showing the rejected input.
			Log.e(TAG, "", e);
		}
	}

	public void setSource(NObject object) {
		this.object = object;
		// Clearing drops every row, including the focus text field added in init; a null object
		// leaves the table empty.
		removeAllViews();
		if (object != null) {
			NPropertyDescriptor[] properties = NTypeDescriptor.getProperties(object);
			for (NPropertyDescriptor property : properties) {
				addView(property);
			}
		}
	}

	public NObject getSource() {
		return object;
	}
}
