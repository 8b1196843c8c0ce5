/*
 * Positive button of the driver type confirmation: it sends the selected car type's id and the
 * description text with the changeDriverTypeApply action, then closes the dialog; the result
 * arrives in onApplyResult.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

import com.brilaza.systemjx.model.entity.Item;

import java.util.HashMap;

class ConfirmApplyListener implements DialogInterface.OnClickListener {
    final ChangeDriverTypeActivity activity;

    ConfirmApplyListener(ChangeDriverTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, Object> params = new HashMap<>();
        // The id is sent, not the code used for preselection; onSubmitClick already ensured a
        // selection exists.
        params.put("newDriverType", ((Item) ChangeDriverTypeActivity.getCarTypeSpinner(activity).getSelectedItem()).id);
        params.put("cause", ChangeDriverTypeActivity.getDescriptionView(activity).getText().toString());
        ChangeDriverTypeActivity.getViewModel(activity).applyAction("changeDriverTypeApply", params);
        dialog.dismiss();
    }
}
