/*
 * Three groups of helpers share this class. Instances act as ProfileInstaller diagnostics
 * listeners whose logging depends on opCode, and OP_0 to OP_10 are ready-made instances. The
 * static native-library helpers scan the base and split APKs from getApkPaths for lib/<abi>/<name>
 * entries, or try System.loadLibrary and then a fixed list of directories. ensureVoiceModel
 * unpacks the model-ru asset tree into filesDir/voice-model under LOCK; it uses isModelUpToDate
 * and readUuid to decide when to copy again, deleteRecursively to clear the old copy and
 * copyAssets to write the new one.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VoiceUtils implements ContextKey, DiagnosticsListener {
    // Selects the behaviour of this shared instance; code 14 turns the ProfileInstaller logging off.
    public final int opCode;

    @Override
    public void logCompressedProfile() {
        // Every opCode other than 14 logs the compressed-profile notice at debug level.
        switch (opCode) {
            case 14:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void logResultCode(int code, Object data) {
        switch (opCode) {
            case 14:
                break;
            default: {
                String message;
                // Codes 1 to 8, 10 and 11 map to their result names; 9 and any unknown code
                // produce an empty message.
                switch (code) {
                    case 1:
                        message = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        message = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        message = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        message = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        message = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        message = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 9:
                    default:
                        message = "";
                        break;
                    case 10:
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Codes 6, 7 and 8 log at error level with data cast to Throwable, so for them
                // data must be a Throwable or null; e.g. code 7 logs RESULT_IO_EXCEPTION with that
                // throwable, while code 2 logs RESULT_ALREADY_INSTALLED at debug level.
                if (code == 6 || code == 7 || code == 8) {
                    Log.e("ProfileInstaller", message, (Throwable) data);
                    break;
                }
                Log.d("ProfileInstaller", message);
                break;
            }
        }
    }

    /**
     * Null is ignored and an IOException from close is swallowed, so callers never see an
     * IOException from here.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static AnimationWrapper findLibraryEntry(Context context, String[] abiList, String libName, LibraryLogger log) {
        // APKs are searched in getApkPaths order, base APK first, then splits.
        String[] apkPaths = getApkPaths(context);
        for (String apkPath : apkPaths) {
            ZipFile zipFile = null;
            int attempt = 0;
            // up to five attempts to open the APK
            while (attempt < 5) {
                try {
                    // If all five opens fail, zipFile stays null and this APK is skipped.
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ignored) {
                    attempt++;
                }
            }
            if (zipFile != null) {
                for (int round = 0; round < 5; round++) {
                    // ABIs are tried in abiList order and the first hit wins; e.g. with
                    // {"arm64-v8a", "armeabi-v7a"} and "libfoo.so", the entry
                    // lib/arm64-v8a/libfoo.so is checked first.
                    for (String abi : abiList) {
                        String entryName = "lib" + File.separatorChar + abi + File.separatorChar + libName;
                        log.log("Looking for %s in APK %s...", new Object[]{entryName, apkPath});
                        ZipEntry entry = zipFile.getEntry(entryName);
                        if (entry != null) {
                            // The matching ZipFile is returned still open inside the wrapper, so
                            // the caller owns closing it; APKs without a match are closed below.
                            AnimationWrapper animationWrapper = new AnimationWrapper();
                            animationWrapper.zipFile = zipFile;
                            animationWrapper.entry = entry;
                            return animationWrapper;
                        }
                    }
                }
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Null means no APK held the library under any of the listed ABIs.
        return null;
    }

    public static String[] findNativeLibAbis(Context context, final String libName) {
        String[] apkPaths = getApkPaths(context);
        final Pattern pattern = Pattern.compile("lib" + File.separator + "([^\\" + File.separator + "]*)" + File.separator + libName);
        HashSet abis = new HashSet();
        for (String apkPath : apkPaths) {
            ZipFile zipFile;
            try {
                // An APK that cannot be opened is skipped at once, with no retries, unlike
                // findLibraryEntry.
                zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
            } catch (IOException ignored) {
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                Matcher matcher = pattern.matcher(entries.nextElement().getName());
                if (matcher.matches()) {
                    // The whole entry name must match; e.g. lib/x86_64/libfoo.so adds "x86_64".
                    // The HashSet drops duplicates across APKs, so the returned order is
                    // unspecified.
                    abis.add(matcher.group(1));
                }
            }
            try {
                zipFile.close();
            } catch (IOException ignored) {
            }
        }
        return (String[]) abis.toArray(new String[abis.size()]);
    }

    public static void loadNativeLibrary(Context context, String libName) {
        try {
            // The standard loader runs first; the manual search below runs only if it throws.
            System.loadLibrary(libName);
            Log.i("VoiceNativeLibs", "loaded " + libName + " via System.loadLibrary");
            return;
        } catch (Throwable e) {
            Log.w("VoiceNativeLibs", "loadLibrary(" + libName + ") failed: " + e.getMessage());
            String fileName = StringUtils.concat("lib", libName, ".so");
            // Candidates are tried in insertion order: the app's nativeLibraryDir when it is
            // non-empty, then four fixed priv-app directories under /system, then lib/arm64 and
            // lib/arm64-v8a beside the installed APK.
            ArrayList<File> candidates = new ArrayList<>();
            String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            if (nativeLibraryDir != null && nativeLibraryDir.length() > 0) {
                candidates.add(new File(nativeLibraryDir, fileName));
            }
            candidates.add(new File("/system/priv-app/ElnoTorVoice/lib/arm64", fileName));
            candidates.add(new File("/system/priv-app/ElnoTorVoice/lib/arm64-v8a", fileName));
            candidates.add(new File("/system/priv-app/ElnoTorAuto/lib/arm64", fileName));
            candidates.add(new File("/system/priv-app/ElnoTorAuto/lib/arm64-v8a", fileName));
            File apkDir = new File(context.getApplicationInfo().sourceDir).getParentFile();
            if (apkDir != null) {
                candidates.add(new File(apkDir, "lib/arm64/".concat(fileName)));
                candidates.add(new File(apkDir, "lib/arm64-v8a/".concat(fileName)));
            }
            for (File candidate : candidates) {
                // Missing candidates are skipped; a load error is logged and the next candidate
                // tried, so the first file that loads ends the search.
                if (candidate.isFile()) {
                    try {
                        System.load(candidate.getAbsolutePath());
                        Log.i("VoiceNativeLibs", "loaded " + libName + " from " + candidate.getAbsolutePath());
                        return;
                    } catch (Throwable loadError) {
                        Log.w("VoiceNativeLibs", "System.load(" + candidate.getAbsolutePath() + ") failed: " + loadError.getMessage());
                    }
                }
            }
            // Reached only when loadLibrary and every candidate have failed; the message is handed
            // to Assertions.fail.
            Assertions.fail(StringUtils.concat("Native library ", libName, " not found (priv-app lib/arm64 missing?)"));
        }
    }

    public static File ensureVoiceModel(Context context) throws IOException {
        File dest;
        // LOCK serializes callers, so two threads cannot delete and unpack the model directory at
        // the same time.
        synchronized (LOCK) {
            Context applicationContext = context.getApplicationContext();
            dest = new File(applicationContext.getFilesDir(), "voice-model/model-ru");
            // The model is unpacked again when am/final.mdl is missing or the installed uuid no
            // longer matches the bundled one; otherwise dest is returned untouched.
            if (!new File(dest, "am/final.mdl").isFile() || !isModelUpToDate(context)) {
                Log.i("VoiceModelStore", "Unpacking model-ru from assets \u2192 " + dest.getAbsolutePath());
                File modelsDir = dest.getParentFile();
                if (modelsDir == null) {
                    throw new IllegalStateException("bad model path");
                }
                if (modelsDir.exists()) {
                    // The whole voice-model directory is removed first, so files absent from the
                    // new assets do not linger from an older copy.
                    deleteRecursively(modelsDir);
                }
                modelsDir.mkdirs();
                // copyAssets writes the asset path model-ru under modelsDir, so the files land in
                // dest itself.
                copyAssets(context, "model-ru", modelsDir);
                // If the assets lack am/final.mdl, an IllegalStateException is thrown instead of
                // returning an unusable directory.
                if (!new File(dest, "am/final.mdl").isFile()) {
                    throw new IllegalStateException("\u041c\u043e\u0434\u0435\u043b\u044c \u0440\u0435\u0447\u0438 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438 (assets/model-ru)");
                }
                Log.i("VoiceModelStore", "Model ready at " + dest.getAbsolutePath());
            }
        }
        return dest;
    }

    public static void copyAssets(Context context, String path, File targetDir) throws IOException {
        AssetManager assets = context.getAssets();
        // assets.list gives no children for a file, and a null result is treated the same way.
        String[] children = assets.list(path);
        if (children == null) {
            children = new String[0];
        }
        File out = new File(targetDir, path);
        // A path with no children is copied as a file, so an empty asset directory also takes this
        // branch.
        if (children.length == 0) {
            File parent = out.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // On a copy error both streams are closed through closeFinally and the error rethrown;
            // on success output is closed before input.
            InputStream input = assets.open(path);
            try {
                FileOutputStream output = new FileOutputStream(out);
                try {
                    input.transferTo(output);
                } catch (Throwable writeError) {
                    IoHelpers.closeFinally(output, writeError);
                    throw writeError;
                }
                output.close();
            } catch (Throwable openError) {
                IoHelpers.closeFinally(input, openError);
                throw openError;
            }
            input.close();
            return;
        }
        out.mkdirs();
        int length = children.length;
        for (int i = 0; i < length; i++) {
            // targetDir stays fixed while the path grows, so asset model-ru/am/final.mdl ends up
            // at targetDir/model-ru/am/final.mdl.
            copyAssets(context, path + "/" + children[i], targetDir);
        }
    }

    public static void deleteRecursively(File target) {
        // Children are deleted first because File.delete cannot remove a non-empty directory; a
        // null listFiles result skips them, and delete results are ignored.
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        target.delete();
    }

    public static boolean isModelUpToDate(Context context) {
        try {
            // Any exception, such as a missing bundled uuid asset, makes the result false, which
            // forces ensureVoiceModel to unpack again.
            InputStream assetInput = context.getAssets().open("model-ru/uuid");
            String bundledUuid;
            try {
                bundledUuid = readUuid(assetInput);
            } catch (Throwable error) {
                IoHelpers.closeFinally(assetInput, error);
                throw error;
            }
            assetInput.close();
            File uuidFile = new File(new File(context.getApplicationContext().getFilesDir(), "voice-model/model-ru"), "uuid");
            // No installed uuid file counts as out of date.
            if (!uuidFile.isFile()) {
                return false;
            }
            FileInputStream installedInput = new FileInputStream(uuidFile);
            String installedUuid;
            try {
                installedUuid = readUuid(installedInput);
            } catch (Throwable error) {
                IoHelpers.closeFinally(installedInput, error);
                throw error;
            }
            installedInput.close();
            // Both values are first lines trimmed by readUuid; because copyAssets also copies
            // model-ru/uuid, a fresh unpack makes the next check pass.
            return installedUuid.equals(bundledUuid);
        } catch (Exception e) {
            return false;
        }
    }

    public static String readUuid(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8), 8192);
        // Only the first line is read, decoded as UTF-8; an empty stream yields "".
        String firstLine = reader.readLine();
        if (firstLine != null) {
            String trimmed = StringUtils.trim(firstLine).toString();
            if (trimmed != null) {
                return trimmed;
            }
        }
        return "";
    }

    public static final Object LOCK = new Object();

    public static final Object NATIVE_LOAD_LOCK = new Object();

    /**
     * The base APK comes first, followed by any split APKs in order; e.g. two splits give three
     * paths, and no splits give just sourceDir.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitPaths = applicationInfo.splitSourceDirs;
        if (splitPaths == null || splitPaths.length == 0) {
            return new String[]{applicationInfo.sourceDir};
        }
        String[] apkPaths = new String[splitPaths.length + 1];
        apkPaths[0] = applicationInfo.sourceDir;
        System.arraycopy(splitPaths, 0, apkPaths, 1, splitPaths.length);
        return apkPaths;
    }

    public VoiceUtils(int opCode) {
        this.opCode = opCode;
    }

    private final void emptyHook() {
    }

    private final void ignoreResult(int code, Object data) {
    }

    public void onAccessibilityNodeInfo(AccessibilityNodeInfo nodeInfo, AccessibilityNodeWrapper nodeWrapper) {
    }

    /**
     * Shared instances whose opCode equals their suffix, 0 through 10.
     */
    public static final VoiceUtils OP_0 = new VoiceUtils(0);
    public static final VoiceUtils OP_1 = new VoiceUtils(1);
    public static final VoiceUtils OP_2 = new VoiceUtils(2);
    public static final VoiceUtils OP_3 = new VoiceUtils(3);
    public static final VoiceUtils OP_4 = new VoiceUtils(4);
    public static final VoiceUtils OP_5 = new VoiceUtils(5);
    public static final VoiceUtils OP_6 = new VoiceUtils(6);
    public static final VoiceUtils OP_7 = new VoiceUtils(7);
    public static final VoiceUtils OP_8 = new VoiceUtils(8);
    public static final VoiceUtils OP_9 = new VoiceUtils(9);
    public static final VoiceUtils OP_10 = new VoiceUtils(10);
}
