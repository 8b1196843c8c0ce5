/*
 * Handles the confirm button of the school-change summary dialog. It reads the business type id,
 * car type id, school id and description through ChangeSchoolRequestActivity's static accessors
 * and sends them as a map to applyAction under "driverApply". It relies on submitApply having
 * checked that both selections are non-null. The result returns through the activity's baseResult
 * observer.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

import com.brilaza.systemjx.model.entity.Item;

import java.util.HashMap;

class SubmitApplyListener implements DialogInterface.OnClickListener{
    ChangeSchoolRequestActivity activity;
    SubmitApplyListener(ChangeSchoolRequestActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("driverBizType", ((Item) ChangeSchoolRequestActivity.getBizTypeSpinner(activity).getSelectedItem()).id);
        request.put("driverType", ((Item)ChangeSchoolRequestActivity.getCarTypeSpinner(activity).getSelectedItem()).id);
        request.put("orgId", ChangeSchoolRequestActivity.getOrgId(activity));
        request.put("applyDesc", ChangeSchoolRequestActivity.getDescView(activity).getText().toString());
        ChangeSchoolRequestActivity.getViewModel(activity).applyAction("driverApply", request);
        dialog.dismiss();
    }
}
