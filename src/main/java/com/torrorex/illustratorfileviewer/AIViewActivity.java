/*
 * Shows a file whose path arrives in the "lname" extra in a PDF view, and can export its first
 * page as a PNG. On create, it makes sure an Ai folder exists: on Android 11 and later this is in
 * app-specific external storage, and before that in the shared storage root. AsyncTaskRunner then
 * shows a blocking dialog, posts the view load to the main thread, sleeps for the seconds typed in
 * in_time and reveals the view. The download button clears isBack, which disables back, and runs
 * AsyncDownload, whose background work calls savebitmap. On success isBack stays false and the app
 * returns to MainActivity; on failure isBack is set back to true.
 */
package com.torrorex.illustratorfileviewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.torrorex.illustratorfileviewer.util.AppUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class AIViewActivity extends AppCompatActivity {

    PDFView pdfView;
    String fileName;
    File outputFile;
    Bitmap bitmapsave;
    AsyncTaskRunner runner;
    String filePath;
    private EditText time;
    ImageView share, download;
    /**
     * Gates onBackPressed: true lets back return to MainActivity, false while an export is running
     * or after it succeeded; AsyncDownload restores it only on failure.
     */
    boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiview);

        FrameLayout adContainerView = findViewById(R.id.admobBanner);
        AdMobGoogle.getInstance().loadAdMobBannerWithLoader(this, adContainerView);

        findViewById(R.id.back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        time = findViewById(R.id.in_time);
        Random rand = new Random();

        // Yields 0 to 9999, so with 42 the name becomes "/ImageAi42.jpg"; the leading separator
        // lets it be appended straight to the folder path.
        int num = rand.nextInt(10000);

        try {
            fileName = File.separator + "ImageAi" + num + ".jpg";
        } catch (Exception e) {
            fileName = "abcd";
        }
        StringBuilder sb = new StringBuilder();
        // From Android 11 (API 30) the app-specific external files directory is used, and before
        // that the shared storage root; savebitmap picks its folder the same way, so both resolve
        // to the same Ai directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sb.append(getExternalFilesDir(""));
        } else {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        sb.append("/Ai");


        // Only the parent folder is created here; the .jpg itself is never written, so this step
        // mainly ensures the Ai directory exists before an export writes into it.
        outputFile = new File(sb.toString() + fileName);
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();

        }

        pdfView = findViewById(R.id.pdfView);
        filePath = getIntent().getStringExtra("lname");

        runner = new AsyncTaskRunner();
        // The in_time text is read once, right now, as the number of seconds the runner waits
        // before showing the view.
        String sleepTime = time.getText().toString();
        runner.execute(sleepTime);

        download = findViewById(R.id.download);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBack = false;
                // A fresh task is built on every click, because an AsyncTask instance can be
                // executed only once.
                new AsyncDownload().execute();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskRunner extends AsyncTask<String, String, Bitmap> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both of which run on the main
         * thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(String... params) {
            publishProgress("Sleeping..."); // Calls onProgressUpdate()
            Bitmap bitmap = null;
            try {
                // Converts seconds to milliseconds, so "3" gives 3000. The in_time text must be a
                // whole number: a blank or non-numeric value throws here before the load is
                // posted, the generic catch absorbs it, and the dialog still closes over an empty
                // view.
                int time = Integer.parseInt(params[0]) * 1000;
                // The view is set up on the main thread.
                runOnUiThread(() -> getBitmap(filePath));
                // The sleep only delays onPostExecute; the document load itself runs
                // asynchronously on the main thread.
                Thread.sleep(time);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // bitmap stays null, and onPostExecute ignores it.
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // The non-cancelable dialog closes and the view is shown together after the wait,
            // whether or not the load has finished or failed.
            progressDialog.dismiss();
            pdfView.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AIViewActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("please wait");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

    // Loads the file into the PDF view; always returns null.
    private Bitmap getBitmap(String filelocation) {
        Bitmap bitmap = null;
        // The path is wrapped as a file Uri; load problems arrive through onError, which toasts
        // the Throwable's text instead of throwing back to the caller.
        pdfView.fromUri(Uri.fromFile(new File(filelocation)))
                .defaultPage(0)
                .swipeVertical(true)
                .showMinimap(false)
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        Log.d("TAG", "loadComplete: ok");

                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {

                        Toast.makeText(AIViewActivity.this, "" + t, Toast.LENGTH_SHORT).show();
                        Log.e("TAGerror", "onError: " + t);
                    }
                })
                .load();
        return bitmap;
    }

    // Renders the first page to a PNG in the Ai folder, then returns to the main screen
    public File savebitmap(String filelocation) throws IOException {

        PdfiumCore pdfiumCore = new PdfiumCore(this);
        Random rand = new Random();

        int num = rand.nextInt(10000);

        // A new random name is used per export, so 517 gives "/ImageAi517.png" in the Ai folder.
        // An existing file with that name is not an error: createNewFile just returns false and
        // the stream below overwrites it.
        String pngName = File.separator + "ImageAi" + num + ".png";

        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sb.append(getExternalFilesDir(""));
        } else {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        sb.append("/Ai");

        File pngFile = new File(sb.toString(), pngName);

        pngFile.createNewFile();
        File aiFile = new File(filelocation);
        // A file that can't be read or isn't a PDF throws an IOException here; the empty PNG is
        // removed and AsyncDownload reports it with the "Error" toast.
        ParcelFileDescriptor fd = null;
        PdfDocument pdfDocument;
        try {
            fd = ParcelFileDescriptor.open(aiFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = pdfiumCore.newDocument(fd);
        } catch (IOException e) {
            if (fd != null) {
                fd.close();
            }
            pngFile.delete();
            throw e;
        }
        // Only page 0 is opened, measured and rendered; other pages are never exported.
        pdfiumCore.openPage(pdfDocument, 0);

        int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
        int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

        // The bitmap starts at the page size in points and then goes through AppUtils.scaleBitmap
        // with 720 by 1280; rendering uses whatever size that returns, so the page is drawn across
        // the final bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap = AppUtils.scaleBitmap(bitmap, 720, 1280);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        pdfiumCore.closeDocument(pdfDocument);

        Log.e("TAGerror", "savebitmap: " + bitmap);

        FileOutputStream out = new FileOutputStream(pngFile);
        // PNG is lossless, so the quality argument 90 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.close();

        // This navigation runs on AsyncDownload's background thread, before that task's
        // onPostExecute runs.
        startActivity(new Intent(AIViewActivity.this, MainActivity.class));
        finish();

        return pngFile;
    }

    @Override
    public void onBackPressed() {
        // While isBack is false, both the system back press and the back1 button do nothing.
        if (isBack) {
            startActivity(new Intent(AIViewActivity.this, MainActivity.class));
            finish();
        }
    }

    public class AsyncDownload extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AIViewActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading Please wait");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The returned File is ignored; success is signalled only by isBack staying false.
                savebitmap(filePath);
            } catch (IOException e) {
                // Re-enables back so the user can leave after a failed export; the toast is posted
                // to the main thread because this code runs in the background.
                isBack = true;
                e.printStackTrace();
                Log.e("TAGerror", "onClick: " + e);
                runOnUiThread(() -> Toast.makeText(AIViewActivity.this, "Error", Toast.LENGTH_SHORT).show());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // After a successful savebitmap the activity has already been finished, so the dialog
            // closes and the toast appears as the screen goes away.
            progressDialog.dismiss();

            // isBack is set again only when the save failed, which has toasted "Error".
            if (!isBack) {
                Toast.makeText(AIViewActivity.this, "Saved success", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
