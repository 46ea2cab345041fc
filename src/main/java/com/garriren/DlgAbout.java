/*
 * Simple About dialog: the constructor sets its title and layout, and onCreate wires its OK button
 * to dismiss it.
 */
package com.garriren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DlgAbout extends Dialog
{
	public DlgAbout(Context context)
	{
		super(context);

        setTitle(R.string.dlg_about_title);
		setContentView(R.layout.dlg_about);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The button lookup waits for onCreate, after the constructor has already set the content
        // view.
        Button btnOK = this.findViewById(R.id.btn_yes);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    dismiss();
			}
		});
    }

}
