/*
 * Shows the student's name, sex, masked phone and avatar, and lets the user edit name and sex or
 * open the screens that change the ID photo or the phone. onResume asks PersonInfoViewModel for
 * the student info and the head photo each time the screen comes back, and the observers fill the
 * views. Edits go through updateUserInfo with the unchanged field passed as null; a successful
 * update calls registerStudent again to refresh what is shown. handleUserInfo also stores
 * idNumberType in SpUtils, where OrderListActivity reads it to pick a verification path. The full
 * phone number is kept in the phone view's hint, while its text shows the masked form.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.mvvm.viewmodel.PersonInfoViewModel;
import com.bumptech.glide.Glide;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

import java.util.regex.Pattern;

import utils.ToastUtils;
import util.SpUtils;

public class PersonInfoActivity extends AppCompatActivity {

    ImageView avatarView;
    TextView nameView, sexView, phoneView;

    private PersonInfoViewModel viewModel;

    private boolean initialized = false;


    private void handleUpdateResult(BaseResp resp) {
        // On success this calls registerStudent, the same call onResume uses to refresh the
        // student info, so the edited name or sex is fetched back from the server instead of being
        // set locally.
        if (resp.success)
            viewModel.registerStudent();
        else ToastUtils.show(resp.message);
    }

    // 处理数据
    private void handleUserInfo(Resp<MyUserInfo> resp) {
        if (resp != null && resp.success) {
            // Stored for OrderListActivity, which reads this key to choose between the SDK face
            // flow and LoginFaceDetectActivity.
            SpUtils.getInstance().putString("idNumberType", resp.data.idNumberType);
            nameView.setText(resp.data.studentName);
            if (resp.data.linkPhone != null) {
                // The hint keeps the unmasked number; the phone row's click handler passes it on,
                // and a null hint tells that handler no info has loaded yet.
                phoneView.setHint(resp.data.linkPhone);
                // Keeps the first 3 and last 4 characters and stars the digits between them.
                // Example: "12345678901" becomes "123****8901", and "12345678" becomes "123*5678".
                // Numbers of 7 characters or fewer are shown unmasked.
                if (resp.data.linkPhone.length() > 7)
                    phoneView.setText(resp.data.linkPhone.substring(0, 3) +
                            resp.data.linkPhone.substring(3, resp.data.linkPhone.length() - 4).replaceAll("[0-9]", "*") +
                            resp.data.linkPhone.substring(resp.data.linkPhone.length() - 4));
                else phoneView.setText(resp.data.linkPhone);
            }
            // Only "2" shows the second label; any other value, including null, shows the first.
            // The sex picker writes "1" or "2" to match this.
            sexView.setText("2".equals(resp.data.sex) ? "女" : "男");
        }
    }

    private void handleAvatar(Resp<HeadPhotoBean> resp) {
        // Only URLs starting with "http", which includes https, are loaded; otherwise the current
        // image stays. The placeholder shows while loading, and circleCrop makes the avatar round.
        if (resp.success && resp.data != null) {
            // 头像
            if (resp.data.headUrl != null && resp.data.headUrl.startsWith("http")) {
                Glide.with(this)
                        .load(resp.data.headUrl).placeholder(R.drawable.shape_avatar_person)
                        .circleCrop()
                        .into(avatarView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_info);

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_person_name);
        phoneView = findViewById(R.id.tvPhone);
        sexView = findViewById(R.id.tv_person_sex);

        findViewById(R.id.ll_avatar).setOnClickListener(v -> {
            // 跳转证件照更换
            startActivity(new Intent(PersonInfoActivity.this, ChangeIdPhotoActivity.class));
        });

        ((View) nameView.getParent()).setOnClickListener(v -> {
            // 修改真实姓名弹窗
            openNameDialog();
        });

        ((View) sexView.getParent()).setOnClickListener(v -> {
            // 修改性别弹窗
            showSexPicker();
        });

        ((View) phoneView.getParent()).setOnClickListener(v -> {
            // Guards against a tap before the user info arrives, since the hint is set only from
            // that response.
            if (phoneView.getHint() == null) {
                ToastUtils.show("还未获取到手机号，请稍后再试");
                return;
            }
            startActivity(new Intent(PersonInfoActivity.this, CheckUserPhoneActivity.class)
                    .putExtra("phone", phoneView.getHint().toString()));
        });

        viewModel = new ViewModelProvider(this).get(PersonInfoViewModel.class);
        viewModel.getUpdateResult().observe(this, baseResp -> {
            handleUpdateResult(baseResp);
        });
        viewModel.getUserInfo().observe(this, userInfoResp -> {
            handleUserInfo(userInfoResp);
        });
        viewModel.getHeadPhoto().observe(this, headResp -> {
            handleAvatar(headResp);
        });
    }

    /**
     * Runs each time the screen comes back, including on return from the photo or phone screens,
     * so name, phone, sex and avatar are fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 刷新学生信息
        viewModel.registerStudent();
        // 头像
        viewModel.loadHeadPhoto();
    }

    // 修改姓名对话框
    private void openNameDialog() {
        final EditText et = new EditText(PersonInfoActivity.this);
        // setMaxEms limits the field's width, not how many characters can be typed.
        et.setMaxEms(20);
        et.setHint("请输入真实姓名");
        et.setText(nameView.getText().toString());
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 过滤特殊字符
                // 过滤前的字符串
                String str = s.toString();
                Pattern emoji = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                // 过滤后的字符串
                String afterReplace = emoji.matcher(str).replaceAll("").trim();
                // Rewrites only when something was removed. setText fires this watcher again, and
                // that second pass finds equal lengths and stops, so it does not loop. The cursor
                // is moved to the end because setText resets it.
                if (et.length() != afterReplace.length()) {
                    et.setText(afterReplace);
                    et.setSelection(afterReplace.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
        builder.setTitle("修改姓名").setView(et);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank or all-space name shows a toast and sends nothing; otherwise sex is
                // passed as null so that only the name changes.
                if (et.getText().toString().trim().length() == 0) {
                    Toast.makeText(PersonInfoActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else {
                    viewModel.updateUserInfo(et.getText().toString().trim(), null);
                    dialog.dismiss();
                }
            }
        }).show();
    }

    // 弹出性别选择列表
    private Dialog sexDialog;
    private SexAdapter sexAdapter;
    private String[] sexOptions = new String[]{"男", "女"};

    private void showSexPicker() {
        // The dialog and its adapter are built on first use and reused afterwards; bottom gravity
        // and full width are applied after show() on every call.
        if (sexDialog == null) {
            View container = View.inflate(this, R.layout.dialog_list, null);
            sexAdapter = new SexAdapter();
            RecyclerView rv = container.findViewById(R.id.rv_list);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(sexAdapter);
            sexDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setView(container).setCancelable(true).create();
        }
        sexDialog.show();
        Window window = sexDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();//获取对话框当前的参数值
        params.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度填充父视图
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Lists sexOptions; each row is a SexViewHolder that remembers its index and sends it when
     * clicked.
     */
    private class SexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return sexOptions.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((SexViewHolder) holder).bind(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
        }
    }

    class SexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position = 0;
        TextView textView;

        public SexViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            textView.setText(sexOptions[position]);
        }

        @Override
        public void onClick(View v) {
            // Index 0 maps to "1" and index 1 to "2", matching handleUserInfo, where "2" shows the
            // second label. Name is null so only sex changes, and the dialog closes before the
            // update result arrives.
            viewModel.updateUserInfo(null, position == 0 ? "1" : "2");
            sexDialog.dismiss();
        }
    }
}
