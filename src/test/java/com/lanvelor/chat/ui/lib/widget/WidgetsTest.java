/*
 * Tests the custom widgets PullLayout, LoadMoreListView, HorizontalListView, FNFlowLayout with
 * FNTagView, EditTextLengthFilter and TypefaceHolder. Each is laid out at an exact size in a
 * Robolectric activity by show, and driven with synthetic touch sequences from drag. Listeners
 * append to the shared events list, so a test checks the count and order of callbacks by comparing
 * its string form. PullLayout's scroll animation is advanced by settle, which calls computeScroll
 * by hand after each 16 ms of looper time.
 */
package com.lanvelor.chat.ui.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvelor.chat.ui.lib.R;
import com.lanvelor.chat.ui.lib.font.TypefaceHolder;
import com.lanvelor.chat.ui.lib.util.EditTextLengthFilter;
import com.lanvelor.chat.ui.lib.widget.common.flowlayout.FNFlowLayout;
import com.lanvelor.chat.ui.lib.widget.common.flowlayout.FNTagView;
import com.lanvelor.chat.ui.lib.widget.common.listview.HorizontalListView;
import com.lanvelor.chat.ui.lib.widget.common.listview.LoadMoreListView;
import com.lanvelor.chat.ui.lib.widget.common.pull.PullLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Activity activity;
	/**
	 * Created anew with each test instance, so it starts empty in every test.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private ArrayAdapter<String> rows(int count) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			items.add("" + i);
		}
		return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
	}

	private void show(View view, int width, int height) {
		// Exact layout params fix the view's size, which makes the pixel positions in the
		// assertions predictable. The idle runs the layout pass.
		activity.setContentView(view, new FrameLayout.LayoutParams(width, height));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag from (x0, y0) to (x1, y1) in steps, held, then lifted. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves, each a tenth of the way. From y=100 to y=300, for example, each step adds 20
		// px. Equal start and end points make a tap that does not move.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Runs the scroll animation frame by frame, then the refresh delay. */
	private static void settle(PullLayout pull) {
		// 40 frames × 16 ms give 640 ms for the scroll to finish. The final one-second idle lets
		// delayed refresh callbacks run.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pull.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pullLayoutRefreshesAtTopAndBottom() {
		PullLayout pull = new PullLayout(activity);
		LoadMoreListView list = new LoadMoreListView(activity);
		list.setAdapter(rows(30));
		pull.addView(list);
		// addView puts the list at index 1, between the two children that PullLayout holds itself.
		assertEquals(3, pull.getChildCount());
		assertSame(list, pull.getChildAt(1));
		pull.setOnRefreshAdapterDataListener(new PullLayout.OnRefreshDataListener() {
			public void refreshDataAtTop() {
				events.add("top");
			}

			public void refreshDataAtBottom() {
				events.add("bottom");
			}
		});
		show(pull, 300, 400);
		int rest = pull.getTopViewHeight();
		assertTrue(rest > 0);
		// At rest the layout is scrolled down by the top view's height, which keeps that view out
		// of sight.
		assertEquals(rest, pull.getScrollY());

		// A drag that goes nowhere must fire no refresh and leave the scroll unchanged.
		drag(pull, 150, 200, 150, 200);
		settle(pull);
		assertTrue(events.isEmpty());
		assertEquals(rest, pull.getScrollY());

		// A 200 px pull down at the top fires "top" and holds the scroll at 0 until finishRefresh
		// returns it to rest.
		drag(pull, 150, 100, 150, 300);
		settle(pull);
		assertEquals("[top]", events.toString());
		assertEquals(0, pull.getScrollY());
		pull.finishRefresh();
		settle(pull);
		assertEquals(rest, pull.getScrollY());

		// Jumping to the last row puts the list at its bottom, so an upward drag fires "bottom".
		// The layout returns to rest without finishRefresh.
		list.setSelection(29);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 150, 300, 150, 100);
		settle(pull);
		assertEquals("bottom", events.get(events.size() - 1));
		assertEquals(rest, pull.getScrollY());
	}

	@Test
	public void loadMoreShowsFooterAndAsksOnce() {
		LoadMoreListView list = new LoadMoreListView(activity);
		list.setAdapter(rows(30));
		list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadingMore() {
				events.add("more");
			}
		});
		show(list, 300, 200);
		// At the last row an idle scroll state is expected to add the load-more footer and ask for
		// more.
		list.setSelection(29);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, list.getFooterViewsCount());
		assertNotNull(list.findViewById(R.id.load_more_layout));
		// A second idle state a second later, before loadMoreComplete, must not ask again, so
		// events still holds one "more".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[more]", events.toString());
		// With load-more switched off, later idle states at the end show no footer and ask nothing
		// until it is switched back on.
		list.setIsNeedLoadMore(false);
		list.loadMoreComplete();
		assertEquals(0, list.getFooterViewsCount());

		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getFooterViewsCount());
		list.setIsNeedLoadMore(true);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[more, more]", events.toString());
		list.loadMoreComplete();
		assertEquals(0, list.getFooterViewsCount());
	}

	private static String firstText(ViewGroup group) {
		return ((TextView) group.getChildAt(0)).getText().toString();
	}

	@Test
	public void horizontalListScrollsRedrawsAndResets() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Every item is forced to 50×40, so the 200-wide list shows 4 children and child 1
				// starts at x=50.
				view.setLayoutParams(new ViewGroup.LayoutParams(50, 40));
				return view;
			}
		};
		adapter.addAll("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
		HorizontalListView list = new HorizontalListView(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> events.add("click " + position));
		show(list, 200, 40);
		assertEquals(4, list.getChildCount());
		assertEquals(50, list.getChildAt(1).getLeft());

		// A 120 px drag left is 2 × 50 + 20, so item "2" comes first, its left edge at -20.
		drag(list, 150, 20, 30, 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", firstText(list));
		assertEquals(-20, list.getChildAt(0).getLeft());

		// A tap at x=100 with the 120 px offset lands at content x=220, and 220 / 50 gives item 4.
		drag(list, 100, 20, 100, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[click 4]", events.toString());

		// Removing "2" keeps the scroll position, so "3" moves into the first slot. Invalidating
		// the data resets the list to item "0".
		adapter.remove("2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", firstText(list));
		adapter.notifyDataSetInvalidated();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", firstText(list));
	}

	@Test
	public void flowLayoutWrapsTagViews() {
		FNFlowLayout flow = new FNFlowLayout(activity);
		for (int i = 0; i < 5; i++) {
			FNTagView tag = new FNTagView(activity);
			tag.addView(new View(activity), new FrameLayout.LayoutParams(80, 30));
			flow.addView(tag);
		}
		// Five 80 px tags in 200 px fit two to a row, since a third would need 240 px. That makes
		// three rows of 30 px, 90 in all: child 2 wraps to x=0, y=30 and child 4 sits at y=60.
		show(flow, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		assertEquals(90, flow.getHeight());
		assertEquals(80, flow.getChildAt(1).getLeft());
		assertEquals(0, flow.getChildAt(2).getLeft());
		assertEquals(30, flow.getChildAt(2).getTop());
		assertEquals(60, flow.getChildAt(4).getTop());

		FNTagView tag = (FNTagView) flow.getChildAt(0);
		// toggle flips the checked state, and the drawable state must gain and lose state_checked
		// with it.
		tag.toggle();
		assertTrue(tag.isChecked());
		assertTrue(contains(tag.getDrawableState(), android.R.attr.state_checked));
		tag.toggle();
		assertFalse(contains(tag.getDrawableState(), android.R.attr.state_checked));
	}

	private static boolean contains(int[] states, int state) {
		for (int s : states) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void lengthFilterCountsChineseTwice() {
		EditText edit = new EditText(activity);
		// The limit is 6, with each Chinese character counting 2. So "ab" uses 2 and "中文" uses 4,
		// which reaches 6 exactly.
		edit.setFilters(new InputFilter[] {new EditTextLengthFilter(6)});
		edit.append("ab");
		edit.append("中文");
		assertEquals("ab中文", edit.getText().toString());
		// Adding "c" would make 7, so the append is rejected and the text does not change.
		edit.append("c");
		assertEquals("ab中文", edit.getText().toString());
	}

	@Test
	public void typefaceIsLoadedFromAssetsAndCached() {
		TypefaceHolder holder = TypefaceHolder.getInstance();
		// The font is read from assets by name. A missing asset and a null name both give null.
		holder.load(activity, "DejaVuSans.ttf");
		assertNotNull(holder.get(activity, "DejaVuSans.ttf"));
		// The same Typeface must come back for the activity and the application context, so the
		// cache does not depend on which context is passed.
		assertSame(holder.get(activity, "DejaVuSans.ttf"), holder.get(activity.getApplicationContext(), "DejaVuSans.ttf"));
		holder.load(activity, "missing.ttf");
		assertNull(holder.get(activity, "missing.ttf"));
		assertNull(holder.get(activity, null));
	}
}
