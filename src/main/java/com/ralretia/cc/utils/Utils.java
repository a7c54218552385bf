package com.ralretia.cc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers: toasts, server time ("TZ") conversion, assets, photo files and QR codes.
 * Server times look like 2016-05-01T10:20:30Z, optionally with millis or a +08:00 offset.
 */
public class Utils {

    private static final String NORMAL = "yyyy-MM-dd";
    /**
     * Longest side of a compressed photo, in pixels.
     */
    private static final int PHOTO_MAX_SIDE = 1280;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses a "yyyy-MM-dd" date (month and day may be unpadded); null when it does not parse.
     */
    public static Date String2Date(String time) {
        try {
            return new SimpleDateFormat(NORMAL, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a server time; a plain "yyyy-MM-dd" date is accepted too. Null when it does not parse.
     */
    private static Date parseTZ(String time) {
        if (time == null) {
            return null;
        }
        if (time.indexOf('T') < 0) {
            return String2Date(time);
        }
        // Drops the fraction of a second and turns "Z" / "+08:00" into "+0000" / "+0800".
        String s = time.replaceAll("\\.\\d+", "");
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.matches(".*[+-]\\d\\d:\\d\\d$")) {
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        }
        try {
            if (s.matches(".*[+-]\\d{4}$")) {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA).parse(s);
            }
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Relative time for lists: 刚刚, N分钟前, N小时前, N天前 (under a week), else "yyyy-MM-dd".
     * A time that does not parse is returned unchanged.
     */
    public static String getHandleTime(String time) {
        Date date = parseTZ(time);
        if (date == null) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat(NORMAL, Locale.CHINA).format(date);
    }

    /**
     * Chat time: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String getMessageTime(String time) {
        Date date = parseTZ(time);
        if (date == null) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = "yyyy-MM-dd HH:mm";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Server time to "yyyy-MM-dd" in local time; a time that does not parse is returned unchanged.
     */
    public static String DateTZ2Normal(String time) {
        return DateTZ2Normal(time, NORMAL);
    }

    public static String DateTZ2Normal(String time, String pattern) {
        Date date = parseTZ(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * "yyyy-MM-dd" (local midnight) to the server form, e.g. "2016-05-01T16:00:00Z" in UTC+8.
     * A date that does not parse is returned unchanged.
     */
    public static String DateNormal2TZ(String time) {
        Date date = String2Date(time);
        if (date == null) {
            return time;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Reads an asset as UTF-8 text; null when it cannot be read.
     */
    public static String getAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates the app's photo folders on external storage.
     */
    public static void checkFileDir() {
        new File(CEConstant.PHOTO_DIR).mkdirs();
        new File(CEConstant.COMPRESS_PHOTO_DIR).mkdirs();
    }

    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Scales each local photo down to PHOTO_MAX_SIDE and saves it as JPEG under
     * COMPRESS_PHOTO_DIR with a new unique name. A photo that cannot be decoded or written keeps
     * its own path. Runs on a background thread.
     */
    public static ArrayList<String> compressPhoto(List<String> paths) {
        checkFileDir();
        ArrayList<String> result = new ArrayList<String>();
        for (String path : paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > PHOTO_MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            String name = CEConstant.COMPRESS_PHOTO_DIR + createNewPhotoName(".jpg");
            if (bitmap != null && saveFile(bitmap, name, Bitmap.CompressFormat.JPEG, 80)) {
                result.add(name);
            } else {
                result.add(path);
            }
        }
        return result;
    }

    private static boolean saveFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(format, quality, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Upload key of a photo: its file name (compressPhoto names are already unique).
     */
    public static String getPhotoName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A new unique upload key keeping the path's extension, e.g. "3f2a...9c.jpg".
     */
    public static String createNewPhotoName(String path) {
        String name = getPhotoName(path);
        int dot = name.lastIndexOf('.');
        return UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : name.substring(dot));
    }

    /**
     * A String meta-data value of the application (from the manifest).
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Draws the view into a bitmap and saves it as PNG in PHOTO_DIR; returns the file's path.
     */
    public static String saveBitmap2(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        checkFileDir();
        String path = CEConstant.PHOTO_DIR + System.currentTimeMillis() + ".png";
        saveFile(bitmap, path, Bitmap.CompressFormat.PNG, 100);
        return path;
    }

    /**
     * Encodes the text as a size x size QR code, saves it as PNG in PHOTO_DIR and returns it.
     */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        checkFileDir();
        saveFile(bitmap, CEConstant.PHOTO_DIR + "qrcode_" + System.currentTimeMillis() + ".png",
                Bitmap.CompressFormat.PNG, 100);
        return bitmap;
    }
}
