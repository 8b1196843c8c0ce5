/*
 * Shows a three-column options picker of province, city and area read from a bundled JSON asset,
 * and writes the chosen path into a TextView. setup stores the activity and target view, then
 * either reuses lists already built or loads them in the background. loadGeoInfos reads the asset,
 * and parseGeoInfos turns each JSON object into a GeoInfo. Back on the main thread,
 * buildOptionData derives the city and area name lists and calls showPicker. The three lists are
 * parallel by index, and the picker view is created once and reused for later shows.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brilaza.systemjx.model.entity.GeoInfo;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddressPicker {

    /**
     * Top level of the picker. cityNames and areaNames are indexed by the same province position,
     * and all three stay null until the first load finishes, which setup checks to decide whether
     * to load.
     */
    private List<GeoInfo> geoInfos;
    private List<List<String>> cityNames;
    private List<List<List<String>>> areaNames;

    private OptionsPickerView optionsView;

    private Activity activity;
    private TextView textView;

    /**
     * Joins the asset's lines without separators; after a read failure, whatever text was gathered
     * is still handed to parseGeoInfos.
     */
    private List<GeoInfo> loadGeoInfos(Context context) {
        StringBuilder jsonData = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("data_location.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                jsonData.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseGeoInfos(jsonData.toString());
    }

    private static void hideKeyboard(Activity activity) {
        // 隐藏软键盘
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    private void buildOptionData(List<GeoInfo> geoInfos) {

        this.geoInfos = geoInfos;

        cityNames = new ArrayList<>();
        areaNames = new ArrayList<>();

        // For each province, builds its city name list and a list of area lists with one entry per
        // city. A city with no areas gets a single empty string, so the third column has an item
        // at every city index. For example, cities A (areas x, y) and B (none) give [A, B] and
        // [[x, y], [""]].
        for (int i = 0; i < geoInfos.size(); i++) {

            List<String> options2Items = new ArrayList<>();
            List<List<String>> options3Items = new ArrayList<>();

            for (int c = 0; c < geoInfos.get(i).city.size(); c++) {

                options2Items.add(geoInfos.get(i).city.get(c).name);

                List<String> cityList = new ArrayList<>();

                if (geoInfos.get(i).city.get(c).area != null
                        && geoInfos.get(i).city.get(c).area.size() != 0) {
                    for (int d = 0; d < geoInfos.get(i).city.get(c).area.size(); d++) {
                        cityList.add(geoInfos.get(i).city.get(c).area.get(d));
                    }
                } else {
                    cityList.add("");
                }

                options3Items.add(cityList);
            }
            cityNames.add(options2Items);
            areaNames.add(options3Items);

            showPicker(this.geoInfos, cityNames, areaNames);
        }

    }

    /**
     * Converts each element of the top-level JSON array to a GeoInfo with Gson. Any exception,
     * including one from a non-object element, makes the whole result null rather than a partial
     * list.
     */
    private List<GeoInfo> parseGeoInfos(String jsonString) {
        List<GeoInfo> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            Gson gson = new Gson();

            for (int i = 0; i < jsonArray.length(); i++) {
                GeoInfo geoInfo = gson.fromJson(jsonArray.optJSONObject(i).toString(), GeoInfo.class);
                result.add(geoInfo);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void loadGeoInfosAsync(Context context) {
        // loadGeoInfos runs on the io scheduler when subscribed, so the asset read and parse
        // happen off the calling thread before anything is emitted.
        Observable.fromCallable(() -> loadGeoInfos(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GeoInfo>>() {
                    // Runs on the main thread because of observeOn, so the lists and the picker
                    // are built where views may be touched. If parsing returned null, fromCallable
                    // signals an error instead of calling this, and the empty onError leaves the
                    // picker unshown.
                    @Override
                    public void onNext(List<GeoInfo> geoInfo) {
                        buildOptionData(geoInfo);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    private void showPicker(List<GeoInfo> options1Items,
                            List<List<String>> options2Items,
                            List<List<List<String>>> options3Items
    ) {

        // The listener captures the lists passed on this first call and reads the textView field
        // at selection time; later calls skip building and only show the existing view.
        if (optionsView == null) {
            //条件选择器初始化
            optionsView = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
                // The positions index the three parallel lists in turn, so options2 is only
                // meaningful within the cities of options1. Levels are joined with a single
                // backslash, and the first separator is added only when the province text is
                // non-empty. For example, P, C and A give P\C\A, and a city holding the empty
                // placeholder gives P\C\.
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    StringBuilder builder = new StringBuilder();
                    builder.append(options1Items.get(options1).getPickerViewText());
                    if (builder.length() > 0) {
                        builder.append("\\");
                    }
                    builder.append(options2Items.get(options1).get(options2));
                    builder.append("\\");
                    builder.append(options3Items.get(options1).get(options2).get(options3));
                    textView.setText(builder.toString());
                }
            })
                    .setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .build();

            optionsView.setPicker(options1Items, options2Items, options3Items);
        }

        optionsView.show();
    }

    public List<GeoInfo> getGeoInfos() {
        return geoInfos;
    }

    public List<List<String>> getCityNames() {
        return cityNames;
    }

    public List<List<List<String>>> getAreaNames() {
        return areaNames;
    }

    /**
     * Stores the activity used to build the picker and the view that receives the selection; both
     * must be set before showPicker runs, which this ordering guarantees.
     */
    public void setup(Activity activity, TextView textView) {

        this.activity = activity;
        this.textView = textView;

        hideKeyboard(activity);

        List<GeoInfo> gi = getGeoInfos();
        List<List<String>> cn = getCityNames();
        List<List<List<String>>> an = getAreaNames();

        if (gi == null || cn == null || an == null) {
            loadGeoInfosAsync(this.activity);
        } else {
            showPicker(gi, cn, an);
        }
    }
}
