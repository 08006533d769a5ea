package cz.galrirex.inewshd;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.gridlayout.widget.GridLayout;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import java.util.ArrayList;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {
    public static boolean PHONE_LAYOUT;
    public static MainActivity instance;
    public static IBuildInfo buildInfo;
    public static DataSource dataSource;
    public static boolean editionEditMode = false;
    static Thread thCorrection = null;
    public PDFManager pdfManager;
    public String ipaper4SelectedEdition;
    private int columnsForSubEditions;// 1 in portrait, 2 in landscape

    private void createIPaperEditionsPage(PDFTitle.PublicationDate date) {
        // Without a config there is nothing to build, so the page is left unchanged.
        if (dataSource.getConfig() == null) {
            return;
        }

        // The two includes are swapped so that only the ipaper4 view is visible before it is
        // filled.
        findViewById(R.id.ipaper3inc).setVisibility(View.GONE);
        findViewById(R.id.ipaper4inc).setVisibility(View.VISIBLE);
        createIPaperDatePage(date);
    }

    private void createIPaperDatePage2(PDFTitle.PublicationDate date, int fromType) {
        LogUtils.i("::createIPaperDatePage2 - start");
        AppConfig conf = getAppConf();

        // Create array with edition to display
        ArrayList<PDFTitle.PublicationDate.PDFEdition> longlist = new ArrayList<PDFTitle.PublicationDate.PDFEdition>();
        if(date.editions != null)   longlist.addAll(date.editions);

        if (!buildInfo.isFreeEdition(date) && (longlist.size() < conf.editions.size() - buildInfo.getInt("6"))) {
            // Only config editions at indices from the current list size up to the reduced config
            // count are checked. Each is added only if it is downloaded for this date and its id
            // is not already present.
            for (int j = longlist.size(); j < conf.editions.size() - buildInfo.getInt("6"); j++) {
                PDFTitle.PublicationDate.PDFEdition edition = isEditionDownloaded(date, conf.editions.get(j).name);

                if (edition != null) {
                    boolean found = false;
                    for (int i = 0; i < longlist.size(); i++) {
                        if (longlist.get(i).id.equals(edition.id)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        longlist.add(edition);
                    }
                }
            }
        }
        ArrayList<Object> selected = new ArrayList<>();/*Edition, AppConfig.Edition*/
        PDFTitle.PublicationDate selectedParentEditon = date;
        LogUtils.i("::createIPaperDatePage2 - found "+ date.getOwner().publDates.size()+" pubdates");
        for (PDFTitle.PublicationDate pd : date.getOwner().publDates) {
            if(pd.date.after(date.date)){
                LogUtils.i("::createIPaperDatePage2 - found "+ pd.date+" is after main date");
                continue;
            }

            for (PDFTitle.PublicationDate.PDFEdition edition : pd.editions) {
                // Only the first edition with the selected name is taken from each date. Dates
                // later than the given one were skipped above.
                if(edition.name.equals(ipaper4SelectedEdition))
                {
                    LogUtils.i("::createIPaperDatePage2 - add edition "+ pd.date+"::"+edition.name+" to list");
                    selected.add(edition);
                    selectedParentEditon = pd;
                    break; // only one matching edition per date
                }
            }
            // The limit is checked only after a date has been scanned, so at least one date is
            // always examined. selectedParentEditon ends as the oldest date that contributed an
            // issue.
            if(selected.size()>=conf.epaperListedPublications){
                break;// for pd loop
            }
        }

        // add older downloaded issues of the selected edition
        for (PDFTitle.PublicationDate.PDFEdition de : dataSource.getDownloadedPDFEditions(-1))
            if (de.name.equals(ipaper4SelectedEdition) && selectedParentEditon.date.after(de.getOwner().date))
                selected.add(de);
        GridLayout older = null;
        // The grid lives in the left pane on phones and in the right pane otherwise.
        if (PHONE_LAYOUT) {
            View left = findViewById(R.id.left);
            older = (GridLayout) left.findViewById(R.id.ipaper4_older);
        } else {
            View right = findViewById(R.id.right);
            older = (GridLayout) right.findViewById(R.id.ipaper4_older);
        }
        older.removeAllViews();


        if (getAppConf().separatorEditions.show) {
             View editionSeparator = findViewById(R.id.separator_editions);
            editionSeparator.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)editionSeparator.getLayoutParams();
            // The thickness from the config becomes the separator's width in pixels.
            layoutParams.width = getAppConf().separatorEditions.thickness;
            editionSeparator.setLayoutParams(layoutParams);
            // The config colour uses a "0x" prefix, which Color.parseColor does not accept, so it
            // is rewritten to "#". An unparsable value makes parseColor throw
            // IllegalArgumentException.
            editionSeparator.setBackgroundColor(Color.parseColor(getAppConf().separatorEditions.color.replace("0x", "#")));
        }

        // display editions
        columnsForSubEditions = 1;
        if (isLandscape()) {
            columnsForSubEditions = 2;
        }
        // Two columns are used only in landscape, for fromType <= 0, and when ads are off in the
        // config or the user turned them off ("showAds" defaults to true). Any other case gets one
        // column per row.
        if (isLandscape()
                && fromType <= 0
                && ( !conf.epaperAdvActive || !getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true))
        ) {
            // The row count comes from longlist. For example, 5 editions give 5/2+1 = 3 rows, and
            // 4 editions also give 3 rows, one of them spare.
            older.setRowCount(longlist.size() / 2 + 1);
            older.setColumnCount(2);
        } else {
            older.setRowCount(longlist.size());
            older.setColumnCount(1);
        }

        LayoutInflater inflater = this.getLayoutInflater();
        // Returning false leaves long presses unconsumed.
        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        // In edit mode a tap does not open the edition. It leaves edit mode, refreshes the options
        // menu, and rebuilds the page for the tapped edition's date.
        View.OnClickListener tapOutListener = e -> {
            PDFTitle.PublicationDate.PDFEdition tapped = (PDFTitle.PublicationDate.PDFEdition) e.getTag();
            if (editionEditMode) {
                editionEditMode = false;
                invalidateOptionsMenu();
                createIPaperDatePage(tapped.getOwner());
            }else{
                editionActivity(tapped.getOwner());
            }
        };

        boolean preSkip = !PHONE_LAYOUT;
        View.OnClickListener deleteListener  = (View view) -> {

            Object obj = view.getTag();
            // The close mark's tag is its preview layout. The layout's tag is either one edition
            // or a list of bookmark articles whose owners are deleted together.
            if (obj instanceof ConstraintLayout) {
                ConstraintLayout layout = (ConstraintLayout) obj;
                Object tag = layout.getTag();
                ArrayList<PDFTitle.PublicationDate.PDFEdition> taglist = new ArrayList<PDFTitle.PublicationDate.PDFEdition>();
                if (tag instanceof PDFTitle.PublicationDate.PDFEdition) {
                    PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) tag;
                    taglist.add(edition);
                } else {
                    ArrayList<BookmarkArticle> ba1 = (ArrayList<BookmarkArticle>) tag;
                    for (BookmarkArticle ba : ba1) {
                        taglist.add((PDFTitle.PublicationDate.PDFEdition) ba.getOwner());
                    }
                }
                // delete
                pdfManager.deleteEditions(taglist);
                //graphics
                pdfManager.updateEditionUIState_forDatessPage((View) obj, getDownloadingEditionOrSelf((PDFTitle.PublicationDate.PDFEdition) tag));
                // When edit mode is turned off in the config, the close mark is hidden after
                // deleting, since the mark there only marks downloaded editions.
                if (!getAppConf().epaperShowEditMode) {
                    ImageView closeMark = layout.findViewById(R.id.close_mark);
                    closeMark.setVisibility(View.GONE);
                }
            }
        };

        TextView lastPageHead = null;
        LogUtils.i("::createIPaperDatePage2 - start add editions to grid layout ");
        synchronized (longlist) {
            int cnt = 0;
            for (Object obj : selected) {
                // On non-phone layouts the first selected issue is never drawn in this grid. The
                // skip happens before cnt++, so pairing starts with the next issue.
                if (preSkip) {
                    preSkip = false;
                    continue;
                }
                cnt++;
                TextView tvEditionHead=null;
                if (obj instanceof PDFTitle.PublicationDate.PDFEdition) {
                    final PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) obj;
                    LogUtils.i("::createIPaperDatePage2 - add edition "+edition.name);

                    ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.issue_preview, older, false);
                    layout.setTag(edition);

                    Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage(edition, 2, true);

                    ImageView imageView = layout.findViewById(R.id.image);
                    imageView.setOnClickListener(tapOutListener);
                    imageView.setOnLongClickListener(listener);
                    imageView.setTag(edition);

                    ImageView close_mark = layout.findViewById(R.id.close_mark);
                    close_mark.setOnClickListener(deleteListener);
                    close_mark.setTag(layout);

                    // The close mark shows for a downloaded edition when the config turns off edit
                    // mode. In edit mode it also shows while the edition is still downloading.
                    if ((!getAppConf().epaperShowEditMode && pdfManager.isEditionDownloaded(edition)) || (editionEditMode && (isEditionDownloading(edition.id) || pdfManager.isEditionDownloaded(edition)))) {
                        close_mark.setVisibility(View.VISIBLE);
                    } else {
                        close_mark.setVisibility(View.GONE);
                    }

                    if (editionEditMode) {
                        layout.findViewById(R.id.read_mark).setVisibility(View.GONE);    // hide readmark
                    }

                    ConstraintSet imgeS = new ConstraintSet();
                    imgeS.clone(layout);
                    // The height is set to wrap content before the view is added. The width is
                    // fixed later, once the grid has a measured size.
                    imgeS.constrainHeight(imageView.getId(), ConstraintSet.WRAP_CONTENT);
                    imgeS.applyTo(layout);
                    older.addView(layout);
                    {
                        GridLayout root = older;
                        // size the preview to one grid column once the grid is laid out
                        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // The preview is sized to one grid column. For example, a 1000 px
                                // grid with 2 columns and 16 px padding on each side gives a 500
                                // px cell and a 468 px image. The listener removes itself, so this
                                // runs only once.
                                layout.setMaxWidth(root.getWidth() / root.getColumnCount());
                                ConstraintSet imgeS = new ConstraintSet();
                                imgeS.clone(layout);
                                imgeS.constrainWidth(imageView.getId(), root.getWidth() / root.getColumnCount() - layout.getPaddingLeft() - layout.getPaddingRight());
                                imgeS.setHorizontalWeight(imageView.getId(), 0.5f);
                                imgeS.applyTo(layout);
                                // Without removing the listener, applyTo would trigger another
                                // layout change and the resize would run again.
                                layout.removeOnLayoutChangeListener(this);
                            }
                        });
                    }

                    // A cached title page is used first. Otherwise a placeholder is shown while
                    // the medium preview loads from the base URL. With neither, the image keeps
                    // its layout default.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else if (edition.hasPreview()) {
                        imageView.setImageResource(R.drawable.dummypage);
                        ImageLoadingTask task = new ImageLoadingTask(imageView, false, 6);
                        task.ipaperImage=true;
                        task.ipaperImageCutHalf=true;
                        task.ipaperSize=2;
                        task.ipaperEdition=edition;
                        task.executeNowOrLater(dataSource.getBaseURL() + edition.getPreviewMedium());
                    }

                    PDFTitle.PublicationDate.PDFEdition tag = (getDownloadingEditionOrSelf((PDFTitle.PublicationDate.PDFEdition) (obj)));
                    pdfManager.updateEditionUIState_forDatessPage(layout, tag);
                    tvEditionHead = layout.findViewById(R.id.tvEditionHeadline);
                }else {// AppConfig.Edition
                    AppConfig.Edition edition = (AppConfig.Edition) obj;
                    //create view
                    View oldPageA = inflater.inflate(R.layout.ipaper_item, older, false);
                    older.addView(oldPageA);
                    //set image
                    ImageView oldimageView = oldPageA.findViewById(R.id.image);
                    oldimageView.setImageResource(R.drawable.dummypage);
                    View tv = findViewById(R.id.tvEditionDate);
                    if(tv instanceof TextView)  ((TextView) tv).setText(edition.fullname);
                    else if(tv instanceof EllipsizingTextView)  ((EllipsizingTextView) tv).setText(edition.fullname);
                    //hide readmark
                    View audio_mark = oldPageA.findViewById(R.id.read_mark);
                    audio_mark.setVisibility(View.INVISIBLE);

                    tvEditionHead= (TextView) tv;
                }

                // In a two-column grid, cnt is even for the second cell of a row. That cell's
                // headline is tagged with the headline of the cell to its left, which links the
                // pair.
                if (cnt % 2 == 0 && older.getColumnCount() == 2) {
                    tvEditionHead.setTag(lastPageHead);
                }
                lastPageHead = tvEditionHead;
            }
        }
    }

    private void createIPaperEditionsPage2(PDFTitle.PublicationDate date, int fromType) {

        ArrayList<PDFTitle.PublicationDate.PDFEdition> longlist = new ArrayList<PDFTitle.PublicationDate.PDFEdition>();
        if(date.editions != null)   longlist.addAll(date.editions);

        // reorder selected edition on top
        for(PDFTitle.PublicationDate.PDFEdition e: longlist){
            if(e.name.equals(ipaper4SelectedEdition)){
                // Removing from the list inside the for-each is only allowed because of the break
                // right after it. Iterating on after the remove would throw
                // ConcurrentModificationException.
                longlist.remove(e);
                longlist.add(0, e);
                break;
            }
        }

        if(!buildInfo.isFreeEdition(date)) {
            AppConfig conf = getAppConf();
            if (longlist.size() < conf.editions.size() - buildInfo.getInt("6")) {
                for (int j = longlist.size(); j < conf.editions.size() - buildInfo.getInt("6"); j++) {
                    PDFTitle.PublicationDate.PDFEdition edition = isEditionDownloaded(date, conf.editions.get(j).name);

                    if (edition != null) {
                        boolean found = false;
                        for (int i = 0; i < longlist.size(); i++) {
                            if (longlist.get(i).id.equals(edition.id)) {
                                found = true;
                            }
                        }
                        if(!found) longlist.add(edition);
                    }
                }
            }
        }

        GridLayout older = null;
        if (PHONE_LAYOUT) {
            View left = findViewById(R.id.left);
            older = (GridLayout) left.findViewById(R.id.ipaper4_older);
        } else {
            View right = findViewById(R.id.right);
            older = (GridLayout) right.findViewById(R.id.ipaper4_older);
        }
        older.removeAllViews();

        columnsForSubEditions = 1;
        if (isLandscape()) {
            columnsForSubEditions = 2;
        }
        if (isLandscape()
                && fromType <= 0
                && ( !getAppConf().epaperAdvActive || !getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true))
        ) {
            older.setRowCount(longlist.size() / 2 + 1);
            older.setColumnCount(2);
        } else {
            older.setRowCount(longlist.size());
            older.setColumnCount(1);
        }
        LayoutInflater inflater = this.getLayoutInflater();

        View.OnLongClickListener listener = (View v) -> {
            return false;
        };

        View.OnClickListener recycle = (View view) -> {
            Object obj = view.getTag();
            if (obj instanceof ConstraintLayout) {
                ConstraintLayout layout = (ConstraintLayout) obj;
                Object tag = layout.getTag();
                ArrayList<PDFTitle.PublicationDate.PDFEdition> taglist = new ArrayList<PDFTitle.PublicationDate.PDFEdition>();
                if (tag instanceof PDFTitle.PublicationDate.PDFEdition) {
                    PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) tag;
                    taglist.add(edition);

                } else {
                    ArrayList<BookmarkArticle> ba1 = (ArrayList<BookmarkArticle>)tag;
                    for (BookmarkArticle ba : ba1) {
                        taglist.add((PDFTitle.PublicationDate.PDFEdition)ba.getOwner());
                    }
                }
                // delete
                pdfManager.deleteEditions(taglist);
                // graphics
                pdfManager.updateEditionUIState_forEditionsPage((View) obj, getDownloadingEditionOrSelf((PDFTitle.PublicationDate.PDFEdition) tag));

                if (!getAppConf().epaperShowEditMode) {
                    ImageView closeMark = layout.findViewById(R.id.close_mark);
                    closeMark.setVisibility(View.GONE);
                }
            }
        };

        View.OnClickListener tapOutListener = v -> {
            PDFTitle.PublicationDate.PDFEdition tapped = (PDFTitle.PublicationDate.PDFEdition) v.getTag();
            if (editionEditMode) {
                editionEditMode = false;
                invalidateOptionsMenu();
                createIPaperEditionsPage(tapped.getOwner());
            } else {
                editionActivity(tapped.getOwner());
            }
        };

        boolean preSkip = !PHONE_LAYOUT;
        TextView lastPageHead = null;
        synchronized (longlist) {
            int cnt = 0;
            for (Object obj : longlist) {
                // On tablets the first entry is skipped only when no edition is selected. When one
                // is selected, the name checks below skip it instead, and any other first entry is
                // drawn.
                if (preSkip && CommonUtils.isEmpty(ipaper4SelectedEdition)) {
                    preSkip = false;
                    continue;
                }
                cnt++;
                TextView tvEditionHead=null;
                if (obj instanceof PDFTitle.PublicationDate.PDFEdition) {
                    final PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) obj;
                    // This continue comes after cnt++, so the skipped edition still counts toward
                    // the pairing parity below.
                    if(edition.name.equals(ipaper4SelectedEdition) && !PHONE_LAYOUT) continue;
                    ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.issue_preview, older, false);
                    layout.setTag(edition);

                    Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage(edition, 2, true);

                    ImageView imageView = layout.findViewById(R.id.image);

                    imageView.setOnClickListener(tapOutListener);
                    imageView.setOnLongClickListener(listener);
                    imageView.setTag(edition);

                    ImageView close_mark = layout.findViewById(R.id.close_mark);
                    close_mark.setOnClickListener(recycle);
                    close_mark.setTag(layout);

                    if (isEditionDownloading(edition.id) || pdfManager.isEditionDownloaded(edition)) {
                        close_mark.setVisibility(View.VISIBLE);
                    }
                    ConstraintSet imgeS = new ConstraintSet();
                    imgeS.clone(layout);
                    imgeS.constrainHeight(imageView.getId(), ConstraintSet.WRAP_CONTENT);
                    imgeS.applyTo(layout);

                    older.addView(layout);

                    {

                        GridLayout root = older;
                        // size the preview to one grid column once the grid is laid out
                        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                layout.setMaxWidth(root.getWidth() / root.getColumnCount());
                                ConstraintSet imgeS = new ConstraintSet();
                                imgeS.clone(layout);
                                imgeS.constrainWidth(imageView.getId(), root.getWidth() / root.getColumnCount() - layout.getPaddingLeft() - layout.getPaddingRight());
                                imgeS.setHorizontalWeight(imageView.getId(), 0.5f);
                                imgeS.applyTo(layout);
                                layout.removeOnLayoutChangeListener(this);
                            }
                        });
                    }

                    // When offline, only a cached page is shown. When online, the preview is
                    // always fetched again if one exists, even when a cached bitmap is present.
                    if (!AndroidUtils.isNetworkConnected(instance)) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    } else if (edition.hasPreview()) {
                            imageView.setImageResource(R.drawable.dummypage);
                            ImageLoadingTask task = new ImageLoadingTask(imageView, false, 6);
                            task.ipaperImage=true;
                            task.ipaperImageCutHalf=true;
                            task.ipaperSize=2;
                            task.ipaperEdition=edition;
                            task.executeNowOrLater(dataSource.getBaseURL() + edition.getPreviewMedium());
                    }

                    PDFTitle.PublicationDate.PDFEdition tag = (getDownloadingEditionOrSelf((PDFTitle.PublicationDate.PDFEdition) (obj)));
                    pdfManager.updateEditionUIState_forEditionsPage(layout, tag);
                    tvEditionHead = layout.findViewById(R.id.date);
                }else{// AppConfig.Edition
                    AppConfig.Edition edition = (AppConfig.Edition) obj;
                    if(edition.name.equals(ipaper4SelectedEdition) && !PHONE_LAYOUT) continue;
                    //create view
                    View oldPageA = inflater.inflate(R.layout.ipaper_item, older, false);
                    older.addView(oldPageA);
                    //set image
                    ImageView oldimageView = oldPageA.findViewById(R.id.image);
                    oldimageView.setImageResource(R.drawable.dummypage);
                    View tv = oldPageA.findViewById(R.id.date);
                    if(tv instanceof TextView)  ((TextView)tv).setText(edition.fullname);
                    else if(tv instanceof EllipsizingTextView)  ((EllipsizingTextView)tv).setText(edition.fullname);
                    //hide readmark
                    View audio_mark = oldPageA.findViewById(R.id.read_mark);
                    audio_mark.setVisibility(View.INVISIBLE);
                    tvEditionHead= (TextView) tv;
                }
                // The null check guards against an item whose headline view was not found.
                if (tvEditionHead!=null && cnt % 2 == 0 && older.getColumnCount() == 2) {
                    tvEditionHead.setTag(lastPageHead);
                }
                Tools.fixHeightSize(tvEditionHead);
                lastPageHead = tvEditionHead;
            }
        }
        // thCorrection is still set while the delayed rebuild runs, because it is cleared only
        // after createIPaperEditionsPage2 returns. The rebuild therefore schedules no further
        // thread and the correction happens once. The rebuild passes fromType 1, which always
        // gives the single-column branch.
        if(thCorrection ==null){
            // rebuild the page once more shortly after the first layout
            Thread th = new Thread(() -> {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {}
                runOnUiThread(()->{
                    createIPaperEditionsPage2(date, 1);
                    thCorrection=null;
                });
            });
            // As a daemon, the thread does not keep the process alive. An interrupt only shortens
            // the wait, and the rebuild still runs.
            th.setDaemon(true);
            thCorrection =th;
            th.start();
        }
    }
}
