/*
 * Drives a student profile screen: it shows the user's details, training progress, coach and head
 * photo, and turns menu buttons and tag taps into view-model queries or screen launches. User
 * actions call MainJxViewModel, and results come back through LiveData observers registered in
 * onViewCreated, whose handlers fill views and store shared state such as bizCode, orgId,
 * driverType and headPhotoLoaded. Several buttons need both a known school and a head photo. If
 * the school layout is hidden, the button id is saved in pendingMenuId, pendingAction is set, and
 * the next user-info result completes or refuses the action. If the head photo is missing, the
 * photo screen opens, and a RESULT_OK from it resumes the saved action.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.ChildrenBean;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.model.entity.MyUserPosition;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.brilaza.systemjx.mvvm.ui.activity.ChangeDriverTypeActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChangeIdPhotoActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChangeSchoolActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChooseTestActivity;
import com.brilaza.systemjx.mvvm.ui.activity.DropoutRequestActivity;
import com.brilaza.systemjx.mvvm.ui.activity.HealthCheckActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxPositionActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MarkScoreActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyServiceListActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.brilaza.systemjx.mvvm.ui.activity.PersonInfoActivity;
import com.brilaza.systemjx.mvvm.ui.activity.SchoolDataActivity;
import com.brilaza.systemjx.mvvm.ui.activity.SchoolInfoActivity;
import com.brilaza.systemjx.mvvm.ui.activity.SignInActivity;
import com.brilaza.systemjx.mvvm.ui.adapter.TagListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;
import app.config.MarketLauncher;
import com.bumptech.glide.Glide;
import com.edu.common.model.entity.Resp;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.dialog.DotPhotoDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import util.SpUtils;
import utils.ToastUtils;

/**
 * Holds its view references and request state in fields, so each observer callback reads the
 * values the previous callbacks left behind; the click listeners are created in the constructor
 * before any view exists.
 */
public class PersonFragment extends Fragment  {
    
    /**
     * Built on first use in showIcCardDialog and reused after that, so its layout and warning text
     * come from the first call.
     */
    private android.app.AlertDialog icCardDialog;

    private TextView idCardText;
    private TextView phoneText;
    private TextView typeText;
    private TextView schoolText;
    private TextView regTimeText;
    /**
     * Renders the shared items list; any change to that list must be followed by a notify call on
     * this adapter.
     */
    private TagListAdapter tagAdapter;
    private RecyclerView tagRecyclerView;
    /**
     * First entry of the student's item list from the latest position result; onPositionLoaded
     * takes the tag actions from it.
     */
    private ProgressListBean currentItem;

    /**
     * The same list instance is handed to the adapter in onViewCreated, so onPositionLoaded clears
     * and refills it in place instead of replacing it.
     */
    private ArrayList<ProgressListBean.ItemActionDtoListDTO> items = new ArrayList<>();
    private ProgressBar schoolProgressBar;
    private TextView progressText;
    private View positionLayout;
    private TextView positionText;
    private TextView positionContentText;
    /**
     * Business code of the first child entry from onChildrenLoaded; used for tag record queries
     * and passed to the position screen, and is null until that result arrives.
     */
    private String bizCode;

    private MainJxViewModel viewModel;
    private ImageView avatarImage;
    private TextView nameText;
    /**
     * Created lazily by getLoadingDialog and toggled by the loading LiveData; hide rather than
     * dismiss keeps the same instance for the next show.
     */
    private AlertDialog loadingDialog;
    /**
     * Built once in showConfirmDialog and reused on every later prompt.
     */
    private AlertDialog confirmDialog;

    /**
     * Handles the seven main menu buttons; each click first records the button id in pendingMenuId
     * so asynchronous results can tell which button started them.
     */
    private View.OnClickListener menuClickListener;
    /**
     * Handles the "other" menu buttons with the same id-recording rule; buttons 4 to 6 need a
     * known school and a head photo before their real action runs.
     */
    private View.OnClickListener otherMenuClickListener;

    private View schoolLayout;

    /**
     * Reset to null on every successful user-info result and then set from it, so an absent orgId
     * in the newest data leaves nothing stale here; the school-detail link does nothing while it
     * is null.
     */
    private String orgId;
    /**
     * Last driving school reported by user info; passed along when opening the change-school
     * screen.
     */
    private String driverSchool;
    /**
     * Last vehicle class reported by user info; passed as the "driverType" extra to the
     * change-type and change-school screens.
     */
    private String driverType;
    private TextView warningText;
    private EditText reasonEdit;

    private TextView coachNameText;
    private TextView coachPhoneText;
    private ImageView coachImage;
    private ImageView coachCallImage;

