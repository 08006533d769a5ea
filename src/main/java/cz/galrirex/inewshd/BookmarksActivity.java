/*
 * Lists the saved articles and lets the user open or remove them. onCreate needs
 * MainActivity.instance and its data source and finishes at once without them. Otherwise it keeps
 * both, loads the saved list in fillFavoriteArticlesList and hands the adapter to MainActivity's
 * favoritesAdapter field, which an empty list and onDestroy set back to null.
 * FavoriteArticlesAdapter fills each row from a SavedArticleInfo, taking the image from
 * MainActivity's image cache or loading it with ImageLoadingTask. pressed_favoriteArticleRow opens
 * ArticleViewActivity with the chosen article and the IDs of all listed bookmarks, and a long
 * press asks before removing a bookmark from the data source and the list.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.model.QueryData;
import inews.model.SavedArticleInfo;

import java.util.List;

import org.json.JSONArray;

public class BookmarksActivity extends Activity {
    /**
     * Static, so it is decoded once by the first instance and reused by later ones for rows whose
     * article has no image URL.
     */
    private static Bitmap bmNoArticleImage = null;
    private DataSource dataSource;
    private FavoriteArticlesAdapter favoritesAdapter;
    private MainActivity mainact;
    /**
     * Read from resources in onCreate and passed unchanged to the SavedArticleInfo title and
     * summary lookups.
     */
    private int replace_bookmark_title = 0;

    /**
     * objs is the list given to the ArrayAdapter constructor, so removing from it on a long press
     * changes what the ListView shows once notifyDataSetChanged runs.
     */
    class FavoriteArticlesAdapter extends ArrayAdapter<SavedArticleInfo> {
        public List<SavedArticleInfo> objs;

        public FavoriteArticlesAdapter(Context c, List<SavedArticleInfo> values) {
            super(c, R.layout.row_fav_article, 0, values);
            this.objs = values;
        }

        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // The perex is hidden only when a row is inflated, because a recycled row already
            // carries the visibility it was given then.
            if (convertView == null) {
                convertView = BookmarksActivity.this.getLayoutInflater().inflate(R.layout.row_fav_article, parent, false);
                if (BookmarksActivity.this.getResources().getInteger(R.integer.show_bookmark_body) == 0) {
                    convertView.findViewById(R.id.row_perex).setVisibility(View.GONE);
                }
            }
            final SavedArticleInfo thisArticle = this.objs.get(position);
            TextView tv_pubdate = (TextView) convertView.findViewById(R.id.row_pubdate);
            // The date is hidden when no publication date format is configured or articleDate is 0
            // or negative.
            if (BookmarksActivity.this.mainact.getAppConf().sdf_publication_date == null || thisArticle.articleDate <= 0) {
                tv_pubdate.setVisibility(View.GONE);
            } else {
                // recycled rows may have hidden the date before
                tv_pubdate.setVisibility(View.VISIBLE);
                tv_pubdate.setText(BookmarksActivity.this.mainact.getAppConf().sdf_publication_date.format(Long.valueOf(thisArticle.articleDate)));
            }
            // Both results are trimmed below, so these lookups must not return null.
            String articleTitle = SavedArticleInfo.getArticleTitle(thisArticle, BookmarksActivity.this.replace_bookmark_title);
            String articlePerex = SavedArticleInfo.getArticleSummary(thisArticle, BookmarksActivity.this.replace_bookmark_title);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(articleTitle.trim());
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override // android.view.View.OnLongClickListener
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookmarksActivity.this);
                    // On yes, the bookmark is removed from the data source first and then from the
                    // adapter's list, so the row disappears after notifyDataSetChanged; no only
                    // cancels the dialog.
                    builder.setMessage(R.string.bookmark_remove_q).setCancelable(true).setPositiveButton(BookmarksActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            BookmarksActivity.this.dataSource.removeFromSaved(thisArticle.articleID);
                            FavoriteArticlesAdapter.this.objs.remove(thisArticle);
                            FavoriteArticlesAdapter.this.notifyDataSetChanged();
                            BookmarksActivity.this.findViewById(android.R.id.content).invalidate();
                        }
                    }).setNegativeButton(BookmarksActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                }
            });
            // The tag holds the article so pressed_favoriteArticleRow can read it back from the
            // clicked row.
            convertView.setTag(thisArticle);
            ((TextView) convertView.findViewById(R.id.row_perex)).setText(articlePerex.replaceAll("&amp;", "&").trim());
            ImageView ourImageView = (ImageView) convertView.findViewById(R.id.row_image);
            // A null or empty image URL shows the shared placeholder.
            if (thisArticle.imageurl == null || thisArticle.imageurl.length() <= 0) {
                ourImageView.setImageBitmap(BookmarksActivity.bmNoArticleImage);
            } else {
                // The key built with true is looked up in MainActivity's cache, and a hit is used
                // only if the bitmap reports a positive width and height.
                String imageID = Helper.getImageKey(thisArticle, true);
                Bitmap imageFromCache = MainActivity.imgCached(imageID) ? MainActivity.getCachedImage(imageID) : null;
                int imageHeight = 0;
                int imageWidth = 0;
                if (imageFromCache != null) {
                    // A NullPointerException here is printed and leaves both sizes at 0, which
                    // sends the row down the loading path below.
                    try {
                        imageHeight = imageFromCache.getHeight();
                        imageWidth = imageFromCache.getWidth();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
                // Without a usable cached bitmap, an ImageLoadingTask loads imageurl under imageID
                // into this view, with the bitmap cached under the key built with false passed in
                // as fakeLoadedBM.
                if (imageHeight <= 0 || imageWidth <= 0) {
                    Bitmap fakeart = MainActivity.getCachedImage(Helper.getImageKey(thisArticle, false));
                    ImageLoadingTask ilt = new ImageLoadingTask(ourImageView, 0);
                    ilt.isBookmarkView = true;
                    ilt.anim_2 = false;
                    ilt.fakeLoadedBM = fakeart;
                    ilt.executeNowOrLater(thisArticle.imageurl, imageID);
                } else {
                    BookmarksActivity.this.setImageBitmap(ourImageView, imageFromCache);
                }
            }
            convertView.setContentDescription("bookmarkItem");
            convertView.setTag(thisArticle);
            return convertView;
        }
    }

    public void pressed_btCross(View v) {
        finish();
    }

    public void pressed_favoriteArticleRow(View v) {
        // A QueryData tag only shows a notice and opens nothing.
        if (v.getTag() instanceof QueryData) {
            this.mainact.notifyUser("Not implemented yet");
            return;
        }
        SavedArticleInfo sai = (SavedArticleInfo) v.getTag();
        // With no tag on the clicked view, the parent's tag is tried; if that fails too, sai stays
        // null and nothing opens.
        if (sai == null) {
            try {
                sai = (SavedArticleInfo) ((View) v.getParent()).getTag();
            } catch (Exception e) {
            }
        }
        if (sai != null) {
            Intent intent = new Intent();
            // Extras are sai, the chosen article ID; na, a JSON array string of every listed
            // bookmark ID in list order; and pc, always true. With three bookmarks and the second
            // tapped, sai is that second ID and na holds all three. If building na throws, the
            // intent is sent without it.
            intent.putExtra("sai", sai.articleID);
            JSONArray a = new JSONArray();
            try {
                for (SavedArticleInfo s : this.favoritesAdapter.objs) {
                    a.put(s.articleID);
                }
                intent.putExtra("na", a.toString());
            } catch (Exception e2) {
            }
            intent.putExtra("pc", true);
            intent.setClass(this, ArticleViewActivity.class);
            startActivity(intent);
        }
    }

    public void setImageBitmap(ImageView ivmain, Bitmap bmSrc) {
        ImageUtils.fitImageBitmap(ivmain, bmSrc);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        try {
            // mainact is null when onCreate finished early, so this throws; the exception is
            // logged and destruction goes on.
            this.mainact.favoritesAdapter = null;
        } catch (Exception e) {
            LogUtils.e("Exception in BookmarksActivity::onDestroy", e);
        }
        super.onDestroy();
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // A RuntimeException from the settings lookup or the orientation request is printed and
        // leaves the orientation unchanged.
        try {
            // Phones stay portrait. Otherwise, with auto-rotate on, orientation is left free.
            // With auto-rotate off, it is locked to the current orientation, portrait or
            // landscape.
            if (MainActivity.PHONE_LAYOUT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the main activity or its data source there is nothing to list, so the activity
        // closes before any layout is set, leaving mainact and dataSource null.
        if (MainActivity.instance == null || MainActivity.instance.getDataSource() == null) {
            finish();
            return;
        }
        try {
            if (MainActivity.PHONE_LAYOUT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (bmNoArticleImage == null) {
            bmNoArticleImage = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_no_image_icon);
        }
        this.replace_bookmark_title = getResources().getInteger(R.integer.replace_bookmark_title);
        this.mainact = MainActivity.instance;
        this.dataSource = MainActivity.instance.getDataSource();
        setContentView(R.layout.activity_bookmarks);
        // -1 is MATCH_PARENT, so the window takes the full width and height.
        getWindow().setLayout(-1, -1);
        MainActivity.buildInfo.applyCorners(this.mainact, findViewById(R.id.imageView00));
        // Cleared before filling, so MainActivity holds an adapter again only if the list turns
        // out non-empty.
        this.mainact.favoritesAdapter = null;
        fillFavoriteArticlesList();
    }

    private void fillFavoriteArticlesList() {
        try {
            List<SavedArticleInfo> saiList = this.dataSource.getSavedArticleList();
            final ListView listView = (ListView) findViewById(R.id.favoritesListView);
            final View tvw = findViewById(R.id.favorites_empty_text);
            // With no bookmarks, both views are hidden, then after 350 ms the empty text appears
            // and fades in over 500 ms; favoritesAdapter stays null here and in MainActivity.
            if (saiList.size() == 0) {
                listView.setVisibility(View.GONE);
                tvw.setVisibility(View.GONE);
                tvw.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        tvw.setVisibility(View.VISIBLE);
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(500L);
                        tvw.startAnimation(anim);
                    }
                }, 350);
                this.mainact.favoritesAdapter = null;
                return;
            }
            // The adapter is kept here for pressed_favoriteArticleRow, which reads its objs, and
            // in MainActivity.
            listView.setVisibility(View.VISIBLE);
            tvw.setVisibility(View.GONE);
            FavoriteArticlesAdapter favAdapter = new FavoriteArticlesAdapter(this, saiList);
            listView.setAdapter(favAdapter);
            this.favoritesAdapter = favAdapter;
            this.mainact.favoritesAdapter = favAdapter;
        } catch (Exception x) {
            LogUtils.e(x);
        }
    }
}
