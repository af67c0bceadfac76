/*
 * Static helpers for the capture code. getCpuModelId maps the device CPU to a model id, either by
 * a shortcut for x86 ABIs or by parsing /proc/cpuinfo and looking the values up in cpuTable.
 * getAvailableBytes reports free space under a path, and saveBitmap and loadBitmap write a JPEG
 * and read a bitmap from an image file or from an mp4's frame. The methods share only the static
 * CPU fields. Each catches its own I/O errors and falls back to -1, a default size, null or a
 * silent return.
 */
package com.welsara.kk.ScreenCap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.welsara.kk.FloatWindow;
import com.welsara.kk.util.AppLogger;

public class Utils {

    /*
     * Get the cpu information
     */
    public  static String cpuAbi = Build.CPU_ABI;
    /**
     * Matched as a substring of cpuAbi, so both "x86" and "x86_64" take the shortcut.
     */
    public  static String intelCpuAbi = "x86";
    /**
     * Each row holds five cpuinfo values and, last, the id returned for them. The first row whose
     * implementer, variant, part and revision all equal the parsed ones wins; the architecture
     * column takes no part in matching. For example implementer 0x51, variant 0, part 0x6f and
     * revision 2 skip the second row (revision 0) and match the third, giving 0x02.
     */
    public final static int cpuTable[][] = {
            // CPUImplementer, CPUArchitecture, CPUVariant, CPUPart, CPURevision, Model
            {0x41, 7, 3, 0xc09, 0, 0x01},
            {0x51, 7, 0, 0x6f, 0, 0x02},
            {0x51, 7, 0, 0x6f, 2, 0x02},
            {0x51, 7, 1, 0x4d, 0, 0x03},
            {0x51, 7, 0, 0x4d, 2, 0x03},
            {0x51, 7, 1, 0x6f, 0, 0x03},
            {0x41, 7, 1, 0xc09, 0, 0x04},
            {0x41, 7, 2, 0xc09, 9, 0x04},
            {0x41, 7, 2, 0xc0f, 2, 0x06},
            {0x41, 7, 0, 0xc07, 4, 0x09},
            {0x69, 7, 1, 1, 1, 0x07},
            {0x51, 7, 1, 0x6f, 1, 0x05},
            {0x51, 7, 2, 0x6f, 0, 0x05},
            {0x51, 7, 2, 0x6f, 1, 0x05},
            {0x41, 7, 0, 0xc07, 2, 0x08},
            {0x41, 7, 2, 0xc0f, 3, 0x08},
            {0x41, 7, 0, 0xc07, 3, 0x0a},
            {0x41, 7, 1, 0xd07, 0, 0x0b},
            {0x41, 7, 0, 0xd03, 2, 0x0b},
            {0x51, 7, 3, 0x6f, 1, 0x0c},
            {0x41, 7, 3, 0xc0f, 3, 0x0d},
    };

