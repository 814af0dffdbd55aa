/*
 * Keeps one log file per app launch, named after the launch time to the second. The file goes in a
 * "log" folder under the external documents directory, or under internal files when external
 * storage is not mounted. init opens the shared static writer, writeLog appends timestamped lines,
 * and close writes an exit line and clears the state. Every write is flushed at once.
 */
package demo;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = "AppLog:";
    private static final String LOG_DIR_NAME = "log";
    private static File currentLogFile;
    /**
     * Null means logging is off; writeLog and close return at once.
     */
    private static BufferedWriter logWriter;

    public static void init(Context context) {
        File logDir = getOrCreateDocumentsDir(context);
        if (logDir == null) {
            Log.e(TAG, "无法访问文档目录");
            return;
        }

        // The pattern is yyyy-MM-dd-HH-mm-ss, so two inits within the same second pick the same
        // file name.
        String currentDate = getCurrentDate(true);
        String fileName = "log_" + currentDate + ".txt";
        currentLogFile = new File(logDir, fileName);

        try {
            // 创建日志文件
            if (!currentLogFile.createNewFile()) {
                Log.e(TAG, "日志文件已存在或创建失败");
                return;
            }
            Log.d(TAG, "日志文件路径: " + currentLogFile.getAbsolutePath());

            // 初始化写入流，开始日志记录
            logWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(currentLogFile, true), StandardCharsets.UTF_8));
            // No newline follows; each later line starts with "\n" instead.
            logWriter.write(currentDate + " App启动");
            logWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "日志初始化失败", e);
        }
    }

    /** 检查文档目录是否存在，不存在就创建一个*/
    private static File getOrCreateDocumentsDir(Context context) {
        File documentsDir;
        // The external app documents directory is used only when storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 优先使用外部存储文档目录
            documentsDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), LOG_DIR_NAME);
        } else {
            // 降级到内部存储文档目录
            documentsDir = new File(context.getFilesDir(), LOG_DIR_NAME);
        }

        // 确保目录存在
        if (!documentsDir.exists()) {
            // A failed mkdirs gives null, so init logs an error and leaves logging off.
            if (!documentsDir.mkdirs()) {
                return null;
            }
        }
        return documentsDir;
    }

    public static void close() {
        if (logWriter == null) return;
        try {
            logWriter.write("\n" + getCurrentDate(true) + " App退出");
            logWriter.flush();
            logWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "关闭日志文件句柄失败", e);
        } finally {
            // Runs even if closing fails, so later writeLog calls do nothing.
            logWriter = null;
            currentLogFile = null;
        }
    }

    /** 获取当前时间*/
    private static String getCurrentDate(Boolean isAll) {
        String format = "";
        // true gives the full stamp used for the file name and the start and exit lines; false
        // gives day-hour-minute-second, without month or year, for each message.
        if (isAll) {
            format = "yyyy-MM-dd-HH-mm-ss";
        } else {
            format = "dd-HH:mm:ss";
        }

        return new SimpleDateFormat(format, Locale.getDefault())
                .format(new Date());
    }

    public static void writeLog(String message) {
        // Writes nothing before init or after close.
        if (logWriter == null) return;
        try {
            logWriter.write("\n" + getCurrentDate(false) + " " + message);
            logWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "写入日志失败", e);
        }
    }
}
