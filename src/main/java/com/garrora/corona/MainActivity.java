/*
 * Lists chapters under a search box and swaps the list between a text search, the favorites and
 * the full table. Each swap closes the shared static cursor, runs a new query through the static
 * chapterDbHelper and installs a fresh MyAdapter. The showFavorite flag and lastSearch carry the
 * current view across onResume, back presses and text edits. The options menu items are made
 * visible after a delay, based on values read from Pandora.get().
 */
package com.garrora.corona;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.prirovio.Pandora;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener {

    /**
     * Static so other activities can reach it as MainActivity.chapterDbHelper. It is assigned in
     * onCreate, or by DisplayChapterActivity when that is restored before this ever ran.
     */
    public static ChapterDbHelper chapterDbHelper;
    /**
     * Static, so a recreated activity overwrites these; onResume puts adapter back when favorites
     * are not showing.
     */
    private static RecyclerView recyclerView;
    private static MyAdapter adapter;
    public static Cursor cursor;
    public EditText editTextSearch;
    public ImageButton imageButtonSearch;
    RelativeLayout relativeLayout;
    private Menu menu;
    /**
     * True while the favorites list is showing; it changes what back, a cleared search box and
     * onResume do.
     */
    private boolean showFavorite = false;
    /**
     * searchText stores the raw text, and setAdapterFromSearch then overwrites it with the wrapped
     * pattern. After a search for abc it holds "%abc%", and onResume wraps it again to "%%abc%%",
     * which LIKE matches the same way.
     */
    private String lastSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        relativeLayout = findViewById(R.id.Banner);
        // Show Banner
        Ad.ShowBanner(this, relativeLayout);

        // A helper left by an earlier instance or by DisplayChapterActivity is closed before it is
        // replaced.
        if (chapterDbHelper != null)
            chapterDbHelper.close();
        chapterDbHelper = new ChapterDbHelper(this);
        chapterDbHelper.open();

        // Hide the titleBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

// Setting the adapter for search.
        recyclerView = findViewById(R.id.recyclerView);
        imageButtonSearch = findViewById(R.id.imageButtonSearch);
        editTextSearch = findViewById(R.id.editTextSearch);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // This full-table list is replaced right away by onResume, whose searchText("") on first
        // start sends the pattern "%%", matching every row whose text is not null.
        cursor = chapterDbHelper.executeSearch(ChapterDbHelper.QUERY_SELECT_DATABASE);
        adapter = new MyAdapter(this, cursor, chapterDbHelper);
        recyclerView.setAdapter(adapter);
// Listeners
        imageButtonSearch.setOnClickListener(this);
        editTextSearch.addTextChangedListener(this);
        editTextSearch.setOnKeyListener(this);
// Focus the search field
        editTextSearch.requestFocus();
    }

    @Override
    protected void onResume() {
        // The last search always runs first and reassigns adapter; when favorites were showing,
        // the favorite query then replaces it.
        super.onResume();
// Get current search
        searchText(lastSearch);
        // If user was in favorite set the favorite adapter
        if (showFavorite) {
            setAdapterFromFavorite();
        } else {
            // If user was in the main database set main adapter
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside favorites the screen closes, and Ad.ShowEndSplash is called first unless
        // showExchangeAds is true and the splash code is not positive. In favorites, back returns
        // to the full list through the "%%" pattern instead.
        if (!showFavorite) {
            if (Pandora.get().showExchangeAds()) {
                if (Pandora.get().get_Splash_Code() > 0) {
                    Ad.ShowEndSplash();
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else {
                Ad.ShowEndSplash();
                super.onBackPressed();
            }
        } else {
            showFavorite = false;
            setAdapterFromSearch("%%");
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden and focus moves to recyclerViewMainSearch before the box's text
        // is searched.
        String searchText = editTextSearch.getText().toString();
        hideKeyBoard();
        findViewById(R.id.recyclerViewMainSearch).requestFocus();
        searchText(searchText);
    }

    private void searchText(String searchText) {
        // Wraps the text in % so LIKE finds it anywhere in the text column, e.g. abc becomes
        // "%abc%".
        lastSearch = searchText;
        setAdapterFromSearch("%" + searchText + "%");
    }

    private void setAdapterFromSearch(String searchText) {
        // Takes a finished LIKE pattern. The old cursor is closed because it is replaced here.
        // showFavorite is left as it is, so callers that leave favorites clear it themselves.
        lastSearch = searchText;
        if (cursor != null)
            cursor.close();
        cursor = chapterDbHelper.executeSearch(ChapterDbHelper.QUERY_SEARCH_TEXT, searchText);
        if (cursor != null) {
            adapter = new MyAdapter(this, cursor, chapterDbHelper);
            recyclerView.setAdapter(adapter);
        }
    }

    private void setAdapterFromFavorite() {
        if (cursor != null)
            cursor.close();
        cursor = chapterDbHelper.executeSearch(ChapterDbHelper.QUERY_SEARCH_FAVORITE);
        if (cursor != null) {
            adapter = new MyAdapter(this, cursor, chapterDbHelper);
            recyclerView.setAdapter(adapter);
        }
        // Set after the swap so that onResume and back know favorites are showing.
        showFavorite = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Only a cleared box starts a search, which restores the full list; typing alone does not
        // search. While favorites show, clearing the box leaves them in place.
        if (str.equals("") && !showFavorite) {
            searchText(str);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key down searches; returning false lets the field still handle the key itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    String searchText = editTextSearch.getText().toString();
                    searchText(searchText);
                    hideKeyBoard();
                    break;
            }
        }
        return false;
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the focused view's window token; when nothing has focus, a new View's token is used
        // instead.
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        this.menu = menu;
        //show the ads and apps in the end of creation of menu
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final MenuItem item_ads = menu.findItem(R.id.ads);
                final MenuItem item_apps = menu.findItem(R.id.apps);
                MenuItem item_share = menu.findItem(R.id.share);
                MenuItem item_rate = menu.findItem(R.id.rate);
                if (Pandora.get().get_Splash_Code() > 0 || Pandora.get().showExchangeAds()) {
                    item_ads.setVisible(true);
                } else {
                    item_ads.setVisible(false);
                }

                // With a positive applist code, apps shows at once if its status is ready and
                // true, and otherwise is checked again 4 s later. A separate check after 20 s can
                // also show it from the special app list. These delays start after the first
                // one-second post, so they fall about 5 s and 21 s after creation.
                if (Pandora.get().get_Applist_Code() > 0) {
                    if (Pandora.get().is_ApplistStatus_Ready()) {
                        if (Pandora.get().get_ApplistStatus())
                            item_apps.setVisible(true);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Pandora.get().is_ApplistStatus_Ready()) {
                                    if (Pandora.get().get_ApplistStatus())
                                        item_apps.setVisible(true);
                                }
                            }
                        }, 4000);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Pandora.get().is_SpacialApplist_Ready()) {
                                if (Pandora.get().get_spacialApplist())
                                    item_apps.setVisible(true);
                            }
                        }
                    }, 20000);
                } else {
                    item_apps.setVisible(false);
                }

                if (Pandora.get().is_RateAddress_Ready()) {
                    if (Pandora.get().get_RateAddress() != null)
                        item_rate.setVisible(true);
                }
                if (Pandora.get().is_ShareAddress_Ready()) {
                    if (Pandora.get().get_ShareAddress() != null)
                        item_share.setVisible(true);
                }
            }
        }, 1000);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every case falls through to the superclass call, and its result is returned.
        switch (id) {
            case R.id.apps:
                Ad.ShowAppList();
                break;

            case R.id.privacy:
                String url = getString(R.string.privacy_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Pandora.get().get_RateAddress())));
                break;

            case R.id.ads:
                Ad.ShowInterstitial(this);
                break;

            case R.id.share:

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = Pandora.get().get_ShareAddress();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_message));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                break;

            case R.id.fav:
                // Clearing the box fires afterTextChanged. If showFavorite is still false, an
                // empty search runs first and the favorites query then replaces it.
                editTextSearch.setText("");
                setAdapterFromFavorite();
                break;

            case R.id.home_:
                // The flag is cleared before the search so the full list is treated as the current
                // view.
                showFavorite = false;
                setAdapterFromSearch("%%");
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
