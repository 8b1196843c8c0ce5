// Stand-in for PickerView (com.contrarywind / com.bigkoo, not served): the choice callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
