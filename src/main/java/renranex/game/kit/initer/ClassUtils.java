package renranex.game.kit.initer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handle multidex prepare.
 */
public class ClassUtils {

    /**
     * Logging TAG
     */
    private static final String TAG = "Initer::";

    /**
     * SP Fields
     */
    private static final String PREFS_FILE = "multidex.version";
    /**
     * Total dex count including the primary; secondary files are numbered from 2 up to this value.
     */
    private static final String KEY_DEX_NUMBER = "dex.number";

    /**
     * Minimum VM version with native multidex support
     */
    private static final int VM_WITH_MULTIDEX_VERSION_MAJOR = 2;
    /**
     * VMs at version 2.1 or later load every dex in the APK themselves, so no extracted files are
     * looked up.
     */
    private static final int VM_WITH_MULTIDEX_VERSION_MINOR = 1;

    // Folder of extracted secondary dex files
    private static final String SECONDARY_FOLDER_NAME = "code_cache" + File.separator + "secondary-dexes";

    private static final String EXTRACTED_SUFFIX = ".zip";
    /**
     * Extracted files are named like base.apk.classes2.zip.
     */
    private static final String EXTRACTED_NAME_EXT = ".classes";

    /**
     * Get sp deal with multidex meta data
     *
     * @param context Application|Activity
     * @return sp
     */
    private static SharedPreferences getMultiDexPreferences(Context context) {
        // On API 11 and above MODE_MULTI_PROCESS is used, so values written by another process are
        // reread.
        return context.getSharedPreferences(PREFS_FILE,
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * Find class by package name deploy in dex files.
     *
     * @param context     Application context
     * @param packageName package name of classes UNIQUE
     * @return set about classes file names, like first.third.ClassName
     * @throws PackageManager.NameNotFoundException
     * @throws IOException
     * @throws InterruptedException
     */
    public static Set<String> getFileNameByPackageName(final Context context, final String packageName)
            throws PackageManager.NameNotFoundException, IOException, InterruptedException {
        // Resolve file path of res classes
        // Synchronized, as the paths are scanned on several threads at once.
        final Set<String> classSet = Collections.synchronizedSet(new HashSet<>());
        List<String> paths = getSourcePaths(context);
        // Init async ctr
        final CountDownLatch parserCtl = new CountDownLatch(paths.size());
        // Each path is scanned on its own worker. The latch counts down in finally, so await
        // returns even when a file fails to load.
        for (final String path : paths) {
            // Scan each dex file on its own thread
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    DexFile dexfile = null;
                    try {
                        if (path.endsWith(EXTRACTED_SUFFIX)) {
                            // Extracted zips go through loadDex, which writes an optimised copy to
                            // path + ".tmp".
                            dexfile = DexFile.loadDex(path, path + ".tmp", 0);
                        } else {
                            dexfile = new DexFile(path);
                        }

                        Enumeration<String> dexEntries = dexfile.entries();
                        while (dexEntries.hasMoreElements()) {
                            String className = dexEntries.nextElement();
                            // This is a plain prefix test, so "a.b" also matches "a.bc.X".
                            if (className.startsWith(packageName)) {
                                classSet.add(className);
                            }
                        }

                    } catch (Throwable ignore) {
                        // A file that fails is logged and skipped; its classes are simply absent
                        // from the result.
                        Log.e("Router", "Scan map file in dex files made error.", ignore);
                    } finally {
                        if (null != dexfile) {
                            try {
                                dexfile.close();
                            } catch (Throwable ignore) {
                            }
                        }

                        parserCtl.countDown();
                    }
                }
            });
        }

        // Blocks the caller until every path has been scanned.
        parserCtl.await();
        // A JVM host has no dex files: there the package is listed from the class path.
        if (classSet.isEmpty()) {
            classSet.addAll(getFileNameByClassPath(context, packageName));
        }
        Log.d(TAG, "Filter " + classSet.size() + " classes by packageName <" + packageName + ">");

