/*
 * Adapts the INewUser interface onto AppPrefs, so user reads and writes go to the MMKV-backed
 * store.
 */
package app.service;

import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.NewUser;

public class UserServiceImpl implements INewUser {

    @Override
    public void saveUser(NewUser user) {
        AppPrefs.getInstance().saveUser(user);
    }

    @Override
    public NewUser getUser() {
        return AppPrefs.getInstance().getUser();
    }

    @Override
    public void setUser(NewUser user) {
        // Passing null clears the stored user instead of saving it.
        if (user == null) {
            AppPrefs.getInstance().removeUser();
        } else {
            saveUser(user);
        }
    }
}
