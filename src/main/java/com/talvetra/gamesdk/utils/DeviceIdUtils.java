/*
 * Produces and keeps a device identifier string. generateDeviceId derives a name-based UUID from
 * ANDROID_ID, else the telephony device id, else a digit string built from Build fields. The
 * result is stored through SharedPreferencesUtil under the names xxxa and xxxo, and also written
 * to an external file xxxo, scrambled by Utils.L1Encrypt with key 19. Both public getters return
 * the stored id with MDKAuthentication's app key appended. getDeviceIdFile prefers the external
 * file, and getDeviceIdSP prefers the preferences.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtils {

    private Context context = null;
    private Log4Android log = new Log4Android();
    /**
     * Holds the most recently generated UUID, and every generateDeviceId call overwrites it.
     */
    private UUID deviceUuid = null;

    public DeviceIdUtils(Context context) {
        this.context = context;
        File externalFileDir = FileUtils.getExternalFileDir();
        if (externalFileDir != null) {
            // An existing external file named xxxa is removed, and the external id file is
            // rewritten from a freshly generated id.
            File oldIdFile = new File(externalFileDir, "xxxa");
            if (oldIdFile.exists()) {
                oldIdFile.delete();
                writeDeviceIdFile(generateDeviceId());
            }
        }
        // Every construction overwrites the preference value with a freshly generated id. The
        // value stays stable only because generation gives the same result for the same device
        // inputs.
        saveDeviceId(generateDeviceId());
    }

    private String loadDeviceId() {
        String device_id = SharedPreferencesUtil.getStringValueOfFile(
                context, "xxxa", "", "xxxo");
        if (StringUtils.isEmpty(device_id)) {
            // Falls back to decrypting the external file. Whatever id is used is saved back to
            // preferences, so later calls succeed at the first lookup.
            device_id = Utils.L1Decrypt(readDeviceIdFile(), 19);
            if (StringUtils.isEmpty(device_id)) {
                device_id = generateDeviceId();
                saveDeviceId(device_id);
            } else {
                saveDeviceId(device_id);
            }
        }
        return device_id;
    }

    /**
     * 从文件中读取deviceid文件的值
     * 
     * @return
     */
    public String getDeviceIdFile() {
        String str = readDeviceIdFile();
        log.i("获取deviceId后，调用解密方法"+str);
        String id = "";
        if(StringUtils.isEmpty(str)){
            id = "";
        }else{
            id = Utils.L1Decrypt(str, 19);
        }
        log.i("file id===" + id);
        // The conditional binds around the concatenation, so both outcomes end with the app key,
        // since getDeviceIdSP appends it too.
        return StringUtils.isEmpty(id) ? getDeviceIdSP() : id
                + MDKAuthentication.defaultAuthentication().getAppKey();
    }

    /**
     * 从SP中获取deviceId
     * 
     * @return
     */
    public String getDeviceIdSP() {
        return loadDeviceId()
                + MDKAuthentication.defaultAuthentication().getAppKey();
    }

    private void saveDeviceId(String device_id) {
        SharedPreferencesUtil.saveValueTOFile(context, "xxxa",
                device_id, "xxxo");
    }

    /**
     * 把devic id写入到文件中
     * 
     * @param device_id
     */
    private void writeDeviceIdFile(String device_id) {
        File externalFileDir = FileUtils.getExternalFileDir();
        if (externalFileDir != null) {
            File idFile = new File(externalFileDir, "xxxo");
            try {
                FileUtils.writeStr(idFile,
                        Utils.L1Encrypt(device_id, 19));
            } catch (IOException e) {
                // 文件写入失败
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取deviceId文件
     * 
     * @return
     */
    private String readDeviceIdFile() {
        File externalFileDir = FileUtils.getExternalFileDir();
        String str;
        if (externalFileDir != null) {
            // str first holds the file name and is then reused for the file contents.
            str = "xxxo";
            File idFile = new File(externalFileDir, str);
            try {
                log.i("获取之前str+ " + idFile.getPath());
                str = FileUtils.readStr(idFile);
                log.i(str+"  str+ " + idFile.getPath());
                // Non-empty contents of any length other than 72 are replaced: the file is
                // rewritten, and the encrypted fresh id is returned. Empty contents are returned
                // unchanged, which lets callers fall back.
                if (!StringUtils.isEmpty(str) && str.length() != 72) {
                    idFile.delete();
                    writeDeviceIdFile(generateDeviceId());
                    str = Utils.L1Encrypt(generateDeviceId(), 19);
                }
                return str;
            } catch (IOException e) {
                log.i("IOException");
                e.printStackTrace();
            }
        }
        return "";
    }

    private String buildHardwareId() {
        // Each % 10 result is appended as one decimal digit because the left operand is already a
        // String, so a 12-character BOARD adds 2. The result is always 1602 followed by 13 digits.
        // It is therefore never empty, and the random UUID branch below is never reached.
        String uniquePseudoID = "1602" + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        if (StringUtils.isEmpty(uniquePseudoID)) {
            uniquePseudoID = "";
        }
        return uniquePseudoID;
    }

    /**
     * 生成设备id：依次使用ANDROID_ID、设备IMEI、硬件信息生成UUID，都不可用时使用随机UUID。
     * 
     * @return device id
     */
    private String generateDeviceId() {
    	String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
       log.i("androidId======"+androidId);
        try {
            // One specific ANDROID_ID constant is excluded and handled like a missing value.
            if (!StringUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                // nameUUIDFromBytes is deterministic, so the same input always yields the same id.
                deviceUuid = UUID.nameUUIDFromBytes(androidId
                        .getBytes("UTF-8"));
            } else {
                String deviceId = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
                log.i("deviceId======"+deviceId);
                if (!StringUtils.isEmpty(deviceId)) {
                    deviceUuid = UUID.nameUUIDFromBytes(deviceId
                            .getBytes("UTF-8"));
                } else {// 使用硬件编号的方法生成
                    String uid = buildHardwareId();
                    log.i("uid====="+uid);
                    if (!StringUtils.isEmpty(uid)) {
                        deviceUuid = UUID.nameUUIDFromBytes(uid
                                .getBytes("UTF-8"));
                    } else {
                        deviceUuid = UUID.randomUUID();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on Java platforms, so this wrap is not expected to run.
            throw new RuntimeException(e);
        }
        return deviceUuid.toString();
    }
}
