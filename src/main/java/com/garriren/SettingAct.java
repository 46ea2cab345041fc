/*
 * Settings screen that edits two stored settings: the restore-last-position flag and the interval
 * used by the seek buttons. Both values are read from ISettingDAL in onCreate and shown in a check
 * box and a button. Each change writes the value back with update, then tells MediaController to
 * reload it through updateRestoreLast or updateFWDuration. The up arrow finishes the screen.
 */
package com.garriren;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garriren.data.dal.ISettingDAL;
import com.garriren.data.dao.ISetting;
import com.garriren.dlg.DlgInputValue;
import com.garriren.dlg.MyCallbackFunc;
import com.garriren.objects.MediaController;

public class SettingAct extends AppCompatActivity {

    // view
    private CheckBox chk_play_last;
    private Button btn_fw_duration;

    // database items
    private ISetting restoreLastPossition;
    /**
     * Interval setting: read as a string for the button label, and written as an integer from the
     * dialog result.
     */
    private ISetting fwDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // view
        chk_play_last = findViewById(R.id.chk_play_last);
        btn_fw_duration = findViewById(R.id.btn_fw_duration);

        // load database
        restoreLastPossition = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_RESTORE_LAST);
        fwDuration = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_FW_DURATION);

        // init condition
        chk_play_last.setChecked(restoreLastPossition.getBooleanValue());
        btn_fw_duration.setText(fwDuration.getStringValue());

        chk_play_last.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is changed and saved before MediaController is notified, so the
                // notification always follows the database write.
                restoreLastPossition.setBooleanValue(isChecked);
                ISettingDAL.getInstance().update(restoreLastPossition);
                MediaController.getInstance().updateRestoreLast();
            }
        });

        btn_fw_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with the current button text and takes numeric input;
                // its callback delivers the new value as an int.
                DlgInputValue dlg = new DlgInputValue(SettingAct.this,
                        "New interval time:", btn_fw_duration.getText().toString(), DlgInputValue.INPUT_NUMBER);
                dlg.setResultListener(new MyCallbackFunc() {
                    @Override
                    public void my_func(int value) {
                        fwDuration.setIntegerValue(value);
                        ISettingDAL.getInstance().update(fwDuration);
                        // The label changes only after the save, and it becomes the dialog's
                        // prefill the next time.
                        btn_fw_duration.setText(String.valueOf(value));
                        MediaController.getInstance().updateFWDuration();
                    }
                });
                dlg.show();
            }
        });


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.app_setting_title);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled by setDisplayHomeAsUpEnabled; finishing
            // returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
