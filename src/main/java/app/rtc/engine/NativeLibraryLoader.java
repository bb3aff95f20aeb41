/*
 * Loads the engine's native libraries from the app's private files directory. For a given name it
 * builds <filesDir>/so/lib<name>.so, so "abc" becomes …/files/so/libabc.so, and passes that
 * absolute path to System.load. A load failure is logged and reported as false.
 * RtcEngineWrapper.init installs this loader before the engine is created.
 */
package app.rtc.engine;

import android.content.Context;

import com.ss.bytertc.engine.loader.LibraryLoader;
import com.volcengine.androidcloud.common.log.AcLog;

import java.io.File;

/**
 * RTC 原生库加载器
 * 负责加载 RTC 引擎所需的原生库
 */
public class NativeLibraryLoader implements LibraryLoader {
    private Context context;

    /**
     * 构造函数
     *
     * @param context 应用上下文，用于获取文件路径
     */
    public NativeLibraryLoader(Context context) {
        this.context = context;
    }

    /**
     * 加载指定的原生库
     * 从应用私有目录加载
     *
     * @param name 库名称
     * @return 是否加载成功
     */
    @Override
    public boolean load(String name) {
        StringBuffer priSoPathBuffer = new StringBuffer();
        // 加载应用私有so路径
        priSoPathBuffer
                .append(context.getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append("so")
                .append(File.separator)
                .append("lib")
                .append(name)
                .append(".so");
        String priSoPath = priSoPathBuffer.toString();
        AcLog.i("ByteRtcNativeLibraryLoader", "Loading library: " + priSoPath);
        try {
            // System.load needs an absolute path, and the file must already exist at that path.
            System.load(priSoPath);
            return true;
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is handled; any other throwable from System.load
            // propagates to the caller.
            AcLog.e("ByteRtcNativeLibraryLoader", "Failed to load native library: " + name, e);
        }
        return false;
    }
}
