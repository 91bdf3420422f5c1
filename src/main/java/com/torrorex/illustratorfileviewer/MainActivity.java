/*
 * Lists the app's saved images in a two-column grid and lets the user open, share, favourite or
 * delete each one, or pick a file to open in the viewer. Each scan reads an "Ai" folder, fills the
 * static photos list and builds a new ImageAdpter. That adapter reads photos and favList directly,
 * so both lists must be filled before it binds. Favourites are stored as a Gson JSON array under
 * the "myFavList" preference and are re-read before each toggle. A picked Uri is turned into a
 * path by getPath and its helpers; a path containing ".ai" goes to AIViewActivity, and any other
 * path only shows a message.
 */
package com.torrorex.illustratorfileviewer;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the list outlives any single activity instance. getFromSdcard clears and refills
     * it, removeAt shrinks it, and it is the adapter's only data source.
     */
    public static ArrayList<String> photos = new ArrayList<>();
    /**
     * Paths marked as favourites. getFavList replaces this list on every scan and on every heart
     * tap, and onBindViewHolder checks it to choose the heart icon.
     */
    public static ArrayList<String> favList = new ArrayList<>();
    /**
     * Both permissions are requested together on API 23 and above, and their results come back in
     * onRequestPermissionsResult under REQUEST_CODE.
     */
    String[] permissionArrays = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Also reused as the request code for the file picker.
     */
    int REQUEST_CODE = 101;
    /**
     * Set from the grant results; when it is true the folder is scanned again, so the files appear
     * once access is given.
     */
    boolean isPermitted = false;
    private ImageAdpter imageAdpter;
    private TextView tvError;
    private RecyclerView rvVideo;
    /**
     * Folder contents from the latest scan, sorted newest first.
     */
    private File[] listFile = null;
    /**
     * Staging list for the filtered paths before they are copied into photos.
     */
    private ArrayList<String> photosTemp = new ArrayList<>();
    /**
     * When a result with this request code returns RESULT_OK, onActivityResult rescans the folder.
     */
    private static final int REQUEST_DELETE = 654;

    ImageView img_add, ivBack;
    ImageView open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FrameLayout adMobBanner = findViewById(R.id.admobBanner);
        AdMobGoogle.getInstance().loadAdMobBannerWithLoader(this, adMobBanner);
        // Runtime permission requests exist only from API 23; on older versions permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionArrays, REQUEST_CODE);
        }

        findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rvVideo = findViewById(R.id.rvVideo);

        open = findViewById(R.id.open);
        img_add = findViewById(R.id.img_add);
        setLayout();

        // First scan. It can come back empty while permission is still pending;
        // onRequestPermissionsResult scans again after a grant.
        try {
            getFromSdcard();
        } catch (Exception e) {

        }

        // Only one of the two picker buttons is shown: img_add when the grid is empty, open
        // otherwise. getFromSdcard and removeAt apply the same rule.
        if (photos.size() == 0) {
            img_add.setVisibility(View.VISIBLE);
            open.setVisibility(View.GONE);
        } else {
            img_add.setVisibility(View.GONE);
            open.setVisibility(View.VISIBLE);

        }
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons launch the same picker, open to any type, and the result arrives in
                // onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * Scales sizes designed for a 1080x1920 screen to the device. On a 720x1280 screen the width
     * is 70*720/1080 = 46 px after integer division, the height is 70*1280/1920 = 46 px and the
     * left margin is 40*720/1080 = 26 px. Multiplying before dividing stops integer division from
     * turning 70/1080 into 0.
     */
    public void setLayout() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(70 * widthPixels / 1080, 70 * heightPixels / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(40 * widthPixels / 1080, 0, 0, 0);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (isPermitted) {
                getFromSdcard();
            }
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only the picker result; a cancelled pick has a non-OK resultCode and is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            Uri data = intent.getData();
            String path = getPath(getApplicationContext(), data);

            Log.e("TAG", "onActivityResult: " + data + "----" + path);

            // A null path means getPath could not map the Uri to a file path.
            if (path != null) {
                if (path.contains(".ai")) {
                    Intent viewIntent = new Intent(this, AIViewActivity.class);
                    // AIViewActivity receives the path under the "lname" extra, and this activity
                    // then finishes.
                    viewIntent.putExtra("lname", path);
                    startActivity(viewIntent);
                    finish();
                } else {
                    Toast.makeText(this, "Select AI file", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "First Download Ai File From Drive", Toast.LENGTH_LONG).show();
            }
        }

        // Rescans when a delete flow started with REQUEST_DELETE reports success.
        if (requestCode == REQUEST_DELETE && resultCode == RESULT_OK) {
            getFromSdcard();
        }

    }

    // Resolves a picked content or document Uri to a file system path where possible.
    public static String getPath(Context context, Uri uri) {
        // The "0" defaults are returned only by the pre-KitKat branch when no row is found.
        // contentUri stays "0" for a media document whose type is not image, video or audio.
        String contentUri = "0";
        String result = "0";
        String column = "_data";
        // From KitKat on, document Uris are routed by authority; plain content and file Uris are
        // handled after them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // External storage document ids take the form volume:relative path. For
                    // example, "primary:Documents/plan.ai" becomes the storage root plus
                    // "/Documents/plan.ai". Ids on any other volume fall through and return null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    // For Downloads the display name is tried first and placed in the shared
                    // Download folder, so "plan.ai" gives root + "/Download/plan.ai".
                    String fileName = getFilePath(context, uri);
                    if (fileName != null) {
                        return Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
                    }
                    String id = DocumentsContract.getDocumentId(uri);
                    // An id prefixed "raw:" already holds an absolute path, which is used only if
                    // that file exists.
                    if (id.startsWith("raw:")) {
                        id = id.replaceFirst("raw:", "");
                        if (new File(id).exists()) {
                            return id;
                        }
                    }
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                } else if (isMediaDocument(uri)) {
                    // Media document ids look like "image:17": the prefix chooses the MediaStore
                    // table and the number is matched against _id.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    if ("image".equals(type)) {
                        contentUri = String.valueOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else if ("video".equals(type)) {
                        contentUri = String.valueOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    } else if ("audio".equals(type)) {
                        contentUri = String.valueOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    }
                    return getDataColumn(context, Uri.parse(contentUri), "_id=?", new String[]{split[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For this photos provider the last path segment is returned directly instead of
                // being queried.
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the _data column is read straight from the Uri, with CursorLoader's
            // loadInBackground run synchronously on this thread.
            String[] projection = {column};
            CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(column);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(columnIndexOrThrow);
                }
                cursor.close();
            }
            return result;
        }

        // Reached for document Uris with an unknown authority, for ids on non-primary external
        // volumes, and for any scheme other than content or file.
        return null;
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Queries only the _data column and returns its value from the first row, or null when the
     * cursor is null or empty. The cursor is closed in finally on every path, including when
     * getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void getFromSdcard() {
        photos.clear();
        photosTemp.clear();
        File file;
        StringBuilder sb = new StringBuilder();
        // From Android 11 the folder sits under this app's external files directory; on older
        // versions it sits under the shared external storage root. Either way "/Ai" is appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sb.append(getExternalFilesDir(""));
        } else {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        sb.append("/Ai");
        file = new File(sb.toString());
        // If the folder is missing, photos stays empty and the empty-state button is shown.
        if (file.isDirectory()) {
            listFile = file.listFiles();

            // Sorts newest first, so a file modified at time 200 comes before one modified at 100.
            // Files with equal times keep their order because Arrays.sort on objects is stable.
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });

            for (int k = 0; k < listFile.length; k++) {
                // Files with "temp" in their name are deleted during the scan and never listed. On
                // Android 11 and above every other file is listed; below that, only names starting
                // with "ImageAi" are listed.
                if (listFile[k].getName().contains("temp")) {
                    listFile[k].delete();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    photosTemp.add(listFile[k].getAbsolutePath());
                } else if (listFile[k].getName().startsWith("ImageAi")) {
                    photosTemp.add(listFile[k].getAbsolutePath());
                }
            }

            for (int i = 0; i < photosTemp.size(); i++) {
                photos.add(photosTemp.get(i));
                Log.e("TAG", "getFromSdcard: " + photos.get(i));

            }

        }
        // Favourites are reloaded before the new adapter binds, because onBindViewHolder reads
        // favList.
        favList = getFavList();
        imageAdpter = new ImageAdpter();
        rvVideo.setLayoutManager(new GridLayoutManager(this, 2));
        rvVideo.setAdapter(imageAdpter);
        imageAdpter.notifyDataSetChanged();

        if (photos.size() == 0) {
            img_add.setVisibility(View.VISIBLE);
            open.setVisibility(View.GONE);
        } else {
            img_add.setVisibility(View.GONE);
            open.setVisibility(View.VISIBLE);
        }

        Log.e("TAG", "getFromSdcard: " + photos.size());
    }

    /**
     * Returns the provider's _display_name for the Uri, which is a file name rather than a full
     * path; getPath joins it onto the Download folder. Returns null when there is no row.
     */
    public static String getFilePath(Context context, Uri uri) {

        Cursor cursor = null;
        final String column = "_display_name";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Stores the whole list as one JSON array under "myFavList", overwriting the previous value;
     * apply writes it asynchronously. PriviewActivity reads and edits the same key.
     */
    public void savePref(ArrayList<String> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Gson gson = new Gson();
        String jsonText = gson.toJson(list);
        editor.putString("myFavList", jsonText);
        editor.apply();
    }

    /**
     * Reads "myFavList". If the key is absent, the default is the JSON of an empty list, which
     * parses back to an empty list; any exception also yields an empty list.
     */
    public ArrayList<String> getFavList() {
        ArrayList<String> tempList = new ArrayList<>();
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();

            String json = prefs.getString("myFavList", gson.toJson(tempList));

            return gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return tempList;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the rows on return. imageAdpter is null only if no scan has got as far as
        // building it.
        if (imageAdpter != null) {
            imageAdpter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the static photos list. Each row shows a thumbnail with delete, share and
     * favourite buttons, and their listeners capture the position that was bound.
     */
    public class ImageAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ImageAdpter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new VideoHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.item_image, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VideoHolder videoHolder = (VideoHolder) holder;
            try {
                // Glide loads the file asynchronously, centre-cropped to fill the thumbnail.
                Glide.with(MainActivity.this).load(new File(photos.get(position))).centerCrop().into(videoHolder.ivStatusImage);
            } catch (Exception e) {
            }
            // Delete first asks for confirmation in a dialog that cannot be cancelled by tapping
            // outside; only the okay button deletes.
            videoHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.c_layout);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((Button) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                dialog.dismiss();
                            }
                        });
                        ((Button) dialog.findViewById(R.id.btn_okay)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                dialog.cancel();
                                try {
                                    deleteFile(photos.get(position), position);
                                } catch (IndexOutOfBoundsException e2) {
                                }
                            }
                        });
                        dialog.show();
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            });
            videoHolder.ivStatusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening a thumbnail first shows an interstitial through AdMobGoogle. Its
                    // callback starts PriviewActivity with the path under "path" and finishes this
                    // activity; PriviewActivity's back action starts a new MainActivity.
                    AdMobGoogle.getInstance().displayInterstitialAd(MainActivity.this, interstitialAd -> {
                        Intent intent = new Intent(MainActivity.this, PriviewActivity.class);
                        intent.putExtra("path", photos.get(position));
                        Log.e("TAG", "onClick: " + photos.get(position));
                        startActivity(intent);
                        finish();
                    });
                }
            });
            videoHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only paths ending in ".png" are shared; tapping share on any other file does
                    // nothing.
                    if (photos.get(position).endsWith(".png")) {
                        shareVia("image/png", photos.get(position));
                    }
                }
            });
            videoHolder.imgfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Preferences are re-read first so the saved list is the base. A path already
                    // present is removed and gets the outline heart; an absent one is added and
                    // gets the filled heart. The whole list is then written back.
                    favList = getFavList();

                    if (favList.contains(photos.get(position))) {

                        favList.remove(photos.get(position));
                        videoHolder.imgfav.setImageResource(R.drawable.heart);

                    } else {

                        favList.add(photos.get(position));
                        videoHolder.imgfav.setImageResource(R.drawable.fillheart);
                    }

                    savePref(favList);
                }
            });

            // The icon is set on every bind because holders are recycled and would otherwise keep
            // another row's heart.
            if (favList.contains(photos.get(position))) {
                videoHolder.imgfav.setImageResource(R.drawable.fillheart);

            } else {
                videoHolder.imgfav.setImageResource(R.drawable.heart);
            }

        }

        /**
         * Builds a content Uri through the FileProvider whose authority is the package name plus
         * ".fileprovider"; getUriForFile throws IllegalArgumentException for a file outside that
         * provider's configured paths.
         */
        public void shareVia(String type, String path) {
            File file = new File(path);

            Uri uri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type);
            MainActivity.this.startActivity(intent);
        }

        /**
         * A missing file returns silently. A failed delete leaves the list unchanged and shows
         * "Delete Failed". Favourites are not changed here.
         */
        public void deleteFile(String path, int position) {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            if (file.delete()) {
                removeAt(position);
                Toast.makeText(MainActivity.this, "Delete Success", Toast.LENGTH_SHORT).show();
                System.out.println("file Deleted :" + path);
            } else {

                Toast.makeText(MainActivity.this, "Delete Failed", Toast.LENGTH_SHORT).show();
                System.out.println("file not Deleted :" + path);
            }
        }

        /**
         * Removes the row from photos, updates the empty-state buttons, then notifies the adapter
         * of the removal and of the shifted positions of the rows after it.
         */
        public void removeAt(int position) {
            photos.remove(position);
            if (photos.size() == 0) {
                img_add.setVisibility(View.VISIBLE);
                open.setVisibility(View.GONE);
            } else {
                img_add.setVisibility(View.GONE);
                open.setVisibility(View.VISIBLE);

            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, photos.size());
            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        /**
         * Caches the views of one item_image row so binding does not repeat the lookups.
         */
        class VideoHolder extends RecyclerView.ViewHolder {
            public RoundedImageView ivStatusImage;
            ImageView ivDelete;
            ImageView imgfav;
            ImageView ivShare;

            VideoHolder(View itemView) {
                super(itemView);
                ivStatusImage = itemView.findViewById(R.id.ivStatusImage);
                ivDelete = itemView.findViewById(R.id.ivDelete);
                imgfav = itemView.findViewById(R.id.img_fav);
                ivShare = itemView.findViewById(R.id.ivShare);

            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, StartActivtiy.class));
        finish();
    }
}
