/*
 * Resolves original asset names to stored names through a JSON config and returns each file's
 * bytes as read by native code from the app's assets. A single shared instance must get init
 * before any read, because readFile compares against configFilePath. The config is read through
 * the same readFile path, skipping the name lookup, then parsed once into a static map guarded by
 * a volatile field and a synchronized double check. decryptAllAssets hands all settings to native
 * code for bulk output.
 */
package com.brirator.decryptutil;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DecryptUtil {
    private static class DecryptUtilHolder {
        /**
         * Holder idiom: the instance is built only when getInstance first touches this class, and
         * class initialization makes that happen once.
         */
        private static DecryptUtil DECRYPTUTIL = new DecryptUtil();
    }

    public static DecryptUtil getInstance() {
        return DecryptUtilHolder.DECRYPTUTIL;
    }

    static {
        // Runs when DecryptUtil is initialized, so the native methods below are linked before any
        // instance exists.
        System.loadLibrary("decryptUtil");
    }

    /**
     * 保存原始文件的根路径（assets下的路径）
     */
    private String assetsRootPath;
    /**
     * 配置文件位置
     */
    private String configFilePath;
    /**
     * 解密后的文件保存的路径
     */
    private String saveFileRootPath;

    /**
     * 配置文件数据
     * <p>
     * key：原始文件名称
     * value：加密后的文件名称
     */
    private static volatile Map<String, String> filesMap;

    /**
     * Must run before readFile, since a null configFilePath makes the equals call throw a
     * NullPointerException.
     */
    public void init(String assetsRootPath, String configFilePath, String saveFileRootPath) {
        this.assetsRootPath = assetsRootPath;
        this.configFilePath = configFilePath;
        this.saveFileRootPath = saveFileRootPath;
    }

    public Map<String, String> getFilesMap(Context context) {
        if (filesMap == null) {
            readConfig(context);
        }
        return filesMap;
    }

    public void decryptAllAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        // The output directory sits under the app's internal files dir, e.g. saveFileRootPath
        // "out" becomes "<filesDir>/out".
        decryptAllAssets(context, assetManager, assetsRootPath, configFilePath, context.getFilesDir().getAbsolutePath() + "/" + saveFileRootPath);
    }

    /**
     * 读取加密文件
     *
     * @param fileName 需要读取的文件名称（原始文件名）
     * @return 解密后的文件数据
     */
    public byte[] readFile(Context context, String fileName) {
        // The config name is passed through unchanged; any other name is mapped, and an unlisted
        // name yields null, caught just below.
        if (!configFilePath.equals(fileName)) {
            fileName = getFilesMap(context).get(fileName);
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        AssetManager assetManager = context.getAssets();
        byte[] result = readFile(context, assetManager, assetsRootPath, fileName);
        // An empty array is turned into null, so callers test only one failure case.
        return result == null || result.length == 0 ? null : result;
    }

    public InputStream readFileAsInputStream(Context context, String fileName) {
        byte[] data = readFile(context, fileName);
        if (data == null) {
            return null;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        return inputStream;
    }

    /**
     * 通过原生方法读取配置文件
     */
    private synchronized void readConfig(Context context) {
        // Rechecked under the lock so that threads waiting on it do not parse the config again.
        if (filesMap == null) {
            byte[] dataBytes = readFile(context, configFilePath);
            if (dataBytes == null) {
                // A missing config throws, but a JSON error below is only printed and leaves
                // filesMap null, so getFilesMap returns null and the next call retries.
                throw new RuntimeException("读取配置文件失败：" + configFilePath);
            }

            try {
                String fileData = new String(dataBytes, StandardCharsets.UTF_8);

                JSONObject jsonData = new JSONObject(fileData);
                // Expects e.g. {"filesMap":{"a.txt":"x1"}}, which maps "a.txt" to the stored name
                // "x1".
                JSONObject jsonObject = jsonData.getJSONObject("filesMap");
                // Filled before it is published, so other threads never see a partial map.
                Map<String, String> map = new ArrayMap<>();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
                filesMap = map;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取加密文件
     *
     * @param assetManager   从context.getAssets()获取
     * @param assetsRootPath apk包内的assets文件中的资源路径
     * @param fileName       需要读取的文件名称
     * @return 解密后的文件数据
     */
    private native byte[] readFile(Context context, AssetManager assetManager, String assetsRootPath, String fileName);

    /**
     * 将所有的加密文件解密保存到指定目录
     *
     * @param context        上下文
     * @param assetManager   从context.getAssets()获取
     * @param assetsRootPath apk包内的assets文件中的资源路径
     * @param configPath     配置文件路径
     * @param saveRootPath   保存文件目录
     */
    private native void decryptAllAssets(Context context, AssetManager assetManager, String assetsRootPath, String configPath, String saveRootPath);
}
