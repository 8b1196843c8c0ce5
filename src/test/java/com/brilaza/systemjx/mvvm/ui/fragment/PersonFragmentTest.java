/*
 * Opens the home activity on the Person tab with a stored user, then checks its menus, its profile
 * views and the data classes it hands to other screens. Profile and menu requests stop before the
 * server and end in toasts, so most checks look at toasts and at which screen, if any, was
 * started. Two tests push replies straight into the tab's view model through its LiveData. One
 * test round-trips MyUserInfo through a Parcel and serializes MyUserPosition.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.model.entity.MyUserPosition;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivityTest;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;
import com.edu.common.model.entity.Resp;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/** The Person tab, as after a stored login. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

    private static MainJxNewActivity openPerson() throws InterruptedException {
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        ((BottomNavigationView) home.findViewById(R.id.nav)).setSelectedItemId(R.id.nav_person);
        // Idling runs the tab switch. The awaited toast is the Person tab's own profile request
        // failing, so each test starts from a settled screen with that toast already shown.
        shadowOf(Looper.getMainLooper()).idle();
        MainJxNewActivityTest.awaitToast();
        return home;
    }

    /** The view model the Person tab shows. */
    private static MainJxViewModel personViewModel(MainJxNewActivity home) {
        // The tab's view model is a private field named viewModel, read by reflection from the
        // PersonFragment the fragment manager holds. The helper throws if that tab was never
        // added.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof PersonFragment) {
                return ReflectionHelpers.getField(tab, "viewModel");
            }
        }
        throw new AssertionError("no Person tab");
    }

    private static String next(MainJxNewActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Strips the activity package so assertions can name screens by simple class name. Returns
        // null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName().replace("com.brilaza.systemjx.mvvm.ui.activity.", "");
    }

    @Test
    public void profileLoadStopsAtItsRequestAndKeepsTheSchoolGatesShut() throws InterruptedException {
        MainJxNewActivity home = openPerson();
        assertNotNull(ShadowToast.getLatestToast());
        // The school block stays hidden while the profile has not loaded.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.ll_school).getVisibility());
        // No name is shown yet, so the avatar does not open the profile.
        ((android.view.View) home.findViewById(R.id.iv_avatar_person).getParent()).performClick();
        assertNull(next(home));
    }

    @Test
    public void localMenusOpenTheirScreens() throws InterruptedException {
        MainJxNewActivity home = openPerson();
        home.findViewById(R.id.btn_person_other_menu7).performClick();
        assertEquals("MyServiceListActivity", next(home));
        home.findViewById(R.id.btn_person_other_menu8).performClick();
        assertEquals("ChangeIdPhotoActivity", next(home));
        home.findViewById(R.id.btn_person_other_menu9).performClick();
        assertEquals("HealthCheckActivity", next(home));
        // Without a head photo, school data first asks for the ID photo.
        home.findViewById(R.id.btn_person_menu4).performClick();
        // The ID-photo screen is reached twice here: once from its own menu, and once because
        // school data needs a head photo first.
        assertEquals("ChangeIdPhotoActivity", next(home));
        home.findViewById(R.id.btn_progress).performClick();
        Intent progress = shadowOf(home).getNextStartedActivity();
        assertEquals("com.brilaza.systemjx.mvvm.ui.activity.MainJxPositionActivity", progress.getComponent().getClassName());
        // Progress opens the position screen with no bizCode extra at all.
        assertNull(progress.getStringExtra("bizCode"));
    }

    @Test
    public void serverMenusStopAtTheirRequests() throws InterruptedException {
        MainJxNewActivity home = openPerson();
        // H5 pages, the IC-card tip and, while enrolment is unknown, check-in, school change,
        // car type and drop-out all ask the server first.
        for (int id : new int[]{R.id.btn_person_menu1, R.id.btn_person_menu7, R.id.btn_person_menu5,
                R.id.btn_person_other_menu4, R.id.btn_person_other_menu5, R.id.btn_person_other_menu6}) {
            // Each round resets the toasts, so awaitToast waits for this button's own failure, and
            // no screen may start.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertNotNull(MainJxNewActivityTest.awaitToast());
            assertNull(next(home));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void idAndPhoneWithoutNumbersStayAsTheyAreWhenTapped() throws InterruptedException {
        MainJxNewActivity home = openPerson();
        // setValue on the main thread delivers the reply to the tab's observer at once. The texts
        // read next already reflect a user with only a name.
        Resp<MyUserInfo> info = new Resp<>();
        info.success = true;
        // As the server sends it: a name, but no ID or phone number.
        info.data = new Gson().fromJson("{\"studentName\":\"张三\"}", MyUserInfo.class);
        ((MutableLiveData<Resp<MyUserInfo>>) personViewModel(home).getUserInfo()).setValue(info);
        TextView idCard = home.findViewById(R.id.tv_idcard);
        TextView phone = home.findViewById(R.id.tv_phone);
        String idText = idCard.getText().toString();
        String phoneText = phone.getText().toString();
        // Two rounds cover a first tap and the tap after it, so no number of taps may change the
        // shown ID or phone text.
        for (int tap = 0; tap < 2; tap++) {
            idCard.performClick();
            phone.performClick();
            assertEquals(idText, idCard.getText().toString());
            assertEquals(phoneText, phone.getText().toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anIcCardRequestThatCannotBeSentSaysSo() throws InterruptedException {
        MainJxNewActivity home = openPerson();
        // A successful tip reply opens a dialog where the reason is typed. Toasts are reset before
        // OK, so the awaited toast is the failed IC-card request.
        Resp<String> warning = new Resp<>();
        warning.success = true;
        warning.data = "补办需本人到场";
        ((MutableLiveData<Resp<String>>) personViewModel(home).getTip()).setValue(warning);
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.ed_message)).setText("卡丢失");
        ShadowToast.reset();
        card.findViewById(R.id.btn_ok).performClick();
        // The request stops before it leaves the app; its failure is shown.
        assertNotNull(MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void theProfileAndTheProgressCanBeHandedOn() throws Exception {
        MyUserInfo info = new Gson().fromJson("{\"userRealName\":\"张三\",\"orgId\":\"o1\",\"coach\":\"李教练\"}", MyUserInfo.class);
        Parcel parcel = Parcel.obtain();
        // Writing and then reading back from position 0 checks that MyUserInfo's parcel writer and
        // creator bring these three fields back unchanged.
        parcel.writeParcelable(info, 0);
        parcel.setDataPosition(0);
        MyUserInfo back = parcel.readParcelable(MyUserInfo.class.getClassLoader());
        parcel.recycle();
        assertEquals("张三", back.userRealName);
        assertEquals("o1", back.orgId);
        assertEquals("李教练", back.coach);
        MyUserPosition position = new Gson().fromJson(
                "{\"studentItemVoList\":[{\"id\":\"i1\",\"itemActionVoList\":[{\"id\":\"a1\"}]}]}", MyUserPosition.class);
        // writeObject throws NotSerializableException if the position, or any nested item or
        // action object, is not serializable, and that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(position);
    }
}
