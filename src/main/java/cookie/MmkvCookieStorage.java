/*
 * Stores the cookie jar's persistent cookies under a single MMKV key. loadAll parses the stored
 * text back into cookies. saveAll and removeAll each load the whole list, drop the entries that
 * match the given cookies by name, domain and path, and write the full list back. clear deletes
 * the key outright.
 */
package cookie;

import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the cookie jar's lasting cookies in MMKV, one line per cookie: its domain, a tab, then
 * the cookie as a Set-Cookie value.
 */
public class MmkvCookieStorage implements CookiePersistor {
    private static final String KEY = "cookies";
    private final MMKV store;

    public MmkvCookieStorage(MMKV store) {
        this.store = store;
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (String line : store.decodeString(KEY, "").split("\n")) {
            int tab = line.indexOf('\t');
            // tab > 0 skips blank input and any line with an empty domain before the tab.
            if (tab > 0) {
                // Cookie.parse needs a URL, so the stored domain is used as its host; this lets
                // the cookie's domain attribute match.
                HttpUrl url = new HttpUrl.Builder().scheme("https").host(line.substring(0, tab)).build();
                // Text that does not parse gives null and is dropped, so one bad line does not
                // lose the rest.
                Cookie cookie = Cookie.parse(url, line.substring(tab + 1));
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        List<Cookie> all = loadAll();
        // Old entries with the same name, domain and path are removed first, so saving a cookie
        // again replaces it instead of duplicating it.
        all.removeIf(old -> cookies.stream().anyMatch(c -> same(c, old)));
        all.addAll(cookies);
        write(all);
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        List<Cookie> all = loadAll();
        all.removeIf(old -> cookies.stream().anyMatch(c -> same(c, old)));
        write(all);
    }

    @Override
    public void clear() {
        store.removeValueForKey(KEY);
    }

    /**
     * Cookie identity as used here: the value and expiry are not compared.
     */
    private static boolean same(Cookie a, Cookie b) {
        return a.name().equals(b.name()) && a.domain().equals(b.domain()) && a.path().equals(b.path());
    }

    private void write(List<Cookie> cookies) {
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : cookies) {
            // Cookie.toString produces the Set-Cookie form that Cookie.parse reads back in
            // loadAll.
            text.append(cookie.domain()).append('\t').append(cookie).append('\n');
        }
        store.encode(KEY, text.toString());
    }
}
