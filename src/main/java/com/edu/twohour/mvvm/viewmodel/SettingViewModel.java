/*
 * Backs the settings screen: it measures and clears the app's cache directory and logs the user
 * out. Cache size is computed on the io scheduler with a fork/join walk of the directory tree, and
 * clearing runs as a Single that deletes the tree and raises a clearing flag while it works. Since
 * neither path moves results to the main thread, they are published with postValue. Logout asks
 * the server and then, on success, on failure, or with no user at all, removes the stored user and
 * calls the inherited logout(false).
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.model.entity.BaseResp;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveTask;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class SettingViewModel extends AbstractUserViewModel {
    /**
     * Created lazily by their getters; clearCache and computeCacheSize write to them, so
     * getClearResult, getClearing and getCacheSize must be called first.
     */
    private MutableLiveData<Boolean> clearResult;
    private MutableLiveData<String> cacheSize;
    private MutableLiveData<BaseResp> logoutResult;
    private MutableLiveData<Boolean> clearing;



    public SettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 删除缓存
     */
    public void clearCache() {
        //从子线程中开始执行耗时操作
        Single.fromCallable(this::deleteCacheDir).subscribeOn(Schedulers.io()).doOnSubscribe(this::startClearing)
                .doFinally(this::stopClearing).subscribe(new SingleObserver<Boolean>() {
                    // No observeOn is applied in clearCache, so these callbacks run on an io
                    // thread.
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Boolean result) {
                        // postValue is needed here because this runs off the main thread.
                        clearResult.postValue(result);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // Any failure in the deletion shows one fixed toast; clearResult is not
                        // posted.
                        ToastUtils.show("删除出现故障");
                    }
                });
    }

    /**
     * 查看缓存大小
     */
    public void loadCacheSize() {
        //从子线程中开始执行耗时操作
        Schedulers.io().scheduleDirect(this::computeCacheSize);
    }

    public LiveData<String> getCacheSize() {
        if (cacheSize == null) {
            cacheSize = new MutableLiveData<>();
        }
        return cacheSize;
    }

    public MutableLiveData<Boolean> getClearResult() {
        if (clearResult == null) {
            clearResult = new MutableLiveData<>();
        }
        return clearResult;
    }

    public LiveData<BaseResp> getLogoutResult() {
        if (logoutResult == null) {
            logoutResult = new MutableLiveData<>();
        }
        return logoutResult;
    }

    public LiveData<Boolean> getClearing() {
        if (clearing == null) {
            clearing = new MutableLiveData<>();
        }
        return clearing;
    }

    /**
     * 用户登出
     */
    public void logout() {

        // The server call is best effort: its result is ignored and the local logout happens
        // either way.
        if (user != null) {
            commonService.logout(user.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResp baseResp) {
                            // The stored user is removed before logout(false) runs, in every
                            // branch.
                            clearUser();
                            logout(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            clearUser();
                            logout(false);
                        }
                    });
        } else {
            clearUser();
            logout(false);
        }
    }

    /**
     * 清除用户信息
     */
    public void clearUser() {
        // Removes the user from AppPrefs; the user field loaded by the base class is not changed
        // here.
        userStore.removeUser();
    }

    /**
     * 清除文件夹
     * @param dir 文件所指
     * @return 是否成功
     */
    private static boolean deleteRecursively(File dir) {
        // Deletes depth-first: each child, then the directory itself. It stops at the first child
        // that cannot be deleted, leaving the rest in place, and returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Also deletes the directory passed in, so clearing removes the cache directory itself,
        // not just its contents.
        return dir.delete();
    }

    /**
     * 删除缓存目录的功能
     */
    private Boolean deleteCacheDir() throws Exception {
        // Returns a boxed Boolean so it can serve as the Callable behind Single.fromCallable.
        return deleteRecursively(getApplication().getCacheDir());
    }

    /**
     * 启动清除过程中等待界面
     * @param dis 可销毁元素
     */
    private void startClearing(Disposable dis) throws Throwable {
        // Invoked by doOnSubscribe when clearCache subscribes; doFinally clears it after success
        // or error.
        clearing.postValue(true);
    }

    /**
     * 结束清除过程中等待界面
     */
    private void stopClearing() throws Throwable {
        clearing.postValue(false);
    }

    /**
     * 获取缓存大小主要代码
     */
    private void computeCacheSize() {
        // A fresh pool is created for each computation, and invoke blocks this io thread until the
        // whole tree is summed.
        ForkJoinPool forkJoinPool = new ForkJoinPool();
        Long aLong = forkJoinPool.invoke(new FolderSizeTask(getApplication().getCacheDir()));
        // Bytes are shown as whole megabytes, rounded half-up: 5,767,168 bytes is 5.5 MB and shows
        // as "6M"; anything under 0.5 MB shows as "0M".
        cacheSize.postValue(String.format(Locale.CHINA, "%.0fM", aLong / 1024f / 1024));
    }

    /**
     * Sums file lengths under one path, forking a subtask for each subdirectory.
     */
    private static class FolderSizeTask extends RecursiveTask<Long> {

        final File file;

        public FolderSizeTask(File file) {
            this.file = file;
        }

        @Override
        public Long compute() {
            long size = 0L;
            // A plain file passed in directly returns its own length.
            if (file.isFile()) {
                size = file.length();
            } else {
                final File[] children = file.listFiles();
                // listFiles returns null when the path is not a listable directory; that case
                // counts as size 0.
                if (children != null) {
                    List<ForkJoinTask<Long>> tasks = new ArrayList<>();
                    for (final File child : children) {
                        // Files are added inline, and only directories become subtasks, so no task
                        // is forked for a single file.
                        if (child.isFile()) {
                            size += child.length();
                        } else {
                            tasks.add(new FolderSizeTask(child));
                        }
                    }
                    // invokeAll forks and runs every subdirectory task, and join then adds each
                    // subtotal to this directory's size.
                    for (final ForkJoinTask<Long> task : invokeAll(tasks)) {
                        size += task.join();
                    }
                }
            }
            return size;
        }
    }
}
