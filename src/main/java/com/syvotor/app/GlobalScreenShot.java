/*
 * Renders the whole window that holds the given view into an ARGB bitmap and writes it as a PNG,
 * named by the current time, into a Screenshots folder under the app's external pictures
 * directory. It then logs where the file went or why saving failed, and runs the caller's callback
 * in either case.
 */
package com.syvotor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 全局截屏: 把给定视图所在的整个窗口画成图片, 存到应用外部图片目录的 Screenshots 文件夹
 */
public class GlobalScreenShot {

    private static final String TAG = "GlobalScreenShot";
    private final Context mContext;

    public GlobalScreenShot(Context context) {
        mContext = context;
    }

    /**
     * @param view             窗口中的任一视图
     * @param finisher         截屏保存后执行
     * @param statusBarVisible 状态栏是否可见
     * @param navBarVisible    导航栏是否可见
     */
    public void takeScreenshot(View view, Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
        View root = view.getRootView();
        // The root view must already be laid out, because createBitmap throws when the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        File dir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        File file = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            LogUtil.e(TAG, "截屏已保存:" + file.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(TAG, "截屏保存失败:" + e.getMessage());
        } finally {
            bitmap.recycle();
        }
        // Runs after the bitmap is recycled, including when writing failed with an IOException.
        finisher.run();
    }
}
