/*
 * Robolectric tests of the saved-image list, picking and viewing .ai files, saving page one as a
 * PNG, and the preview screen, each driven through real activities. The fixtures are real files.
 * aiFile writes a one-page PDF with PDFBox under an .ai name, brokenAiFile writes plain text under
 * the same kind of name, and saved images come from AppTest.savedImage in the Ai folder.
 * Background work in the viewer is waited for with AppRunner.runUntil, given a condition and a
 * limit in milliseconds. Dialogs and toasts are read through Robolectric shadows.
 */
package com.torrorex.illustratorfileviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.github.barteksc.pdfviewer.PDFView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import apphost.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved images, opening, viewing and saving .ai files, and the preview. */
public class AiFilesTest extends AppTest {

    /** A content provider that knows each file's path (_data) from its Uri. */
    public static class DataProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded, so Robolectric.setupContentProvider can
         * register it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        /**
         * The tests never use the remaining operations, which do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A Letter-size .ai file saved with PDF compatibility: a red square on white. */
    private File aiFile() throws IOException {
        // Written to the cache dir, outside the Ai folder that the saved-image list reads, so it
        // never shows up as a saved image.
        File file = new File(app.getCacheDir(), "drawing.ai");
        try (PDDocument document = new PDDocument()) {
            // A Letter page is 612 x 792 points. The download test's size and pixel checks depend
            // on this.
            PDPage page = new PDPage(PDRectangle.LETTER);
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // RGB 1,0,0 is pure red. The rectangle spans 100 to 300 points on both axes,
                // measured from the bottom-left corner as PDF coordinates are.
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(100, 100, 200, 200);
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    private File brokenAiFile() throws IOException {
        File file = new File(app.getCacheDir(), "broken.ai");
        // The name looks like an .ai file, but the bytes can't be parsed as a PDF.
        Files.write(file.toPath(), "not a PDF".getBytes());
        return file;
    }

    private AIViewActivity view(File file) {
        // The viewer takes the file path from the lname extra. setup runs it through create, start
        // and resume.
        return Robolectric.buildActivity(AIViewActivity.class, new Intent().putExtra("lname", file.getPath())).setup().get();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether this process holds the file open, as /proc lists its descriptors. */
    private static boolean isOpen(File file) throws IOException {
        // Each entry of /proc/self/fd is a symbolic link to what that descriptor refers to. A link
        // matching the file's canonical path therefore means the file is still open. This relies
        // on /proc, as found on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // A descriptor can close between listing and reading its link. That IOException is
            // ignored and the scan continues.
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    /**
     * Taps delete, then OK in the confirmation dialog it opens, which is the newest dialog
     * Robolectric has recorded.
     */
    private static void confirm(View delete) {
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
    }

    @Test
    public void listsSavedImagesNewestFirstAndDropsTemporaryOnes() throws IOException {
        // With no saved images, the add button shows and the open list stays hidden.
        MainActivity empty = main();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.open).getVisibility());

        File older = savedImage("ImageAi1.png");
        // Modification times are in milliseconds. The newer file must come first in
        // MainActivity.photos.
        older.setLastModified(1000000);
        File newer = savedImage("ImageAi2.png");
        newer.setLastModified(2000000);
        // A file named like this one is deleted during listing instead of being shown.
        File temp = savedImage("ImageAi3temp.png");
        MainActivity main = main();
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), MainActivity.photos);
        assertFalse(temp.exists());
        assertEquals(View.GONE, main.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.open).getVisibility());

