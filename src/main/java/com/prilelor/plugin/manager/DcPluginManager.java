/*
 * Loads a plugin APK at runtime and packs its path, class loader and resources into a Plugin.
 * loadPlugin first takes the path stored in the private "prilelorUpdate" preferences under
 * "sdkver". When that value is empty, names a missing file or fails the check, copyAssetPlugin
 * copies the bundled APK from assets into the app's private "plugin" directory through
 * writeInputStream. Native libraries are then released into a lib folder beside the APK. An
 * ApkClassLoader is built over the APK with the host class loader as parent, and host and plugin
 * resources are combined into one MixResources.
 */
package com.prilelor.plugin.manager;

import android.content.Context;
import android.content.res.Resources;

import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.SharePreferencesHelper;
import com.prilelor.plugin.model.Plugin;
import com.prilelor.plugin.resources.MixResources;
import com.prilelor.plugin.resources.SuperHostResources;
import com.prilelor.plugin.utils.ApkClassLoader;
import com.prilelor.plugin.utils.SoLibUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Describe:插件化管理
 */
public class DcPluginManager {
    /**
     * 插件
     */
    public Plugin plugin;
    /**
     * 插件路径
     */
    private String mPluginPath;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * DcPluginManager实例
     */
    private static DcPluginManager sInstance;
    /**
     * 插件apk文件名称
     */
    private static String sPluginApk = "SDK_6.1.1.7.apk";

    /**
     * 构造函数 传入上下文实例 保存
     *
     * @param context 上下文
     */
    private DcPluginManager(Context context) {
        mContext = context;
    }
    /**
     * 获取DcPluginManager单例
     *
     * @param context 上下文
     * @return DcPluginManager实例
     */
    public static DcPluginManager getInstance(Context context) {
        // Lazy singleton: the context given on the first call is kept, and contexts passed on
        // later calls are ignored because sInstance is never reset here.
        if (sInstance == null) {
            sInstance = new DcPluginManager(context);
        }
        return sInstance;
    }


    /**
     * 加载插件
     *
     * @return 插件，加载失败返回null
     */
    public Plugin loadPlugin() {
        //从更新配置中读取插件路径
        String updatePath = SharePreferencesHelper.getInstance().getCommonPreferences(mContext, Context.MODE_PRIVATE, "prilelorUpdate", "sdkver", "");
        // An empty value means no updated plugin path is stored, so the asset copy is used.
        if(updatePath.length() > 0){
            mPluginPath = updatePath;
            try{
                File file = new File(mPluginPath);
                // A stored path whose file is gone falls back to the asset copy. A file that
                // exists is used as it is, with no further checks on it.
                if(!file.exists()){
                    //配置文件里面的路径找不到，则使用sdk内资源文件。
                    mPluginPath = copyAssetPlugin(sPluginApk);
                }
            }catch (Exception e){
                //出错了则使用sdk内资源文件。
                mPluginPath = copyAssetPlugin(sPluginApk);
            }
        }else{
            mPluginPath = copyAssetPlugin(sPluginApk);
        }
        DcLogUtil.d("加载插件路径: " + mPluginPath);
        // 如果插件apk不存在 则直接返回null 加载失败
        if (mPluginPath == null) {
            return null;
        }

        // 根据PluginPath 创建一个插件
        Plugin plugin = new Plugin();
        plugin.setPluginPath(mPluginPath);

        //dex优化目录
        File optimizedDirectoryFile = mContext.getDir("plugin-opti", Context.MODE_PRIVATE);


        DcLogUtil.i("DcPlugin","plugin-opti:"+optimizedDirectoryFile.getAbsolutePath());
        //处理SO
        File apkFile = new File(mPluginPath);
        // Native libraries go to a lib directory beside the APK, for example an APK in app_plugin
        // gets app_plugin/lib. The same path becomes the class loader's library path.
        File apkFileRoot = apkFile.getParentFile();
        File libDir = new File(apkFileRoot,"lib");
        String libDirPath = libDir.getAbsolutePath();
        // The result is only logged, so a failed release does not stop loading.
        boolean releaseSoFileResult = SoLibUtil.releaseSoFile(mContext, apkFile, libDirPath);
        DcLogUtil.i("DcPlugin","releaseSoFileResult "+releaseSoFileResult);


        //分离热更apk
        String [] hostPackages = {"com.prilelor.Sinterface","com.prilelor.host"};
        ApkClassLoader pluginClassLoader = new ApkClassLoader(
                mPluginPath,
                optimizedDirectoryFile.getAbsolutePath(),
                libDirPath,
                mContext.getClassLoader(),
                hostPackages);
        DcLogUtil.i("DcPlugin","new pluginClassLoader");
        plugin.setClassLoader(pluginClassLoader);
        DcLogUtil.i("DcPlugin","setClassLoader");
        //处理资源

        try {
            DcLogUtil.i("DcPlugin","handle resources start");
            // SuperHostResources builds a base Resources from the host context and plugin path,
            // and MixResources wraps it with both again. Any exception here discards the whole
            // plugin and returns null, even though the class loader was already set.
            Resources superResources = new SuperHostResources(mContext, mPluginPath).get();
            MixResources mixResources = new MixResources(superResources, mContext, mPluginPath);
            plugin.setResources(mixResources);
            DcLogUtil.i("DcPlugin","handle resources end");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        DcLogUtil.i("DcPlugin","loadPlugin end");
        return plugin;
    }
    /**
     * 从assets目录拷贝plugin apk文件到指定目录下 并返回完整路径
     *
     * @param apkName apkname
     * @return 返回路径，拷贝失败返回null
     */
    private String copyAssetPlugin(String apkName) {
        InputStream inputStream;
        try {
            // A missing asset is logged and reported as null, which loadPlugin treats as a load
            // failure.
            inputStream = mContext.getAssets().open(apkName);
        } catch (IOException e) {
            DcLogUtil.e("未找到SDK文件");
            return null;
        }
        //返回一个目录。
        File pluginDir = mContext.getDir("plugin", Context.MODE_PRIVATE);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        // The copy keeps the asset's name, so it lands at plugin/<apkName> in private storage.
        File file = new File(pluginDir, apkName);
        writeInputStream(file.getAbsolutePath(), inputStream);
        // Existence is checked again because writeInputStream swallows its errors, and a file
        // deleted after a failed write yields null.
        return file.exists() ? file.getAbsolutePath() : null;
    }
    /**
     * 将输入流转写到指定文件，写入失败则删除不完整的文件
     *
     * @param path   指定文件路径
     * @param inputS 输入流
     */
    private void writeInputStream(String path, InputStream inputS) {
        // An existing file is never overwritten, so a copy left by an earlier run is reused as it
        // is. Data is copied in buffer-sized chunks until read returns -1, with the buffer sized
        // from available(). On an IOException the partial file is deleted. The input stream is
        // closed in every case, and the output stream is closed by try-with-resources.
        File file = new File(path);
        try {
            // 如果指定文件不存在
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[inputS.available()];
                    int length = 0;
                    while ((length = inputS.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                inputS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