        return classSet;
    }

    /**
     * The classes directly in the package, from the class loader's directories and jars.
     */
    private static Set<String> getFileNameByClassPath(Context context, String packageName) throws IOException {
        String path = packageName.replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        Enumeration<URL> roots = context.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                for (Enumeration<JarEntry> e = ((JarURLConnection) root.openConnection()).getJarFile().entries(); e.hasMoreElements(); ) {
                    names.add(e.nextElement().getName());
                }
            } else if ("file".equals(root.getProtocol())) {
                for (String file : new File(URI.create(root.toString())).list()) {
                    names.add(path + file);
                }
            }
        }
        Set<String> classSet = new HashSet<>();
        for (String name : names) {
            if (name.startsWith(path) && name.endsWith(".class") && name.indexOf('/', path.length()) < 0) {
                classSet.add(name.substring(0, name.length() - 6).replace('/', '.'));
            }
        }
        return classSet;
    }

    /**
     * Order: the primary APK, then on VMs without native multidex the extracted secondary zips,
     * then instant run files when debuggable.
     */
    private static List<String> getSourcePaths(Context context)
            throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        if (applicationInfo.sourceDir == null) { // no APK on a JVM host
            return new ArrayList<>();
        }
        File sourceApk = new File(applicationInfo.sourceDir);

        List<String> sr = new ArrayList<>();

        // add the default apk path
        sr.add(applicationInfo.sourceDir);

        // the prefix of extracted file, ie: test.classes
        String extractedFilePrefix = sourceApk.getName() + EXTRACTED_NAME_EXT;

        // Without native multidex support, collect the extracted secondary dex files
        if (!isWMMultidexCapable()) {
            // the total dex numbers
            int totalDexNumber = getMultiDexPreferences(context).getInt(KEY_DEX_NUMBER, 1);

            File dexDir = new File(applicationInfo.dataDir, SECONDARY_FOLDER_NAME);

            // With the default count of 1 the loop adds nothing; with 3 it expects classes2 and
            // classes3.
            for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
                // for each dex file, ie: test.classes2.zip, test.classes3.zip...
                String fileName = extractedFilePrefix + secondaryNumber + EXTRACTED_SUFFIX;
                File extractedFile = new File(dexDir, fileName);

                if (extractedFile.isFile()) {
                    sr.add(extractedFile.getAbsolutePath());
                } else {
                    // A missing secondary file aborts the whole scan instead of returning a
                    // partial list.
                    throw new IOException("Missing extracted secondary dex file '" + extractedFile.getPath() + "'");
                }
            }
        }

        if (Initer.debuggable()) { // Search instant run support only debuggable
            sr.addAll(tryLoadInstantRunDexFile(applicationInfo));
        }

        return sr;
    }

    /**
     * get instant run dex path.
     */
    private static List<String> tryLoadInstantRunDexFile(ApplicationInfo applicationInfo) {
        List sr = new ArrayList<>();
        // On API 21 and above, split APKs are used when present. Otherwise instant run files are
        // looked up by reflection, and any failure there only logs and returns the paths collected
        // so far.
        if (Build.VERSION.SDK_INT >= 21 && null != applicationInfo.splitSourceDirs) {
            // add the split apk
            sr.addAll(Arrays.asList(applicationInfo.splitSourceDirs));
            Log.d(TAG, "Found InstantRun support");
        } else {
            try {
                Class pathsClass = Class.forName("com.android.tools.fd.runtime.Paths");
                String instantRunDexPath = (String) pathsClass.getMethod("getDexFileDirectory", String.class)
                        .invoke(null, applicationInfo.packageName);
                File instantRunFilePath = new File(instantRunDexPath);
                if (instantRunFilePath.exists() && instantRunFilePath.isDirectory()) {
                    File[] dexFile = instantRunFilePath.listFiles();
                    for (File file : dexFile) {
                        if (null != file && file.exists() && file.isFile() && file.getName().endsWith(".dex")) {
                            sr.add(file.getAbsolutePath());
                        }
                    }
                    Log.d(TAG, "Found InstantRun support");
                }
            } catch (Exception e) {
                Log.e(TAG, "InstantRun support error, " + e.getMessage());
            }

        }

        return sr;
    }

    /**
     * Identifies if the current VM supports multidex natively.
     *
     * @return true if the VM version is at least 2.1.
     */
    private static boolean isWMMultidexCapable() {
        boolean isMultidexCapable = false;

        try {
            String versionString = System.getProperty("java.vm.version");

            if (versionString != null) {
                // "2.1.0" gives major 2, minor 1 and counts as capable; "1.6.0" does not, and a
                // string that does not match leaves the result false.
                Pattern p = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?");
                Matcher matcher = p.matcher(versionString);
                if (matcher.matches()) {
                    try {
                        int major = Integer.parseInt(matcher.group(1));
                        int minor = Integer.parseInt(matcher.group(2));

                        isMultidexCapable = major > VM_WITH_MULTIDEX_VERSION_MAJOR
                                || (major == VM_WITH_MULTIDEX_VERSION_MAJOR
                                && minor >= VM_WITH_MULTIDEX_VERSION_MINOR);
                    } catch (NumberFormatException ignored) {
                        // let isMultidexCapable be false
                    }
                }
            }

        } catch (Exception ignored) {
        }

        Log.i(TAG, "VM with name " + "'Android'"
                + (isMultidexCapable ? " has multidex support" : " does not have multidex support"));
        return isMultidexCapable;
    }

}
