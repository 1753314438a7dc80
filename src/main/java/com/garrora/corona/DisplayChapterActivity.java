/*
 * Shows every row of chapter_table in one vertical list, scrolled to the chapter whose id arrived
 * in the "chapterId" extra. It reuses the helper in MainActivity.chapterDbHelper and creates and
 * opens one only if that is still null.
 */
package com.garrora.corona;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

public class DisplayChapterActivity extends AppCompatActivity {
    RelativeLayout relativeLayout;
    public RecyclerView recyclerView;
    public MyAdapterChapterDisplay myAdapterChapterDisplay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_chapter);

        relativeLayout = findViewById(R.id.Banner);
        // Show Banner
        Ad.ShowBanner(this, relativeLayout);

        int chapterId = getIntent().getIntExtra("chapterId", -1);

        recyclerView = findViewById(R.id.recyclerViewChapterDisplay);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // Position chapterId - 1 matches the chapter only when ids start at 1 and follow the row
        // order of the full-table query, e.g. id 5 goes to position 4.
        layoutManager.scrollToPosition(chapterId-1);
        recyclerView.setLayoutManager(layoutManager);
        // Restored alone after the process was killed, the reader opens the database itself.
        if (MainActivity.chapterDbHelper == null) {
            MainActivity.chapterDbHelper = new ChapterDbHelper(this);
            MainActivity.chapterDbHelper.open();
        }
        // The adapter reads rows from this cursor by list position, so the whole table is the
        // list.
        Cursor cursor = MainActivity.chapterDbHelper.executeSearch(ChapterDbHelper.QUERY_SELECT_DATABASE);
        myAdapterChapterDisplay = new MyAdapterChapterDisplay(this, cursor, MainActivity.chapterDbHelper);
        recyclerView.setAdapter(myAdapterChapterDisplay);
    }
}
