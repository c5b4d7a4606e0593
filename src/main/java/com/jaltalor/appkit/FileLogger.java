/*
 * Static logger that prints messages to logcat and can also append them to a file. Each public
 * logging method funnels into logWithLevel, which filters by two minimum levels, resolves the tag
 * and caller location from the stack, and formats the payload. It then hands the text to
 * printChunked for logcat and to writeToFile for disk. All settings live in mutable static fields
 * shared by every caller, and file appends run on one lazily created background thread so they
 * keep submission order.
 */
package com.jaltalor.appkit;

import android.util.Log;
import android.widget.Toast;

import com.StringDecoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileLogger {
    private static final String topBorder = StringDecoder.decode(new byte[]{}, "");
    private static final String linePrefix = StringDecoder.decode(new byte[]{}, "");
    private static final String bottomBorder = StringDecoder.decode(new byte[]{}, "");
    private static final String emptyMessage = StringDecoder.decode(new byte[]{}, "");
    private static final String nullText = StringDecoder.decode(new byte[]{}, "");
    private static final String elementPrefix = StringDecoder.decode(new byte[]{}, "");
    private static final char[] digits = {};
    /**
     * Master switch checked by logWithLevel and showToast; when false, nothing is printed, written
     * or toasted.
     */
    public static boolean enabled = true;
    private static boolean printToLogcat = true;//logcat 控制台
    private static String defaultTag = null;//默认 tag
    /**
     * When set, a blank tag is replaced by the calling class's short name.
     */
    private static boolean autoTag = true;
    /**
     * When set, each message is prefixed with text built from the caller's thread name, method,
     * class and line number.
     */
    private static boolean includeLocation = true;//包含栈信息
    private static boolean fileOutputEnabled = false;//文件输出
    /**
     * logDirectory wins when non-null. Either one is concatenated directly with the file name with
     * no separator added.
     */
    private static String defaultLogDirectory;//文件日志目录
    private static String logDirectory;
    private static boolean decorateOutput = true;//边框
    private static int logcatMinLevel = Log.VERBOSE;//logcat 输出最低级别
    private static int fileMinLevel = Log.VERBOSE;//文件输出最低级别
    /**
     * Created on the first file write and reused; its single thread runs the appends one after
     * another.
     */
    private static ExecutorService logExecutor;//文件写入线程池
    private static final String pathSeparator = File.pathSeparator;
    private static final String lineSeparator = System.lineSeparator();
    /**
     * writeToFile splits this formatted timestamp: its first five characters name the file, and
     * the text from index 6 starts each written line.
     */
    private static final Format dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, ""), Locale.getDefault());


    public static void verbose(Object msg) {
        logWithLevel(Log.VERBOSE, defaultTag, msg);
    }

    public static void debug(Object msg) {
        logWithLevel(Log.DEBUG, defaultTag, msg);
    }

    /**
     * With several objects, each is listed on its own line with an index; a single object is
     * logged as itself.
     */
    public static void debug(String tag, Object... objects) {
        logWithLevel(Log.DEBUG, tag, objects);
    }

    public static void info(Object msg) {
        logWithLevel(Log.INFO, defaultTag, msg);
    }

    public static void info(String tag, Object... objects) {
        logWithLevel(Log.INFO, tag, objects);
    }

    public static void warn(Object msg) {
        logWithLevel(Log.WARN, defaultTag, msg);
    }

    public static void error(Object msg) {
        logWithLevel(Log.ERROR, defaultTag, msg);
    }

    //*************************************** process ***************************************

    private static void logWithLevel(int priority, String tag, Object... msg) {
        // Returns early when both sinks are off or the level is below both thresholds, so the
        // stack walk and formatting are skipped for filtered messages.
        if (enabled) {
            if (!printToLogcat && !fileOutputEnabled) {
                return;
            }

            // 高 4 位为消息类型，低 4 位为日志级别
            int type = priority & 0xF0;
            // Example: 0x24 splits into type 0x20 (pretty-print JSON) and level 4 (INFO). The
            // public methods here pass bare levels, so their type is 0.
            priority = priority & 0x0F;

            if (priority < logcatMinLevel && priority < fileMinLevel) {
                return;
            }

            // Index 0 is the tag, 1 the logcat prefix, 2 the file prefix.
            String[] tagHolder = resolveTag(tag);

            String message = formatMessage(type, msg);

            //logcat
            if (printToLogcat && priority >= logcatMinLevel) {
                printChunked(priority, tagHolder[0], tagHolder[1] + message);
            }

            //file
            if ((fileOutputEnabled || type == 0x10) && priority >= fileMinLevel) {
                // Type 0x10 writes to the file even when fileOutputEnabled is false, though
                // fileMinLevel still applies.
                writeToFile(priority, tagHolder[0], tagHolder[2] + message);
            }
        }
    }

    /**
     * Returns {tag, logcat prefix, file prefix}. The stack is walked only when auto-tagging or
     * location is on. Otherwise the tag is replaced by defaultTag even if the caller passed one.
     * With auto-tagging on, a non-blank tag is kept.
     */
    private static String[] resolveTag(String tag) {
        if (autoTag || includeLocation) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            // The fixed index 5 depends on how many frames sit between the caller and here. Adding
            // or removing a wrapper shifts which frame is reported; showToast already adds one
            // through error.
            StackTraceElement element = traces[5];
            String className = element.getClassName();
            // Reduces the class name to the last piece after a split, then to the part before a
            // further decoded marker.
            String[] split = className.split(StringDecoder.decode(new byte[]{}, ""));
            if (split.length > 0) {
                className = split[split.length - 1];
            }
            if (className.contains(StringDecoder.decode(new byte[]{}, ""))) {
                className = className.split(StringDecoder.decode(new byte[]{}, ""))[0];
            }

            if (autoTag && isBlank(tag)) {
                tag = className;
            }

            if (includeLocation) {
                Formatter formatter = new Formatter();
                String traceText = formatter
                        .format(StringDecoder.decode(new byte[]{}, ""), Thread.currentThread().getName(), element.getMethodName(), className,
                                element.getLineNumber())
                        .toString();

                // Logcat gets the trace on its own line ahead of the message; the file prefix
                // wraps the trace in decoded text.
                return new String[]{tag, traceText + lineSeparator,
                        StringDecoder.decode(new byte[]{}, "") + traceText
                                + StringDecoder.decode(new byte[]{}, "")};
            }
        } else {
            tag = defaultTag;
        }
        // Without location, logcat gets no prefix and the file gets only the decoded text.
        return new String[]{tag, "", StringDecoder.decode(new byte[]{}, "")};
    }

    /**
     * Splitting on lineSeparator leaves text using a different newline as one line. Every piece,
     * including the last, ends with lineSeparator, and trailing empty pieces are dropped by split.
     */
    private static String addLinePrefixes(String msg) {
        if (!decorateOutput) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();// 将输出信息拆成行，每行都加前缀
        String[] split = msg.split(lineSeparator);
        for (String s : split) {
            sb.append(linePrefix).append(s).append(lineSeparator);
        }
        return sb.toString();
    }

    /**
     * A null array yields emptyMessage. One element becomes its text (null becomes nullText) and
     * may be pretty-printed by type. Zero or several elements are listed one per line with a
     * running index from 0, and the type is then ignored.
     */
    private static String formatMessage(int type, Object... msg) {
        String message = emptyMessage;
        if (msg != null) {
            if (msg.length == 1) {
                Object msgObj = msg[0];
                message = msgObj == null ? nullText : msgObj.toString();
                if (type == 0x20) {// JSON
                    message = prettyJson(message);
                } else if (type == 0x30) {// XML
                    message = prettyXml(message);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Object o : msg) {
                    sb.append(elementPrefix)
                            .append(StringDecoder.decode(new byte[]{}, ""))
                            .append(i++)
                            .append(StringDecoder.decode(new byte[]{}, ""))
                            .append(StringDecoder.decode(new byte[]{}, ""))
                            .append(o == null ? nullText : o.toString())
                            .append(lineSeparator);
                }
                message = sb.toString();
            }
        }
        return message;
    }

    /**
     * Parses as a JSONObject or JSONArray depending on which decoded prefix the text starts with
     * and re-indents by 4 spaces. Other text, or a parse error, is returned unchanged.
     */
    private static String prettyJson(String message) {
        try {
            if (message.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                message = new JSONObject(message).toString(4);
            } else if (message.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                message = new JSONArray(message).toString(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Runs an identity Transformer with two output properties, then replaces the first match of a
     * decoded pattern to insert a line break. Any failure returns the input as given.
     */
    private static String prettyXml(String message) {
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(message));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            transformer.setOutputProperty(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            transformer.transform(xmlInput, xmlOutput);
            message = xmlOutput
                    .getWriter()
                    .toString()
                    .replaceFirst(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + lineSeparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Logcat truncates long entries, so the text is cut into 4000-character slices, each printed
     * as its own entry. Continuation slices get linePrefix again when decorating, and borders
     * surround the whole block.
     */
    private static void printChunked(int priority, String tag, String message) {
        if (decorateOutput) {
            printLine(priority, tag, topBorder);// 顶部打印边框
            message = addLinePrefixes(message);// 输出信息拆成行，每行都加前缀
        }

        int length = message.length();// 字符长度
        // Example: 9500 characters give countOfSub 2, so slices 0-4000 and 4000-8000 are printed,
        // then the tail 8000-9500. Under 4000 characters, the message is printed once.
        int countOfSub = length / 4000;
        if (countOfSub > 0) {
            int index = 4000;
            printLine(priority, tag, message.substring(0, 4000));
            int i = 1;
            for (; i < countOfSub; i++) {
                int nextIndex = index + 4000;
                String sub = message.substring(index, nextIndex);
                if (decorateOutput) {
                    sub = linePrefix + sub;
                }
                printLine(priority, tag, sub);
                index = nextIndex;
            }
            String sub = message.substring(index, length);
            printLine(priority, tag, decorateOutput ? linePrefix + sub : sub);
        } else {
            printLine(priority, tag, message);
        }
        if (decorateOutput) {
            printLine(priority, tag, bottomBorder);// 底部打印边框
        }
    }

    private static void printLine(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    /**
     * Formatting and path checks happen on the calling thread. Only the append runs on the
     * executor, using the content and path captured here.
     */
    private static void writeToFile(int priority, String tag, String msg) {
        Date date = new Date(System.currentTimeMillis());
        String s = dateFormat.format(date);
        String fileName = s.substring(0, 5);
        String lineOfTime = s.substring(6);
        StringBuilder sb = new StringBuilder();

        String filePath = sb.append(logDirectory == null ? defaultLogDirectory : logDirectory)
                .append(fileName)
                .append(StringDecoder.decode(new byte[]{}, "")).toString();

        // If the file can't be made or the path isn't a regular file, the message is dropped after
        // an error log to logcat.
        if (!ensureFile(filePath)) {
            Log.e(tag, StringDecoder.decode(new byte[]{}, "") + filePath
                    + StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append(lineOfTime).append(digits[priority - 2])
                .append(StringDecoder.decode(new byte[]{}, ""))
                .append(tag).append(msg).append(lineSeparator);// 写入时间、类型、内容
        String content = msgBuilder.toString();

        if (logExecutor == null) {
            logExecutor = Executors.newSingleThreadExecutor();
        }

        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BufferedWriter bw = null;
                try {
                    // FileWriter in append mode adds to the end of the file; each task opens and
                    // closes it.
                    bw = new BufferedWriter(new FileWriter(filePath, true));
                    bw.write(content);
                    Log.d(tag, StringDecoder.decode(new byte[]{}, "") + filePath + StringDecoder.decode(new byte[]{}, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(tag, StringDecoder.decode(new byte[]{}, "") + filePath + StringDecoder.decode(new byte[]{}, ""));
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    /**
     * An existing path counts only if it is a regular file; otherwise parent directories are
     * created first. createNewFile returns false if the file appeared meanwhile, and that is
     * reported as failure.
     */
    private static boolean ensureFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean ensureDirectory(File dir) {
        // A null parent, as for a bare relative name, fails. An existing path must be a directory,
        // else mkdirs creates the whole chain.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }


    /**
     * True for null, empty or all-whitespace text; used to decide whether auto-tagging replaces
     * the tag.
     */
    private static boolean isBlank(String tag) {
        if (tag == null) return true;

        final int length = tag.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(tag.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Shows a short toast through the application context and also logs the text at error level.
     * Toast.makeText needs a thread with a Looper, such as the main thread.
     */
    public static void showToast(String message) {
        if (enabled) {
            Toast.makeText(AppHelper.getApplication(), message, Toast.LENGTH_SHORT).show();
            error(message);
        }
    }
}
