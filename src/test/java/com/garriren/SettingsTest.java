/*
 * Robolectric tests of the settings screen and the about dialog, built on AppTest's shared setup.
 * Settings are reached only through the main activity's menu, so each test calls startApp before
 * openSettings. openSettings takes the intent that the menu click recorded and builds SettingAct
 * from it. enterInterval drives the interval input dialog and returns it, so callers can check
 * whether the dialog stayed open. Stored values are read back through ISettingDAL by ID: 3 after
 * toggling the restore checkbox, 7 after changing the interval.
 */
package com.garriren;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garriren.data.dal.ISettingDAL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Robolectric records the intent the menu click would start but launches nothing, so the
     * activity is built from that intent and taken through setup here.
     */
    private SettingAct openSettings() {
        shadowOf(main).clickMenuItem(R.id.item_setting);
        return Robolectric.buildActivity(SettingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the interval button, enters value and presses OK; returns the input dialog. */
    private static Dialog enterInterval(SettingAct settings, String value) {
        settings.findViewById(R.id.btn_fw_duration).performClick();
        // The dialog is taken as the latest one shown, so this relies on the button click opening
        // it right away.
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.edt_input_value)).setText(value);
        dlg.findViewById(R.id.btn_ok).performClick();
        idle();
        return dlg;
    }

    @Test
    public void restoreLastPositionIsUsedFromTheNextPlay() throws InterruptedException {
        startApp();
        playAlbum();
        play(20);
        SettingAct settings = openSettings();
        CheckBox restore = settings.findViewById(R.id.chk_play_last);
        // Restoring the last position starts on. One click turns it off, and setting 3 reads false
        // at once, before the screen is left.
        assertTrue(restore.isChecked());
        restore.performClick();
        assertFalse(ISettingDAL.getInstance().readByID(3).getBooleanValue());

        // Switching to another row and back starts a new play, and with restore off it begins at
        // 00:00 despite the earlier play(20).
        row(1).performClick();
        row(0).performClick();
        awaitTick();
        assertEquals("00:00", shown(R.id.tv_current_position));
    }

    @Test
    public void intervalIsCheckedStoredAndUsedBySeek() throws InterruptedException {
        startApp();
        playAlbum();
        SettingAct settings = openSettings();
        Button interval = settings.findViewById(R.id.btn_fw_duration);
        assertEquals("10", interval.getText().toString());

        // An empty, a non-numeric and an over-60 value are each rejected: the dialog stays open
        // and setting 7 keeps 10. Each dialog is dismissed by hand before the next try.
        for (String wrong : new String[]{"", "abc", "61"}) {
            Dialog dlg = enterInterval(settings, wrong);
            assertTrue(dlg.isShowing());
            dlg.dismiss();
        }
        assertEquals(10, ISettingDAL.getInstance().readByID(7).getIntegerValue());

        // Reopening shows the 60 limit in the prompt with the current value prefilled, and Cancel
        // closes it.
        settings.findViewById(R.id.btn_fw_duration).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("New interval time: (<=60) ", text(dlg.getWindow().getDecorView(), R.id.txt_msg));
        assertEquals("10", text(dlg.getWindow().getDecorView(), R.id.edt_input_value));
        dlg.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dlg.isShowing());

        // 30 is accepted: the dialog closes, and both the button label and setting 7 change. One
        // tap of the forward-seek control then moves to 00:30.
        assertFalse(enterInterval(settings, "30").isShowing());
        assertEquals("30", interval.getText().toString());
        assertEquals(30, ISettingDAL.getInstance().readByID(7).getIntegerValue());
        click(R.id.iv_seek_next_10s);
        awaitTick();
        assertEquals("00:30", shown(R.id.tv_current_position));

        // After 0 is entered, the next seek moves 10 seconds, 00:30 to 00:40. So 0 gives neither a
        // zero step nor the earlier 30.
        enterInterval(settings, "0");
        click(R.id.iv_seek_next_10s);
        awaitTick();
        assertEquals("00:40", shown(R.id.tv_current_position));

        // The toolbar's home item finishes the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutOpensAndCloses() {
        startApp();
        shadowOf(main).clickMenuItem(R.id.item_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.dlg_about_title), shadowOf(about).getTitle().toString());
        // The title comes from a string resource, and the yes button alone closes the dialog.
        about.findViewById(R.id.btn_yes).performClick();
        assertFalse(about.isShowing());
    }
}
