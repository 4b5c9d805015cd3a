/*
 * Detects whether the device CPU is x86 and whether it is 64-bit. getArchType tries three sources
 * in turn and answers "64" at the first that says so: a non-empty ro.product.cpu.abilist64 system
 * property, a first line of /proc/cpuinfo mentioning arch64, or a libc ELF header marked 64-bit.
 * Otherwise it answers "32". Properties are read through reflection on
 * android.os.SystemProperties, and each read failure is logged and counts as a negative answer.
 */
package net.cylalix.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 检测CPU架构
 */
public class CPUCheckUtils {

    public static final String CPU_ARCHITECTURE_TYPE_32 = "32";
    public static final String CPU_ARCHITECTURE_TYPE_64 = "64";

    private static final boolean LOGENABLE = true;//是否输出日志

    private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
    private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";
    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
    private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";

    /**
     * In the ELF format, byte 4 of the 16-byte e_ident header holds the file class: 1 for 32-bit
     * objects and 2 for 64-bit ones.
     */
    private static final int EI_CLASS = 4;
    private static final int ELFCLASS32 = 1;
    private static final int ELFCLASS64 = 2;

    public static boolean checkIfCPUx86() {
        boolean isx86 = false;
        // The "arm" fallback applies only if the reflective call throws; an unset property comes
        // back as an empty string and also counts as not x86.
        String value = getSystemProperty("ro.product.cpu.abi", "arm");
        if (value.contains("x86")) {
            isx86 = true;
            if (LOGENABLE)
                Log.d("lsb_checkIfCPUx86", "CPU arch is x86");
        } else {
            if (LOGENABLE)
                Log.d("lsb_checkIfCPUx86", "CPU arch is not x86");
        }
        return isx86;
    }


    public static boolean is64Bit(Context context) {
        // Returns true only when getArchType settles on "64", compared without regard to case.
        return CPU_ARCHITECTURE_TYPE_64.equalsIgnoreCase(getArchType(context)) ? true : false;
    }

    /**
     * 获取CPU架构位数，返回"32"或"64"
     */
    public static String getArchType(Context context) {
        String value = getSystemProperty(CPU_ARCHITECTURE_KEY_64, "");
        // This property lists 64-bit ABIs, so any non-empty value is taken to mean a 64-bit CPU.
        if (value.length() > 0) {
            if (LOGENABLE)
                Log.d("lsb_getSystemProperty", "CPU arch is 64bit");
            return CPU_ARCHITECTURE_TYPE_64;
        }

        if (isCPUInfo64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        }

        if (isLibc64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        }
        if (LOGENABLE)
            Log.d("lsb_getArchType()", "return cpu DEFAULT 32bit!");
        return CPU_ARCHITECTURE_TYPE_32;
    }

    private static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument is ignored; the lookup passes an empty
            // default, so defValue is returned only when reflection throws.
            value = (String) (get.invoke(c, key, ""));
        } catch (Exception e) {
            Log.d("getSystemProperty", "key = " + key + ", error = " + e.getMessage());
        }
        Log.d("getSystemProperty", key + " = " + value);
        return value;
    }


    private static boolean isCPUInfo64() {
        File cpuInfoFile = new File(PROC_CPU_INFO_PATH);
        if (cpuInfoFile.exists()) {
            FileInputStream fis = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(cpuInfoFile);
                br = new BufferedReader(new InputStreamReader(fis), 512);
                String line = br.readLine();
                // Only the first line is read, and lower-casing lets "AArch64" match.
                if (line != null && line.length() > 0 && line.toLowerCase(Locale.US).contains("arch64")) {
                    if (LOGENABLE)
                        Log.d("lsb_isCPUInfo64()", "/proc/cpuinfo contains is arch64");
                    return true;
                } else {
                    if (LOGENABLE)
                        Log.d("lsb_isCPUInfo64()", "/proc/cpuinfo is not arch64");
                }
            } catch (Throwable throwable) {
                if (LOGENABLE)
                    Log.d("lsb_isCPUInfo64()", "read /proc/cpuinfo error = " + throwable.toString());
            } finally {
                // The reader and the stream are closed in separate tries, so a failure closing one
                // still lets the other close.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return false;
    }


    private static boolean isLibc64() {
        File libcFile = new File(SYSTEM_LIB_C_PATH);
        if (libcFile.exists()) {
            // The 32-bit library path is checked first and either file reporting class 2 is
            // enough; a missing or unreadable file falls through to the next check.
            byte[] indent = readELFHeadrIndentArray(libcFile);
            if (indent != null && indent[EI_CLASS] == ELFCLASS64) {
                if (LOGENABLE)
                    Log.d("lsb_isLibc64()", SYSTEM_LIB_C_PATH + " is 64bit");
                return true;
            }
        }

        libcFile = new File(SYSTEM_LIB_C_PATH_64);
        if (libcFile.exists()) {
            byte[] indent = readELFHeadrIndentArray(libcFile);
            if (indent != null && indent[EI_CLASS] == ELFCLASS64) {
                if (LOGENABLE)
                    Log.d("lsb_isLibc64()", SYSTEM_LIB_C_PATH_64 + " is 64bit");
                return true;
            }
        }
        return false;
    }

    private static byte[] readELFHeadrIndentArray(File file) {
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] e_indent = new byte[16];
                // A single read must return all 16 identification bytes; a short read, as from a
                // truncated file, is treated as no answer.
                int resultCode = fis.read(e_indent, 0, 16);
                if (resultCode != 16) {
                    Log.e("readELFHeadrIndentArray", "Error: e_indent lenght should be 16, but actual is " + resultCode);
                    return null;
                } else {
                    return e_indent;
                }
            } catch (Throwable e) {
                Log.e("readELFHeadrIndentArray", "Error:" + e.toString());
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

}
