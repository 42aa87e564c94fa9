/*
 * Downloads a list of conference materials one after another on an AsyncTask and stores each file
 * under the app's private files directory, in a folder per conference id. buildFile derives the
 * local path from the material's name and URL, and hasFile and getFile reuse it, so lookups and
 * downloads agree on the same name. startDownload keeps the listener and starts the task. The task
 * reports percentages through onProgress and one overall result through onFinished. Each item is
 * written to a "temp" sibling file first and copied to its final name afterwards.
 */
package app.conference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import app.model.Material;
import app.utils.AppUtils;
import pl.elnobex.mkonferencja.MKApp;

public class MaterialDownloader {
    public final Context context;
    public DownloadListener listener;
    public MaterialDownloader.DownloadTask downloadTask;

    public MaterialDownloader(Context context){
        this.context = context;
    }

    /**
     * True only when the final, unpostfixed file exists. The temp file written while a download is
     * in progress does not count.
     */
    public static boolean hasFile(Context context, Material material){
        return buildFile(context, material, "").exists();
    }

    public static File getFile(Context context, Material material){
        return buildFile(context, material, "");
    }

    public static File getFile(Context context, Material material, String postfix){
        return buildFile(context, material, postfix);
    }

    public static File buildFile(Context context, Material material, String postfix){
        // Example: a material named "Guide" whose URL ends in "/docs/a.pdf" gives "Guide_a.pdf",
        // and with the postfix "temp" it gives "Guide_a.pdftemp". Separator characters in the
        // combined name are replaced with underscores so the name stays a single path segment.
        String name = material.url.substring(material.url.lastIndexOf("/")+1);

        name = (material.name + "_" + name).replace(File.separatorChar, '_').replace('/', '_');

        // The conference id is read from the app config at call time, so the same material maps to
        // a different folder for each conference.
        String conferenceId = MKApp.getInstance().getConfig().conferenceId;

        // Files live under files/materials/<conferenceId>, and the directory is created on demand.
        File mkDir = new File(context.getFilesDir(), "materials/" + conferenceId);
        if (!mkDir.exists()){
            mkDir.mkdirs();
        }

        File file = new File(mkDir.getPath() + File.separator + name + postfix);
        return file;
    }

    public void startDownload(DownloadListener listener, ArrayList<Material> materials) {
        this.listener = listener;
        downloadTask = new MaterialDownloader.DownloadTask(materials);
        downloadTask.execute();

        // The list must be non-empty, because the first material's name is reported at 0 percent
        // right after the task is started.
        listener.onProgress(0, materials.get(0).name);
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, String, String> {
        public File currentFile;
        public int index = 0;
        /** Set when an item could not be downloaded; the others are still tried. */
        public boolean failed = false;
        public final ArrayList<Material> materials;
        public final int total;

        public DownloadTask(final ArrayList<Material> materials) {
            this.materials = materials;
            total = materials.size();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            // Stops after the last item or as soon as the task is cancelled. Each pass handles the
            // material at index and advances index in both the success path and the failure path.
            while (index < total && !isCancelled()){
                currentFile = getFile(context, materials.get(index));
                File fileTemp = buildFile(context, materials.get(index), "temp");

                int count;
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(this.materials.get(index).url);
                    URLConnection connection = url.openConnection();
                    // Timeouts of 15000 ms for connecting and reading make a stalled server end in
                    // the catch block instead of holding up the loop indefinitely.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.connect();

                    // lenght of file
                    int lenghtOfFile = connection.getContentLength();

                    // input stream to read file
                    input = new BufferedInputStream(connection.getInputStream(), 1024);

                    // Output stream to write file
                    output = new FileOutputStream(fileTemp);

                    byte data[] = new byte[1024];

                    // This local total counts the bytes of the current file only, and it shadows
                    // the task's field of the same name that holds the item count.
                    long total = 0;

                    // Reads in 1 KB chunks until the end of the stream or cancellation. Progress
                    // is published only when the server sent a content length; for example, 512 of
                    // 2048 bytes gives (512*100)/2048 = 25. The long total keeps total*100 from
                    // overflowing on large files.
                    while ((count = input.read(data)) != -1 && !isCancelled()) {
                        total += count;
                        // publishing the progress
                        if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    output.flush();

                    output.close();
                    input.close();

                    index++;

                    // A connection or read error jumps to the catch block before this copy, so a
                    // failed item produces no new final file from this attempt.
                    AppUtils.copyFile(fileTemp, currentFile);

                    if (fileTemp.exists()) fileTemp.delete();

                } catch (Exception e) {
                    // Each stream is closed in its own try, so a failure while closing one does
                    // not stop the other from closing or the temp file from being deleted.
                    try { if (output != null) output.close(); } catch (Exception ignored) { }
                    try { if (input != null) input.close(); } catch (Exception ignored) { }
                    if (fileTemp.exists()) fileTemp.delete();
                    // The item is skipped rather than retried. failed makes the overall result
                    // false even if every later item succeeds.
                    failed = true;

                    if (index == total){
                        listener.onFinished(false);
                    } else {
                        index++;
                    }
                }
            }

            // Cancellation ends the read loop normally, so the partly read body has already been
            // copied to currentFile. This check removes that file.
            if (isCancelled() && currentFile.exists()){
                currentFile.delete();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            if (listener != null) {
                // After the last item, index equals the list size, so it is clamped to the last
                // material. For example, with 3 materials an index of 3 reports the name of the
                // material at position 2.
                listener.onProgress(Integer.parseInt(progress[0]), materials.get(index==materials.size()?materials.size()-1:index).name);
            }
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so a
         * cancelled download gets no onFinished call from here.
         */
        @Override
        public void onPostExecute(String ignored) {
            // Success is reported when index has reached the list size and no item failed.
            listener.onFinished(index == materials.size() && !failed);
        }
    }

    /**
     * progress is a percentage of the current file's content length and title is that material's
     * name. onFinished reports the result for the whole batch.
     */
    public interface DownloadListener {
        void onProgress(int progress, String title);
        void onFinished(boolean success);
    }
}
