/*
 * Shows one day's sleep: the score plus a time-sorted graph, or a "no sleep recorded" panel when
 * that day has no record. newInstance stores a day offset in the arguments, and onCreate reads it
 * back. onCreateView binds the views, draws once, then redraws on the main thread each time the
 * repository reports a session change. onDestroyView ends that subscription before unbinding, so a
 * late change cannot reach cleared views. Tapping the score opens a breakdown for the sleep id
 * computed by the latest redraw.
 */
package au.com.torrozo.sleepsense.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.BaseActivity;
import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.activities.SleepScoreBreakdownActivity;
import au.com.torrozo.sleepsense.foreground.AnalyticsTracker;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.model.sleep.GraphPoint;
import au.com.torrozo.sleepsense.model.graph.Sample;
import au.com.torrozo.sleepsense.model.sleep.SleepRecord;
import au.com.torrozo.sleepsense.widgets.DailyGraphView;
import au.com.torrozo.sleepsense.widgets.SleepScoreView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DailyGraphFragment extends Fragment {
	@BindView(R.id.graph_view)
	DailyGraphView mGraphView;

	@BindView(R.id.sleep_score_view)
	SleepScoreView mSleepScoreView;

	@BindView(R.id.daily_graph_text_view_sleep_score)
	TextView mSleepScoreTextView;

	@BindView(R.id.daily_graph_layout_sleep_recorded)
	View mSleepRecordedView;

	@BindView(R.id.daily_graph_layout_no_sleep_recorded)
	View mNoSleepRecordedView;

	/**
	 * Added to today's date as given, so 0 selects today and -1 selects yesterday.
	 */
	private int daysBeforeToday;
	private int sleepId;
	/**
	 * Null when the repository has no record for sleepId; the click handler relies on this.
	 */
	private SleepRecord sleepRecord;
	/**
	 * Reused across view recreations; onDestroyView calls clear rather than dispose, so later adds
	 * still subscribe.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	private Unbinder unbinder;

	@OnClick(R.id.sleep_score_view)
	void openSleepScoreBreakdown() {
		// Tracking runs before the null check, so taps are tracked even when no sleep is recorded.
		AnalyticsTracker.getInstance().trackSleepScoreClicked(sleepRecord);
		if (sleepRecord == null) {
			return;
		}
		Activity activity = getActivity();
		// A HomeActivity host launches the breakdown activity. Any other BaseActivity shows it
		// itself, and any other host ignores the tap.
		if (activity instanceof HomeActivity) {
			Intent intent = new Intent(getActivity(), SleepScoreBreakdownActivity.class);
			intent.putExtra("sleep_id", sleepId);
			getActivity().startActivity(intent);
		} else if (activity instanceof BaseActivity) {
			((BaseActivity)activity).showSleepScoreBreakdown(sleepId);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the offset stays 0, meaning today.
		if (args != null) {
			daysBeforeToday = args.getInt("days_before_today");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daily_graph, container, false);
		unbinder = ButterKnife.bind(this, view);

		// Draws immediately; the subscription below redraws on each emitted session id, whose
		// value is ignored.
		updateContent();
		disposables.add(
				SleepRepository.getInstance()
						.observeSessionChanges()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<Integer>() {
							@Override
							public void accept(Integer sessionId) {
								updateContent();
							}
						})
		);

		return view;
	}

	private void updateContent() {
		Calendar date = Calendar.getInstance();
		// Uses the current time on every call, so a view kept open past midnight picks a new day
		// on its next redraw.
		date.add(Calendar.DAY_OF_YEAR, daysBeforeToday);

		// The same key is what openSleepScoreBreakdown passes on as "sleep_id".
		sleepId = SleepRepository.dateKey(date);
		sleepRecord = SleepRepository.getInstance().loadSleepRecord(sleepId);
		if (sleepRecord == null) {
			mSleepRecordedView.setVisibility(View.GONE);
			mNoSleepRecordedView.setVisibility(View.VISIBLE);
		} else {
			mSleepRecordedView.setVisibility(View.VISIBLE);
			mNoSleepRecordedView.setVisibility(View.GONE);

			mSleepScoreView.setSleepScore(sleepRecord.getTotalSleepScore());
			mSleepScoreTextView.setText(Integer.toString(Math.round(sleepRecord.getTotalSleepScore())));

			// Each segment except the last marks its start. When it is sleeping, two points with
			// value 1 go in, at its start and the next segment's start. For example, segments at
			// 100 (sleeping), 200 (awake) and 300 give (100,1) and (200,1); fewer than two
			// segments add nothing.
			List<Sample> data = new ArrayList<>();
			// Add in "sleep" markers at the beginning and end of each sleep segment
			if (sleepRecord.getSegments().size() > 1) {
				for (int i = 0; i < sleepRecord.getSegments().size() - 1; i++) {
					double segmentStart = sleepRecord.getSegments().get(i).getTime();
					double segmentEnd = sleepRecord.getSegments().get(i + 1).getTime();
					if (sleepRecord.getSegments().get(i).isSleeping()) {
						data.add(new GraphPoint(segmentStart, 1));
						data.add(new GraphPoint(segmentEnd, 1));
					}
				}
			}

			// The recorded points are merged with the markers before sorting, so the graph
			// receives one time-ordered list.
			data.addAll(sleepRecord.getPoints());

			// Sort by time
			Collections.sort(data, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByTime((Sample) o1, (Sample) o2);
				}

				public int compareByTime(Sample c1, Sample c2) {
					return (c1.getTimestamp() == c2.getTimestamp()) ? 0 : (c1.getTimestamp() < c2.getTimestamp() ? -1 : 1);
				}
			});

			mGraphView.setData(data, 0, 4);
		}
	}

	@Override
	public void onDestroyView() {
		// Ending the subscription before unbinding keeps a pending emission from reaching views
		// that are about to be nulled.
		disposables.clear();
		unbinder.unbind();

		super.onDestroyView();
	}

	/**
	 * The offset goes into the arguments rather than a field, so it is available again in onCreate
	 * when the fragment is recreated.
	 */
	public static DailyGraphFragment newInstance(int daysBeforeToday) {
		DailyGraphFragment fragment = new DailyGraphFragment();
		Bundle args = new Bundle();
		args.putInt("days_before_today", daysBeforeToday);
		fragment.setArguments(args);
		return fragment;
	}

}
