/*
 * Robolectric tests of the chapter list app. They cover listing with images and favourite marks,
 * search by Enter or by button, and toggling favourites in the list, in search results, in the
 * favourites view and in the reader. They also cover menu items that wait for the ad service, and
 * the interstitial and end splash decisions. Each test starts a fresh MainActivity and idles the
 * main looper so posted list updates have run. Fields on Pandora.get() are set to steer the ad
 * service's answers and read to see what it was asked.
 */
package com.garrora.corona;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.Pandora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every chapter title in the order the main list shows them; the tests treat chapter ids 1 to
     * 4 as following this order.
     */
    private static final List<String> ALL = Arrays.asList("Washing hands", "Keeping distance", "Wearing a mask", "Staying home");

    private MainActivity start() {
        // setup takes the activity through create, start and resume; idling afterwards lets posted
        // list work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the main looper for now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, in order, so it reflects what
     * is shown.
     */
    private static List<String> titles(RecyclerView list, int titleId) {
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static List<String> titles(MainActivity activity) {
        return titles((RecyclerView) activity.findViewById(R.id.recyclerView), R.id.textViewChapterTitle);
    }

    private static View row(MainActivity activity, String title) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), R.id.textViewChapterTitle, title);
    }

    /**
     * Finds the first laid-out row whose title text equals title exactly, and fails the test when
     * none does.
     */
    private static View row(RecyclerView list, int titleId, String title) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString().equals(title))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static int favorite(int chapterId) {
        // Looks the chapter up by id in MainActivity's database; column 4 is read as its favourite
        // mark, 1 for set and 0 for clear.
        Cursor cursor = MainActivity.chapterDbHelper.executeSearch(ChapterDbHelper.QUERY_SELECT_CHAPTER_ID, "" + chapterId);
        cursor.moveToFirst();
        return cursor.getInt(4);
    }

    private static Menu menuAfterAdServiceAnswers(MainActivity activity) {
        // Runs two seconds of main-looper time, enough here for the ad service's answer to reach
        // the menu, then reads the menu the activity built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void startListsEveryChapterWithItsImageOrThePlaceholderAndItsMark() {
        MainActivity activity = start();
        assertEquals(ALL, titles(activity));
        MyAdapter adapter = (MyAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();

        ImageView withImage = row(activity, "Washing hands").findViewById(R.id.imageViewChapter);
        assertNotNull(withImage.getDrawable());
        // A chapter with an image shows it instead of the adapter's placeholder. One without an
        // image keeps the placeholder, and an unmarked chapter shows notFavoriteDrawable.
        assertNotSame(adapter.placeHolder, withImage.getDrawable());
        ImageView missingImage = row(activity, "Keeping distance").findViewById(R.id.imageViewChapter);
        assertSame(adapter.placeHolder, missingImage.getDrawable());
        ImageView mark = row(activity, "Washing hands").findViewById(R.id.imageViewFavorite);
        assertSame(adapter.notFavoriteDrawable, mark.getDrawable());
    }

    @Test
    public void searchByEnterOrButtonListsMatchingChaptersAndEmptyingListsAll() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.editTextSearch);

        // Typing alone must not filter: the list changes only on Enter or the search button, and
        // "fabric" matches only Wearing a mask.
        search.setText("fabric");
        assertEquals(ALL, titles(activity));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("Wearing a mask"), titles(activity));

        // Emptying the field lists every chapter again without a key press.
        search.setText("");
        assertEquals(ALL, titles(activity));

        search.setText("metres");
        activity.findViewById(R.id.imageButtonSearch).performClick();
        assertEquals(Arrays.asList("Keeping distance"), titles(activity));
    }

    @Test
    public void favouriteMarkTogglesInDatabaseListAndReader() {
        MainActivity activity = start();
        MyAdapter adapter = (MyAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        // Tapping the mark area of Keeping distance (chapter 2) sets its mark to 1 and swaps the
        // row's image to favoriteDrawable.
        row(activity, "Keeping distance").findViewById(R.id.linearLayoutImageFavorite).performClick();
        assertEquals(1, favorite(2));
        ImageView mark = row(activity, "Keeping distance").findViewById(R.id.imageViewFavorite);
        assertSame(adapter.favoriteDrawable, mark.getDrawable());

        Intent intent = new Intent(activity, DisplayChapterActivity.class).putExtra("chapterId", 2);
        // The reader opened on chapter 2 must show the same mark, and its own tap clears it both
        // in the database and in its row.
        DisplayChapterActivity reader = Robolectric.buildActivity(DisplayChapterActivity.class, intent).setup().get();
        View chapter = row(reader.recyclerView, R.id.textViewTitle, "Keeping distance");
        assertSame(reader.myAdapterChapterDisplay.favoriteDrawable, ((ImageView) chapter.findViewById(R.id.imageViewFavorite)).getDrawable());
        chapter.findViewById(R.id.linearLayoutImageFavorite).performClick();
        assertEquals(0, favorite(2));
        assertSame(reader.myAdapterChapterDisplay.notFavoriteDrawable, ((ImageView) chapter.findViewById(R.id.imageViewFavorite)).getDrawable());
    }

    @Test
    public void favouriteMarkInSearchResultsTogglesItsOwnChapter() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.editTextSearch);
        search.setText("fabric");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // In the filtered list, the tap must reach chapter 3, the row's own chapter, and not
        // chapter 1 at that position in the full list. The filter has to survive both taps.
        row(activity, "Wearing a mask").findViewById(R.id.linearLayoutImageFavorite).performClick();
        assertEquals(1, favorite(3));
        row(activity, "Wearing a mask").findViewById(R.id.linearLayoutImageFavorite).performClick();
        assertEquals(0, favorite(3));
        assertEquals(0, favorite(1));
        assertEquals(Arrays.asList("Wearing a mask"), titles(activity));
    }

    @Test
    public void favouritesViewListsFavouritesAndHomeOrBackReturnToAll() {
        MainActivity activity = start();
        // Marks are set straight in the database, so the favourites view has to read them from
        // there.
        MainActivity.chapterDbHelper.updateFavorite(2, 1);
        MainActivity.chapterDbHelper.updateFavorite(4, 1);

        shadowOf(activity).clickMenuItem(R.id.fav);
        // Chapters 2 and 4 form the favourites list, in id order.
        assertEquals(Arrays.asList("Keeping distance", "Staying home"), titles(activity));
        // A mark taken off in the favourites view takes its row out of the list.
        row(activity, "Keeping distance").findViewById(R.id.linearLayoutImageFavorite).performClick();
        assertEquals(Arrays.asList("Staying home"), titles(activity));

        // Home and back both return to every chapter. Back from the favourites view must neither
        // close the activity nor ask the ad service for anything.
        shadowOf(activity).clickMenuItem(R.id.home_);
        assertEquals(ALL, titles(activity));

        shadowOf(activity).clickMenuItem(R.id.fav);
        activity.onBackPressed();
        assertEquals(ALL, titles(activity));
        assertFalse(activity.isFinishing());
        assertTrue(Pandora.get().requests.isEmpty());
    }

    @Test
    public void tappingARowOpensItsChapterAndWithAdsOnEveryThirdTapShowsAnInterstitial() {
        MainActivity activity = start();
        // Before splashCode is set, each of three taps opens the reader right away, with the
        // chapter id as the extra.
        for (int tap = 1; tap <= 3; tap++) {
            row(activity, "Keeping distance").performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DisplayChapterActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(2, intent.getIntExtra("chapterId", -1));
        }
        // As the reader is restored alone, once its process was killed.
        MainActivity.chapterDbHelper = null;
        DisplayChapterActivity reader = Robolectric.buildActivity(DisplayChapterActivity.class,
                new Intent(activity, DisplayChapterActivity.class).putExtra("chapterId", 2)).setup().get();
        idle();
        // The reader must still open with its own database access and scroll so that chapter 2, at
        // position 1, is the first row shown.
        assertEquals(1, ((LinearLayoutManager) reader.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

        // With splashCode set to 1, the next two taps open the reader and the third opens nothing;
        // it shows a progress dialog instead.
        Pandora.get().splashCode = 1;
        row(activity, "Keeping distance").performClick();
        row(activity, "Keeping distance").performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        row(activity, "Keeping distance").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // Nothing is requested while the dialog shows. After a second of looper time the dialog
        // closes and exactly one interstitial request is recorded.
        assertTrue(Pandora.get().requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wait.isShowing());
        assertEquals(Arrays.asList("interstitial"), Pandora.get().requests);
    }

    @Test
    public void privacyOpensThePrivacyPage() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_link)), intent.getData());
    }

    @Test
    public void menuHidesAdServiceItemsUntilItAnswers() {
        MainActivity activity = start();
        Menu menu = menuAfterAdServiceAnswers(activity);
        // With no share or rate address and the other ad flags not set, the four ad-service items
        // stay hidden while favourites stays visible.
        for (int id : new int[]{R.id.ads, R.id.apps, R.id.share, R.id.rate}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.fav).isVisible());
    }

    @Test
    public void shareAndRateUseTheAdServiceAddresses() {
        MainActivity activity = start();
        // The addresses are set before the answer arrives. Share then wraps a text intent carrying
        // the address and the share_message subject in a chooser, and rate opens its address.
        Pandora.get().shareAddress = "https://share.test/book";
        Pandora.get().rateAddress = "https://rate.test/book";
        Menu menu = menuAfterAdServiceAnswers(activity);
        assertTrue(menu.findItem(R.id.share).isVisible());
        assertTrue(menu.findItem(R.id.rate).isVisible());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://share.test/book", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(Uri.parse("https://rate.test/book"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void appsAndAdsItemsReachTheAdService() {
        MainActivity activity = start();
        // With exchangeAds, applistCode 1 and applistStatus set, the ads and apps items show, and
        // the ads item is recorded as an interstitial request.
        Pandora.get().exchangeAds = true;
        Pandora.get().applistCode = 1;
        Pandora.get().applistStatus = true;
        Menu menu = menuAfterAdServiceAnswers(activity);
        assertTrue(menu.findItem(R.id.ads).isVisible());
        assertTrue(menu.findItem(R.id.apps).isVisible());

        shadowOf(activity).clickMenuItem(R.id.apps);
        shadowOf(activity).clickMenuItem(R.id.ads);
        assertEquals(Arrays.asList("appList", "interstitial"), Pandora.get().requests);
    }

    @Test
    public void backOnTheMainListShowsTheEndSplashAsTheAdServiceSaysAndCloses() {
        MainActivity activity = start();
        // Without exchangeAds, back asks for the end splash once and finishes; with exchangeAds
        // on, it finishes without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("endSplash"), Pandora.get().requests);

        activity = start();
        // The first run's endSplash is cleared so the second check counts only what this back
        // press asks for.
        Pandora.get().requests.clear();
        Pandora.get().exchangeAds = true;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(Pandora.get().requests.isEmpty());
    }
}
