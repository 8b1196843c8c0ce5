/*
 * Runs a face-login screen. It asks for camera permission, and for storage permission below
 * Android R, then binds a CameraX preview and an image capture to the front lens when one exists.
 * A countdown shown on screen ends in a capture, and the JPEG saved in the cache directory is
 * compressed with Luban and passed, with the intent's "data" extra, to the view model's
 * loginWithFace. The view model's loading, user-result and face-result LiveData then drive a
 * loading dialog, a detectFace call, a RESULT_OK finish, or an alert that either restarts the
 * countdown or finishes. Camera setup waits for the preview view to be laid out, then for the
 * provider future on the main executor, while capture callbacks run on a single-thread executor
 * that onDestroy shuts down.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.FaceDetect;
import com.brilaza.systemjx.mvvm.viewmodel.LoginFaceDetectViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import utils.ToastUtils;

public class LoginFaceDetectActivity extends AppCompatActivity {
	private PreviewView previewView;
	private Preview preview;
	private AlertDialog loadingDialog;
	private ImageCapture imageCapture;
	private ExecutorService executor;
	/**
	 * Starts as front and becomes back in onCameraProviderReady only when no front camera exists.
	 * The menu item toggles it, and startCamera reads it on every bind.
	 */
	private int lensFacing = CameraSelector.LENS_FACING_FRONT;
	/**
	 * Stays null until the provider future completes; until then startCamera throws and both
	 * has-camera checks return false.
	 */
	private ProcessCameraProvider cameraProvider;
	/**
	 * True only when both a front and a back camera were found; onCreateOptionsMenu reads it after
	 * updateCameraAvailability invalidates the menu.
	 */
	private boolean canSwitchCamera;
	private Camera camera;

	private TextView tipView;
	/**
	 * A Handler built without a Looper uses the looper of the constructing thread, which for an
	 * activity field is the main thread, so countdown ticks may touch tipView.
	 */
	private Handler handler = new Handler();
	/**
	 * A single instance is reset and reposted for every countdown, which lets onDestroy remove
	 * pending ticks by identity.
	 */
	private CountdownTask countdownTask = new CountdownTask();

	/**
	 * Read from the launching intent in onCreate and sent with every loginWithFace and detectFace
	 * call; it is null when the extra is absent.
	 */
	private String dataExtra;
	private LoginFaceDetectViewModel viewModel;

	/**
	 * Shared by login and face-detect failures and never reset, so the fourth failure of either
	 * kind makes the retry alert finish the activity.
	 */
	private int failCount;

	/**
	 * Denial of any storage permission only shows a toast; the camera flow goes on regardless.
	 */
	private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			grantResults -> {
				boolean all = true;
				for (boolean isGranted : grantResults.values()) {
					if (!isGranted) {
						all = false;
						break;
					}
				}
				if (!all) {
					ToastUtils.show("请打开相机、以及文件读写权限");
				}
			});

	/**
	 * When the settings screen returns RESULT_OK, the permission prompts run again from the start.
	 */
	private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onSettingsResult(result));

	private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			grantResults -> onCameraPermissionResult(grantResults));

	/**
	 * Every call rebuilds the lens selector, preview and minimum-latency capture, and unbindAll
	 * first releases the previous call's use cases, so a lens switch replaces the bound camera
	 * rather than adding a second one.
	 */
	private void startCamera() {
		LogUtils.debug("Preview aspect ratio: %d", 0);
		// Callers reach this only once the provider exists: onCameraPermissionResult checks it,
		// and the switch menu item stays disabled until the provider has been read.
		if (cameraProvider == null) {
			throw new IllegalStateException("Camera initialization failed.");
		}

		CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
		preview = new Preview.Builder().build();

		imageCapture =
				new ImageCapture.Builder()
						.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
						.build();

		cameraProvider.unbindAll();

		try {
			// Binding to this activity's lifecycle lets CameraX open and close the camera as the
			// activity starts and stops; the surface provider is attached only after binding
			// succeeds.
			camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
			if (preview != null) {
				preview.setSurfaceProvider(previewView.getSurfaceProvider());
			}
		} catch (Exception e) {
			LogUtils.error(e, "Use case binding failed");
			showAlert("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::finishOnClick);
		}
	}

	/**
	 * Writes the compressed copy to the cache directory, leaves files under 100 KB uncompressed,
	 * and skips GIF or empty paths. Only a successful compression reaches loginWithFace; errors
	 * are printed.
	 */
	private void compressAndUpload(File file) {
		String path = getCacheDir().getAbsolutePath();
		System.out.println("_Path->" + path);
		try {
			Luban.with(this)
					.load(file)
					.ignoreBy(100)
					.setTargetDir(path)
					.filter(new CompressionPredicate() {
						@Override
						public boolean apply(String path) {
							return (!TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"));
						}
					}).setCompressListener(new OnCompressListener() {

						private void notifyCompressed(File file) {
							viewModel.loginWithFace(dataExtra, file.getAbsolutePath());
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(File file) {
							// runOnUiThread keeps the view model call on the main thread,
							// whichever thread delivers the callback.
							runOnUiThread(() -> notifyCompressed(file));
							// Integer division gives whole kilobytes, so 150000 bytes prints as
							// 146k.
							System.out.println("压缩后图片大小->" + file.length() / 1024 + "k");
							System.out.println("getAbsolutePath->" + file.getAbsolutePath());
						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
						}
					}).launch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false while the provider is null, which keeps camera switching disabled.
	 */
	private boolean hasBackCamera() throws CameraInfoUnavailableException {
		if (cameraProvider == null) {
			return false;
		} else {
			return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
		}
	}

	private boolean hasFrontCamera() throws CameraInfoUnavailableException {
		if (cameraProvider == null) {
			return false;
		} else {
			return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
		}
	}

	/**
	 * The capture error callback runs on the executor, so this check stops it from building a
	 * dialog for a finishing or destroyed activity.
	 */
	private boolean isActivityAlive(FragmentActivity activity) {
		return !(activity.isFinishing() || activity.isDestroyed());
	}

	/**
	 * Created lazily once and reused for each show and hide until onDestroy. It cannot be
	 * cancelled, has a transparent background, and is half the display width, so a 1080 px display
	 * gives 540.
	 */
	private AlertDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new MaterialAlertDialogBuilder(this)
					.setView(R.layout.loading)
					.setBackground(new ColorDrawable(Color.TRANSPARENT))
					.setCancelable(false)
					.create();
			//设置 dialog 宽度
			Display windowManagerDefaultDisplay = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
			layoutParams.width = (int) (windowManagerDefaultDisplay.getWidth() * 0.5);
			LogUtils.info("width->%d", layoutParams.width);
			loadingDialog.getWindow().setAttributes(layoutParams);
		}
		return loadingDialog;
	}

	private void finishOnClick(DialogInterface dialog, int which) {
		finish();
	}

	private void onPreviewReady() {
		initCameraProvider();
	}

	private void initView() {
		tipView = findViewById(R.id.txtTip);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		previewView = findViewById(R.id.view_finder);
		executor = Executors.newSingleThreadExecutor();
		// Posting to the view delays provider setup until the view is attached, so its surface
		// provider can be used when binding.
		previewView.post(() -> onPreviewReady());

		// viewModel must already be assigned, which is why onCreate creates it before calling
		// initView.
		viewModel.getLoading().observe(this, this::showLoading);
		viewModel.getUserResult().observe(this, this::onLoginResult);
		viewModel.getFaceResult().observe(this, this::onFaceDetectResult);
	}

	private void showLoading(Boolean loading) {
		if (loading) {
			getLoadingDialog().show();
		} else {
			getLoadingDialog().hide();
		}
	}

	/**
	 * A final failure ends the screen; any other failure restarts the seven-second countdown for
	 * another capture.
	 */
	private void onRetryClick(boolean isFail, DialogInterface dialog, int which) {
		if (isFail) {
			finish();
		} else {
			scheduleCountdown();
		}
	}

	/**
	 * A successful login moves on to face detection. A failure shows the server message and
	 * retries on the first three failures; on the fourth, i becomes 4 > 3 and the alert's button
	 * finishes the activity.
	 */
	private void onLoginResult(BaseResp resp) {
		if (resp.success) {
			viewModel.detectFace(dataExtra);
		} else {
			int i = ++failCount;
			boolean isFail = i > 3;
			LogUtils.info("fail->%d\tisFail->%s", i, isFail);
			showAlert(isFail ? "您已经连续三次未通过人脸在线检测，点击退出返回登录" : resp.message,
					(dialog, which) -> onRetryClick(isFail, dialog, which));
		}
	}

	private void onFaceResultRetry(boolean isFail, DialogInterface dialog, int which) {
		if (isFail) {
			finish();
		} else {
			scheduleCountdown();
		}
	}

	private void finishOnResultError(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Status 0 asks detectFace again, 1 returns RESULT_OK, and 2 counts a failure; other status
	 * values do nothing. A failed response always ends in an alert that finishes.
	 */
	private void onFaceDetectResult(Resp<FaceDetect> resp) {
		if (resp.success) {
			int status = resp.data.status;
			switch (status){
				case 0:
					viewModel.detectFace(dataExtra);
					break;
				case 1:
					setResult(RESULT_OK);
					finish();
					break;
				case 2:
					// With failCount at 3 before this line, it becomes 4 > 3, so the alert
					// finishes instead of retrying.
					boolean isFail = ++failCount > 3;
					showAlert(isFail ? "您已经连续三次未通过人脸在线检测，请重新尝试" : "识别不通过",
							(dialog, which) -> onFaceResultRetry(isFail, dialog, which));
					break;
			}
		} else {
			++failCount;
			showAlert(resp.message, this::finishOnResultError);
		}
	}

	private void onSettingsResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK) {
			requestPermissions(this);
		}
	}

	/**
	 * When all permissions are granted, requestPermissions runs again so the storage prompt can
	 * follow. The camera starts here only if the provider is already ready; otherwise
	 * onCameraProviderReady binds it through its own permission check.
	 */
	private void onCameraPermissionResult(Map<String, Boolean> grantResults) {
		boolean all = true;
		for (boolean isGranted : grantResults.values()) {
			if (!isGranted) {
				all = false;
				break;
			}
		}
		if (all) {
			requestPermissions(this);
			if (cameraProvider != null) {
				startCamera();
			}
		} else {
			ToastUtils.show("请打开相机权限");
		}
	}

	private void finishOnCameraError(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Prefers the front lens, falls back to the back lens, and keeps the initial front value when
	 * neither exists. A provider or lens-query failure shows an alert that finishes and skips
	 * binding.
	 */
	private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
		try {
			cameraProvider = cameraProviderFuture.get();
			if (hasFrontCamera()) {
				lensFacing = CameraSelector.LENS_FACING_FRONT;
			} else if (hasBackCamera()) {
				lensFacing = CameraSelector.LENS_FACING_BACK;
			}
		} catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
			LogUtils.error(e);
			showAlert("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::finishOnCameraError);
			return;
		}
		// This runs only when the provider and lens checks above succeeded. The camera is bound
		// once it is allowed; a later grant binds it in onCameraPermissionResult.
		updateCameraAvailability();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		}
	}

	private void initCameraProvider() {
		// The listener runs on the main executor, so the camera is bound and the alerts are shown
		// on the main thread.
		ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
	}

	/**
	 * The alert cannot be cancelled, so each flow leaves it only through the given button
	 * listener.
	 */
	private void showAlert(String message, DialogInterface.OnClickListener onClickListener) {
		new MaterialAlertDialogBuilder(this)
				.setTitle("温馨提示")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", onClickListener)
				.create().show();
	}

	private void scheduleCountdown() {
		countdownTask.reset();
		// The first tick runs one second after the reset, with secondsLeft back at 7.
		handler.postDelayed(countdownTask, 1000);
	}

	private void updateCameraAvailability() {
		try {
			// Switching needs both lenses; a query failure counts as unavailable, and the menu is
			// rebuilt to match.
			canSwitchCamera = hasBackCamera() && hasFrontCamera();
		} catch (CameraInfoUnavailableException e) {
			canSwitchCamera = false;
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_check_camera);
		// The prompts are only shown here; their results come back later through the launchers.
		requestPermissions(this);
		dataExtra = getIntent().getStringExtra("data");
		viewModel = new ViewModelProvider(this).get(LoginFaceDetectViewModel.class);
		initView();
		// The countdown starts together with the permission prompts. It starts again if the
		// camera is not bound when the countdown ends.
		scheduleCountdown();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.camera, menu);
		menu.findItem(R.id.switch_camera).setEnabled(canSwitchCamera);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		handler.removeCallbacks(countdownTask);
		// Removing the task stops pending ticks from firing after destroy, and shutdown stops the
		// executor from taking new capture work.
		executor.shutdown();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Flips between front and back and rebinds immediately; the item is only enabled when both
		// lenses exist.
		if (item.getItemId() == R.id.switch_camera) {
			if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
				lensFacing = CameraSelector.LENS_FACING_BACK;
			} else {
				lensFacing = CameraSelector.LENS_FACING_FRONT;
			}
			startCamera();
			return true;
		}
		return false;
	}

	/**
	 * Checks camera permission first, and checks storage only once camera is granted and the SDK
	 * is below R. Each explanatory dialog's button launches the matching system request, and a
	 * camera grant calls back here to reach the storage step.
	 */
	public void requestPermissions(Context context) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			new android.app.AlertDialog.Builder(this).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
				}
			}).show();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			new android.app.AlertDialog.Builder(this).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
				}
			}).show();
		}
	}

	/**
	 * If the capture use case is not bound yet, the countdown restarts instead. Each photo gets a
	 * random UUID file name in the cache directory, and its callbacks run on the single-thread
	 * executor.
	 */
	public void takePhoto() {
		if (imageCapture == null) {
			scheduleCountdown();
			return;
		}
		if (imageCapture != null) {
			File photoFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
			ImageCapture.Metadata metadata = new ImageCapture.Metadata();

			ImageCapture.OutputFileOptions outputFileOptions =
					new ImageCapture.OutputFileOptions.Builder(photoFile)
							.setMetadata(metadata)
							.build();

			imageCapture.takePicture(
					outputFileOptions,
					executor,
					new ImageCapture.OnImageSavedCallback() {
						@Override
						public void onError(@NonNull ImageCaptureException error) {
							// Runs on the executor, so the dialog is built on the UI thread. Its
							// positive button restarts the countdown and its negative button
							// finishes.
							LogUtils.info("Photo capture failed: %s", error.getMessage());
							if (isActivityAlive(LoginFaceDetectActivity.this)) {
								runOnUiThread(() -> {
								AlertDialog dialog = new MaterialAlertDialogBuilder(LoginFaceDetectActivity.this)
										.setTitle("温馨提示")
										.setMessage(String.format(Locale.CHINA, "抓拍异常，错误描述：%s，错误码：%d", error.getMessage(), error.getImageCaptureError()))
										.setCancelable(false)
										.setPositiveButton("确定", (dialog1, which) -> scheduleCountdown())
										.setNegativeButton("退出", (dialog1, which) -> finishActivity(dialog1, which))
										.create();
								dialog.show();
								});
							}
						}

						@Override
						public void onImageSaved(
								@NonNull ImageCapture.OutputFileResults outputFileResults) {
							// Plays the shutter sound, then starts compression from the executor
							// thread.
							MediaActionSound mediaActionSound = new MediaActionSound();
							mediaActionSound.play(android.media.MediaActionSound.SHUTTER_CLICK);

							compressAndUpload(photoFile);
						}

						private void finishActivity(DialogInterface dialog1, int which) {
							finish();
						}
					});
		}
	}

	// 倒计时结束后自动抓拍
	private class CountdownTask implements Runnable {
		/**
		 * Preset to 7; each tick decrements it before showing it.
		 */
		private int secondsLeft = 7;

		public CountdownTask() {
		}

		public void reset() {
			secondsLeft = 7;
		}

		/**
		 * Starting from 7, the ticks at 1 to 7 seconds show 6 down to 0. The tick at 8 seconds
		 * drives the count to -1 and calls takePhoto. While tipView is null, nothing is posted and
		 * the chain stops.
		 */
		@Override
		public void run() {
			if (LoginFaceDetectActivity.this.tipView != null) {
				if (--secondsLeft >= 0) {
					tipView.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", secondsLeft));
					tipView.setVisibility(View.VISIBLE);
					handler.postDelayed(countdownTask, 1000);
				} else {
					// While imageCapture is still null, takePhoto starts the countdown again
					// instead of capturing.
					LoginFaceDetectActivity.this.takePhoto();
					tipView.setVisibility(View.GONE);
				}
			}
		}
	}
}
