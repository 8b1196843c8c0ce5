/*
 * Implements IOldUser by passing reads and writes straight to the LocalDataStore singleton, so
 * getUser returns whatever setUser last stored.
 */
package app.session;

import com.edu.common.model.api.service.IOldUser;
import com.edu.common.model.entity.OldUser;

/**
 * adapter原有的用户存储逻辑，兼容老逻辑
 */
public class OldUserAdapter implements IOldUser {


    @Override
    public void setUser(OldUser oldUser) {
        LocalDataStore.getInstance().setOldUser(oldUser);
    }

    @Override
    public OldUser getUser() {
        return LocalDataStore.getInstance().getOldUser();
    }
}