    /**
     * True while a menu action waits for fresh user info; set by a button click when the school
     * layout is hidden and cleared by the first successful onUserInfoLoaded that follows.
     */
    private boolean pendingAction;
    /**
     * Id of the most recently clicked menu button, or -1 before any click; read later by
     * onUserInfoLoaded and onActivityResultReceived to resume that button's action.
     */
    private int pendingMenuId = -1;
    /**
     * Set only when the head-photo response carries a URL starting with "http"; buttons that need
     * a photo send the user to the photo screen while it is false.
     */
    private boolean headPhotoLoaded = false;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment reaches the STARTED state; results go to onPermissionsResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> onPermissionsResult(permissions));

    /**
     * Opens the photo screen when a required head photo is missing; its result resumes the pending
     * button in onActivityResultReceived.
     */
    private ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResultReceived(result));


    
    
    
    /**
     * Every value in the result map must be true for location to start; a single denial shows a
     * toast asking to enable location. An empty map counts as all granted.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        Boolean allPermissionsGranted = true;
        Iterator<Boolean> it = permissions.values().iterator();
        while (it.hasNext()) {
            if (!it.next().booleanValue()) {
                allPermissionsGranted = false;
            }
        }
        // Location is started through the application object, so it runs at app level rather than
        // being tied to this fragment's lifecycle.
        if (allPermissionsGranted.booleanValue()) {
            ((MyTinkerApp) getActivity().getApplication()).startLocation();
            return;
        }
        ToastUtils.show("请打开定位权限");
    }

    /**
     * Builds both menu listeners here, so they exist before onViewCreated attaches them to the
     * buttons.
     */
    public PersonFragment() {
        this.menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonFragment.this.pendingMenuId = v.getId();
                // Menu 1 to 3 each ask the view model for a web page by code; the URL comes back
                // through getH5Url and onUrlAction opens it.
                if (v.getId() == R.id.btn_person_menu1) {
                        PersonFragment.this.viewModel.queryH5("A014");
                        return;
                } else if (v.getId() == R.id.btn_person_menu2) {
                        PersonFragment.this.viewModel.queryH5("A003");
                        return;
                } else if (v.getId() == R.id.btn_person_menu3) {
                        PersonFragment.this.viewModel.queryH5("A002");
                        return;
                } else if (v.getId() == R.id.btn_person_menu4) {
                        // Menu 4 opens the photo screen while no head photo is known, otherwise
                        // the school data screen; a RESULT_OK from the photo screen does not
                        // continue menu 4, because onActivityResultReceived handles only
                        // other-menu buttons 4 to 6.
                        if (!PersonFragment.this.headPhotoLoaded) {
                            PersonFragment.this.activityLauncher.launch(new Intent(PersonFragment.this.getActivity(), ChangeIdPhotoActivity.class));
                            return;
                        } else {
                            PersonFragment.this.startActivity(new Intent(PersonFragment.this.getActivity(), SchoolDataActivity.class));
                            return;
                        }
                } else if (v.getId() == R.id.btn_person_menu5) {
                        // A hidden school layout means no school is known yet, so registration
                        // data is requested and onUserInfoLoaded decides later whether sign-in may
                        // open.
                        if (PersonFragment.this.schoolLayout.getVisibility() == View.GONE) {
                            PersonFragment.this.pendingAction = true;
                            PersonFragment.this.viewModel.studentRegister();
                            return;
                        }
                        Intent intent = new Intent(PersonFragment.this.requireActivity(), SignInActivity.class);
                        PersonFragment.this.startActivity(intent);
                        return;
                } else if (v.getId() == R.id.btn_person_menu6) {
                        // The answer arrives on getAssessBtn and is passed to onTagSelected, which
                        // queries the record for that id under the current bizCode.
                        PersonFragment.this.viewModel.queryAssessBtn();
                        return;
                } else if (v.getId() == R.id.btn_person_menu7) {
                        // The tip result arrives on getTip, and a successful one opens the card
                        // request dialog.
                        PersonFragment.this.viewModel.queryBusinessTip(7);
                        return;
                }
            }
        };
        this.pendingAction = false;
        this.otherMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonFragment.this.pendingMenuId = v.getId();
                // Other-menu buttons 4, 5 and 6 check the same two gates in order: a known school
                // first, then a head photo; only when both pass does each run its own action.
                if (v.getId() == R.id.btn_person_other_menu4) {
                        if (PersonFragment.this.schoolLayout.getVisibility() == View.GONE) {
                            PersonFragment.this.pendingAction = true;
                            PersonFragment.this.viewModel.studentRegister();
                            return;
                        } else if (!PersonFragment.this.headPhotoLoaded) {
                            PersonFragment.this.activityLauncher.launch(new Intent(PersonFragment.this.getActivity(), ChangeIdPhotoActivity.class));
                            return;
                        } else {
                            // The answer arrives on getHasApply, and onSchoolStateChanged picks
                            // between the service list and the change-school screen.
                            PersonFragment.this.viewModel.queryHasApply("处理中", 2);
                            return;
                        }
                } else if (v.getId() == R.id.btn_person_other_menu5) {
                        if (PersonFragment.this.schoolLayout.getVisibility() == View.GONE) {
                            PersonFragment.this.pendingAction = true;
                            PersonFragment.this.viewModel.studentRegister();
                            return;
                        } else if (!PersonFragment.this.headPhotoLoaded) {
                            PersonFragment.this.activityLauncher.launch(new Intent(PersonFragment.this.getActivity(), ChangeIdPhotoActivity.class));
                            return;
                        } else {
                            PersonFragment.this.startActivity(new Intent(PersonFragment.this.getActivity(), ChangeDriverTypeActivity.class).putExtra("driverType", PersonFragment.this.driverType));
                            return;
                        }
                } else if (v.getId() == R.id.btn_person_other_menu6) {
                        if (PersonFragment.this.schoolLayout.getVisibility() == View.GONE) {
                            PersonFragment.this.pendingAction = true;
                            PersonFragment.this.viewModel.studentRegister();
                            return;
                        } else if (!PersonFragment.this.headPhotoLoaded) {
                            PersonFragment.this.activityLauncher.launch(new Intent(PersonFragment.this.getActivity(), ChangeIdPhotoActivity.class));
                            return;
                        } else {
                            Intent intent = new Intent(PersonFragment.this.requireActivity(), DropoutRequestActivity.class);
                            PersonFragment.this.startActivity(intent);
                            return;
                        }
                } else if (v.getId() == R.id.btn_person_other_menu7) {
                        Intent intent = new Intent(PersonFragment.this.requireActivity(), MyServiceListActivity.class);
                        PersonFragment.this.startActivity(intent);
                        return;
                } else if (v.getId() == R.id.btn_person_other_menu8) {
                        // Reports a help trace before opening the photo screen; this launch goes
                        // through startActivity, so its result is not handled by
                        // onActivityResultReceived.
                        PersonFragment.this.viewModel.reportTrace(ChangeSchoolViewModel.IssueType.ISSUE_HELP_HEAD_PHOTO_CAPTURE);
                        PersonFragment.this.startActivity(new Intent(PersonFragment.this.getActivity(), ChangeIdPhotoActivity.class));
                        return;
                } else if (v.getId() == R.id.btn_person_other_menu9) {
                        PersonFragment.this.startActivity(new Intent(PersonFragment.this.getActivity(), HealthCheckActivity.class));
                        return;
                }
            }
        };
    }
    
    

    /**
     * Any result code other than RESULT_OK, for example the user backing out, drops the pending
     * action with no message.
     */
    private void onActivityResultReceived(ActivityResult result) {
        // After the photo screen reports success, the action of the button that sent the user
        // there continues.
        if (result.getResultCode() == Activity.RESULT_OK) {
            int menuId = this.pendingMenuId;
            if (menuId == R.id.btn_person_other_menu4) {
                this.viewModel.queryHasApply("处理中", 2);
            } else if (menuId == R.id.btn_person_other_menu5) {
                startActivity(new Intent(getActivity(), ChangeDriverTypeActivity.class).putExtra("driverType", this.driverType));
            } else if (menuId == R.id.btn_person_other_menu6) {
                Intent intent = new Intent(requireActivity(), DropoutRequestActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the test selection screen; called for "app:" actions containing "toTest".
     */
    private void openChooseTest() {
      
            startActivity(new Intent(getActivity(), ChooseTestActivity.class));
    }
    /**
     * Re-encodes as JPEG at quality 60 and then steps down by 10 while the output is over 100 KB,
     * never going below quality 20. For example, 250 KB at 60, 140 KB at 50 and 90 KB at 40 stops
     * at 40. Returns null for a null bitmap.
     */
    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        // 要返回的字符串
        String reslut = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                /**
                 * 压缩只对保存有效果bitmap还是原来的大小
                 */
                for (int i = 60;
                     (baos.toByteArray().length == 0 || baos.toByteArray().length / 1024f > 100f) && i > 10;
                     i -= 10 //每次都减少10
                ) {
                    //判断压缩质量之后的大小
                    baos.reset();//重置baos即清空baos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
                }

                baos.flush();
                baos.close();
                // NO_WRAP keeps the Base64 text on one line, so it can be stored as a single
                // preference string.
                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP:不换行
                reslut = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return reslut;
    }
    /**
     * Built on first call with a transparent background and no cancel, and its width is set to
     * half the display width; for a 1080-pixel-wide display that gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new MaterialAlertDialogBuilder(getActivity()).setView(R.layout.loading).setBackground(new ColorDrawable(0)).setCancelable(false).create();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            android.view.WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            // The width is written into the window attributes after create, since the dialog
            // window exists only once the dialog is built.
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.debug("width->%d", lp.width);
            this.loadingDialog.getWindow().setAttributes(lp);
        }
        return this.loadingDialog;
    }

    /**
     * Asks before leaving the app; the positive button launches the external app named by package,
     * or opens its store page when it is not installed.
     */
    private void showConfirmDialog() {
        if (this.confirmDialog == null) {
            this.confirmDialog = new MaterialAlertDialogBuilder(getActivity()).setTitle("温馨提示").setMessage("是否打开”交管12123“APP。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    PersonFragment.this.onConfirmOpenApp(dialogInterface, which);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    PersonFragment.this.onCancelOpenApp(dialogInterface, which);
                }
            }).create();
        }
        this.confirmDialog.show();
    }

    /**
     * Asks the package manager for the package's info; NameNotFoundException means the package is
     * not installed and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pInfo != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    
    /**
     * Checks installation first because launchApp does nothing when no launch intent exists; the
     * store page is the fallback.
     */
    private void onConfirmOpenApp(DialogInterface dialog, int which) {
        if (isPackageInstalled(getActivity(), "com.tmri.app.main")) {
            launchApp("com.tmri.app.main");
        } else {
            MarketLauncher.openMarket(getActivity(), "com.tmri.app.main");
        }
    }
    private void onCancelOpenApp(DialogInterface dialog, int which) {
        this.confirmDialog.dismiss();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_person, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.viewModel != null) {
            this.viewModel.loadUser();
            this.viewModel.studentRegister();
            this.viewModel.queryHeadPhoto();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners registered below read these views, so they are all looked up before any
        // observer is attached.
        this.avatarImage = view.findViewById(R.id.iv_avatar_person);
        this.nameText = view.findViewById(R.id.tv_name);
        this.idCardText = view.findViewById(R.id.tv_idcard);
        this.phoneText = view.findViewById(R.id.tv_phone);
        this.typeText = view.findViewById(R.id.tv_type);
        this.schoolLayout = view.findViewById(R.id.ll_school);
        this.regTimeText = view.findViewById(R.id.tv_reg_time);
        this.schoolText = view.findViewById(R.id.tv_school);
        this.coachImage = view.findViewById(R.id.iv_coach);
        this.coachCallImage = view.findViewById(R.id.iv_coach_call);
        this.coachNameText = view.findViewById(R.id.tv_coach_name);
        this.coachPhoneText = view.findViewById(R.id.tv_coach_phone);
        ((View) view.findViewById(R.id.iv_avatar_person).getParent()).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PersonFragment.this.onAvatarClick(view);
            }
        });
        view.findViewById(R.id.btn_progress).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PersonFragment.this.onProgressClick(view);
            }
        });
        view.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PersonFragment.this.onSettingClick(view);
            }
        });
        this.tagRecyclerView = view.findViewById(R.id.rv_btn_list);
        // Flex direction 0 and wrap 1 lay tags out in rows that wrap, and turning off vertical
        // scrolling makes the list lay out all rows instead of scrolling inside itself.
        this.tagRecyclerView.setLayoutManager(new FlexboxLayoutManager(getActivity(), 0, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.tagRecyclerView.setAdapter(this.tagAdapter = new TagListAdapter(getActivity(), this.items));
        // A tag tap sends the tag's two parameters to queryItemActionDetail, and the answer comes
        // back to onActionDetailLoaded.
        this.tagAdapter.setClickListener(new TagListAdapter.TagClickListener() {
            @Override
            public final void onTagClick(String bizParam, String bizCode) {
                PersonFragment.this.onTagAction(bizParam, bizCode);
            }
        });
        this.schoolProgressBar = (ProgressBar) view.findViewById(R.id.pb_school);
        this.progressText = (TextView) view.findViewById(R.id.tv_progress);
        this.positionLayout = view.findViewById(R.id.ll_position);
        this.positionText = (TextView) view.findViewById(R.id.tv_position);
        this.positionContentText = (TextView) view.findViewById(R.id.tv_position_content);
        view.findViewById(R.id.btn_person_menu1).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_menu2).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_menu3).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_menu4).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_menu5).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_menu6).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_menu7).setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.btn_person_other_menu4).setOnClickListener(this.otherMenuClickListener);
        view.findViewById(R.id.btn_person_other_menu5).setOnClickListener(this.otherMenuClickListener);
        view.findViewById(R.id.btn_person_other_menu6).setOnClickListener(this.otherMenuClickListener);
        view.findViewById(R.id.btn_person_other_menu7).setOnClickListener(this.otherMenuClickListener);
        view.findViewById(R.id.btn_person_other_menu8).setOnClickListener(this.otherMenuClickListener);
        view.findViewById(R.id.btn_person_other_menu9).setOnClickListener(this.otherMenuClickListener);
        // Scoped to this fragment, so the view model survives configuration changes and is shared
        // by every handler here.
        this.viewModel = new ViewModelProvider(this).get(MainJxViewModel.class);
        // Observers use the view lifecycle owner so they stop when the view is destroyed and are
        // registered anew with the next view, avoiding callbacks into old views.
        this.viewModel.getLoading().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean loading) {
                PersonFragment.this.onLoadingChanged(loading);
            }
        });
        this.viewModel.getHasApply().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean hasSchool) {
                PersonFragment.this.onSchoolStateChanged(hasSchool);
            }
        });
        // The view is captured so onUserInfoLoaded can find the school-detail link inside this
        // layout.
        this.viewModel.getUserInfo().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Resp<MyUserInfo>>() {
            @Override
            public final void onChanged(Resp<MyUserInfo> resp) {
                PersonFragment.this.onUserInfoLoaded(view, resp);
            }
        });
        this.viewModel.getH5Url().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public final void onChanged(String url) {
                PersonFragment.this.onUrlAction(url);
            }
        });
        this.viewModel.getChildren().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Resp<List<ChildrenBean>>>() {
            @Override
            public final void onChanged(Resp<List<ChildrenBean>> resp) {
                PersonFragment.this.onChildrenLoaded(resp);
            }
        });
        this.viewModel.getUserPosition().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Resp<MyUserPosition>>() {
            @Override
            public final void onChanged(Resp<MyUserPosition> myUserPositionResp) {
                PersonFragment.this.onPositionLoaded(myUserPositionResp);
            }
        });
        this.viewModel.getActionDetail().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Resp<ActionDetail>>() {
            @Override
            public final void onChanged(Resp<ActionDetail> resp) {
                PersonFragment.this.onActionDetailLoaded(resp);
            }
        });
        this.viewModel.getHeadPhoto().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Resp<HeadPhotoBean>>() {
            @Override
            public final void onChanged(Resp<HeadPhotoBean> resp) {
                PersonFragment.this.onHeadPhotoLoaded(resp);
            }
        });
        this.viewModel.getAssessBtn().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public final void onChanged(String id) {
                PersonFragment.this.onTagSelected(id);
            }
        });
        this.viewModel.getTip().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Resp<String>>() {
            @Override
            public final void onChanged(Resp<String> resp) {
                PersonFragment.this.onIcCardWarningLoaded(resp);
            }
        });
    }

    private void openMainApp() {
        // Navigates by router path and passes isJx true; called for "app:" actions containing
        // "toHost".
        LRouter.build("/2h/main2", null).withBoolean("isJx", true).navigation(getActivity(), null);
    }

    private void openMarkScore() {
        startActivity(new Intent(getActivity(), MarkScoreActivity.class));
    }

    /**
     * Only the first child entry counts: its bizCode is stored and used to query ongoing item
     * records, an empty list hides the position block, and a failed or null response changes
     * nothing.
     */
    private void onChildrenLoaded(Resp<List<ChildrenBean>> resp) {
        if (resp != null && resp.success) {
            if (resp.data.size() >= 1) {
                this.positionLayout.setVisibility(View.VISIBLE);
                this.bizCode = resp.data.get(0).bizCode;
                this.viewModel.queryOngoingItemRecord(resp.data.get(0).bizCode);
                return;
            }
            this.positionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Progress is finished items over all items; for 3 of 8 the text is 300 / 8 = 37 with integer
     * division, shown as "37%". When the total is 0 the percent text keeps its previous value.
     */
    private void onPositionLoaded(Resp<MyUserPosition> resp) {
        if (resp != null && resp.success && resp.data != null) {
            this.positionLayout.setVisibility(View.VISIBLE);
            this.schoolProgressBar.setMax(resp.data.allItemCount);
            this.schoolProgressBar.setProgress(resp.data.finishItemCount);
            if (resp.data.allItemCount > 0) {
                this.progressText.setText(String.format("%d%%", (resp.data.finishItemCount * 100) / resp.data.allItemCount));
            }
            // The tag list is cleared before refilling, so an empty item list leaves no tags from
            // an earlier result on screen.
            this.items.clear();
            this.positionText.setVisibility(View.GONE);
            if (resp.data.studentItemVoList != null && resp.data.studentItemVoList.size() > 0) {
                this.positionText.setVisibility(View.VISIBLE);
                this.positionText.setText(resp.data.studentItemVoList.get(0).itemName);
                this.positionContentText.setText(resp.data.studentItemVoList.get(0).resultRemark);
                this.currentItem = resp.data.studentItemVoList.get(0);
                // Only the first item's actions become tags; the adapter sees them through the
                // shared list after the notify below.
                this.items.addAll(this.currentItem.itemActionVoList);
            }
            this.tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the prefix of actionVisit: "app:" picks an in-app target by keyword, "url:"
     * opens the text after the prefix in the web screen, "text:" shows it in a dialog. For "url:"
     * the part after the first "url:" is index 1 of the split result. An empty or unknown value
     * does nothing.
     */
    private void onActionDetailLoaded(Resp<ActionDetail> resp) {
        if (resp == null) {
            return;
        }
        if (!resp.success || resp.data == null) {
            ToastUtils.show(resp.message);
            return;
        }
        String action = resp.data.actionVisit;
        if (action != null && action.length() > 0) {
            if (action.startsWith("app:")) {
                // Keywords are checked in this order, so a value that holds more than one keyword
                // goes to the first match.
                if (action.contains("12123")) {
                    showConfirmDialog();
                } else if (action.contains("toHost")) {
                    openMainApp();
                } else if (action.contains("toTest")) {
                    openChooseTest();
                } else if (action.contains("toScore")) {
                    openMarkScore();
                }
            } else if (action.startsWith("url:")) {
                openWebPage(resp.data.actionName, action.split("url:")[1]);
            } else if (action.startsWith("text:")) {
                new MaterialAlertDialogBuilder(getActivity()).setTitle("温馨提示").setMessage(action.split("text:")[1]).setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }

    /**
     * The flag is cleared first, so any response without a usable http URL leaves the photo marked
     * missing and sends the gated buttons to the photo screen.
     */
    private void onHeadPhotoLoaded(Resp<HeadPhotoBean> resp) {
        this.headPhotoLoaded = false;
        if (resp.success && resp.data != null && resp.data.headUrl != null && resp.data.headUrl.startsWith("http")) {
            // 将头像的 Base64 缓存到本地
            new Thread(new FaceImageTask(this, resp)).start();
            headPhotoLoaded = true;
            // On load failure the shape drawable is shown, and circleCrop makes both the photo and
            // the fallback round.
            Glide.with(this).load(resp.data.headUrl).error(R.drawable.shape_avatar_person).circleCrop().into(this.avatarImage);
        }
    }

    /**
     * Combines the assess button id from the view model with the stored bizCode; a null bizCode is
     * passed on unchanged.
     */
    private void onTagSelected(String id) {
        this.viewModel.queryItemRecord(this.bizCode, id);
    }

    /**
     * A successful tip result opens the card request dialog with the tip text as its warning;
     * failures are ignored here.
     */
    private void onIcCardWarningLoaded(Resp<String> resp) {
        if (resp != null && resp.success) {
            showIcCardDialog(resp.data);
        }
    }

    private void onAvatarClick(View view) {
        // Uses the name text length as a sign that user info has loaded; before that the avatar
        // does nothing.
        if (this.nameText.length() > 0) {
            startActivity(new Intent(getActivity(), PersonInfoActivity.class));
        }
    }

    private void onProgressClick(View view) {
        // Passes the current bizCode, which is still null if no child entry has loaded.
        startActivity(new Intent(getActivity(), MainJxPositionActivity.class).putExtra("bizCode", this.bizCode));
    }

    private void onSettingClick(View view) {
        LRouter.build("/2h/setting", null).navigation(requireActivity(), null);
    }

    private void onTagAction(String assessType, String item) {
        this.viewModel.queryItemActionDetail(assessType, item);
    }

    /**
     * The value is unboxed, so the loading LiveData must never post null.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading.booleanValue()) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().hide();
        }
    }

    /**
     * True opens the service list; false opens the change-school screen with the school, org and
     * vehicle class from the latest user info.
     */
    private void onSchoolStateChanged(Boolean hasSchool) {
        if (hasSchool.booleanValue()) {
            startActivity(new Intent(requireActivity(), MyServiceListActivity.class));
        } else {
        startActivity(new Intent(getActivity(), ChangeSchoolActivity.class).putExtra("orgId", this.orgId).putExtra("driverSchool", this.driverSchool).putExtra("driverType", this.driverType));
        }
    }


    /**
     * Fills the profile from a successful result: masked ID and phone that switch to full text on
     * tap, school, coach, vehicle class and orgId, and then settles a pending menu action. A null
     * result is ignored; a failed one shows its message.
     */
    private void onUserInfoLoaded(View view, Resp<MyUserInfo> resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            // Stores the ID type in preferences so screens that do not receive this result can
            // read it.
            SpUtils.getInstance().put("idNumberType", resp.data.idNumberType);
            //昵称
            nameText.setText(resp.data.studentName);
            if (resp.data.idNumber != null) {
                // The full number goes into the hint and a masked one into the text; strings over
                // 7 characters keep the first 3 and last 4, with matching middle characters
                // replaced by "*".
                idCardText.setHint("证件号码：" + resp.data.idNumber);
                if (resp.data.idNumber.length() > 7) {
                    idCardText.setText("证件号码：" + resp.data.idNumber.substring(0, 3)
                            + resp.data.idNumber.substring(3, resp.data.idNumber.length() - 4).replaceAll("[0-9A-z]", "*")
                            + resp.data.idNumber.substring(resp.data.idNumber.length() - 4));
                } else {
                    idCardText.setText("证件号码：" + resp.data.idNumber);
                }
            }
            // Each tap flips the selected state: selected shows the full number, unselected the
            // masked one. The listener is replaced on each new result, so it always uses the
            // latest data.
            idCardText.setOnClickListener(v -> {
                if (resp.data.idNumber == null) {
                    return;
                }
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    idCardText.setText("证件号码：" + resp.data.idNumber);
                } else {
                    if (resp.data.idNumber.length() > 7) {
                        idCardText.setText("证件号码：" + resp.data.idNumber.substring(0, 3)
                                + resp.data.idNumber.substring(3, resp.data.idNumber.length() - 4).replaceAll("[0-9A-z]", "*")
                                + resp.data.idNumber.substring(resp.data.idNumber.length() - 4));
                    } else {
                        idCardText.setText("证件号码：" + resp.data.idNumber);
                    }
                }
            });
            if (resp.data.linkPhone != null) {
                phoneText.setHint(resp.data.linkPhone);
                // For the 11 characters "12345678901", substring(3, 7) covers 4 middle digits,
                // which gives "123****8901"; 7 or fewer characters are shown as they are.
                if (resp.data.linkPhone.length() > 7) {
                    phoneText.setText(resp.data.linkPhone.substring(0, 3)
                            + resp.data.linkPhone.substring(3, resp.data.linkPhone.length() - 4).replaceAll("[0-9]", "*")
                            + resp.data.linkPhone.substring(resp.data.linkPhone.length() - 4));
                } else {
                    phoneText.setText(resp.data.linkPhone);
                }
            }
            phoneText.setOnClickListener(v -> {
                if (resp.data.linkPhone == null) {
                    return;
                }
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    phoneText.setText(resp.data.linkPhone);
                } else {
                    if (resp.data.linkPhone.length() > 7) {
                        phoneText.setText(resp.data.linkPhone.substring(0, 3)
                                + resp.data.linkPhone.substring(3, resp.data.linkPhone.length() - 4).replaceAll("[0-9]", "*")
                                + resp.data.linkPhone.substring(resp.data.linkPhone.length() - 4));
                    } else {
                        phoneText.setText(resp.data.linkPhone);
                    }
                }
            });
            // 报名的信息
            schoolLayout.setVisibility(View.GONE);
            if (resp.data.createTime != null) {
                regTimeText.setText("报名时间：" + resp.data.createTime);
            }
            if (resp.data.driverSchool != null) {
                this.driverSchool = resp.data.driverSchool;
                schoolText.setText(resp.data.driverSchool);
                schoolLayout.setVisibility(View.VISIBLE);
                // The listener reads orgId when tapped, so the value assigned later in this method
                // is the one used.
                view.findViewById(R.id.tv_school_more).setOnClickListener((v) -> {
                    if (orgId != null) {
                        startActivity(new Intent(PersonFragment.this.getActivity(), SchoolInfoActivity.class).putExtra("id", this.orgId));
                    }
                });
            }
            // Completes the button that requested registration: with a school, sign-in opens or
            // the photo gate runs as in the click handlers; without one, a toast explains why that
            // action cannot proceed.
            if (this.pendingAction) { // 点击菜单后等待学驾信息
                this.pendingAction = false;
                if (resp.data.driverSchool != null) {//已经报名  <已在该驾校报名>
                    if (this.pendingMenuId == R.id.btn_person_menu5) {
                            startActivity(new Intent(requireActivity(), SignInActivity.class));
                    } else if (this.pendingMenuId == R.id.btn_person_other_menu4) {
                            if (!this.headPhotoLoaded) {
                                this.activityLauncher.launch(new Intent(getActivity(), ChangeIdPhotoActivity.class));
                            } else {
                                this.viewModel.queryHasApply("处理中", 2);
                            }
                    } else if (this.pendingMenuId == R.id.btn_person_other_menu5) {
                            if (!this.headPhotoLoaded) {
                                this.activityLauncher.launch(new Intent(getActivity(), ChangeIdPhotoActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), ChangeDriverTypeActivity.class).putExtra("driverType", this.driverType));
                            }
                    } else if (this.pendingMenuId == R.id.btn_person_other_menu6) {
                            if (!this.headPhotoLoaded) {
                                this.activityLauncher.launch(new Intent(getActivity(), ChangeIdPhotoActivity.class));
                            } else {
                                Intent intent = new Intent(requireActivity(), DropoutRequestActivity.class);
                                startActivity(intent);
                            }
                    }
                } else { // 没有报名
                    if (this.pendingMenuId == R.id.btn_person_menu5) {
                            ToastUtils.show("未进行报名申请，无法进行学车打卡！");
                    } else if (this.pendingMenuId == R.id.btn_person_other_menu4) {
                            ToastUtils.show("未进行报名申请，无法进行同城转校！");
                    } else if (this.pendingMenuId == R.id.btn_person_other_menu5) {
                            ToastUtils.show("未进行报名申请，无法进行变更车型！");
                    } else if (this.pendingMenuId == R.id.btn_person_other_menu6) {
                            ToastUtils.show("未进行报名申请，无法进行申请退学！");
                    }
                }
            }
            //联系教练
            if (resp.data.coach != null) {
                coachPhoneText.setText(resp.data.coach);
                coachImage.setOnClickListener(v -> {
                    if (resp.data.coachHeadUrl != null && resp.data.coachHeadUrl.length() > 0) {
                        new DotPhotoDialog(getActivity(), new String[]{resp.data.coachHeadUrl}, 0).show();
                    }
                });
                coachCallImage.setOnClickListener(v -> {
                    if (resp.data.coachLinkPhone != null && resp.data.coachLinkPhone.length() > 0) {
                        // ACTION_DIAL only fills in the number in the dialer, so no call
                        // permission is needed; a missing dialer app is caught and ignored.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + resp.data.coachLinkPhone));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 设备上没有可用的拨号应用
                        }
                    }
                });
                Glide.with(this).load(resp.data.coachHeadUrl)
                        .circleCrop().into(this.coachImage);
            }
            //车型
            if (resp.data.driverType != null) {
                this.driverType = resp.data.driverType;
                typeText.setText(resp.data.driverType);
            }
            // Cleared before assignment, so a result without orgId leaves no stale id for the
            // school-detail link.
            this.orgId = null;
            if (resp.data.orgId != null) {
                this.orgId = resp.data.orgId;
            }
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Shows a dialog that collects a reason for a card request; OK needs non-empty text after
     * trimming, sends the untrimmed text through applyIcCard, and closes. Cancel only closes.
     */
    private void showIcCardDialog(String data) {
        if (icCardDialog == null) {
            View layout = View.inflate(getActivity(), R.layout.dialog_request_ic_card, null);
            reasonEdit = layout.findViewById(R.id.ed_message);
            warningText = layout.findViewById(R.id.tv_warning);
            warningText.setText(data);
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    icCardDialog.dismiss();
                }
            });
            layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reasonEdit.getText().toString().trim().isEmpty()) {
                        ToastUtils.show("请输入申请原因");
                        return;
                    }
                    viewModel.applyIcCard(reasonEdit.getText().toString());
                    icCardDialog.dismiss();
                }
            });
            // setCancelable(false) means only the two buttons can close the dialog.
            icCardDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle).setView(layout)
                    .setCancelable(false).create();
        }
        icCardDialog.show();
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity, and in
     * that case nothing starts.
     */
    private void launchApp(String packageName) {
        // 获取Intent，用于启动应用
        Intent launchIntent = null;
        launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    /**
     * Caches the head photo as Base64 in preferences under "faceBase64", with its source URL under
     * "faceBase64Url", so other code can read the image without downloading it.
     */
    private class FaceImageTask implements Runnable {
        final PersonFragment fragment;
        final Resp resp;

        FaceImageTask(PersonFragment fragment, Resp resp) {
            this.fragment = fragment;
            this.resp = resp;
        }

        public void run() {
            String cacheUrl = SpUtils.getInstance().getString("faceBase64Url", "");
            if (!cacheUrl.isEmpty() && ((HeadPhotoBean) this.resp.data).headUrl.contains(cacheUrl.split("\\?")[0])) {
                return;
            }
            // The image is written before its URL, so a stored URL always has an image saved with
            // it. If the download fails, nothing is stored, so a later load tries again.
            String faceBase64 = PersonFragment.bitmapToBase64(this.fragment.downloadBitmap(((HeadPhotoBean) this.resp.data).headUrl));
            if (faceBase64 == null) {
                return;
            }
            SpUtils.getInstance().put("faceBase64", faceBase64);
            SpUtils.getInstance().put("faceBase64Url", ((HeadPhotoBean) this.resp.data).headUrl);
        }
    }

    /**
     * A null URL is ignored; any other URL opens in the web screen without a title.
     */
    private void onUrlAction(String data) {
        if (data != null) {
            openWebPage(null, data);
        }
    }

    /**
     * Passes title and URL to the web screen as one Serializable map under the "data" extra, using
     * the keys "title" and "data"; the title may be null.
     */
    public void openWebPage(String name, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("title", name);
        data.put("data", url);
        Intent intent = new Intent(getActivity(), MyWebActivity.class);
        intent.putExtra("data", (Serializable) data);
        startActivity(intent);
    }
    /**
     * Returns null on any exception or when the stream cannot be decoded, and bitmapToBase64 then
     * returns null, so the cache task stores nothing.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URLConnection conn = new URL(imageUrl).openConnection();
            int fileSize = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // Uses the reported content length as the buffer size when it is known and positive;
            // getContentLength gives -1 when it is unknown, and the default buffer is used then.
            BufferedInputStream bis = fileSize > 0 ? new BufferedInputStream(is, fileSize) : new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

}
