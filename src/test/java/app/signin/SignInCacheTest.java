/*
 * Checks that SignInCache reads the default account from the Play services sign-in Storage. A
 * fresh cache on an empty store gives null. After the account is saved through Storage, a new
 * cache returns an equal account.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache reads back the default account Play services stores, and nothing before that. */
@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {

    @Test
    public void readsTheStoredDefaultAccount() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(new SignInCache(context).getSignInAccount());

        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        // The account is saved through Play services' own Storage, so the second check covers the
        // cache reading that store and not a value it was handed.
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);

        assertEquals(account, new SignInCache(context).getSignInAccount());
    }
}
