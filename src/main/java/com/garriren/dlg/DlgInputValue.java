/*
 * Dialog that asks for a number up to max, showing a message with the limit and a prefilled value.
 * OK parses the text, rejects values above max, passes the number to the listener from
 * setResultListener and closes the dialog. Cancel only closes it.
 */
package com.garriren.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garriren.R;

public class DlgInputValue extends Dialog {
	
	private Button btn_ok, btn_cancel;
	private EditText edt_input;
	private String message;
	private String init_val;
	/**
	 * Upper limit used by the OK check and by the message suffix; the suffix is added only when
	 * max is above zero.
	 */
	private int max = 60;
	private byte setting_type = INPUT_NUMBER;
	public static final byte INPUT_NUMBER = 0x00;
	public static final byte INPUT_STRING = 0x01;
	private MyCallbackFunc clkHandler;
	
	/**
	 * The layout is set here, but the views are looked up in onCreate.
	 */
	public DlgInputValue(Activity activity, String msg, String init_val, byte setting_type) {
		super(activity, R.style.Dialog);
		setTitle(R.string.title_dlg_input);
		this.message = msg;
		this.init_val = init_val;
		this.setting_type = setting_type;
		setContentView(R.layout.dlg_input_value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		btn_ok = findViewById(R.id.btn_ok);
		btn_cancel = findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int result;
				try {
					result = Integer.parseInt(edt_input.getText().toString());
				} catch (NumberFormatException e) {
					// ignore empty or non-numeric input
					return;
				}
				// With max 60, entering 75 keeps the dialog open with no callback, while 30 is
				// passed to the listener and the dialog closes.
				if (result > max) {
					return;
				}
				clkHandler.my_func(result);
				DlgInputValue.this.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgInputValue.this.dismiss();
			}
		});

		TextView txtMessage = findViewById(R.id.txt_msg);
		if (message != null) {
			if (max > 0) {
				message += " " + "(<=" + max + ") ";
			}
			txtMessage.setText(message);
		}

		edt_input = findViewById(R.id.edt_input_value);
		if (setting_type == INPUT_NUMBER) {
			edt_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			edt_input.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		edt_input.setText(init_val);
	}
	
	/**
	 * Must be called before OK is pressed, since the OK handler calls the listener without a null
	 * check.
	 */
	public void setResultListener(MyCallbackFunc callback) {
		clkHandler = callback;
	}
	

}
