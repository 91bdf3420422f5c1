/*
 * Tests of FavroiutActivity, which lists the favourite paths stored in preferences, and of
 * ViewFavActivity, which shows one of them. Rows are clicked after AppTest.item lays them out.
 * Results are checked through getFavList, the adapter count and the visibility of the error text.
 */
package com.torrorex.illustratorfileviewer;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The favourites grid and the favourite viewer. */
public class FavouritesTest extends AppTest {

    private FavroiutActivity favourites() {
        return Robolectric.buildActivity(FavroiutActivity.class).setup().get();
    }

    @Test
    public void favouritesAreListedRemovedAndOpened() throws IOException {
        // With no stored favourites, the error text shows.
        assertEquals(View.VISIBLE, favourites().findViewById(R.id.tvError).getVisibility());

        File first = savedImage("ImageAi1.png");
        File second = savedImage("ImageAi2.png");
        // Two favourites, stored as a JSON array of paths under myFavList.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("myFavList", "[\"" + first.getPath() + "\",\"" + second.getPath() + "\"]").commit();
        FavroiutActivity screen = favourites();
        RecyclerView grid = screen.findViewById(R.id.rvfv);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tvError).getVisibility());

        // Un-favouriting row 0 removes the first path and its row, so the second path moves to
        // position 0.
        item(grid, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(Collections.singletonList(second.getPath()), screen.getFavList());
        assertEquals(1, grid.getAdapter().getItemCount());

        // Tapping the image opens the favourite viewer with that path in the path extra.
        item(grid, 0).findViewById(R.id.ivStatusImage).performClick();
        Intent view = nextStarted();
        assertStarted(ViewFavActivity.class, view);
        assertEquals(second.getPath(), view.getStringExtra("path"));

        // Removing the last favourite empties the list and shows the error text again.
        item(grid, 0).findViewById(R.id.img_fav).performClick();
        assertTrue(screen.getFavList().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvError).getVisibility());
        screen.findViewById(R.id.imgBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void favouriteViewerShowsTheImageAndReturnsToTheGrid() throws IOException {
        Intent open = new Intent().putExtra("path", savedImage("ImageAi3.png").getPath());
        ViewFavActivity viewer = Robolectric.buildActivity(ViewFavActivity.class, open).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.pri_img)).getDrawable());
        // The viewer's back arrow starts the grid anew and finishes the viewer.
        viewer.findViewById(R.id.imgBack1).performClick();
        assertStarted(FavroiutActivity.class, nextStarted());
        assertTrue(viewer.isFinishing());
    }
}
