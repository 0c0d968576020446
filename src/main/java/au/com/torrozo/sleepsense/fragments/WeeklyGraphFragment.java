/*
 * Shows one week of sleep scores as a bar graph, shifted from the current week by an offset taken
 * from the fragment arguments. onCreate reads the offset, and onCreateView computes the date range
 * and day labels. It then subscribes to the repository's score stream and redraws the graph on the
 * main thread on each emission. Tapping a bar records an analytics event and publishes that bar's
 * date key as the selected day. The subscription and the view bindings are released in
 * onDestroyView.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.AnalyticsTracker;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.widgets.WeeklyGraphView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeeklyGraphFragment extends Fragment {
  private Unbinder unbinder;

  @BindView(R.id.graph_view) WeeklyGraphView mGraphView;
  private int weeksBeforeThisWeek;

  /**
   * This holds the score subscription so onDestroyView can drop it.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_weekly_graph, container, false);
    unbinder = ButterKnife.bind(this, view);

    Calendar calendarSunday = Calendar.getInstance();
    calendarSunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    // The start is the calendar's Sunday for this week, moved by weeksBeforeThisWeek * 7 days and
    // then back one more. With an offset of 0 it is the Saturday before that Sunday.
    calendarSunday.add(Calendar.DAY_OF_YEAR, weeksBeforeThisWeek * 7 - 1);
    int startDate = SleepRepository.dateKey(calendarSunday);

    // This moves 8 days on from the start, so with an offset of 0 the end is the Sunday after that
    // week's Sunday.
    calendarSunday.add(Calendar.DAY_OF_YEAR, 7 + 1);
    int endDate = SleepRepository.dateKey(calendarSunday);

    SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
    final String[] labels = SleepRepository.formatDatesBetween(startDate, endDate, df);

    List<Integer> dates = SleepRepository.datesBetween(startDate, endDate);
    // The dates are copied into a final array so the anonymous subscriber can capture them and
    // pass them to setData as the bars' x values.
    final Integer[] datesArray = new Integer[dates.size()];
    for (int i = 0; i < dates.size(); i++) {
      datesArray[i] = dates.get(i);
    }

    disposables.add(SleepRepository.getInstance()
        .observeSleepScores(startDate, endDate)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Float[]>() {
          @Override public void accept(Float[] scores) {
            mGraphView.setData(scores, labels, datesArray, 20, 100);
            // The click listener is reset on every emission. Its handler casts the tapped x value
            // to Integer, so the x values given to setData must be the Integer date keys.
            mGraphView.setOnClickListener(new WeeklyGraphView.OnBarClickListener() {
              @Override public void onBarClick(Object xValue) {
                AnalyticsTracker.getInstance().trackEvent("graph");
                SleepRepository.getInstance().publishDaySelection((Integer) xValue);
              }
            });
          }
        }));

    return view;
  }

  @Override public void onDestroyView() {
    // The subscription is disposed before unbind nulls mGraphView, so no late emission reaches a
    // cleared field. clear() also leaves the container usable if the view is recreated.
    disposables.clear();
    unbinder.unbind();
    super.onDestroyView();
  }

  public static WeeklyGraphFragment newInstance(int weeksBeforeThisWeek) {
    WeeklyGraphFragment fragment = new WeeklyGraphFragment();
    Bundle requestArgs = new Bundle();
    requestArgs.putInt("weeks_before_this_week", weeksBeforeThisWeek);
    fragment.setArguments(requestArgs);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the offset stays 0, which is the current week.
    if (getArguments() != null) {
      weeksBeforeThisWeek = getArguments().getInt("weeks_before_this_week");
    }
  }
}
