// Stand-in for the MuPDF reader's MuPDFActivity (com.artifex.mupdf), which can't be had here (a
// PDF renderer). It takes the intent MainActivity.displayPDFReaderForDir sends: a page file of the
// edition's folder as data (the last page's, e.g. ".../p_002.pdf") and the page count as extra
// "pgc". It opens the page files named like that one, with the page number in place of its three
// digits, and shows the current page plainly: its number and file name ("p_001.pdf" for the first
// page; "cannot open" after it when the file is missing or is no PDF) over one solid placeholder,
// with buttons to turn pages. As the app expects of its reader, it lays the media icons that
// MainActivity.getPDFMediaBoxesClient() gives over the page and hands a tap on the page, in the
// coordinates of the page view's parent, to MainActivity.processClickInPDF. Own code, written from
// the app's calls.
package com.artifex.mupdf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.galrirex.inewshd.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MuPDFActivity extends Activity {
	public static MuPDFActivity instance;

	private int pageCount;
	private int page;
	private TextView pageLabel;
	private MuPDFPageView pageView;
	private final ArrayList<View> overlays = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		pageCount = getIntent().getIntExtra("pgc", 0);

		pageLabel = new TextView(this);
		pageView = new MuPDFPageView(this);
		View placeholder = new View(this);
		placeholder.setBackgroundColor(Color.LTGRAY);
		pageView.addView(placeholder);
		pageView.setOnTouchListener(this::onPageTouch);
		pageView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
			if (r - l != oldR - oldL || b - t != oldB - oldT) {
				showOverlays();
			}
		});

		Button previous = new Button(this);
		previous.setText("<");
		previous.setOnClickListener(v -> showPage(page - 1));
		Button next = new Button(this);
		next.setText(">");
		next.setOnClickListener(v -> showPage(page + 1));
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(previous);
		buttons.addView(next);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(pageLabel);
		root.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(buttons);
		setContentView(root);

		showPage(0);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Shows the page with index newPage (0 is the first); an index outside the edition is ignored. */
	private void showPage(int newPage) {
		if (newPage < 0 || newPage >= pageCount) {
			return;
		}
		page = newPage;
		File file = pageFile(page);
		pageLabel.setText((page + 1) + " / " + pageCount + "   " + file.getName() + (isPdf(file) ? "" : "   cannot open"));
		if (pageView.getWidth() > 0) {
			showOverlays();
		}
	}

	/** The file of page index (0 is the first), named like the file the intent names. */
	private File pageFile(int index) {
		File named = new File(getIntent().getData().getPath());
		String name = named.getName().replaceFirst("[0-9]{3}", String.format(Locale.US, "%03d", index + 1));
		return new File(named.getParentFile(), name);
	}

	private static boolean isPdf(File file) {
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(file)) {
			return in.read(head) == 4 && Arrays.equals(head, "%PDF".getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			return false;
		}
	}

	private void showOverlays() {
		for (View overlay : overlays) {
			pageView.removeView(overlay);
		}
		overlays.clear();
		var client = MainActivity.getPDFMediaBoxesClient();
		if (client != null) {
			client.createAndAddEntirePageOverlays(page, this, pageView, overlays, new Point(pageView.getWidth(), pageView.getHeight()));
		}
	}

	private boolean onPageTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && MainActivity.instance != null) {
			MotionEvent tap = MotionEvent.obtain(event);
			tap.offsetLocation(v.getLeft(), v.getTop());
			MainActivity.instance.processClickInPDF(page, pageView, tap);
			tap.recycle();
		}
		return true;
	}
}