        // Storage access granted: the list is read again, each file once.
        int granted = PackageManager.PERMISSION_GRANTED;
        // Granting both permissions reads the folder again. The assertion checks that the list is
        // replaced rather than appended, so no path appears twice.
        main.onRequestPermissionsResult(101, main.permissionArrays, new int[]{granted, granted});
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), MainActivity.photos);
    }

    @Test
    public void pickedFileOpensOnlyWhenItResolvesToAnAiPath() {
        // Registers DataProvider under the files.test authority, so content Uris with that
        // authority resolve to a path.
        Robolectric.setupContentProvider(DataProvider.class, "files.test");
        MainActivity main = main();
        main.findViewById(R.id.img_add).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker accepts any MIME type, so checking for an .ai file is left to the result
        // handling.
        assertEquals("*/*", pick.getType());

        // A file Uri whose path doesn't end in .ai is refused with a toast, and MainActivity stays
        // open.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/logo.png"))));
        assertToast("Select AI file");
        // drive.test has no registered provider, so no path resolves and the user is told to
        // download the file first.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://drive.test/doc/7")));
        assertToast("First Download Ai File From Drive");
        assertFalse(main.isFinishing());

        // The registered provider resolves to /sdcard/Download/logo.ai. That opens the viewer with
        // this path and finishes MainActivity.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files.test/sdcard/Download/logo.ai")));
        Intent open = nextStarted();
        assertStarted(AIViewActivity.class, open);
        assertEquals("/sdcard/Download/logo.ai", open.getStringExtra("lname"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void viewerShowsTheFileAfterTheWaitDialog() throws Exception {
        AIViewActivity viewer = view(aiFile());
        // The wait dialog is already showing when setup returns, before rendering finishes.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("please wait", shadowOf(wait).getMessage().toString());
        PDFView pdfView = viewer.findViewById(R.id.pdfView);
        // Waits up to 10 s for the dialog to close and for the PDF view's first child to hold
        // exactly one rendered page view.
        assertTrue(AppRunner.runUntil(() -> !wait.isShowing() && ((ViewGroup) pdfView.getChildAt(0)).getChildCount() == 1, 10000));
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        assertNotNull(((ImageView) ((ViewGroup) pdfView.getChildAt(0)).getChildAt(0)).getDrawable());

        // Back from the viewer starts MainActivity.
        viewer.onBackPressed();
        assertStarted(MainActivity.class, nextStarted());

        // An unreadable file ends in a toast whose text names the IOException.
        view(brokenAiFile());
        assertTrue(AppRunner.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("IOException"));
    }

    @Test
    public void downloadSavesPageOneAsAPngThatTheListShows() throws Exception {
        AIViewActivity viewer = view(aiFile());
        // Saving runs in the background, and its success is visible only through the toast.
        viewer.findViewById(R.id.download).performClick();
        assertTrue(AppRunner.runUntil(() -> "Saved success".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertStarted(MainActivity.class, nextStarted());
        // Exactly one PNG lands in the Ai folder, named ImageAi followed by digits.
        File[] saved = aiFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("ImageAi\\d+\\.png"));
        BufferedImage png = ImageIO.read(saved[0]);
        // A Letter page (612 x 792 pt) scaled to fit 720 x 1280, its red square where it was drawn.
        assertEquals(720, png.getWidth());
        // The fit ratio is min(720/612, 1280/792) = min(1.176, 1.616) = 1.176. The height is
        // therefore 792 x 1.176 ≈ 931.8, which rounds to 932.
        assertEquals(932, png.getHeight());
        // Pixel (235, 696) maps back to about 200 points across and 592 down, which is 200 up from
        // the bottom: the middle of the red square. Pixel (20, 20) maps to about 17 points,
        // outside the square.
        assertEquals(0xFFFF0000, png.getRGB(235, 696));
        assertEquals(0xFFFFFFFF, png.getRGB(20, 20));
        // A fresh MainActivity lists the new PNG as its only photo.
        main();
        assertEquals(Collections.singletonList(saved[0].getPath()), MainActivity.photos);
    }

    @Test
    public void downloadOfAnUnreadableFileToastsErrorAndLetsTheUserLeave() throws Exception {
        File broken = brokenAiFile();
        AIViewActivity viewer = view(broken);
        viewer.findViewById(R.id.download).performClick();
        // Back is ignored while the save is still running, so the viewer doesn't finish.
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        assertTrue(AppRunner.runUntil(() -> ShadowToast.showedToast("Error"), 10000));
        // Runs the loop another 200 ms, so a late success toast would have time to appear.
        AppRunner.runUntil(() -> false, 200);
        assertFalse(ShadowToast.showedToast("Saved success"));
        // Neither the viewer nor the failed save keeps the file open or leaves an empty PNG.
        assertFalse(isOpen(broken));
        assertEquals(0, aiFolder().list().length);
        // Once the save has failed, back works again and starts MainActivity.
        viewer.onBackPressed();
        assertStarted(MainActivity.class, nextStarted());
    }

    @Test
    public void savedImageCanBeFavouredSharedOpenedAndDeleted() throws IOException {
        File image = savedImage("ImageAi5.png");
        MainActivity main = main();
        // item lays out the list so that row 0 exists. Its buttons act on that row's file.
        View row = item(main.findViewById(R.id.rvVideo), 0);
        ImageView heart = row.findViewById(R.id.img_fav);
        // The first tap adds the path to the favourites and fills the heart. The second tap
        // removes it and restores the outline.
        heart.performClick();
        assertEquals(Collections.singletonList(image.getPath()), main.getFavList());
        assertEquals(R.drawable.fillheart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(main.getFavList().isEmpty());
        assertEquals(R.drawable.heart, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Share sends the PNG through the app's FileProvider, so the receiver gets a content Uri
        // under that authority.
        row.findViewById(R.id.ivShare).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("com.torrorex.illustratorfileviewer.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        row.findViewById(R.id.ivStatusImage).performClick();
        Intent preview = nextStarted();
        assertStarted(PriviewActivity.class, preview);
        assertEquals(image.getPath(), preview.getStringExtra("path"));

        row.findViewById(R.id.ivDelete).performClick();
        // Cancel keeps the file; only OK deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(image.exists());
        confirm(row.findViewById(R.id.ivDelete));
        assertFalse(image.exists());
        assertToast("Delete Success");
        // Deleting the last image brings the add button back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_add).getVisibility());
    }

    @Test
    public void previewSharesAndDeletesTheImage() throws IOException {
        File image = savedImage("ImageAi6.png");
        // Favourites are stored as a JSON array of paths under myFavList in the default
        // preferences. commit writes synchronously, before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("myFavList", "[\"" + image.getPath() + "\",\"/other.png\"]").commit();
        Intent open = new Intent().putExtra("path", image.getPath());
        PriviewActivity preview = Robolectric.buildActivity(PriviewActivity.class, open).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.pri_img)).getDrawable());

        preview.findViewById(R.id.img_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.torrorex.illustratorfileviewer.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Deleting from the preview also drops the path from the favourites and leaves the other
        // entries in place.
        confirm(preview.findViewById(R.id.img_delete));
        assertFalse(image.exists());
        assertEquals(Collections.singletonList("/other.png"), preview.getFavList());
        assertToast("Delete Success");
        assertStarted(MainActivity.class, nextStarted());
        assertTrue(preview.isFinishing());

        // A folder that holds a file can't be deleted: the preview says so and stays.
        File folder = new File(aiFolder(), "ImageAi7.png");
        // mkdirs turns ImageAi7.png into a folder with a file inside, and a non-empty folder can't
        // be removed with a plain delete.
        new File(folder, "inner.png").mkdirs();
        Intent openFolder = new Intent().putExtra("path", folder.getPath());
        PriviewActivity stuck = Robolectric.buildActivity(PriviewActivity.class, openFolder).setup().get();
        confirm(stuck.findViewById(R.id.img_delete));
        assertTrue(folder.exists());
        assertToast("Delete Failed");
        assertFalse(stuck.isFinishing());

        // The image was deleted above, yet the preview still opens on its path, and its back arrow
        // leads to MainActivity.
        PriviewActivity again = Robolectric.buildActivity(PriviewActivity.class, open).setup().get();
        again.findViewById(R.id.imgBack).performClick();
        assertStarted(MainActivity.class, nextStarted());
    }
}
