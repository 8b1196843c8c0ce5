/*
 * Positive-button handler for the school-transfer confirmation dialog: it reads the form through
 * ChangeSchoolActivity's static accessors, packs the values into a map and passes them to the view
 * model as a changeSchoolApply action, then closes the dialog.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

import com.brilaza.systemjx.model.entity.Item;

import java.util.HashMap;

class ApplyConfirmListener implements DialogInterface.OnClickListener {
    final ChangeSchoolActivity activity;

    ApplyConfirmListener(ChangeSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, Object> data = new HashMap<>();
        // No null check is needed here, because onSubmit shows this dialog only after a car type
        // is selected.
        data.put("driverType", ((Item) ChangeSchoolActivity.getCarTypeSpinner(activity).getSelectedItem()).id);
        data.put("orgId", ChangeSchoolActivity.getOrgId(activity));
        data.put("originOrgId", ChangeSchoolActivity.getOriginOrgId(activity));
        data.put("applyDesc", ChangeSchoolActivity.getDescText(activity).getText().toString());
        ChangeSchoolActivity.getViewModel(activity).applyAction("changeSchoolApply", data);
        dialog.dismiss();
    }
}
