/*
 * Shows the chapter rows of a database cursor as list items, each with a title, a text, an image
 * loaded from the app's assets and a favorite toggle. The adapter keeps one cursor and also
 * publishes it to MyAdapter.cursor, so both adapters read the same result set. Each view holder
 * copies its row into its own fields before filling the views. Tapping the favorite area writes
 * the new flag through ChapterDbHelper, re-runs the select query and re-reads the row, which
 * replaces the shared cursor for every adapter.
 */
package com.garrora.corona;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MyAdapterChapterDisplay extends RecyclerView.Adapter<MyAdapterChapterDisplay.MyViewHolder> {

    private Context context;
    private ChapterDbHelper chapterDbHelper;
    Drawable placeHolder;
    Drawable favoriteDrawable;
    Drawable notFavoriteDrawable;
    /**
     * Current result set, replaced after every favorite toggle; getItemCount reads its row count.
     */
    Cursor cursor;


    public MyAdapterChapterDisplay(Context context, Cursor cursor, ChapterDbHelper chapterDbHelper) {
        this.context = context;
        this.chapterDbHelper = chapterDbHelper;
        favoriteDrawable = context.getResources().getDrawable(R.drawable.favorite);
        notFavoriteDrawable = context.getResources().getDrawable(R.drawable.not_favorite);
        placeHolder = context.getResources().getDrawable(R.drawable.placeholder);
        this.cursor = cursor;
        // Publishing the same cursor lets MyAdapter see the rows this adapter shows.
        MyAdapter.cursor = cursor;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.display_chapter_item, parent, false);
        return new MyAdapterChapterDisplay.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdapterChapterDisplay.MyViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();

    }

    class MyViewHolder extends RecyclerView.ViewHolder  {

        TextView textViewTitle, textViewText;
        ImageView imageView, imageViewFavorite;
        LinearLayout linearLayout;
        View view;

        String title, image, text;
        int chapterId, favorite;


        public MyViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            linearLayout = itemView.findViewById(R.id.linearLayoutImageFavorite);
            imageViewFavorite = itemView.findViewById(R.id.imageViewFavorite);
            textViewText = itemView.findViewById(R.id.textViewText);
            imageView = itemView.findViewById(R.id.imageView);
            view = itemView.findViewById(R.id.viewDelimiter);

        }

        /**
         * The row is copied into the holder's fields first, because the click listener below reads
         * favorite and chapterId from those fields, not from the views.
         */
        public void bind(final int position) {

            getChapterFromDatabase(position);

            textViewTitle.setText(title);
            textViewText.setText(text);
            Drawable drawable = null;

            try {
                // A null image column yields the name "images/null"; a missing asset throws
                // IOException, which leaves drawable null so the placeholder is shown.
                InputStream inputStream = context.getAssets().open("images/" + image);
                // createFromStream returns null when the stream cannot be decoded, which also
                // falls through to the placeholder.
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageDrawable(placeHolder); // Default image if there is no image file
            }

            // Only 0 means not a favorite; any other stored value shows the favorite icon.
            if (favorite == 0) {
                imageViewFavorite.setImageDrawable(notFavoriteDrawable);
            } else {
                imageViewFavorite.setImageDrawable(favoriteDrawable);
            }

            // The listener captures position, so a later click toggles whatever row is at that
            // position in the newest cursor.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (favorite == 0) {
                        imageViewFavorite.setImageDrawable(favoriteDrawable);
                        chapterDbHelper.updateFavorite(chapterId, 1);
                    } else {
                        imageViewFavorite.setImageDrawable(notFavoriteDrawable);
                        chapterDbHelper.updateFavorite(chapterId, 0);
                    }


                    //Update the change in the database to other adapters

                    cursor = chapterDbHelper.executeSearch(ChapterDbHelper.QUERY_SELECT_DATABASE);
                    // The re-queried cursor replaces the shared one in both adapters, so their
                    // later binds see the stored flag.
                    MyAdapter.cursor = cursor;
                    // Re-reading the row refreshes favorite; without it a second tap would write
                    // the same value again instead of flipping it back.
                    getChapterFromDatabase(position);
                }
            });
        }

        /**
         * Relies on the column order of the select query: 0 id, 1 title, 2 image file name, 3
         * text, 4 favorite flag.
         */
        private void getChapterFromDatabase(int position) {
            cursor.moveToPosition(position);
            chapterId = cursor.getInt(0);
            title = cursor.getString(1);
            image = cursor.getString(2);
            text = cursor.getString(3);
            favorite = cursor.getInt(4);
        }
    }

}
