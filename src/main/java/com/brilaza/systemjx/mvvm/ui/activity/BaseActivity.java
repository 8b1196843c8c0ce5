package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brilaza.systemjx.model.entity.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import picker.MediaPicker;
import picker.MediaTypes;

/**
 * Base of the screens whose photo lists (ImageListAdapter) have an "add" cell: the cell calls
 * pickPhoto, which picks one photo and hands it to onImagePicked.
 */
public class BaseActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 153;

    public void pickPhoto() {
        MediaPicker.from(this).choose(EnumSet.of(MediaTypes.IMAGE)).maxSelectable(1).forResult(PICK_IMAGE);
    }

    protected void onImagePicked(File photo) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            List<String> paths = MediaPicker.getSelectedPaths(data);
            if (!paths.isEmpty()) {
                onImagePicked(new File(paths.get(0)));
            }
        }
    }

    /** The uploaded photos' addresses as a request's attachments. */
    protected static ArrayList<ImageBean> attachments(List<String> urls) {
        ArrayList<ImageBean> attachments = new ArrayList<>();
        for (String url : urls) {
            ImageBean image = new ImageBean();
            image.resourceUrl = url;
            attachments.add(image);
        }
        return attachments;
    }
}
