/*
 * Stand-in for the PDF viewer: the version with swipeVertical/showMinimap is not served. A
 * scrolling column of the file's pages, rendered for real through PdfiumCore (PDFBox) on a
 * worker thread; onLoad and onError are called on the main thread. Pages always stack
 * vertically, with no minimap.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * The argument is ignored here, so pages always stack in a vertical column; in the library
         * it chooses the swipe direction.
         */
        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        /**
         * The argument is ignored and no minimap is ever drawn here, unlike the library, which
         * shows one when this is true.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /**
         * The argument is ignored here, whereas the library draws annotations only when it is
         * true.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        public void load() {
            int width = getResources().getDisplayMetrics().widthPixels;
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    List<Bitmap> rendered = render(width);
                    main.post(() -> show(rendered));
                } catch (Exception e) {
                    main.post(() -> {
                        if (onError != null) {
                            onError.onError(e);
                        }
                    });
                }
            }).start();
        }

        private List<Bitmap> render(int width) throws Exception {
            PdfiumCore core = new PdfiumCore(getContext());
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
            PdfDocument doc;
            try {
                doc = core.newDocument(fd);
            } catch (Exception e) {
                fd.close();
                throw e;
            }
            List<Bitmap> rendered = new ArrayList<>();
            try {
                for (int i = 0; i < core.getPageCount(doc); i++) {
                    core.openPage(doc, i);
                    int height = width * core.getPageHeightPoint(doc, i) / core.getPageWidthPoint(doc, i);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    core.renderPageBitmap(doc, bitmap, i, 0, 0, width, height);
                    rendered.add(bitmap);
                }
            } finally {
                core.closeDocument(doc);
            }
            return rendered;
        }

        private void show(List<Bitmap> rendered) {
            pages.removeAllViews();
            for (Bitmap bitmap : rendered) {
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                page.setImageBitmap(bitmap);
                pages.addView(page);
            }
            if (defaultPage > 0 && defaultPage < rendered.size()) {
                post(() -> scrollTo(0, pages.getChildAt(defaultPage).getTop()));
            }
            if (onLoad != null) {
                onLoad.loadComplete(rendered.size());
            }
        }
    }
}