    /**
     * Returns -1 when /proc/cpuinfo is missing or unreadable, or when no table row matches.
     */
    public static int getCpuModelId() {
        int cpuModelId = -1;

        if (cpuAbi.contains(intelCpuAbi)) {// intel cpu
            Log.i("TAG", " CPU: Intel X86");
            return 0x07;
        }

        // Read a special file to get cpu information
        FileInputStream in = null;
        BufferedReader bReader = null;
        InputStreamReader inputStreamReader = null;
        CpuInfo cpuInfo = null;
        try {
            File file = new File("/proc/cpuinfo");
            Log.i("TAG", "file path = " + file.getAbsolutePath());
            // The early return leaves nothing open, because no stream has been created yet.
            if (!file.exists()) {
                return cpuModelId;
            }
            in = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(in);
            bReader = new BufferedReader(inputStreamReader);
            String strCpuInfo;
            cpuInfo = new CpuInfo();

            try {
                // On multi-core devices the same keys repeat per processor, so each later line
                // overwrites the earlier value and the last block read is the one matched.
                while ((strCpuInfo = bReader.readLine()) != null) {
                    // Feature bits are OR-ed in, so several Features lines accumulate; bit 0 comes
                    // from the architecture line below.
                    if (strCpuInfo.contains("Features")) {  // Features
                        if (strCpuInfo.contains("vfpv3")) {
                            cpuInfo.features |= (1 << 2);
                        }

                        if (strCpuInfo.contains("vfpv4")) {
                            cpuInfo.features |= (1 << 3);
                        }

                        if (strCpuInfo.contains("neon")) {
                            cpuInfo.features |= (1 << 1);
                        }
                    } else if (strCpuInfo.contains("CPU implementer")) {//CPU implementer : x
                        cpuInfo.implementer = parseCpuInfoValue(strCpuInfo);
                    } else if (strCpuInfo.contains("CPU architecture")) {//CPU architecture: 7
                        cpuInfo.architecture = parseCpuInfoValue(strCpuInfo);
                        // An architecture that parses to -1 leaves bit 0 clear.
                        if (cpuInfo.architecture >= 7) { // ARM v7、v8
                            cpuInfo.features |= (1 << 0);
                        }
                    } else if (strCpuInfo.contains("CPU variant")) {//CPU variant : 0x0
                        cpuInfo.variant = parseCpuInfoValue(strCpuInfo);
                    } else if (strCpuInfo.contains("CPU part")) { //CPU part : 0x877
                        cpuInfo.part = parseCpuInfoValue(strCpuInfo);
                    } else if (strCpuInfo.contains("CPU revision")) {//CPU revision : x
                        cpuInfo.revision = parseCpuInfoValue(strCpuInfo);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A read error stops the loop early, but fields parsed so far still take part in the
            // lookup.
            in.close();
        } catch (FileNotFoundException fileFotFoundExcp) {
            fileFotFoundExcp.printStackTrace();
        } catch (Exception excp) {
            excp.printStackTrace();
        }

        // cpuInfo is null only if opening the file threw before it was created, and then -1 is
        // returned.
        if (cpuInfo != null && cpuTable != null) {
            Log.i("TAG", "mCPUImplementer=" + cpuInfo.implementer + " mCPUArchitecture=" + cpuInfo.architecture + " mCPUVariant=" + cpuInfo.variant
                    + " mCPUPart=" + cpuInfo.part + " mCPURevision=" + cpuInfo.revision + " mCPUFeatures=" + cpuInfo.features);
            for (int i = 0; i < cpuTable.length; i++) {
                if (cpuInfo.implementer == cpuTable[i][0]
                        && cpuInfo.variant == cpuTable[i][2]
                        && cpuInfo.part == cpuTable[i][3]
                        && cpuInfo.revision == cpuTable[i][4]) {
                    cpuModelId = cpuTable[i][5];
                    break;
                }
            }
        }

        return cpuModelId;
    }

    // get available space in SDcard
    public static long getAvailableBytes(String externalPath) {
        // Twice the warning threshold is returned when the path does not exist or StatFs fails.
        long ret = FloatWindow.warnThreshold * 2L;
        File root = new File(externalPath);
        if (root.exists()) {
            StatFs sf;
            try {
                sf = new StatFs(root.getPath());
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getBlockCountLong();
                long availCount = sf.getAvailableBlocksLong();
                // Free bytes are available blocks times block size; for example 1000 blocks of
                // 4096 bytes give 4,096,000.
                ret = availCount * blockSize;
                AppLogger.info("Utils", "SDcard:" + ret + "/" + blockCount * blockSize);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File f = new File(path);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Quality 100 is the top of the JPEG scale. If the file cannot be opened, nothing is
        // written and the caller is not told.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the frame cannot be retrieved or the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        // With no dot, lastIndexOf gives -1, so the suffix is the whole path and the file is
        // decoded as an image.
        int tp = path.lastIndexOf(".");
        String suffix = path.substring(tp + 1);
        // The suffix test ignores case, so "clip.MP4" is read through MediaMetadataRetriever;
        // releasing it in finally frees it even when reading fails.
        if (suffix.compareToIgnoreCase("mp4") == 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime();
            } catch (Exception ex) {
                AppLogger.error("Utils", "Exception file:" + path);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }

        return bitmap;
    }

    /**
     * Returns the number after the first colon, in hex if it contains "0x" and in decimal
     * otherwise, or -1. For example "CPU part : 0x877" trims to "0x877", drops the first two
     * characters and parses "877" in base 16 to 2167. A line with no colon, an empty value or
     * non-numeric text gives -1.
     */
    private static long parseCpuInfoValue(String line) {
        int i = line.indexOf(":");
        if (i < 0) {
            return -1;
        }

        long value = -1;
        String sub = line.substring(i + 1);
        if (sub != null && sub.length() != 0) {
            sub = sub.trim();
            if (sub != null && sub.length() != 0) {
                try {
                    // substring(2) removes the first two characters, so the value must begin with
                    // "0x" after trimming.
                    if (sub.contains("0x")) {
                        value = Long.parseLong(sub.substring(2), 16);
                    } else {
                        value = Long.parseLong(sub);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }
}
