/*
 * Checks the address picker dialog end to end under Robolectric. setup loads its data off the main
 * thread, so the test polls the main looper until the dialog appears. It then turns the province
 * and city wheels and checks that each change refills the next column. Confirming writes the three
 * chosen names, joined by single backslashes, into the TextView passed to setup.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brilaza.systemjx.OnScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The province / city / area picker reads its asset and writes the chosen address. */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerTest {

    /**
     * Setting the value alone does not call the listener, so the shadow's listener is called by
     * hand with the old and new values, as a real scroll would.
     */
    private static void choose(NumberPicker column, int value) {
        // As a user's turn of the wheel: the new value, then the change listener.
        int old = column.getValue();
        column.setValue(value);
        shadowOf(column).getOnValueChangeListener().onValueChange(column, old, value);
    }

    @Test
    public void provinceChangesTheCitiesAndCityTheAreasAndTheChoiceIsWritten() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView address = new TextView(activity);
        new AddressPicker().setup(activity, address);
        // The data goes from the io thread back to the main thread.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            // Polls at most 50 times, 20 ms apart (about one second), running posted main-thread
            // work each time so the reply from the io thread can show the dialog.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The three NumberPickers sit in the first child of the dialog's custom view, in the order
        // province, city, area.
        ViewGroup row = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        NumberPicker province = (NumberPicker) row.getChildAt(0);
        NumberPicker city = (NumberPicker) row.getChildAt(1);
        NumberPicker area = (NumberPicker) row.getChildAt(2);
        OnScreen.assertShown(province, city, area);
        assertEquals(Arrays.asList("浙江省", "江苏省", "广东省"), Arrays.asList(province.getDisplayedValues()));
        choose(province, 1);
        assertEquals(Arrays.asList("南京市", "苏州市", "无锡市"), Arrays.asList(city.getDisplayedValues()));
        choose(city, 1);
        assertEquals("昆山市", area.getDisplayedValues()[3]);
        // Index 3 is the area name checked just above, and it becomes the last part of the written
        // address.
        area.setValue(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("江苏省\\苏州市\\昆山市", address.getText().toString());
    }
}
