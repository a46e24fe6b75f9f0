// Working replacement, written from the app's calls, of EpMedia's EpEditor: runs the given ffmpeg command line
// with the system's ffmpeg, blocking the calling thread, and reports to the listener.
package VideoHandle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * @param cmd      ffmpeg arguments, split at spaces (a leading "ffmpeg" is dropped)
     * @param duration length of the output in ms, for onProgress; 0 when unknown
     */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd.trim().split("\\s+")));
        if (!args.isEmpty() && args.get(0).equals("ffmpeg")) args.remove(0);
        args.add(0, "ffmpeg");
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream out = process.getInputStream();
            Scanner lines = new Scanner(out).useDelimiter("[\r\n]+");
            while (lines.hasNext()) {
                Matcher m = TIME.matcher(lines.next());
                if (duration > 0 && m.find()) {
                    double ms = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3))) * 1000;
                    listener.onProgress((float) Math.min(1, ms / duration));
                }
            }
            if (process.waitFor() == 0) {
                listener.onProgress(1f);
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        } catch (Exception e) {
            listener.onFailure();
        }
    }
}
