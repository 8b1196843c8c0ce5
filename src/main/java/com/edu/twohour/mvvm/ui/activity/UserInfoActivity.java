/*
 * Shows a user's profile and lets them edit it. onCreate binds the UserInfo parcel from the intent
 * straight away, attaches an editor to each row's parent view and subscribes to the view model.
 * onResume then reloads the profile every time the screen returns, and onUserInfoLoaded passes the
 * result through bindUserInfo, so edits made in other screens appear on return. Name and gender
 * are edited in dialogs here and sent with updateStudentInfo; phone, city and photo open separate
 * activities. userInfo is shared state: bindUserInfo replaces it, and the phone row reads its
 * linkPhone when clicked.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.StyleRes;
import res.ViewIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.ToastUtils;

public class UserInfoActivity extends AppCompatActivity {

    /**
     * Holds the current profile. Every bindUserInfo call replaces it, including a call with null.
     */
    UserInfo userInfo;
    ImageView avatarView;
    TextView nameView;
    TextView idNumberView;
    TextView phoneView;
    TextView sexView;
    TextView cityView;
    private MainViewModel userViewModel;
    /**
     * Built on the first showGenderDialog call and reused after that. GenderViewHolder also
     * dismisses it once a choice is made.
     */
    private Dialog genderDialog;
    private GenderAdapter genderAdapter;
    private String avatarUrl;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> avatarLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAvatarPicked);
    private boolean isBusy=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.C);

        Intent intent = getIntent();
        if (intent != null) {
            // Reads the parcel from the intent first, then from its extras bundle. If both give
            // null, a toast is shown and the activity is finished.
            userInfo = intent.getParcelableExtra("user");
            if (userInfo == null && intent.getExtras() != null) {
                userInfo = intent.getExtras().getParcelable("user");
            }
            if (userInfo == null) {
                Toast.makeText(getApplicationContext(), "未获取用户信息", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        nameView = findViewById(ViewIds.g3);
        idNumberView = findViewById(ViewIds.d3);
        phoneView = findViewById(ViewIds.i3);
        sexView = findViewById(ViewIds.w3);
        cityView = findViewById(ViewIds.M2);

        avatarView = findViewById(ViewIds.Z0);
        avatarView.setOnClickListener(this::openChangeIdPhoto);

        // The listeners go on each text view's parent, so a tap anywhere on the row opens that
        // editor.
        View nameParent = (View) nameView.getParent();
        nameParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        View sexParent = (View) sexView.getParent();
        sexParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        View phoneParent = (View) phoneView.getParent();
        phoneParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, CheckUserPhoneActivity.class).putExtra("phone", userInfo.linkPhone));
            }
        });
        View cityParent = (View) cityView.getParent();
        cityParent.setOnClickListener(this::onCityClick);

        // Shows the passed-in profile at once. The fresh copy that loadUserInfo fetches in
        // onResume replaces it later.
        bindUserInfo(userInfo);

        userViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        userViewModel.getUserInfo().observe(this, this::onUserInfoLoaded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included. Changes saved by the phone, city or photo
        // screens are therefore picked up on return.
        userViewModel.loadUserInfo();
    }

    /**
     * Null or empty input gives null, which leaves the field blank. For example, "Beijing" becomes
     * "Beijing >".
     */
    private String formatWithArrow(String value) {
        if (TextUtils.isEmpty(value)) return null;
        return String.format(Locale.CHINA, "%s >", value);
    }

    /**
     * Only RESULT_OK is handled. A missing intent or a missing "path" extra shows a read-failure
     * toast. A path that does not start with "http" gets a fixed base address in front before
     * Glide loads it. Unlike bindUserInfo, this load is not circle-cropped.
     */
    private void onAvatarPicked(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                String path = data.getStringExtra("path");
                LogUtils.debug("TAKE_AVATAR->%s", path);
                if (path != null) {
                    avatarUrl = path;
                    if(!avatarUrl.startsWith("http")) {
                        avatarUrl = "https://files.example/" + path;
                    }
                    Glide.with(this).load(avatarUrl).into(avatarView);
                } else {
                    ToastUtils.show("读取图片失败");
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    private void openChangeIdPhoto(View view) {
        startActivity(new Intent(this, ChangeIdPhotoActivity.class));
    }

    private void onCityClick(View view) {
        startActivity(new Intent(this, ChangeUserCityActivity.class));
    }

    /**
     * A null response is ignored. A failure shows the server message and keeps the current
     * display.
     */
    private void onUserInfoLoaded(Resp<UserInfo> resp) {
        if (resp != null) {
            if (resp.success) {
                bindUserInfo(resp.data);
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    /**
     * Opens an edit box pre-filled with the name currently shown. Input is filtered as the user
     * types, and only a non-blank trimmed name is sent.
     */
    private void showNameDialog() {
        final EditText editText = new EditText(this);
        editText.setMaxEms(20);
        editText.setHint("请输入真实姓名");
        editText.setText(nameView.getText().toString());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every character except ASCII letters, digits and CJK ideographs in
                // U+4E00–U+9FA5, then trims; for example, "Li Ming!" becomes "LiMing". setText is
                // called only when the length changed, because it fires this watcher again. On
                // that second pass the length matches, so the cycle stops. The caret is moved to
                // the end.
                Matcher matcher = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]").matcher(s.toString());
                String newStr = matcher.replaceAll("").trim();
                if (editText.length() != newStr.length()) {
                    editText.setText(newStr);
                    editText.setSelection(newStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改姓名").setView(editText);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whitespace-only input counts as empty and gets a toast. Otherwise the trimmed
                // name is sent with a null second argument, the mirror of the gender picker's call
                // with a null name.
                if (editText.getText().toString().trim().length() == 0) {
                    Toast.makeText(UserInfoActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else {
                    userViewModel.updateStudentInfo(editText.getText().toString().trim(), null);
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * The dialog and its two-row list are built once. The window is then placed at the bottom at
     * full width on every show.
     */
    private void showGenderDialog() {
        if (genderDialog == null) {
            View root = View.inflate(this, LayoutIds.H, null);
            genderAdapter = new GenderAdapter();

            RecyclerView recyclerView = root.findViewById(ViewIds.c2);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(genderAdapter);

            genderDialog = new AlertDialog.Builder(this, StyleRes.c).setView(root).setCancelable(true).create();
        }
        genderDialog.show();
        Window window = genderDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * On null, userInfo becomes null but the views keep their previous values. The name is shown
     * as is, the other four fields go through formatWithArrow, and the avatar is circle-cropped.
     */
    private void bindUserInfo(UserInfo userInfo1) {
        userInfo = userInfo1;
        if(userInfo!=null) {
            nameView.setText(userInfo.userRealName);
            idNumberView.setText(formatWithArrow(userInfo.idNumber));
            phoneView.setText(formatWithArrow(userInfo.linkPhone));
            sexView.setText(formatWithArrow(userInfo.sex));
            cityView.setText(formatWithArrow(userInfo.city));
            Glide.with(this).load(userInfo.headPhotoPath).circleCrop().into(avatarView);
        }
    }

    /**
     * Has one row per genderOptions entry, so the list has two rows.
     */
    private class GenderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.e0, parent, false);
            return new GenderViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return genderOptions.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((GenderViewHolder) holder).bind(position);
        }
    }

    class GenderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView optionTextView;
        /**
         * Set in bind so onClick knows which row was tapped. A recycled holder has it overwritten
         * on its next bind.
         */
        private int position = 0;

        public GenderViewHolder(@NonNull View itemView) {
            super(itemView);
            optionTextView = itemView.findViewById(ViewIds.s3);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            optionTextView.setText(genderOptions[position]);
        }

        @Override
        public void onClick(View v) {
            // Row 0 sends "1" and any other row sends "2", with a null name argument.
            userViewModel.updateStudentInfo(null, position == 0 ? "1" : "2");
            genderDialog.dismiss();
        }
    }

    /**
     * Field initializers run in textual order while the object is built, so this array exists
     * before the adapter first reads it, even though it is declared last.
     */
    private String[] genderOptions = {"男", "女"};
}
