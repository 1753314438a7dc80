/*
 * Binds chapter rows from a cursor to list items, each with a title, an image from assets and a
 * favorite toggle. The cursor is a static field, so the most recently built adapter sets it for
 * every instance, and rows are read by moving it to the bound position. Tapping an item increments
 * an "ads" count in shared preferences and opens DisplayChapterActivity with the chapter id. On
 * every third tap while Pandora.get() reports ads are on, a wait dialog shows for one second and
 * Ad.ShowInterstitial is called instead. Tapping the favorite area writes the toggle through
 * ChapterDbHelper and re-reads the cursor.
 */
package com.garrora.corona;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovio.Pandora;

import java.io.IOException;
import java.io.InputStream;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    SharedPreferences sharedPreferences;
    public static Cursor cursor;
    private ChapterDbHelper chapterDbHelper;
    /**
     * Created again for each new view holder, so clicks in any row use the most recent dialog.
     */
    private ProgressDialog mdialog;
    Drawable favoriteDrawable;
    Drawable notFavoriteDrawable;
    Drawable placeHolder;
    private Context context;

    public MyAdapter(Context context, Cursor cursor, ChapterDbHelper chapterDbHelper) {
        this.context = context;
        favoriteDrawable = context.getResources().getDrawable(R.drawable.favorite);
        notFavoriteDrawable = context.getResources().getDrawable(R.drawable.not_favorite);
        placeHolder = context.getResources().getDrawable(R.drawable.placeholder);
        this.chapterDbHelper = chapterDbHelper;
        MyAdapter.cursor = cursor;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        itemView = inflater.inflate(R.layout.chapter_item, parent, false);
        //  To show the loading window before activating showInterstitial
        mdialog = new ProgressDialog(context);
        // Assigned here rather than in the constructor, so it is set only once a view holder has
        // been created.
        sharedPreferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE);
        mdialog.setMessage(context.getString(R.string.wait));
        mdialog.setCancelable(false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.bind(context, position);
    }

    @Override
    public int getItemCount() {
        // Counts the static cursor, which is the one given to the latest adapter built, not
        // necessarily this one's.
        return cursor.getCount();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        int chapterId;
        String title;
        String image;
        String text;
        int favorite;

        RelativeLayout relativeLayout;
        LinearLayout linearLayout;
        ImageView imageViewChapter;
        ImageView imageViewFavorite;
        TextView textViewChapterTitle;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            linearLayout = itemView.findViewById(R.id.linearLayoutImageFavorite);
            imageViewChapter = itemView.findViewById(R.id.imageViewChapter);
            imageViewFavorite = itemView.findViewById(R.id.imageViewFavorite);
            textViewChapterTitle = itemView.findViewById(R.id.textViewChapterTitle);
            view = itemView.findViewById(R.id.view);
        }

        public void bind(final Context context, final int position) {
            getChapterFromDatabase(position);
            textViewChapterTitle.setText(title);

            Drawable drawable = null;
            InputStream inputStream;
            try {
                // The image column names a file under images/ in assets. If it cannot be opened or
                // decoded, drawable stays null and the placeholder is shown.
                inputStream = context.getAssets().open("images/" + image);
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (drawable != null) {
                imageViewChapter.setImageDrawable(drawable);
            } else {
                imageViewChapter.setImageDrawable(placeHolder);
            }
            if (favorite == 0) {
                imageViewFavorite.setImageDrawable(notFavoriteDrawable);
            } else {
                imageViewFavorite.setImageDrawable(favoriteDrawable);
            }


            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is incremented before the check, so counts 3, 6, 9 and so on take
                    // the ad path. For example, the third tap stores 3, and 3 % 3 == 0.
                    sharedPreferences.edit().putInt("ads", sharedPreferences.getInt("ads", 0) + 1).apply();

                    if (Pandora.get().get_Splash_Code() > 0 || Pandora.get().showExchangeAds()) {
                        if (sharedPreferences.getInt("ads", 0) % 3 == 0) {
                            mdialog.setMessage(context.getString(R.string.wait));
                            mdialog.show();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mdialog.dismiss();
                                    // Checked again after the delay, because these values are read
                                    // fresh from Pandora.get() and may have changed.
                                    if (Pandora.get().get_Splash_Code() > 0 || Pandora.get().showExchangeAds())
                                        Ad.ShowInterstitial(context);
                                }
                            }, 1000);

                        } else {
                            Intent intent = new Intent(context, DisplayChapterActivity.class);
                            intent.putExtra("chapterId", chapterId);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, DisplayChapterActivity.class);
                        intent.putExtra("chapterId", chapterId);
                        context.startActivity(intent);
                    }

                }
            });

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the icon before the database write. The list's own rows are then
                    // re-read and bound again.
                    if (favorite == 0) {
                        imageViewFavorite.setImageDrawable(favoriteDrawable);
                        chapterDbHelper.updateFavorite(chapterId, 1);
                    } else {
                        imageViewFavorite.setImageDrawable(notFavoriteDrawable);
                        chapterDbHelper.updateFavorite(chapterId, 0);
                    }
                    // Re-runs the same query so rows show the new favorite value; in the favorites
                    // view, a chapter that was just unmarked then drops out of the list.
                    cursor.requery();
                    notifyDataSetChanged();
                }
            });
        }

        private void getChapterFromDatabase(int position) {
            // Reads columns by index (0 id, 1 title, 2 image file name, 3 text, 4 favorite), so
            // the SELECT * queries depend on chapter_table having its columns in that order.
            cursor.moveToPosition(position);
            chapterId = cursor.getInt(0);
            title = cursor.getString(1);
            image = cursor.getString(2);
            text = cursor.getString(3);
            favorite = cursor.getInt(4);
        }
    }
}
